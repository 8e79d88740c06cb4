/*
 * Robolectric tests of the start screen. They cover the start button leading to EditActivity and
 * its picker request, the saved-picture rows with each option's effect, and the more-apps list
 * with the back dialog. Pictures are real PNG files in the app's external Pictures folder with set
 * modification times, so those times decide the list order.
 */
package com.valteren.pixlerblureffect.SplashExit.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.BackListAdapter;

import com.valteren.pixlerblureffect.R;
import com.valteren.pixlerblureffect.activity.EditActivity;
import com.valteren.pixlerblureffect.activity.Editor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainsplshActivityTest {
    /**
     * Writes an 8×8 PNG and only then sets its modification time, so the write cannot overwrite
     * the time.
     */
    private static File saved(String name, long modified) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void startOpensTheEditorWhichAsksForAPicture() {
        MainsplshActivity main = Robolectric.setupActivity(MainsplshActivity.class);
        main.findViewById(R.id.btn_start).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), start.getComponent().getClassName());
        // The intent started by the click carries no picture, and the new EditActivity given that
        // intent is expected to start a picker for a result.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, start).setup().get();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // 112 is the request code EditActivity uses for the picker; the editor tests check the
        // same value.
        assertEquals(112, pick.requestCode);
    }

    @Test
    public void listsTheSavedPicturesNewestFirstAndEachOptionDoesWhatItSays() throws Exception {
        File older = saved("older.png", 1_000_000_000L);
        File newer = saved("newer.png", 2_000_000_000L);
        MainsplshActivity main = Robolectric.setupActivity(MainsplshActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_saved);
        // Row 0 must be newer.png, whose time of 2,000,000,000 is larger than older.png's
        // 1,000,000,000.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        Uri uri = Uri.fromFile(newer);

        // Labels come from the layout: tv_option3 reads Delete and tv_option4 reads View, matching
        // the adapter's routing of tv_option3 to the fourth callback and tv_option4 to the third.
        assertEquals("Edit", ((TextView) row.findViewById(R.id.tv_option1)).getText());
        row.findViewById(R.id.tv_option1).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(uri, edit.getParcelableExtra("FromGallery"));

        assertEquals("Share", ((TextView) row.findViewById(R.id.tv_option2)).getText());
        row.findViewById(R.id.tv_option2).performClick();
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read back from
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        assertEquals("View", ((TextView) row.findViewById(R.id.tv_option4)).getText());
        row.findViewById(R.id.tv_option4).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());

        assertEquals("Delete", ((TextView) row.findViewById(R.id.tv_option3)).getText());
        row.findViewById(R.id.tv_option3).performClick();
        // Runs posted main-looper work so the RecyclerView lays out the rebuilt adapter before its
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void showsTheMoreAppsAndBackAsksBeforeLeaving() throws InterruptedException {
        MainsplshActivity main = Robolectric.setupActivity(MainsplshActivity.class);
        ListView apps = (ListView) main.findViewById(R.id.lv_apps);
        // Child index 4 counts among laid-out rows, not adapter positions, so this relies on the
        // list starting scrolled to the top.
        assertEquals(3 * 40, apps.getAdapter().getCount());
        assertEquals("App Two", ((TextView) apps.getChildAt(4).findViewById(R.id.txtname)).getText());
        ImageView logo = (ImageView) apps.getChildAt(4).findViewById(R.id.imglogo);
        // Glide delivers the logo asynchronously, so the wait has to come before the drawable is
        // checked.
        Editor.idleUntil(() -> logo.getDrawable() != null);
        assertNotNull("Glide shows the logo", logo.getDrawable());

        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list is backed by BackListAdapter, and merely showing the dialog must not
        // finish the activity.
        assertTrue(dialog.getListView().getAdapter() instanceof BackListAdapter);
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's listener runs through a posted message, so the looper is idled
        // before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
