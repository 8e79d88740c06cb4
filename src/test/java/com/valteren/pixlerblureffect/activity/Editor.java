/*
 * Opens EditActivity under Robolectric with a generated PNG passed as the FromGallery extra, idles
 * the main looper and keeps the activity's GraffitiView for later calls. Clicks, strokes and
 * looper runs go through the shared helpers, and each action idles afterwards so posted work is
 * done before the test reads state. Strokes are given in picture pixels and mapped to view
 * coordinates through the view's scale and offset. Pixel reads use the view's current and original
 * bitmaps.
 */
package com.valteren.pixlerblureffect.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import jp.co.lanrano.android.app.quick.GraffitiView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives EditActivity as a user does: a picture handed over as FromGallery, clicks and strokes. */
public final class Editor {
    final ActivityController<EditActivity> controller;
    final EditActivity activity;
    final GraffitiView view;

    /** A 120x90 red and blue checkerboard of 3 pixel squares, written as a PNG file. */
    static Uri picture() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                // Squares alternate by the parity of x/3 + y/3: (0,0) gives 0, so red; (3,0) gives
                // 1, so blue; (3,3) gives 2, so red again.
                bitmap.setPixel(x, y, (x / 3 + y / 3) % 2 == 0 ? 0xFFFF0000 : 0xFF0000FF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Intent intent(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        // A null uri gives an intent with no picture extra, which lets a test open the activity
        // with nothing to edit.
        return uri == null ? intent : intent.putExtra("FromGallery", uri);
    }

    Editor(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        // Runs the messages posted during setup before graffitiView is read.
        idle();
        view = activity.graffitiView;
    }

    Editor() throws IOException {
        this(intent(picture()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, up to 3 s: Glide loads on its own threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 300 rounds of 10 ms without failing, so the caller must assert the
        // condition itself afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** One finger down at the first picture point, moved to each of the others and lifted at the last. */
    void stroke(float... points) {
        // Points are x,y pairs, so the length must be even and at least 2. A single pair puts the
        // finger down and lifts it at the same spot.
        touch(MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
        idle();
    }

    private void touch(int action, float x, float y) {
        // Maps picture to view coordinates. With scale 2 and offsetX 10, picture x 5 lands at view
        // x 20. Each event uses down time 0 and event time 1000.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, action, x * view.scale + view.offsetX,
                y * view.scale + view.offsetY, 0));
    }

    int pixel(int x, int y) {
        return view.currentBitmap.getPixel(x, y);
    }

    int original(int x, int y) {
        return view.originalBitmap.getPixel(x, y);
    }

    public static int[] pixels(Bitmap bitmap) {
        // Rows are copied one after another with the width as stride, so pixel (x, y) is at index
        // y * width + x.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
