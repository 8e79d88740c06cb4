/*
 * Tests ImageEditActivity on a 200x150 grey picture that is placed in EditActivity.sharedBitmap
 * before the activity starts. Each test clicks the stickers, fonts, colours and buttons through
 * the activity's views. It checks the shown bitmap and the PNG written on save, or the toast shown
 * when the text is blank.
 */
package com.valteren.pixlerblureffect.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.valteren.pixlerblureffect.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {
    private static final int GREY = 0xFF808080;

    private static ImageEditActivity open() {
        // The activity takes its picture from this static field, so it must be set before
        // setupActivity. Each call replaces it.
        EditActivity.sharedBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        EditActivity.sharedBitmap.eraseColor(GREY);
        return Robolectric.setupActivity(ImageEditActivity.class);
    }

    private static Bitmap picture(Activity activity) {
        // Reads the bitmap behind iv_picture. It throws if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_picture)).getDrawable()).getBitmap();
    }

    /** Types a text in the picked font and colour and adds it to the picture. */
    private static void addText(Activity activity, String text, int font, int colour) {
        activity.findViewById(R.id.btn_text).performClick();
        // Lets the font and colour lists bind their children before getChildAt picks them by
        // position among the shown children.
        Editor.idle();
        ((RecyclerView) activity.findViewById(R.id.rv_fonts)).getChildAt(font).performClick();
        ((RecyclerView) activity.findViewById(R.id.rv_colors)).getChildAt(colour).performClick();
        ((EditText) activity.findViewById(R.id.et_text)).setText(text);
        activity.findViewById(R.id.btn_add_text).performClick();
    }

    private static int count(Bitmap bitmap, int colour) {
        int count = 0;
        for (int pixel : Editor.pixels(bitmap)) {
            // Only exact ARGB matches count, so antialiased edge pixels of the text are left out.
            count += pixel == colour ? 1 : 0;
        }
        return count;
    }

    @Test
    public void putsAStickerAndATextInThePickedFontAndColourThenSavesAPng() throws InterruptedException {
        ImageEditActivity activity = open();
        activity.findViewById(R.id.btn_sticker).performClick();
        GridView stickers = (GridView) activity.findViewById(R.id.gv_stickers);
        // The sticker grid appears only after btn_sticker is clicked.
        assertTrue(stickers.isShown());
        Editor.idle();
        ImageView first = (ImageView) stickers.getChildAt(0).findViewById(R.id.iv_sticker_item);
        // Glide loads the sticker on its own threads, so the main looper is idled until the first
        // cell has a drawable.
        Editor.idleUntil(() -> first.getDrawable() != null);
        assertNotNull("Glide shows the sticker", first.getDrawable());
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        // (100, 75) is the centre of the 200x150 picture, where the first sticker is expected to
        // put this colour.
        assertEquals(0xFFFFC107, picture(activity).getPixel(100, 75));

        addText(activity, "Hi", 1, 2);
        // More than 20 pixels in the colour at list position 2 show that the text was drawn in
        // that colour.
        assertTrue(count(picture(activity), 0xFFE53935) > 20);
        // A second activity with the same text and colour but font 0 must give a different bitmap,
        // which shows that the font choice changes the result.
        ImageEditActivity sans = open();
        addText(sans, "Hi", 0, 2);
        assertFalse(picture(sans).sameAs(picture(activity)));

        activity.findViewById(R.id.btn_save).performClick();
        // Exactly one file is expected in the app's external Pictures folder. listFiles returns
        // null if the folder was never created.
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200, written.getWidth());
        assertEquals(150, written.getHeight());
        // A pixel-for-pixel match holds because PNG is lossless.
        assertArrayEquals(Editor.pixels(picture(activity)), Editor.pixels(written));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAnEmptyText() {
        ImageEditActivity activity = open();
        // Text made only of spaces counts as empty.
        addText(activity, "  ", 0, 2);
        assertEquals(activity.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
        // All 30000 pixels stay grey, so nothing was drawn.
        assertEquals(200 * 150, count(picture(activity), GREY));
    }
}
