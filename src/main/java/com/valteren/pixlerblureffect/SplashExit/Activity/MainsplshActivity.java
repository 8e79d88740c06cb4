/*
 * Start screen that opens EditActivity from its start button and fills the more-apps ListView from
 * two parallel resource arrays. It also lists picture files from the app's external Pictures
 * folder in a RecyclerView. The list is rebuilt in onResume, so files saved while another screen
 * was on top appear on return. Each row's option callbacks index the same pictures array the
 * adapter was given. A delete rebuilds the list at once, and back shows a confirm dialog listing
 * the same app items.
 */
package com.valteren.pixlerblureffect.SplashExit.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import app.adapter.AppListAdapter;
import app.adapter.BackListAdapter;
import app.adapter.OptionsAdapter;

import com.valteren.pixlerblureffect.R;
import com.valteren.pixlerblureffect.activity.EditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import model.AppItem;

/**
 * The start screen: Start opens the editor, the saved pictures are listed newest first with their
 * options, and the more-apps list is shown. Back asks before leaving.
 */
public final class MainsplshActivity extends Activity implements OptionsAdapter.OnOptionClickListener {

	/**
	 * Replaced on each showPictures call; the option callbacks rely on it being the array held by
	 * the current adapter.
	 */
	private File[] pictures;
	private final ArrayList<AppItem> appItems = new ArrayList<AppItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				startActivity(new Intent(MainsplshActivity.this, EditActivity.class));
			}
		});
		String[] names = getResources().getStringArray(R.array.more_app_names);
		// Logos are read at the name array's positions, so the two arrays must line up; a position
		// with no resource id yields 0.
		TypedArray logos = getResources().obtainTypedArray(R.array.more_app_logos);
		for (int i = 0; i < names.length; i++) {
			appItems.add(new AppItem(names[i], logos.getResourceId(i, 0)));
		}
		// Releases the TypedArray once the ids are copied out; it must not be read after this.
		logos.recycle();
		((ListView) findViewById(R.id.lv_apps)).setAdapter(new AppListAdapter(this, appItems));
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPictures();
	}

	/**
	 * Lists the pictures that ImageEditActivity saved, newest first.
	 */
	private void showPictures() {
		File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		// listFiles returns null when the folder cannot be listed, which becomes an empty list
		// here.
		pictures = files == null ? new File[0] : files;
		Arrays.sort(pictures, new Comparator<File>() {
			@Override
			public final int compare(File a, File b) {
				// The arguments are swapped so the later time sorts first: with a at 2000 and b at
				// 1000 the result is negative, placing the 2000 file at index 0.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		((RecyclerView) findViewById(R.id.rv_saved)).setAdapter(new OptionsAdapter(this, this, pictures));
	}

	@Override
	public final void onFirstOptionClicked(int i) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra("FromGallery", Uri.fromFile(pictures[i]));
		startActivity(intent);
	}

	@Override
	public final void onSecondOptionClicked(int i) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictures[i]));
		startActivity(Intent.createChooser(intent, null));
	}

	@Override
	public final void onThirdOptionClicked(int i) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(pictures[i]), "image/png");
		startActivity(intent);
	}

	@Override
	public final void onFourthOptionClicked(int i) {
		// The list is rebuilt from the folder, so both the positions and the array follow the
		// deletion.
		pictures[i].delete();
		showPictures();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit_message);
		// A null listener makes the app rows display-only; only the positive button finishes the
		// activity, and cancel just dismisses the dialog.
		builder.setAdapter(new BackListAdapter(this, appItems), null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
}
