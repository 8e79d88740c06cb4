/*
 * Runs the image editing screen: it loads a picture into a GraffitiView, routes every button tap
 * through onClick by view id, and keeps the UI mode flags (menu, full edit, move, blur size, mono)
 * in step with the view. The image comes from the "FromGallery" intent extra, from a stored
 * preference, or from the system picker, and loadImage either builds the GraffitiView once or
 * resets and reuses it. Panels are swapped by tracking the visible top and bottom panel ids.
 * Full-screen effects snapshot the image, preview on the snapshot, and are then fixed as a history
 * record or reverted. Undo and redo replay stroke records in an AsyncTask, and saving renders the
 * layout into the static sharedBitmap before starting ImageEditActivity.
 */
package com.valteren.pixlerblureffect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.bitmap.BitmapLoader;
import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valteren.pixlerblureffect.R;
import com.valteren.pixlerblureffect.SplashExit.Activity.MainsplshActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.co.lanrano.android.app.quick.GraffitiView;

/**
 * Both click and long-click listener for its own views; onLongClick only reacts to the edit_type
 * button and returns false for any other view.
 */
public class EditActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	private Bitmap sourceBitmap;
	private Uri imageUri;
	private LinearLayout editLayout;
	public GraffitiView graffitiView;
	/**
	 * pathSize is written by PathSizeSeekListener and passed on to the view; savedCount is only
	 * read back from preferences.
	 */
	private int pathSize, savedCount;
	/**
	 * Static hand-off of the trimmed screen capture to ImageEditActivity; it is assigned just
	 * before that activity is started.
	 */
	public static Bitmap sharedBitmap;
	/**
	 * straightLine is the committed line style from the long-press dialog, while pendingStraight
	 * holds the dialog choice until OK is pressed.
	 */
	private boolean resumed = true, askRatings = true, straightLine;
	/**
	 * blurLevel cycles through 1..maxLevel for point editing and is kept in preferences across
	 * launches; fullLevel cycles through 0..maxLevel for full-screen effects, and 0 makes a fix
	 * revert instead of recording.
	 */
	private int blurLevel = 3, fullLevel = 3;

	/**
	 * Point effect codes are 32, 33, 34, 36 and 37, and full effect codes are 42, 43, 44, 46 and
	 * 47, as mapped to views in getEffectViewId.
	 */
	private int pointEditType, fullEffectType;
	private SeekBar blurSeekBar;

	/**
	 * Both flags are checked by the back key before anything else, so back first closes the effect
	 * menu and then cancels a full edit.
	 */
	public boolean menuOpen = false, fullEditing = false;
	/**
	 * Ids of the panels currently shown; switchTopPanel and switchBottomPanel hide the panel
	 * stored here and show the target, so these must always name the visible panel.
	 */
	private int topPanelId;
	private int bottomPanelId;
	private final int modeEdit = 12;
	private final int modeCancelable = 13;
	private final int modeSaving = 14;
	/**
	 * onClick ignores every tap unless mode is modeEdit; the back key returns modeCancelable and
	 * modeSaving to modeEdit.
	 */
	private int mode = modeEdit;
	/**
	 * Action codes dispatched by handleAction.
	 */
	private final int actionBack = 22;
	private final int actionClear = 23;
	/**
	 * The request codes of pickImage, handled alike in onActivityResult.
	 */
	private final int requestPickImage = 111;
	private final int requestGetContent = 112;
	private boolean blurSizeMode = false;
	private boolean touchMoveMode = false;
	private final boolean disabledByDefault = false;
	private final boolean enabledByDefault = true;
	private boolean initialFlag = true;
	boolean pendingStraight;
	private InterstitialAd interstitialAd;
	private boolean offsetMenuShown = false;
	/**
	 * View id of the offset thumbnail that is currently tinted gray, so selectOffset can clear its
	 * tint when another is chosen.
	 */
	private int selectedOffsetId = 0;
	/**
	 * Upper bound for both blurLevel and fullLevel, and the wrap point for their cycling.
	 */
	private final int maxLevel = 5;

	private static final int SAVE_REQUEST_CODE = 222;

	/**
	 * Acts only when the chosen full effect differs from the current one. It restores the snapshot
	 * taken when full edit started before applying, so the new effect replaces the previous
	 * preview instead of stacking on top of it.
	 */
	private void switchEffect(int i) {
		if (fullEffectType != i) {
			updateEffectColors(fullEffectType, i);
			fullEffectType = i;
			graffitiView.restoreSnapshot();
			graffitiView.applyEffect(fullLevel, fullEffectType);
		}
	}

	/**
	 * Moves the selection highlight: the old effect's text goes back to btncolor and its icon
	 * loses its tint, while the new one's text and icon turn gray (#737373). Mode 1 of
	 * getEffectViewId gives the text view and mode 2 the icon.
	 */
	private void updateEffectColors(int oldType, int newType) {
		int oldTextId = getEffectViewId(oldType, 1);
		int newTextId = getEffectViewId(newType, 1);
		((TextView) findViewById(oldTextId))
				.setTextColor(ContextCompat.getColor(this, R.color.btncolor));
		((TextView) findViewById(newTextId)).setTextColor(Color
				.parseColor("#737373"));

		int oldIconId = getEffectViewId(oldType, 2);
		int newIconId = getEffectViewId(newType, 2);
		((ImageView) findViewById(oldIconId)).clearColorFilter();
		((ImageView) findViewById(newIconId))
				.setColorFilter(Color.parseColor("#737373"));
	}

	/**
	 * Null and already recycled bitmaps are skipped; System.gc is still requested in either case.
	 */
	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}

	/**
	 * Two paths share this method. The first successful load creates the GraffitiView and defers
	 * its setup until layout, and later loads recycle the old bitmaps, clear history and reset
	 * transform, mono and move state on the existing view. A null uri returns at once, and any
	 * exception is only printed.
	 */
	private void loadImage(final Uri uri) {
		if (uri == null) {
			return;
		}
		try {
			Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, uri, 160.0F);
			// This bitmap only checks that the uri decodes. It is recycled at the end, and
			// GraffitiView.setImage loads the image from the uri itself. A null result shows a
			// short toast and reopens the picker.
			if (bitmap != null) {
				// First load: the view is added to editLayout and its setup is posted, so that it
				// runs after layout and editLayout.getWidth and getHeight hold measured sizes
				// rather than 0.
				if (graffitiView == null) {
					graffitiView = new GraffitiView(this);
					editLayout.addView(graffitiView);
					editLayout.post(new Runnable() {
						@Override
						public final void run() {
							GraffitiView view = graffitiView;
							Uri imageUri = uri;
							int width = editLayout.getWidth();
							int height = editLayout.getHeight();
							Resources res = view.getResources();
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(view.context);
							view.viewWidth = width;
							view.viewHeight = height;
							view.scaledWidth = height;
							view.scaledHeight = width;
							// Defaults to true when the preference is missing; fitToView decides
							// which path the rotate button takes in onClick.
							view.fitToView = prefs
									.getBoolean(
											res.getString(R.string.edit_img_full),
											true);
							view.imageMatrix = new Matrix();
							view.strokes = new ArrayList<GraffitiView.StrokeRecord>();
							view.paintColor = view.getResources().getColor(
									R.color.pink);
							view.normalPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
							view.monoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
							view.normalPaint.setFilterBitmap(true);
							view.monoPaint.setFilterBitmap(true);
							// Every color row (R, G, B) takes the same weighted sum of the input
							// red, green and blue, so every output pixel is gray; the last row
							// passes alpha through unchanged.
							float[] grayscaleMatrix = new float[] { 0.298912f,
									0.586611f, 0.114478f, 0f, 0f, 0.298912f,
									0.586611f, 0.114478f, 0f, 0f, 0.298912f,
									0.586611f, 0.114478f, 0f, 0f, 0f, 0f, 0f,
									1f, 0f };
							ColorMatrix matrix = new ColorMatrix();
							matrix.set(grayscaleMatrix);
							view.grayscaleFilter = new ColorMatrixColorFilter(
									matrix);
							view.monoPaint.setColorFilter(view.grayscaleFilter);
							view.guidePaint = new Paint();
							view.guidePaint.setColor(Color.WHITE);
							view.guidePaint.setStyle(Paint.Style.STROKE);
							view.guidePaint.setAlpha(255);
							view.guidePaint.setAntiAlias(true);
							view.setImage(imageUri);
							// The starting touch point is half the displayed width across and one
							// third of the displayed height down, with width and height swapped
							// when a saved rotation exists. For example, imageWidth 1000 at scale
							// 0.5 and no rotation gives touchX 250.
							float w = view.savedRotation == 0.0f ? view.imageWidth
									: view.imageHeight;
							view.touchX = w * view.scale / 2.0f;
							float h = view.savedRotation == 0.0f ? view.imageHeight
									: view.imageWidth;
							view.touchY = h * view.scale / 3.0f;

							// The stored blur level is applied only after setImage has loaded the
							// picture.
							if (graffitiView != null) {
								graffitiView.setBlurSize(blurLevel);
							}
						}
					});
				} else {
					// Reusing the view: all five cached bitmaps are released and the stroke
					// history and undo count are cleared before the new uri is loaded, so undo
					// cannot replay strokes from the previous picture.
					GraffitiView.recycleBitmap(graffitiView.originalBitmap);
					GraffitiView.recycleBitmap(graffitiView.backupBitmap);
					GraffitiView.recycleBitmap(graffitiView.currentBitmap);
					GraffitiView.recycleBitmap(graffitiView.saveBitmap);
					GraffitiView.recycleBitmap(graffitiView.viewCapture);
					graffitiView.strokes.clear();
					graffitiView.undoCount = 0;
					graffitiView.currentPath = null;
					System.gc();
					graffitiView.scale = 1;
					graffitiView.rotation = 0;
					graffitiView.offsetX = 0;
					graffitiView.offsetY = 0;
					graffitiView.isMono = false;
					graffitiView.touchMoving = false;
					graffitiView.setImage(uri);
					graffitiView.invalidate();

					// Changing the progress fires PathSizeSeekListener, so when the bar was
					// elsewhere this resets pathSize to 25 * 2 = 50.
					if (blurSeekBar != null) {
						blurSeekBar.setProgress(25);
					}

					// Mono is switched off and the effect button is drawn enabled again, matching
					// the freshly loaded color image.
					if (monoMode) {
						monoMode = false;
						updateEffectButton(!monoMode);
					}

					// Move mode is dropped so the new picture opens in drawing mode with the
					// normal bottom panel.
					if (touchMoveMode) {
						touchMoveMode = false;
						updateMoveMode(touchMoveMode);
					}
				}
				recycleBitmap(bitmap);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.imgpick_error_mess),
						Toast.LENGTH_SHORT).show();
				// Undecodable picks send the user straight back to the picker, without an exit
				// option.
				pickImage();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Maps an effect code to its button view id: mode 1 gives the text view and any other mode the
	 * icon. For example, (42, 1) returns txt_effect_f_blur and (47, 2) returns
	 * img_effect_f_mosa_hon. Codes outside the switch fall back to the point mosaic ids.
	 */
	private static int getEffectViewId(int effectType, int mode) {
		int defaultId = mode == 1 ? R.id.txt_effect_p_mosa
				: R.id.img_effect_p_mosa;
		switch (effectType) {
		case 32:
			return mode == 1 ? R.id.txt_effect_p_blur : R.id.img_effect_p_blur;
		case 33:
			return mode == 1 ? R.id.txt_effect_p_mosa : R.id.img_effect_p_mosa;
		case 34:
			return mode == 1 ? R.id.txt_effect_p_mosa_tra
					: R.id.img_effect_p_mosa_tra;
		case 36:
			return mode == 1 ? R.id.txt_effect_p_mosa2
					: R.id.img_effect_p_mosa2;
		case 37:
			return mode == 1 ? R.id.txt_effect_p_mosa_hon
					: R.id.img_effect_p_mosa_hon;
		case 42:
			return mode == 1 ? R.id.txt_effect_f_blur : R.id.img_effect_f_blur;
		case 43:
			return mode == 1 ? R.id.txt_effect_f_mosa : R.id.img_effect_f_mosa;
		case 44:
			return mode == 1 ? R.id.txt_effect_f_mosa_tra
					: R.id.img_effect_f_mosa_tra;
		case 46:
			return mode == 1 ? R.id.txt_effect_f_mosa2
					: R.id.img_effect_f_mosa2;
		case 47:
			return mode == 1 ? R.id.txt_effect_f_mosa_hon
					: R.id.img_effect_f_mosa_hon;
		}
		return defaultId;
	}

	// Crops fully transparent rows and columns from the edges of the bitmap.
	private static Bitmap trimBitmap(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int top = 0;
		int bottom = height;
		int left = 0;
		int right = width;
		// Each edge is found by reading one row or column at a time into rowData or columnData and
		// comparing it with an all-zero array; the first one that differs marks the edge. For
		// example, a 100x50 bitmap with content only in columns 5..94 and rows 10..39 gives left
		// 5, top 10, right 94 and bottom 39.
		int[] transparentRow = new int[width];
		int[] rowData = new int[width];
		Arrays.fill(transparentRow, 0);
		int y = 0;
		while (y < height) {
			bitmap.getPixels(rowData, 0, width, 0, y, width, 1);
			if (!Arrays.equals(transparentRow, rowData)) {
				top = y;
				break;
			}
			y++;
		}
		y = height - 1;
		// The bottom scan stops above top, so bottom can never end up above top.
		while (y > top) {
			bitmap.getPixels(rowData, 0, width, 0, y, width, 1);
			if (!Arrays.equals(transparentRow, rowData)) {
				bottom = y;
				break;
			}
			y--;
		}
		int[] transparentColumn = new int[height];
		int[] columnData = new int[height];
		Arrays.fill(transparentColumn, 0);
		int x = 0;
		while (x < width) {
			// A column is read as a strip one pixel wide, using stride 1 so the height values land
			// one after another in columnData.
			bitmap.getPixels(columnData, 0, 1, x, 0, 1, height);
			if (!Arrays.equals(transparentColumn, columnData)) {
				left = x;
				break;
			}
			x++;
		}
		x = width - 1;
		while (x > left) {
			bitmap.getPixels(columnData, 0, 1, x, 0, 1, height);
			if (!Arrays.equals(transparentColumn, columnData)) {
				right = x;
				break;
			}
			x--;
		}

		// right and bottom are inclusive indices, hence the +1. In the example above this gives a
		// 90x30 crop starting at (5, 10).
		return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom
				- top + 1);
	}

	private boolean monoMode = false;

	/**
	 * Selecting a point effect always closes the effect menu and returns to the main bottom panel.
	 * The view and the highlight are updated only when the type changes, and the label under the
	 * size button is set to the effect's name.
	 */
	private void setPointEditType(int type) {
		menuOpen = false;
		if (pointEditType != type) {
			graffitiView.setPointEdtTypeNo(type);
			updateEffectColors(pointEditType, type);
			pointEditType = type;
		}

		switchBottomPanel(R.id.edit_bottom_main_edit);

		int msg;
		String text;
		switch (type) {
		case 33:
			msg = R.string.e_mosaic;
			text = getString(msg);
			break;
		case 34:
			msg = R.string.e_mosaic_tra;
			text = getString(msg);
			break;
		case 36:
			msg = R.string.e_mosaic2;
			text = getString(msg);
			break;
		case 37:
			msg = R.string.e_mosaic_hone;
			text = getString(msg);
			break;
		default:
			// Code 32, and any code not listed, shows the literal label "Blur Level".
			text = "Blur Level";
			break;
		}
		((TextView) findViewById(R.id.e_txt_blursize)).setText(text);

		// When move mode was on, leaving it ends the call here, so blur-size mode is left as it
		// was.
		if (touchMoveMode) {
			touchMoveMode = false;
			graffitiView.setTouchMove(touchMoveMode);
			updateMoveMode(touchMoveMode);
			return;
		}
		// Leaves blur-size mode: the view's color theme goes back to pointEditType and the size
		// icon shows the current blurLevel again in place of level 0.
		if (blurSizeMode) {
			blurSizeMode = !blurSizeMode;
			graffitiView.setColorTheme(blurSizeMode, blurSizeMode ? 39
					: pointEditType);
			updateEditTypeIcon(blurSizeMode);
			setLevelIcon(R.id.img_blursize, blurLevel);
		}
	}

	/**
	 * enabled draws the effect button in btncolor with no tint, otherwise in gray. Callers pass
	 * !monoMode, so gray means mono is on.
	 */
	private void updateEffectButton(boolean enabled) {
		((TextView) findViewById(R.id.e_txt_effe)).setTextColor(enabled ? getResources()
				.getColor(R.color.btncolor) : Color.parseColor("#737373"));
		if (enabled) {
			((ImageView) findViewById(R.id.img_effe)).clearColorFilter();
		} else {
			((ImageView) findViewById(R.id.img_effe))
					.setColorFilter(Color.parseColor("#737373"));
		}
	}

		/**
		 * Positive button of the pick-error dialog: reopens the image picker.
		 */
		final class PickImageDialogListener implements
			DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			pickImage();
		}
	}

		/**
		 * Negative button of the line-type dialog; it does nothing, and AlertDialog dismisses
		 * itself after a button press.
		 */
		final class NoOpDialogListener implements
			DialogInterface.OnClickListener {
		final EditActivity activity;

		NoOpDialogListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
		}
	}

		/**
		 * Negative button of the pick-error dialog: leaves for the main screen and finishes this
		 * activity.
		 */
		final class GoMainDialogListener implements
			DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			goToMain();
		}
	}

		/**
		 * Back or an outside tap on the pick-error dialog also reopens the picker, the same as the
		 * positive button.
		 */
		final class PickImageCancelListener implements
			DialogInterface.OnCancelListener {
		@Override
		public final void onCancel(DialogInterface dialog) {
			pickImage();
		}
	}

		/**
		 * OK in the line-type dialog commits pendingStraight to the view and to the edit-type
		 * label.
		 */
		final class LineTypeConfirmListener implements
			DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			straightLine = pendingStraight;
			if (graffitiView != null) {
				graffitiView.setFlagStraightLine(straightLine);
			}
			((TextView) findViewById(R.id.e_txt_edittype)).setText(straightLine ? getString(R.string.line_straight)
					: getString(R.string.line_freehand));
		}
	}

	/**
	 * which follows the order of the lineTypes array in onLongClick: index 0 is freehand and
	 * anything else is straight.
	 */
	final class LineTypeChoiceListener implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			pendingStraight = which != 0;
		}
	}

	/**
	 * Offset is twice the bar progress; progress 10 gives offset 20. It is applied live while
	 * dragging and applied again with the last value when the thumb is released.
	 */
	final class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
		int pendingOffset = 0;
		final EditActivity activity;

		OffsetSeekListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int offsetValue = progress * 2;
			pendingOffset = offsetValue;
			if (activity.graffitiView != null) {
				activity.graffitiView.setOffset(offsetValue);
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
			if (activity.graffitiView != null) {
				activity.graffitiView.setOffset(pendingOffset);
			}
		}
	}

	/**
	 * Progress 0 maps to a path size of 1 and any other value to twice the progress, so progress
	 * 25 gives 50. This keeps the size from ever being 0.
	 */
	final class PathSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
		final EditActivity activity;

		PathSizeSeekListener(EditActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			activity.pathSize = progress == 0 ? 1 : progress * 2;
			if (activity.graffitiView != null) {
				activity.graffitiView.setPathSize(activity.pathSize);
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Returns to plain editing: mode goes back to modeEdit, the view leaves save time and the
	 * guide is shown again.
	 */
	private void resetDrawing() {
		mode = modeEdit;
		graffitiView.setSaveTime(false);
		if (graffitiView != null) {
			graffitiView.setFlagGuide(enabledByDefault);
		}
	}

	/**
	 * Steps fullLevel with wrap-around over 0..maxLevel: 5 + 1 becomes 0 and 0 - 1 becomes 5. A
	 * direction of 0 leaves the level as it is but still reapplies the effect and refreshes the
	 * icon.
	 */
	private void changeFullLevel(int direction) {
		if (direction > 0) {
			fullLevel = (fullLevel == maxLevel) ? 0 : fullLevel + 1;
		} else if (direction < 0) {
			fullLevel = (fullLevel == 0) ? maxLevel : fullLevel - 1;
		}
		graffitiView.applyEffect(fullLevel, fullEffectType);
		setLevelIcon(R.id.edit_full_level, fullLevel);
	}

	/**
	 * Takes View.VISIBLE or View.GONE. The view is animated only when its visibility actually
	 * changes. Any other value, such as INVISIBLE, is ignored.
	 */
	private void setViewVisibility(int viewId, int visibility) {
		View view = findViewById(viewId);
		if (visibility == View.VISIBLE) {
			if (view.getVisibility() == View.GONE) {
				view.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.y_in_animation));
				view.setVisibility(View.VISIBLE);
			}
			return;
		}
		if (visibility == View.GONE) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.y_out_animation));
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The "off" drawable is shown while the mode is active and the "on" drawable otherwise.
	 */
	private void updateEditTypeIcon(boolean modeActive) {
		ImageView icon = (ImageView) findViewById(R.id.edit_type);
		Resources res = getResources();
		if (modeActive) {
			icon.setImageDrawable(res.getDrawable(R.drawable.btn_type_off));
		} else {
			icon.setImageDrawable(res.getDrawable(R.drawable.btn_type_on));
		}
	}

	/**
	 * Turning move mode on grays its button, shows the move panel and hides the guide. Turning it
	 * off restores the button colors (including edit_type and the size button), rebuilds the
	 * edit-type icon from blurSizeMode, returns to the main panel and shows the guide.
	 */
	private void updateMoveMode(boolean enabled) {
		if (enabled) {
			((ImageView) findViewById(R.id.edit_move))
					.setColorFilter(Color.parseColor("#737373"));
			((TextView) findViewById(R.id.e_txt_move)).setTextColor(Color
					.parseColor("#737373"));
			switchBottomPanel(R.id.edit_bottom_move);
			if (graffitiView != null) {
				graffitiView.setFlagGuide(false);
			}
			return;
		}
		((TextView) findViewById(R.id.e_txt_move)).setTextColor(getResources()
				.getColor(R.color.btncolor));
		((ImageView) findViewById(R.id.edit_move)).clearColorFilter();
		((ImageView) findViewById(R.id.edit_type)).clearColorFilter();
		((ImageView) findViewById(R.id.img_blursize)).clearColorFilter();
		((TextView) findViewById(R.id.e_txt_blursize))
				.setTextColor(ContextCompat.getColor(this, R.color.btncolor));
		updateEditTypeIcon(blurSizeMode);
		switchBottomPanel(R.id.edit_bottom_main_edit);
		if (graffitiView != null) {
			graffitiView.setFlagGuide(enabledByDefault);
		}
	}

	/**
	 * Drops the full-effect preview by reverting the view to its backup, then restores the normal
	 * panels.
	 */
	private void cancelFullEdit() {
		fullEditing = false;
		graffitiView.revertToBackup();
		resetPanels();
	}

	/**
	 * Choosing the panel already shown does nothing, so no out-and-in animation runs on it.
	 */
	private void switchTopPanel(int targetId) {
		if (topPanelId == targetId) {
			return;
		}
		setViewVisibility(topPanelId, View.GONE);
		setViewVisibility(targetId, View.VISIBLE);
		topPanelId = targetId;
	}

	/**
	 * The bottom panel follows move mode, so leaving full edit while moving returns to the move
	 * panel.
	 */
	private void resetPanels() {
		switchTopPanel(R.id.edit_top_main_edit);
		switchBottomPanel(touchMoveMode ? R.id.edit_bottom_move
				: R.id.edit_bottom_main_edit);
		graffitiView.setFlagGuide(enabledByDefault);
	}

	private void switchBottomPanel(int targetId) {
		if (bottomPanelId != targetId) {
			setViewVisibility(bottomPanelId, View.GONE);
			setViewVisibility(targetId, View.VISIBLE);
			bottomPanelId = targetId;
		}
	}

	/**
	 * Two kinds of result arrive here: the image picker (either pick request code) and the save
	 * screen (SAVE_REQUEST_CODE).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != SAVE_REQUEST_CODE) {
			switch (requestCode) {
			case requestPickImage:
			case requestGetContent: {
				// A cancelled pick with no image loaded yet leaves the screen, while a cancel over
				// an existing image keeps editing. Any other failed result, or OK with no data,
				// does nothing.
				if (resultCode != RESULT_OK || data == null) {
					if (resultCode == RESULT_CANCELED) {
						if (graffitiView == null) {
							goToMain();
						}
						return;
					}
				} else {
					Uri uri = null;
					if (data != null && data.getData() != null) {
						uri = data.getData();
					} else {
						// Without a data uri, a string stored under "pictureUri" in this
						// activity's private preferences is parsed instead.
						SharedPreferences prefs = getPreferences(MODE_PRIVATE);
						String uriString = prefs.getString("pictureUri", "");
						uri = Uri.parse(uriString);
					}
					// A missing uri asks the user: yes or dismissing reopens the picker, and
					// cancel leaves for the main screen.
					if (uri == null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								this);
						dialog.setMessage(getString(R.string.imgpick_error_mess));
						dialog.setPositiveButton(getString(R.string.yes),
								new PickImageDialogListener());
						dialog.setNegativeButton(getString(R.string.cancel),
								new GoMainDialogListener());
						dialog.setOnCancelListener(new PickImageCancelListener());
						dialog.create();
						dialog.show();
					} else {
						loadImage(uri);
					}
				}

			}
				break;
			default:
				break;
			}
		} else {
			// A save that finishes with RESULT_OK ends editing and goes to the main screen. Any
			// other result rereads the rating preferences and returns to modeEdit with the guide
			// shown.
			if (resultCode == RESULT_OK) {
				goToMain();
				return;
			}
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			try {
				savedCount = prefs
						.getInt(getString(R.string.set_saved_count), 0);
				askRatings = prefs.getBoolean(
						getString(R.string.set_ask_ratings), true);
			} catch (Exception exception) {
			}
			resetDrawing();
		}
	}

	/**
	 * Taps are dropped while saving or cancelable. Point-effect buttons are handled first, so they
	 * work even while the effect menu is open. After that, if the menu is open, any other tap only
	 * closes it and restores the main panels and guide, and is consumed.
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (mode == modeSaving || mode == modeCancelable) {
			return;
		}
		
		switch (id) {
		case R.id.txt_effect_p_blur:
		case R.id.img_effect_p_blur:
			if (graffitiView != null) {
				setPointEditType(32);
				return;
			}
			return;
		case R.id.txt_effect_p_mosa:
		case R.id.img_effect_p_mosa:
			if (graffitiView != null) {
				setPointEditType(33);
				return;
			}
			return;
		case R.id.txt_effect_p_mosa2:
		case R.id.img_effect_p_mosa2:
			if (graffitiView != null) {
				setPointEditType(36);
				return;
			}
			return;
		case R.id.txt_effect_p_mosa_tra:
		case R.id.img_effect_p_mosa_tra:
			if (graffitiView != null) {
				setPointEditType(34);
				return;
			}
			return;
		case R.id.txt_effect_p_mosa_hon:
		case R.id.img_effect_p_mosa_hon:
			if (graffitiView != null) {
				setPointEditType(37);
				return;
			}
			return;
		default:
			if (menuOpen) {
				switchTopPanel(R.id.edit_top_main_edit);
				switchBottomPanel(R.id.edit_bottom_main_edit);
				if (graffitiView != null) {
					graffitiView.setFlagGuide(enabledByDefault);
				}
				menuOpen = false;
				return;
			}

			// Full-effect buttons swap the previewed effect at the current fullLevel.
			switch (id) {
			case R.id.txt_effect_f_blur:
			case R.id.img_effect_f_blur:
				if (graffitiView != null) {
					switchEffect(42);
					return;
				}
				return;
			case R.id.txt_effect_f_mosa_tra:
			case R.id.img_effect_f_mosa_tra:
				if (graffitiView != null) {
					switchEffect(44);
					return;
				}
				return;
			case R.id.txt_effect_f_mosa2:
			case R.id.img_effect_f_mosa2:
				if (graffitiView != null) {
					switchEffect(46);
					return;
				}
				return;
			case R.id.txt_effect_f_mosa_hon:
			case R.id.img_effect_f_mosa_hon:
				if (graffitiView != null) {
					switchEffect(47);
					return;
				}
				return;
			case R.id.txt_effect_f_mosa:
			case R.id.img_effect_f_mosa:
				if (graffitiView != null) {
					switchEffect(43);
					return;
				}
				return;
			case R.id.img_clear:
			case R.id.e_txt_clear:
				if (graffitiView == null) {
					return;
				}
				handleAction(actionClear);
				return;
			// Mono toggling first leaves move mode; updateEffectButton receives the inverse, so
			// the button grays out while mono is on.
			case R.id.img_effe:
			case R.id.e_txt_effe:
				if (graffitiView != null) {
					if (touchMoveMode) {
						touchMoveMode = false;
						graffitiView.setTouchMove(touchMoveMode);
						updateMoveMode(touchMoveMode);
					}
					monoMode = !monoMode;
					updateEffectButton(!monoMode);
					graffitiView.setMono(monoMode);
					return;
				}
				return;
			case R.id.edit_move:
			case R.id.e_txt_move:
				if (graffitiView != null) {
					touchMoveMode = !touchMoveMode;
					graffitiView.setTouchMove(touchMoveMode);
					updateMoveMode(touchMoveMode);
					return;
				}
				return;
			// Leaves move mode first, then swaps the current top panel for the offset panel.
			case R.id.img_offset:
			case R.id.e_txt_offset:
				if (touchMoveMode) {
					touchMoveMode = false;
					graffitiView.setTouchMove(touchMoveMode);
					updateMoveMode(touchMoveMode);
				}
				setOffsetMenuVisible(true);
				return;
			default:
				switch (id) {
				case R.id.img_blursize:
				case R.id.e_txt_blursize:
					if (graffitiView == null) {
						return;
					}
					// When neither blur-size nor move mode is active, the tap cycles blurLevel
					// from 1 up to maxLevel and back to 1, so 5 becomes 1; level 0 is never chosen
					// here.
					if (!blurSizeMode && !touchMoveMode) {
						blurLevel++;
						if (blurLevel > maxLevel) {
							blurLevel = 1;
						}
						graffitiView.setBlurSize(blurLevel);
						setLevelIcon(R.id.img_blursize, blurLevel);
						return;
					}
					// Otherwise the tap leaves move mode if needed and turns blur-size mode off,
					// restoring the point-effect theme and the level icon.
					if (touchMoveMode) {
						touchMoveMode = false;
						graffitiView.setTouchMove(touchMoveMode);
						updateMoveMode(touchMoveMode);
					}
					blurSizeMode = false;
					graffitiView.setColorTheme(blurSizeMode,
							blurSizeMode ? 39 : pointEditType);
					updateEditTypeIcon(blurSizeMode);
					if (blurSizeMode) {
						setLevelIcon(R.id.img_blursize, 0);
						return;
					}
					setLevelIcon(R.id.img_blursize, blurLevel);
					return;
				case R.id.img_back:
				case R.id.e_txt_back:
					// Undo runs only while fewer strokes are undone than recorded, and redo only
					// while at least one is undone. The argument 0 or 1 picks the branch in
					// UndoRedoTask.doInBackground.
					if (graffitiView != null
							&& graffitiView.getbackSize() < graffitiView
									.getListSize()) {
						new UndoRedoTask(this, this).execute(0);
						return;
					}
					return;
				case R.id.img_forward:
				case R.id.e_txt_forward:
					if (graffitiView != null && graffitiView.getbackSize() > 0) {
						new UndoRedoTask(this, this).execute(1);
						return;
					}
					return;
				// Opens the point-effect chooser in the bottom panel; menuOpen makes the next
				// non-effect tap close it.
				case R.id.img_menu:
					if (graffitiView != null) {
						menuOpen = true;
						switchBottomPanel(R.id.edit_bottom_menu_pointeffect_type);
					}
					return;
					// Fixing a full effect closes full edit. At level 0 it only reverts to the
					// backup and records nothing. Otherwise the canvas is reset and the effect
					// becomes a new history record.
					case R.id.img_full_fix:
					case R.id.e_txt_full_fix:
						if (graffitiView != null) {
							fullEditing = false;
							resetPanels();
							GraffitiView fixView = graffitiView;
							int effectType = fullEffectType;
							int level = fullLevel;
							if (level == 0) {
								fixView.revertToBackup();
								return;
							}
							fixView.resetCanvas();
							// Drop the undone strokes before recording the new one
							if (fixView.undoCount != 0) {
								int size = fixView.strokes.size();
								while (fixView.strokes.size() > size - fixView.undoCount
										&& fixView.strokes.size() != 0) {
									fixView.strokes.remove(fixView.strokes.size() - 1);
								}
								fixView.undoCount = 0;
							}
							// A full-effect record carries the effect code and level, with null
							// for both of the other constructor arguments.
							fixView.strokes.add(fixView.new StrokeRecord(fixView,
									effectType, null, null, level));
						}
						return;
				case R.id.img_full_cancel:
				case R.id.e_txt_full_cancel:
					if (graffitiView != null) {
						cancelFullEdit();
					}
					return;
					
				case R.id.img_full_plus:
				case R.id.e_txt_full_plus:
					if (graffitiView != null) {
						changeFullLevel(1);
					}
					return;
					
				case R.id.img_full_minus:
				case R.id.e_txt_full_minus:
					if (graffitiView != null) {
						changeFullLevel(-1);
					}
					return;
				case R.id.img_save:
				case R.id.e_txt_save:
					if (graffitiView != null) {
						graffitiView.setFlagGuide(false);
					}
					// Saving hides the guide and then draws the whole edit layout into an
					// ARGB_8888 bitmap. Transparent borders are trimmed off, and the result is
					// passed through sharedBitmap to ImageEditActivity. An interstitial ad is
					// shown on top only when one has finished loading.
					Bitmap canvas = Bitmap.createBitmap(editLayout.getWidth(),
							editLayout.getHeight(), Bitmap.Config.ARGB_8888);
					editLayout.draw(new Canvas(canvas));
					sharedBitmap = trimBitmap(canvas);
					startActivityForResult(new Intent(this, ImageEditActivity.class), SAVE_REQUEST_CODE);
					if (interstitialAd != null && interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
					return;
				// The offset thumbnails pass their index, which selectOffset turns back into the
				// matching view id.
				case R.id.offset_img_00:
					selectOffset(0);
					return;
				case R.id.offset_img_01:
					selectOffset(1);
					return;
				case R.id.offset_img_02:
					selectOffset(2);
					return;
				case R.id.edit_full_level:
					if (graffitiView != null) {
						changeFullLevel(1);
					}
					return;
				// Entering full edit leaves move mode, swaps both panels and hides the guide.
				// saveSnapshot must come before applyEffect so that switchEffect and cancel have
				// the untouched image to return to.
				case R.id.img_fulledit:
				case R.id.e_txt_fulledit:
					if (graffitiView != null) {
						
						if (touchMoveMode) {
							touchMoveMode = false;
							graffitiView.setTouchMove(touchMoveMode);
							updateMoveMode(touchMoveMode);
						}
						fullEditing = true;
						switchTopPanel(R.id.edit_top_full_edit);
						switchBottomPanel(R.id.edit_bottom_full_edit);
						graffitiView.setFlagGuide(false);
						graffitiView.saveSnapshot();
						graffitiView.applyEffect(fullLevel, fullEffectType);
					}
					return;
				case R.id.move_btn_zoom_in:
				case R.id.move_txt_zoom_in:
					if (graffitiView != null) {
						// Zoom in passes 0.8 and zoom out passes 1.2 to setMoveZoom.
						graffitiView.setMoveZoom(0.8f);
					}
					return;
				case R.id.move_btn_zoom_out:
				case R.id.move_txt_zoom_out:
					if (graffitiView != null) {
						graffitiView.setMoveZoom(1.2f);
					}
					return;
				case R.id.move_btn_center_up:
				case R.id.move_txt_center_up:
					if (graffitiView != null) {
						graffitiView.resetTransform();
					}
					return;
				case R.id.move_btn_angle:
				case R.id.move_txt_angle:
					if (graffitiView == null) {
						return;
					}
					// Without fitToView the view rotates itself; with it, the rotation is
					// recomputed here from the current bitmap size, and a square bitmap is also
					// left to onRotate_btn.
					if (!graffitiView.fitToView) {
						this.graffitiView.onRotate_btn();
					} else {
						this.graffitiView.imageWidth = this.graffitiView.currentBitmap
								.getWidth();
						this.graffitiView.imageHeight = this.graffitiView.currentBitmap
								.getHeight();
						if (this.graffitiView.imageWidth == this.graffitiView.imageHeight) {
							this.graffitiView.onRotate_btn();
							this.graffitiView.updateMatrix();
							this.graffitiView.invalidate();
							return;
						} else {
							this.graffitiView.pointMapper   =  this.graffitiView.new PointMapper(this.graffitiView,
									this.graffitiView.imageWidth,
									this.graffitiView.imageHeight);
							// Each branch advances rotation by 90 from savedRotation, wrapping 360
							// to 0. The first branch fits the image unswapped against the view
							// width and height. The other fits it with width and height swapped,
							// so that, for example, from savedRotation 0 the image width is fitted
							// against the view height.
							if (this.graffitiView.savedRotation != 0
									&& this.graffitiView.rotation != 180) {
								this.graffitiView.rotation = this.graffitiView.savedRotation + 90;
								if (this.graffitiView.rotation == 360) {
									this.graffitiView.rotation = 0;
								}
								this.graffitiView.scale = Math.min(
										this.graffitiView.viewWidth
												/ this.graffitiView.imageWidth,
										this.graffitiView.viewHeight
												/ this.graffitiView.imageHeight);
								this.graffitiView.scaledWidth = (this.graffitiView.imageWidth * this.graffitiView.scale);
								this.graffitiView.scaledHeight = (this.graffitiView.imageHeight * this.graffitiView.scale);

							} else {
								this.graffitiView.rotation = this.graffitiView.savedRotation + 90;
								if (this.graffitiView.rotation == 360) {
									this.graffitiView.rotation = 0;
								}
								this.graffitiView.scale = Math
										.min(this.graffitiView.viewHeight
												/ this.graffitiView.imageWidth,
												this.graffitiView.viewWidth
														/ this.graffitiView.imageHeight);
								this.graffitiView.scaledHeight = (this.graffitiView.imageWidth * this.graffitiView.scale);
								this.graffitiView.scaledWidth = (this.graffitiView.imageHeight * this.graffitiView.scale);
							}
						}
						// Centering offsets. In the first branch scaledWidth equals imageWidth *
						// scale, so both offsets come out 0. In the swapped branch they take half
						// the difference between the swapped and unswapped sizes.
						this.graffitiView.offsetX = ((this.graffitiView.scaledWidth - this.graffitiView.imageWidth
								* this.graffitiView.scale) / 2);
						this.graffitiView.offsetY = ((this.graffitiView.scaledHeight - this.graffitiView.imageHeight
								* this.graffitiView.scale) / 2);
						// The result becomes the saved transform, which Clear restores and which
						// the next rotate tap starts from.
						this.graffitiView.savedRotation = this.graffitiView.rotation;
						this.graffitiView.savedScale = this.graffitiView.scale;
						this.graffitiView.savedOffsetX = this.graffitiView.offsetX;
						this.graffitiView.savedOffsetY = this.graffitiView.offsetY;
						this.graffitiView.updateMatrix();
						this.graffitiView.invalidate();
						this.graffitiView.requestLayout();
					}
					return;
				case R.id.move_btn_close:
				case R.id.move_txt_close:
					if (graffitiView != null) {
						touchMoveMode = false;
						graffitiView.setTouchMove(touchMoveMode);
						updateMoveMode(touchMoveMode);
					}
					return;
				case R.id.ll_close_cursor_option:
					setOffsetMenuVisible(false);
					return;
				// A tap here while moving only leaves move mode. Otherwise it toggles blur-size
				// mode, passing theme 39 while the mode is on, and shows level 0 on the size icon
				// until the mode is turned off.
				case R.id.edit_type:
					if (graffitiView == null) {
						return;
					}
					if (touchMoveMode) {
						touchMoveMode = false;
						graffitiView.setTouchMove(touchMoveMode);
						updateMoveMode(touchMoveMode);
						return;
					}
					blurSizeMode = !blurSizeMode;
					graffitiView.setColorTheme(blurSizeMode,
							blurSizeMode ? 39 : pointEditType);
					updateEditTypeIcon(blurSizeMode);
					if (blurSizeMode) {
						setLevelIcon(R.id.img_blursize, 0);
						return;
					}
					setLevelIcon(R.id.img_blursize, blurLevel);
					return;
				default:
					return;
				}
			}
		}
	}

	/**
	 * Opens the main screen with CALL_TOP set to true and finishes this activity, so back does not
	 * return here.
	 */
	public final void goToMain() {
		Intent intent = new Intent(this, MainsplshActivity.class);
		intent.putExtra("CALL_TOP", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Selects an offset type. If the offset bar is at 0 it is moved to its middle, so a chosen
	 * type has a nonzero offset. The thumbnail id is looked up by name, with the index padded to
	 * two digits, so index 2 becomes "offset_img_02", and the gray tint moves to that thumbnail.
	 */
	private void selectOffset(int offsetIndex) {
		if (graffitiView != null) {
			graffitiView.setOffsetType(offsetIndex);
		}

		SeekBarCompat seekBar = (SeekBarCompat) findViewById(R.id.offset_seekbar);
		if (seekBar.getProgress() == 0) {
			seekBar.setProgress(seekBar.getMax() / 2);
		}

		String suffix = offsetIndex < 10 ? "0" + String.valueOf(offsetIndex)
				: String.valueOf(offsetIndex);
		int newId = getResources().getIdentifier(
				"offset_img_" + suffix, "id", getPackageName());

		if (selectedOffsetId != newId) {
			((ImageView) findViewById(selectedOffsetId)).clearColorFilter();
			((ImageView) findViewById(newId)).setColorFilter(Color.parseColor("#737373"));
			selectedOffsetId = newId;
		}
	}

	/**
	 * Loads the drawable named btn_level followed by the level, so level 3 uses btn_level3.
	 * Callers pass levels 0..maxLevel.
	 */
	private void setLevelIcon(int viewId, int level) {
		ImageView img = (ImageView) findViewById(viewId);
		img.setImageDrawable(getResources().getDrawable(
				getResources().getIdentifier(
						"btn_level" + String.valueOf(level), "drawable",
						getPackageName())));
	}

	/**
	 * actionBack leaves for the main screen. actionClear asks for confirmation first; YES replaces
	 * the working bitmap with a copy of the original, clears the stroke history and undo count,
	 * and restores the saved rotation, scale and offsets.
	 */
	private void handleAction(int action) {
		switch (action) {
		case actionBack:
			goToMain();
			break;
		case actionClear:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Clear...");
			builder.setMessage("Are you sure to Clear all?");
			builder.setIcon(R.drawable.btn_reset);
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					GraffitiView view = graffitiView;
					view.currentBitmap = view.originalBitmap.copy(
							Bitmap.Config.ARGB_8888, true);
					view.strokes.clear();
					view.undoCount = 0;
					view.rotation = view.savedRotation;
					view.scale = view.savedScale;
					view.offsetX = view.savedOffsetX;
					view.offsetY = view.savedOffsetY;
					view.updateMatrix();
					view.invalidate();
					view.invalidate();
				}
			});
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			break;
		}
	}

	/**
	 * Builds the interstitial for the save button; closing one starts loading the next, so a later
	 * save can show an ad again.
	 */
	private InterstitialAd createInterstitialAd() {
		InterstitialAd ad = new InterstitialAd(this);
		ad.setAdUnitId(this.getString(R.string.interstitial_full_screen));
		ad.setAdListener(new AdListener() {
			@Override
			public final void onAdFailedToLoad(int error) {
				super.onAdFailedToLoad(error);
			}

			@Override
			public final void onAdLoaded() {
			}

			@Override
			public final void onAdOpened() {
			}

			@Override
			public final void onAdClosed() {
				loadAd();
			}
		});
		return ad;
	}

	private void loadAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Before KitKat the picker uses ACTION_PICK, otherwise ACTION_GET_CONTENT, each with its own
	 * request code; onActivityResult treats both codes the same.
	 */
	public final void pickImage() {
		System.gc();
		Intent intent;
		int requestCode;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			requestCode = requestPickImage;
		} else {
			intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			requestCode = requestGetContent;
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Swaps the current top panel for the offset panel without changing topPanelId, so hiding the
	 * offset panel brings back whichever top panel was shown before.
	 */
	public final void setOffsetMenuVisible(boolean visible) {
		offsetMenuShown = visible;
		if (visible) {
			if (graffitiView != null) {
				graffitiView.setOffsetMenuTime(true);
			}
			setViewVisibility(R.id.edit_top_offset, View.VISIBLE);
			setViewVisibility(topPanelId, View.GONE);
		} else {
			if (graffitiView != null) {
				graffitiView.setOffsetMenuTime(false);
			}
			setViewVisibility(R.id.edit_top_offset, View.GONE);
			setViewVisibility(topPanelId, View.VISIBLE);
		}
	}

	/**
	 * Used by the back key; unlike the tap path in onClick it changes only the bottom panel.
	 */
	public final void closeEffectMenu() {
		if (menuOpen) {
			switchBottomPanel(R.id.edit_bottom_main_edit);
			menuOpen = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the content view is created.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		interstitialAd = createInterstitialAd();
		loadAd();
		boolean fromGallery = false;
		imageUri = null;
		try {
			// Without extras, getExtras returns null and the call throws, so fromGallery stays
			// false and the stored preference uri is used instead. If extras exist but lack the
			// key, imageUri is null with fromGallery true, which later opens the picker.
			imageUri = (Uri) getIntent().getExtras().get("FromGallery");
			fromGallery = true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			if (!fromGallery) {
				// When the preference is missing, the setvalue_no_uri string is returned, and the
				// check at the end of onCreate opens the picker for it.
				String uriString = prefs.getString(
						getString(R.string.set_img_uri),
						getString(R.string.setvalue_no_uri));
				imageUri = Uri.parse(uriString);
			}
			blurLevel = prefs.getInt(getString(R.string.set_blur_level), 3);
			try{
				savedCount = prefs.getInt(getString(R.string.set_saved_count), 0);
				askRatings = prefs.getBoolean(getString(R.string.set_ask_ratings), true);
			}catch (Exception e) {
			}

			// When askRatings is true and the locale is not Japan, it is set to false and that
			// value is written back to preferences.
			if (!askRatings || Locale.getDefault().equals(Locale.JAPAN)) {
			} else {
				askRatings = false;
				try{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(getString(R.string.set_ask_ratings), askRatings);
					editor.apply();
				}catch (Exception e) {
				}
			}
		} catch (Exception exception) {
			exception.getMessage();
		}

		editLayout = (LinearLayout) findViewById(R.id.layout_edit);

		findViewById(R.id.img_fulledit).setOnClickListener(this);
		findViewById(R.id.img_save).setOnClickListener(this);
		findViewById(R.id.img_clear).setOnClickListener(this);
		findViewById(R.id.img_effe).setOnClickListener(this);
		findViewById(R.id.img_offset).setOnClickListener(this);
		findViewById(R.id.e_txt_fulledit).setOnClickListener(this);
		findViewById(R.id.e_txt_save).setOnClickListener(this);
		findViewById(R.id.e_txt_clear).setOnClickListener(this);
		findViewById(R.id.e_txt_effe).setOnClickListener(this);
		findViewById(R.id.e_txt_offset).setOnClickListener(this);
		findViewById(R.id.img_blursize).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.img_forward).setOnClickListener(this);
		findViewById(R.id.img_menu).setOnClickListener(this);

		findViewById(R.id.e_txt_blursize).setOnClickListener(this);
		findViewById(R.id.e_txt_back).setOnClickListener(this);
		findViewById(R.id.e_txt_forward).setOnClickListener(this);

		setLevelIcon(R.id.img_blursize, blurLevel);


		findViewById(R.id.img_effect_p_blur).setOnClickListener(this);
		findViewById(R.id.img_effect_p_mosa).setOnClickListener(this);
		findViewById(R.id.img_effect_p_mosa2).setOnClickListener(this);
		findViewById(R.id.img_effect_p_mosa_tra).setOnClickListener(this);
		findViewById(R.id.img_effect_p_mosa_hon).setOnClickListener(this);
		findViewById(R.id.img_effect_f_blur).setOnClickListener(this);
		findViewById(R.id.img_effect_f_mosa).setOnClickListener(this);
		findViewById(R.id.img_effect_f_mosa2).setOnClickListener(this);
		findViewById(R.id.img_effect_f_mosa_tra).setOnClickListener(this);
		findViewById(R.id.img_effect_f_mosa_hon).setOnClickListener(this);

		findViewById(R.id.img_full_fix).setOnClickListener(this);
		findViewById(R.id.e_txt_full_fix).setOnClickListener(this);
		findViewById(R.id.img_full_cancel).setOnClickListener(this);
		findViewById(R.id.e_txt_full_cancel).setOnClickListener(this);
		findViewById(R.id.img_full_plus).setOnClickListener(this);
		findViewById(R.id.e_txt_full_plus).setOnClickListener(this);
		findViewById(R.id.img_full_minus).setOnClickListener(this);
		findViewById(R.id.e_txt_full_minus).setOnClickListener(this);
		findViewById(R.id.txt_effect_p_blur).setOnClickListener(this);
		findViewById(R.id.txt_effect_p_mosa).setOnClickListener(this);
		findViewById(R.id.txt_effect_p_mosa_tra).setOnClickListener(this);
		findViewById(R.id.txt_effect_p_mosa2).setOnClickListener(this);
		findViewById(R.id.txt_effect_p_mosa_hon).setOnClickListener(this);
		findViewById(R.id.txt_effect_f_blur).setOnClickListener(this);
		findViewById(R.id.txt_effect_f_mosa).setOnClickListener(this);
		findViewById(R.id.txt_effect_f_mosa2).setOnClickListener(this);
		findViewById(R.id.txt_effect_f_mosa_tra).setOnClickListener(this);
		findViewById(R.id.txt_effect_f_mosa_hon).setOnClickListener(this);
		findViewById(R.id.edit_full_level).setOnClickListener(this);
		findViewById(R.id.move_btn_zoom_in).setOnClickListener(this);
		findViewById(R.id.move_btn_zoom_out).setOnClickListener(this);
		findViewById(R.id.move_btn_center_up).setOnClickListener(this);
		findViewById(R.id.move_btn_angle).setOnClickListener(this);
		findViewById(R.id.move_btn_close).setOnClickListener(this);
		findViewById(R.id.move_txt_zoom_in).setOnClickListener(this);
		findViewById(R.id.move_txt_zoom_out).setOnClickListener(this);
		findViewById(R.id.move_txt_angle).setOnClickListener(this);
		findViewById(R.id.move_txt_center_up).setOnClickListener(this);
		findViewById(R.id.move_txt_close).setOnClickListener(this);

		// Offset type 0 starts selected and tinted, matching selectOffset's highlighting.
		selectedOffsetId = R.id.offset_img_00;
		findViewById(R.id.offset_img_00).setOnClickListener(this);
		findViewById(R.id.offset_img_01).setOnClickListener(this);
		findViewById(R.id.offset_img_02).setOnClickListener(this);
		((ImageView) findViewById(selectedOffsetId))
				.setColorFilter(Color.parseColor("#737373"));

		// Starting types are point 32 and full 42. updateEffectColors is called from 33 and 43 so
		// those buttons are reset to normal and the starting ones turn gray.
		pointEditType = 32;

		fullEffectType = 42;
		updateEffectColors(33, pointEditType);
		updateEffectColors(43, fullEffectType);

		findViewById(R.id.edit_type).setOnLongClickListener(this);
		findViewById(R.id.edit_type).setOnClickListener(this);
		findViewById(R.id.edit_move).setOnClickListener(this);
		findViewById(R.id.e_txt_move).setOnClickListener(this);

		blurSeekBar = (SeekBar) findViewById(R.id.amain_seekbar);
		blurSeekBar.setOnSeekBarChangeListener(new PathSizeSeekListener(this));
		((SeekBar) findViewById(R.id.offset_seekbar))
				.setOnSeekBarChangeListener(new  OffsetSeekListener(this));
		findViewById(R.id.ll_close_cursor_option).setOnClickListener(this);

		// These must name the panels visible when the layout opens, because the switch methods
		// hide whatever id is stored here.
		topPanelId = R.id.edit_top_main_edit;
		bottomPanelId = R.id.edit_bottom_main_edit;
		// Image source order: a real uri is loaded, the no-uri value opens the picker, and a null
		// uri opens the picker as long as no view exists yet.
		if (imageUri != null) {
			if (imageUri.toString()
					.equals(getString(R.string.setvalue_no_uri))) {
				pickImage();
			} else {
				loadImage(imageUri);
			}
		} else if (graffitiView == null) {
			pickImage();
		}
	}

		/**
		 * Runs one undo (argument 0) or redo (argument 1) step. A non-cancelable spinner is shown
		 * before the step, and the view is redrawn after it. Both the dialog and the redraw happen
		 * only when the view has history, and onPostExecute checks the same condition before
		 * dismissing.
		 */
		public final class UndoRedoTask extends
			AsyncTask<Integer, Integer, Long> {
		ProgressDialog progressDialog;
		final EditActivity activity;
		int resultCode = 0;

		public UndoRedoTask(EditActivity activity, Context context) {
			this.activity = activity;
			this.context = context;
		}

		Context context;

		@Override
		protected final Long doInBackground(Integer... params) {
			if (activity.graffitiView.getListSize() != 0) {
				try {
					int i = 0;
					int code;
					switch (params[0]) {
					case 0: {
						GraffitiView view = activity.graffitiView;
						// Undo counts one more stroke as undone and rebuilds the picture by
						// replaying the strokes still in effect. For example, with 5 strokes and
						// undoCount going from 1 to 2, indices 0..2 are replayed. When every
						// stroke is undone the loop runs zero times and the copy of the original
						// remains.
						if (view.undoCount < view.strokes.size()) {
							view.undoCount++;
							if (view.undoCount == view.strokes.size()) {
								view.currentBitmap = view.originalBitmap
										.copy(Bitmap.Config.ARGB_8888, true);
							}
							// Redraw the strokes that remain after stepping back
							for (; i < view.strokes.size() - view.undoCount; i++) {
								GraffitiView.StrokeRecord record = view.strokes.get(i);
								view.setCanvaseDraw(record);
								// The first replayed stroke starts from a fresh copy of the
								// original, so the undone strokes disappear from the picture.
								if (i == 0) {
									view.currentBitmap = view.originalBitmap
											.copy(Bitmap.Config.ARGB_8888, true);
								}
								view.replayStroke(view.currentBitmap,
										view.backupBitmap, record);
							}
							// The outcome codes are stored in resultCode: 21 when all strokes are
							// undone, 10 when some remain, 20 when nothing was left to undo, and
							// for redo, 30 while undone strokes remain and 40 otherwise.
							code = view.undoCount == view.strokes.size() ? 21 : 10;
							break;
						}
						code = 20;
						break;
					}
					case 1: {
						GraffitiView view = activity.graffitiView;
						// Redo replays only the next undone stroke on top of the current bitmap.
						// For example, with 5 strokes and undoCount going from 2 to 1, the stroke
						// at index 5 - 1 - 1 = 3 is drawn.
						if (view.undoCount > 0) {
							view.undoCount--;
							GraffitiView.StrokeRecord record = view.strokes
									.get(view.strokes.size() - view.undoCount - 1);
							view.setCanvaseDraw(record);
							view.replayStroke(view.currentBitmap,
									view.backupBitmap, record);
							if (view.undoCount != 0) {
								code = 30;
								break;
							}
						}
						code = 40;
						break;
					}
					default:
						return null;
					}
					this.resultCode = code;
				} catch (Exception exception) {
				}
			}
			// Any exception in the step is swallowed and leaves resultCode at its last value; the
			// result returned to onPostExecute is always null.
			return null;
		}

		@Override
		protected final void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (activity.graffitiView.getListSize() != 0) {
				this.progressDialog.dismiss();
				activity.graffitiView.invalidate();
			}
		}

		@Override
		protected final void onPreExecute() {
			if (activity.graffitiView.getListSize() == 0)
				return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.progressDialog = new ProgressDialog(this.context,
						AlertDialog.THEME_HOLO_LIGHT);
			} else {
				this.progressDialog = new ProgressDialog(this.context);
			}
			this.progressDialog.setCancelable(false);
			this.progressDialog.setMessage(activity.getString(R.string.wait));
			this.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.show();
		}

		@Override
		protected final void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Recursively clears image drawables, backgrounds and click, long-click and key listeners over
	 * the whole view tree, so nothing in it keeps images or listener objects reachable.
	 */
	public static final void cleanupView(View v) {
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			iv.setImageDrawable(null);
			iv.setContentDescription(null);
		}

		v.setBackgroundDrawable(null);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
		v.setOnClickListener(null);
		v.setOnLongClickListener(null);
		v.setOnKeyListener(null);
	}

	/**
	 * Releases the view's bitmaps, clears the layout tree, and stores blurLevel so the next
	 * onCreate starts with it. Failures in the cleanup and in the preference write are ignored so
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		recycleBitmap(sourceBitmap);
		sourceBitmap = null;

		if (graffitiView != null) {
			graffitiView.releaseBitmaps();
		}

		try {
			View rootView = findViewById(R.id.activity_aedit);
			cleanupView(rootView);
		} catch (Exception e) {
		}

		try {
			Resources res = getResources();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(res.getString(R.string.set_blur_level), blurLevel);
			editor.apply();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Back is handled in order: close the effect menu, cancel a full edit, leave move mode, then
	 * act on mode. In modeEdit it leaves for the main screen. Other keys return false so the
	 * system handles them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		if (menuOpen) {
			closeEffectMenu();
			return true;
		}

		if (fullEditing) {
			cancelFullEdit();
			return true;
		}

		if (touchMoveMode) {
			touchMoveMode = !touchMoveMode;
			graffitiView.setTouchMove(touchMoveMode);
			updateMoveMode(touchMoveMode);
			return true;
		}

		switch (mode) {
		case modeEdit:
			if (graffitiView == null) {
				goToMain();
				return true;
			}
			handleAction(actionBack);
			return true;
		case modeCancelable:
			mode = modeEdit;
			resetDrawing();
			return true;
		case modeSaving:
			mode = modeEdit;
			graffitiView.setSaveTime(false);
			return true;
		}
		return true;
	}

	/**
	 * The dialog preselects the current line style; the choice reaches straightLine only through
	 * the OK button.
	 */
	@Override
	public boolean onLongClick(View view) {
		if (view.getId() != R.id.edit_type) {
			return false;
		}

		String[] lineTypes = new String[] { getString(R.string.line_freehand),
				getString(R.string.line_straight) };
		int checkedItem = straightLine ? 1 : 0;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.line_select_title));
		dialog.setSingleChoiceItems(lineTypes, checkedItem,
				new LineTypeChoiceListener());
		dialog.setPositiveButton(getString(R.string.ok),
				new LineTypeConfirmListener());
		dialog.setNegativeButton(getString(R.string.cancel),
				new NoOpDialogListener(this));
		dialog.show();
		return true;
	}

	@Override
	protected void onPause() {
		// resumed tracks whether the activity is in the foreground; it is set false here and true
		// again in onResume.
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
}
