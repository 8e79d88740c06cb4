/*
 * Runs the GraffitiView native effects on bitmaps of a few pixels, where each result can be worked
 * out by hand. Every effect reads a mask: ON pixels mark where it applies, and transparent pixels
 * leave the result untouched, so zero stays zero in the output. Blur and mosaic write into a blank
 * result bitmap, while putBlurImg and the eraser change their destination in place.
 */
package jp.co.lanrano.android.app.quick;

import static com.valteren.pixlerblureffect.activity.Editor.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of LanraNoNDK on small pictures whose results can be worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class NativeEffectsTest {
    /**
     * Opaque black, used in the masks to mark covered pixels.
     */
    private static final int ON = 0xFF000000;
    private final GraffitiView view = new GraffitiView(RuntimeEnvironment.getApplication());

    private static Bitmap bitmap(int width, int... pixels) {
        // A bitmap built from an int array is immutable, so it is copied into a mutable one that
        // the native code can write. The height is the pixel count divided by the width.
        return Bitmap.createBitmap(pixels, width, pixels.length / width, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap blank(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Greys of the given levels, as opaque pixels. */
    private static int[] greys(int... levels) {
        int[] pixels = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            // Multiplying by 0x010101 puts the level in each of R, G and B, so 30 gives
            // 0xFF1E1E1E. Levels must stay within 0 to 255.
            pixels[i] = 0xFF000000 | levels[i] * 0x010101;
        }
        return pixels;
    }

    @Test
    public void blurTakesTheMeanOfTheClippedSquareOnCoveredPixelsOnly() {
        Bitmap src = bitmap(3, greys(0, 30, 90));
        Bitmap mask = bitmap(3, ON, ON, 0);
        Bitmap ret = blank(3, 1);
        view.nativeLanraNo(src, mask, ret, 1);
        // With radius 1, pixel 0 averages 0 and 30 to give 15, and pixel 1 averages 0, 30 and 90
        // to give 40. Pixel 2 is not covered and stays 0.
        assertArrayEquals(new int[] {greys(15)[0], greys(40)[0], 0}, pixels(ret));
        Bitmap radiusZero = blank(3, 1);
        view.nativeLanraNo(src, mask, radiusZero, 0);
        assertArrayEquals("a radius below 1 is taken as 1", pixels(ret), pixels(radiusZero));
    }

    @Test
    public void putBlurImgReplacesUnderOpaquePixelsAndKeepsTheRest() {
        Bitmap dst = bitmap(2, 0xFF445566, 0xFF778899);
        // An opaque source pixel replaces the destination pixel, and a transparent one keeps it.
        view.nativePutBlurImg(bitmap(2, 0xFF112233, 0), dst);
        assertArrayEquals(new int[] {0xFF112233, 0xFF778899}, pixels(dst));
    }

    @Test
    public void eachMosaicFillsCoveredPixelsWithTheMeanOfTheirCell() {
        // Four by four: a horizontal ramp 0, 40, 80, 120 on every row.
        Bitmap src = bitmap(4, greys(0, 40, 80, 120, 0, 40, 80, 120, 0, 40, 80, 120, 0, 40, 80, 120));
        // Only pixel (3,3) is left uncovered.
        Bitmap mask = bitmap(4, ON, ON, ON, ON, ON, ON, ON, ON, ON, ON, ON, ON, ON, ON, ON, 0);
        Bitmap square = blank(4, 4);
        view.nativePointMosaic(src, mask, square, 2);
        // The 2x2 cells over columns 0 and 1 average 0 and 40 to give 20. The cells over columns 2
        // and 3 average 80 and 120 to give 100.
        assertArrayEquals(greys(20, 20, 100, 100), java.util.Arrays.copyOf(pixels(square), 4));
        assertEquals("not covered", 0, square.getPixel(3, 3));

        Bitmap bricks = blank(4, 4);
        view.nativePointMosaic2(src, mask, bricks, 2);
        // Shifted by one pixel, column 0 stands alone as 0, columns 1 and 2 average 40 and 80 to
        // give 60, and column 3 stands alone as 120.
        assertArrayEquals("the second row of cells is shifted by half a cell", greys(0, 60, 60, 120),
                java.util.Arrays.copyOfRange(pixels(bricks), 8, 12));

        Bitmap triangles = blank(4, 4);
        view.nativePointMosaicTriangle(src, mask, triangles, 2);
        // The first cell: (0,0), (1,0) and (1,1) above the diagonal, (0,1) below it.
        assertEquals(greys(26)[0], triangles.getPixel(1, 0));
        assertEquals(greys(0)[0], triangles.getPixel(0, 1));

        Bitmap ramp = blank(40, 1);
        for (int x = 0; x < 40; x++) {
            // Levels climb by 5 per column, from 0 to 195.
            ramp.setPixel(x, 0, greys(x * 5)[0]);
        }
        Bitmap cover = blank(40, 1);
        cover.eraseColor(ON);
        Bitmap honeycomb = blank(40, 1);
        view.nativePointMosaicHoneycomb(ramp, cover, honeycomb, 10);
        // x 11 and x 14 fall in the same hexagon, and x 16 falls in the next one.
        assertEquals(honeycomb.getPixel(11, 0), honeycomb.getPixel(14, 0));
        assertNotEquals(honeycomb.getPixel(11, 0), honeycomb.getPixel(16, 0));
        // Columns 6 to 15 hold levels 30 to 75, whose mean 52.5 is cut down to 52.
        assertEquals("the hexagon around x = 10 spans 6 to 15", greys(52)[0], honeycomb.getPixel(10, 0));
    }

    @Test
    public void theEraserPutsTheOriginalBackUnderTheMaskOnly() {
        Bitmap current = bitmap(2, 0xFF111111, 0xFF222222);
        // Only the first pixel is masked, so only it takes the original's value.
        view.nativePointEraser(current, bitmap(2, ON, 0), bitmap(2, 0xFF333333, 0xFF444444));
        assertArrayEquals(new int[] {0xFF333333, 0xFF222222}, pixels(current));
    }
}
