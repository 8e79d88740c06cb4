/*
 * Robolectric tests of BitmapLoader.loadScaledBitmap. One writes a two-colour JPEG with an EXIF
 * orientation and checks both the size bound and the turn; the other checks that a file that
 * cannot be decoded yields null.
 */
package app.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void decodesAtABoundedSizeAndTurnsByTheExifOrientation() throws Exception {
        // 2000x1000, red on the left half and blue on the right, taken turned by 90 degrees.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        int[] red = new int[1000 * 1000];
        Arrays.fill(red, Color.RED);
        // Stride 1000 with a 1000×1000 area at (0, 0) paints exactly the left half red.
        bitmap.setPixels(red, 0, 1000, 0, 0, 1000, 1000);
        File file = new File(context.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation 6 means the stored image must be turned 90 degrees clockwise for
        // display.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Bitmap loaded = BitmapLoader.loadScaledBitmap(context, Uri.fromFile(file), 480f);
        // The stored 2000×1000 comes out at half size, 1000×500, then turned to 500 wide and 1000
        // tall.
        assertEquals(500, loaded.getWidth());
        assertEquals(1000, loaded.getHeight());
        // JPEG at quality 95 shifts colours slightly, so channels are compared against 200 rather
        // than matched exactly.
        assertTrue("the left half turns to the top", Color.red(loaded.getPixel(250, 100)) > 200);
        assertTrue(Color.blue(loaded.getPixel(250, 900)) > 200);
    }

    @Test
    public void givesNullForAFileThatIsNoPicture() throws Exception {
        File file = new File(context.getCacheDir(), "note.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("no picture");
        }
        assertNull(BitmapLoader.loadScaledBitmap(context, Uri.fromFile(file), 480f));
    }
}
