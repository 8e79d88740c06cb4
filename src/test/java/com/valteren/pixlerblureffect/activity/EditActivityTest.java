/*
 * Robolectric tests of EditActivity, driven through an Editor object that exposes the activity,
 * its drawing view and its controller, and is used for clicks, strokes and pixel reads. Each test
 * builds a fresh editor, in most tests on a 600×450 original. Results are checked through the
 * view's bitmaps, its stroke list and which panels are shown. Strokes are recorded with a numeric
 * type and a size, and the tests compare those numbers as well as drawn and original pixels.
 */
package com.valteren.pixlerblureffect.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valteren.pixlerblureffect.R;
import com.valteren.pixlerblureffect.SplashExit.Activity.MainsplshActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    @Before
    public void runTasksInOrder() {
        // With this executor an AsyncTask's background work runs directly on the thread that
        // starts it, so tasks finish in the order they start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Passes only if the next started activity is the start screen and this one is finishing.
     */
    private static void assertGoneToMain(Activity activity) {
        assertEquals(MainsplshActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Takes the next start made for a result, checks that it is a GET_CONTENT picker with request
     * code 112, and returns it so the test can answer through receiveResult.
     */
    private static IntentForResult assertPicks(Activity activity) {
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(112, pick.requestCode);
        return pick;
    }

    @Test
    public void opensThePictureFromGalleryAndShowsIt() throws Exception {
        Editor editor = new Editor();
        // The default editor holds a 600×450 original, and the view must already have a laid-out
        // size for the draw below.
        assertEquals(600, editor.view.originalBitmap.getWidth());
        assertEquals(450, editor.view.originalBitmap.getHeight());
        assertTrue(editor.view.getWidth() > 0 && editor.view.getHeight() > 0);
        Bitmap shown = Bitmap.createBitmap(editor.view.getWidth(), editor.view.getHeight(), Bitmap.Config.ARGB_8888);
        editor.view.draw(new Canvas(shown));
        assertEquals(0xFFFF0000, shown.getPixel(2, 2));
    }

    @Test
    public void opensThePictureThatThePickerReturns() throws Exception {
        Editor editor = new Editor(Editor.intent(null));
        // With no picture in the intent, no drawing view exists until the picker answers.
        assertNull(editor.activity.graffitiView);
        shadowOf(editor.activity).receiveResult(assertPicks(editor.activity).intent, Activity.RESULT_OK,
                new Intent().setData(Editor.picture()));
        Editor.idle();
        assertEquals(600, editor.activity.graffitiView.originalBitmap.getWidth());
    }

    @Test
    public void aFileThatIsNoPictureShowsTheErrorAndPicksAgain() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("no picture");
        }
        Editor editor = new Editor(Editor.intent(android.net.Uri.fromFile(text)));
        // A file that cannot be decoded shows imgpick_error_mess, creates no drawing view and
        // starts the picker again instead of leaving.
        assertEquals(editor.activity.getString(R.string.imgpick_error_mess), ShadowToast.getTextOfLatestToast());
        assertNull(editor.activity.graffitiView);
        assertPicks(editor.activity);
    }

    @Test
    public void cancellingThePickerBeforeAnyPictureGoesToMain() {
        Editor editor = new Editor(Editor.intent(null));
        shadowOf(editor.activity).receiveResult(assertPicks(editor.activity).intent, Activity.RESULT_CANCELED, null);
        assertGoneToMain(editor.activity);
    }

    @Test
    public void eachPointEffectPickedInTheMenuWorksUnderTheStrokeOnly() throws Exception {
        // Each pair holds a menu button id and the stroke type number that picking it must record:
        // 32, 33, 36, 34 and 37.
        int[][] effects = {{R.id.img_effect_p_blur, 32}, {R.id.img_effect_p_mosa, 33}, {R.id.txt_effect_p_mosa2, 36},
                {R.id.img_effect_p_mosa_tra, 34}, {R.id.txt_effect_p_mosa_hon, 37}};
        for (int[] effect : effects) {
            // A fresh editor for each effect keeps earlier strokes from changing the pixels
            // compared below.
            Editor editor = new Editor();
            editor.click(R.id.img_menu);
            assertTrue(editor.shown(R.id.edit_bottom_menu_pointeffect_type));
            editor.click(effect[0]);
            assertTrue(editor.shown(R.id.edit_bottom_main_edit));
            assertFalse(editor.shown(R.id.edit_bottom_menu_pointeffect_type));
            editor.stroke(100, 200, 300, 200);
            assertEquals(effect[1], editor.view.strokes.get(0).type);
            int changed = 0;
            // On the stroke's row, more than 50 of the 100 pixels from x 150 to 249 must differ
            // from the original, while row 20, far above the stroke, must stay equal.
            for (int x = 150; x < 250; x++) {
                changed += editor.pixel(x, 200) != editor.original(x, 200) ? 1 : 0;
                assertEquals(editor.original(x, 20), editor.pixel(x, 20));
            }
            assertTrue("effect " + effect[1], changed > 50);
            int mixed = editor.pixel(200, 200);
            assertTrue(Color.red(mixed) > 0 && Color.blue(mixed) > 0);
        }
    }

    @Test
    public void theBlurLevelCyclesOneToFiveAndSetsTheStrokeStrength() throws Exception {
        Editor editor = new Editor();
        // One click before each stroke: the levels 4, 5, 1, 2 mean the level starts at 3 and 5
        // wraps to 1.
        int[] expected = {4, 5, 1, 2};
        for (int level : expected) {
            editor.click(R.id.img_blursize);
            editor.stroke(100, 200, 300, 200);
            assertEquals(level, editor.view.strokes.get(editor.view.strokes.size() - 1).size);
        }
    }

    @Test
    public void theEraserBringsBackTheOriginalUnderItsStroke() throws Exception {
        Editor editor = new Editor();
        // The first stroke changes the pixels; the eraser then records type 39 as the second
        // stroke.
        editor.stroke(100, 200, 300, 200);
        assertNotEquals(editor.original(200, 200), editor.pixel(200, 200));
        editor.click(R.id.edit_type);
        editor.stroke(100, 200, 300, 200);
        assertEquals(39, editor.view.strokes.get(1).type);
        // Checks x 120 to 279 rather than the whole span from 100 to 300, keeping clear of the
        // stroke's ends.
        for (int x = 120; x < 280; x++) {
            assertEquals(editor.original(x, 200), editor.pixel(x, 200));
        }
    }

    @Test
    public void theBrushSizeBarNarrowsTheStroke() throws Exception {
        Editor editor = new Editor();
        ((SeekBar) editor.activity.findViewById(R.id.amain_seekbar)).setProgress(5);
        editor.stroke(100, 200, 300, 200);
        assertNotEquals(editor.original(200, 200), editor.pixel(200, 200));
        assertEquals(editor.original(200, 235), editor.pixel(200, 235));
    }

    @Test
    public void aStraightLineKeepsOnlyTheStartAndTheEnd() throws Exception {
        Editor editor = new Editor();
        editor.activity.findViewById(R.id.edit_type).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the draw-type dialog is Straight; the choice applies only after the positive
        // button and idling.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Editor.idle();
        assertEquals("Straight", ((TextView) editor.activity.findViewById(R.id.e_txt_edittype)).getText());
        // The stroke passes through (200, 350), but only its ends (100, 100) and (300, 100) are
        // kept, so the line runs along y 100: (200, 100) changes and (200, 350) stays original.
        editor.stroke(100, 100, 200, 350, 300, 100);
        assertNotEquals(editor.original(200, 100), editor.pixel(200, 100));
        assertEquals(editor.original(200, 350), editor.pixel(200, 350));
    }

    @Test
    public void theOffsetCursorMovesTheStrokeAwayFromTheFinger() throws Exception {
        Editor editor = new Editor();
        editor.click(R.id.img_offset);
        assertTrue(editor.shown(R.id.edit_top_offset));
        assertFalse(editor.shown(R.id.edit_top_main_edit));
        editor.click(R.id.offset_img_01);
        SeekBar offset = (SeekBar) editor.activity.findViewById(R.id.offset_seekbar);
        assertEquals(25, offset.getProgress());
        editor.click(R.id.ll_close_cursor_option);
        assertFalse(editor.shown(R.id.edit_top_offset));
        assertTrue(editor.shown(R.id.edit_top_main_edit));
        // 50 view pixels at the fitted scale 0.5333 are 93.75 picture pixels up and to the left.
        editor.stroke(250, 350, 450, 350);
        // 350 minus 93.75 gives about 256, so the line lands near (256, 256), while the finger's
        // own position (350, 350) stays original.
        assertEquals(editor.original(350, 350), editor.pixel(350, 350));
        assertNotEquals(editor.original(256, 256), editor.pixel(256, 256));
    }

    @Test
    public void fullEditAppliesEffectsWrapsTheLevelFixesAndCancels() throws Exception {
        Editor editor = new Editor();
        // Snapshot of the bitmap before full edit, compared exactly after cancel and again after
        // the level wraps to 0.
        int[] original = Editor.pixels(editor.view.currentBitmap);
        editor.click(R.id.img_fulledit);
        assertTrue(editor.shown(R.id.edit_top_full_edit) && editor.shown(R.id.edit_bottom_full_edit));
        // Entering full edit applies an effect at once, seen at (300, 20), away from any stroke.
        assertNotEquals(editor.original(300, 20), editor.pixel(300, 20));
        editor.click(R.id.img_full_cancel);
        assertArrayEquals(original, Editor.pixels(editor.view.currentBitmap));
        assertTrue(editor.shown(R.id.edit_top_main_edit) && editor.shown(R.id.edit_bottom_main_edit));

        editor.click(R.id.img_fulledit);
        int[][] effects = {{R.id.img_effect_f_mosa, 43}, {R.id.img_effect_f_mosa2, 46}, {R.id.img_effect_f_mosa_tra, 44},
                {R.id.img_effect_f_mosa_hon, 47}, {R.id.img_effect_f_blur, 42}};
        for (int[] effect : effects) {
            editor.click(effect[0]);
            assertNotEquals(editor.original(300, 20), editor.pixel(300, 20));
        }
        editor.click(R.id.img_effect_f_mosa);
        // From a starting level of 3, three pluses go 4, 5, 0, and level 0 leaves every pixel
        // equal to the snapshot.
        editor.click(R.id.img_full_plus);
        editor.click(R.id.img_full_plus);
        editor.click(R.id.img_full_plus);
        assertArrayEquals("plus on 5 wraps to 0", original, Editor.pixels(editor.view.currentBitmap));
        // Minus on 0 wraps to 5, as the fixed stroke's size of 5 confirms; pixels (0, 0) and (19,
        // 19) then share one colour that differs from the original.
        editor.click(R.id.img_full_minus);
        assertEquals(editor.pixel(0, 0), editor.pixel(19, 19));
        assertNotEquals(editor.original(0, 0), editor.pixel(0, 0));
        int[] fixed = Editor.pixels(editor.view.currentBitmap);
        // Fixing records the full effect as stroke 0 with type 43 and size 5, leaves the pixels as
        // they were and ends full edit.
        editor.click(R.id.img_full_fix);
        assertEquals(43, editor.view.strokes.get(0).type);
        assertEquals(5, editor.view.strokes.get(0).size);
        assertArrayEquals(fixed, Editor.pixels(editor.view.currentBitmap));
        assertFalse(editor.activity.fullEditing);
    }

    @Test
    public void monoShowsThePictureGrey() throws Exception {
        Editor editor = new Editor();
        editor.click(R.id.img_effe);
        Bitmap shown = Bitmap.createBitmap(editor.view.getWidth(), editor.view.getHeight(), Bitmap.Config.ARGB_8888);
        editor.view.draw(new Canvas(shown));
        int pixel = shown.getPixel(2, 2);
        // Grey means red and blue within 1 of each other, and red above 0 rules out black.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) <= 1 && Color.red(pixel) > 0);
        editor.click(R.id.img_effe);
        // A second click turns mono off again.
        assertFalse(editor.view.isMono);
    }

    /**
     * Builds one event with pointers 0 and 1 at the given view coordinates; both share down time 0
     * and event time 1000.
     */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 1000, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void moveModeZoomsCentresTurnsPinchesAndCloses() throws Exception {
        Editor editor = new Editor();
        float fitted = editor.view.scale;
        editor.click(R.id.e_txt_move);
        assertTrue(editor.shown(R.id.edit_bottom_move));
        editor.click(R.id.move_btn_zoom_in);
        // Zoom in multiplies the scale by 0.8 and zoom out then multiplies by 1.2, giving 0.96 of
        // the fitted scale; centring restores the fitted value.
        assertEquals(fitted * 0.8f, editor.view.scale, 1e-4);
        editor.click(R.id.move_btn_zoom_out);
        assertEquals(fitted * 0.96f, editor.view.scale, 1e-4);
        editor.click(R.id.move_btn_center_up);
        assertEquals(fitted, editor.view.scale, 1e-6);
        editor.click(R.id.move_btn_angle);
        // The angle button turns by 90 degrees; centring again refits the turned picture, and the
        // pinch below doubles that scale.
        assertEquals(90f, editor.view.rotation, 0);
        editor.click(R.id.move_btn_center_up);
        float turned = editor.view.scale;

        // ACTION_POINTER_DOWN with pointer index 1 shifted left by 8 marks the second finger as
        // the one going down.
        editor.view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 200, 200));
        editor.view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 200));
        // The fingers go from 141.4 apart at 45 degrees to 282.8 apart at −45 degrees, so the
        // scale doubles and the rotation of 90 turns by −90 to 0.
        editor.view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 250, 250, 50));
        assertEquals(turned * 2, editor.view.scale, 1e-3);
        assertEquals(0f, editor.view.rotation, 0);

        editor.click(R.id.move_btn_close);
        assertTrue(editor.shown(R.id.edit_bottom_main_edit));
        assertFalse(editor.shown(R.id.edit_bottom_move));
    }

    @Test
    public void undoGivesThePictureBeforeTheStrokeAndRedoTheOneAfter() throws Exception {
        Editor editor = new Editor();
        // Whole pixel arrays are compared, so undo and redo must reproduce every pixel, not only
        // the stroke area.
        int[] before = Editor.pixels(editor.view.currentBitmap);
        editor.stroke(100, 200, 300, 200);
        int[] after = Editor.pixels(editor.view.currentBitmap);
        editor.click(R.id.img_back);
        assertArrayEquals(before, Editor.pixels(editor.view.currentBitmap));
        editor.click(R.id.img_forward);
        assertArrayEquals(after, Editor.pixels(editor.view.currentBitmap));
    }

    @Test
    public void clearAllBringsBackTheOriginalAndDropsTheStrokes() throws Exception {
        Editor editor = new Editor();
        editor.stroke(100, 200, 300, 200);
        editor.stroke(100, 300, 300, 300);
        // Undoing one of two strokes leaves one stroke and one redo entry, so clear has something
        // to empty in both.
        editor.click(R.id.img_back);
        editor.click(R.id.img_clear);
        // Clearing happens only after the confirm dialog's positive button, and the test idles
        // before reading the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Editor.idle();
        assertArrayEquals(Editor.pixels(editor.view.originalBitmap), Editor.pixels(editor.view.currentBitmap));
        assertEquals(0, editor.view.strokes.size());
        assertEquals("nothing is left to redo", 0, editor.view.getbackSize());
    }

    @Test
    public void saveHandsTheTrimmedCaptureToImageEditActivityAndASavedPictureGoesToMain() throws Exception {
        Editor editor = new Editor();
        editor.stroke(100, 200, 300, 200);
        editor.click(R.id.img_save);
        // The capture handed over has the view's size, not the 600×450 size of the picture.
        assertEquals(editor.view.getWidth(), EditActivity.sharedBitmap.getWidth());
        assertEquals(editor.view.getHeight(), EditActivity.sharedBitmap.getHeight());
        IntentForResult save = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), save.intent.getComponent().getClassName());
        // 222 is the request code used for the save start; a RESULT_OK reply sends the editor to
        // the start screen.
        assertEquals(222, save.requestCode);
        shadowOf(editor.activity).receiveResult(save.intent, Activity.RESULT_OK, null);
        assertGoneToMain(editor.activity);
    }

    @Test
    public void backClosesTheMenuThenFullEditThenMoveModeThenGoesToMain() throws Exception {
        Editor editor = new Editor();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        editor.click(R.id.img_menu);
        editor.click(R.id.img_fulledit);
        assertFalse("a click with the menu open only closes it", editor.activity.fullEditing);
        editor.click(R.id.img_menu);
        // Back is consumed, returning true, and closes the open menu before anything else.
        assertTrue(editor.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(editor.activity.menuOpen);
        editor.click(R.id.img_fulledit);
        editor.click(R.id.edit_move);
        // The first back leaves full edit while move mode stays shown, the next leaves move mode,
        // and only the third goes to the start screen.
        editor.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(editor.activity.fullEditing);
        assertTrue(editor.shown(R.id.edit_bottom_move));
        editor.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(editor.shown(R.id.edit_bottom_main_edit));
        assertFalse(editor.activity.isFinishing());
        editor.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertGoneToMain(editor.activity);
    }

    @Test
    public void theBlurLevelIsKeptAcrossStarts() throws Exception {
        Editor editor = new Editor();
        editor.click(R.id.img_blursize);
        // The first activity is destroyed before the next is built, so the level has to survive
        // outside the activity instance.
        editor.controller.pause().stop().destroy();
        Editor next = new Editor();
        next.stroke(100, 200, 300, 200);
        // One click moved the level from 3 to 4, and the new editor's first stroke still records
        // 4.
        assertEquals(4, next.view.strokes.get(0).size);
    }
}
