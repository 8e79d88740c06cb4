/*
 * Editing screen that draws stickers and text straight into a mutable copy of
 * EditActivity.sharedBitmap and writes the result to a timestamped PNG in the app's external
 * Pictures folder. The sticker grid and the text panel share the space below the picture, and two
 * buttons switch which one is visible. The font and colour pickers set textFont and textColor,
 * which the add-text button reads when it paints. The first font and colour are therefore applied
 * during onCreate, before any pick.
 */
package com.valteren.pixlerblureffect.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import app.adapter.ColorPickerAdapter;
import app.adapter.FontPickerAdapter;
import app.adapter.StickerAdapter;

import com.valteren.pixlerblureffect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Decorates the capture that EditActivity hands over in sharedBitmap with stickers and text, and
 * saves it as a PNG. A save returns RESULT_OK; back returns RESULT_CANCELED.
 */
public final class ImageEditActivity extends Activity implements View.OnClickListener,
		FontPickerAdapter.OnFontClickListener, ColorPickerAdapter.OnColorClickListener {

	private Bitmap picture;
	private ImageView pictureView;
	private EditText textField;
	private String[] fonts, colors;
	private Typeface textFont;
	private int textColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		// Canvas needs a mutable bitmap, so an ARGB_8888 copy with mutable set to true is made;
		// drawing on the copy also leaves the shared capture untouched.
		picture = EditActivity.sharedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		pictureView = (ImageView) findViewById(R.id.iv_picture);
		pictureView.setImageBitmap(picture);
		textField = (EditText) findViewById(R.id.et_text);

		TypedArray stickerArray = getResources().obtainTypedArray(R.array.stickers);
		final ArrayList<Integer> stickers = new ArrayList<Integer>();
		for (int i = 0; i < stickerArray.length(); i++) {
			stickers.add(stickerArray.getResourceId(i, 0));
		}
		stickerArray.recycle();
		GridView stickerGrid = (GridView) findViewById(R.id.gv_stickers);
		stickerGrid.setAdapter(new StickerAdapter(this, stickers));
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap decodes the sticker again and centres it by its decoded size: a 100×100
				// sticker on a 600×450 picture gets its top-left corner at (250, 175).
				Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickers.get(position));
				new Canvas(picture).drawBitmap(sticker, (picture.getWidth() - sticker.getWidth()) / 2f,
						(picture.getHeight() - sticker.getHeight()) / 2f, null);
				// The ImageView shows this same bitmap object, so invalidating it is enough to
				// show the new drawing.
				pictureView.invalidate();
			}
		});

		fonts = getResources().getStringArray(R.array.text_fonts);
		colors = getResources().getStringArray(R.array.text_colors);
		// Must run after textField and both arrays are set, since both methods read them; this
		// makes entry 0 of each array the default.
		onFontSelected(0);
		onColorSelected(0);
		((RecyclerView) findViewById(R.id.rv_fonts)).setAdapter(new FontPickerAdapter(this, this, fonts));
		((RecyclerView) findViewById(R.id.rv_colors)).setAdapter(new ColorPickerAdapter(this, this, colors));

		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_add_text).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public final void onFontSelected(int i) {
		// fonts holds asset paths, and a new Typeface is created from the asset at each pick.
		textFont = Typeface.createFromAsset(getAssets(), fonts[i]);
		textField.setTypeface(textFont);
	}

	@Override
	public final void onColorSelected(int i) {
		// Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for a
		// string it cannot parse.
		textColor = Color.parseColor(colors[i]);
		textField.setTextColor(textColor);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sticker:
			findViewById(R.id.ll_text).setVisibility(View.GONE);
			findViewById(R.id.gv_stickers).setVisibility(View.VISIBLE);
			return;
		case R.id.btn_text:
			findViewById(R.id.gv_stickers).setVisibility(View.GONE);
			findViewById(R.id.ll_text).setVisibility(View.VISIBLE);
			return;
		case R.id.btn_add_text:
			String text = textField.getText().toString();
			// Text that is only whitespace counts as empty and shows a toast; the picture is left
			// unchanged.
			if (text.trim().length() == 0) {
				Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(textFont);
			paint.setColor(textColor);
			// The size scales with the picture width and the text is centred on x: for 600×450 the
			// size is 75 and the anchor point is (300, 360).
			paint.setTextSize(picture.getWidth() / 8f);
			paint.setTextAlign(Paint.Align.CENTER);
			// drawText does not wrap, so a long string can run past both edges of the picture.
			new Canvas(picture).drawText(text, picture.getWidth() / 2f, picture.getHeight() * 0.8f, paint);
			pictureView.invalidate();
			return;
		case R.id.btn_save:
			save();
			return;
		}
	}

	private void save() {
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"IMG_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 is ignored.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// Returns before setResult, so a failed write leaves the activity open with its
			// drawings intact.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.saved_to, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
		// RESULT_OK is set only after a successful write, and the caller receives it once this
		// activity finishes.
		setResult(RESULT_OK);
		finish();
	}
}
