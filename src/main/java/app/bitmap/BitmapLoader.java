/*
 * Decodes an image from a content Uri into a Bitmap sized near a requested bound, then rotates it
 * upright from its EXIF orientation. loadScaledBitmap reads the bounds first, picks a power-of-two
 * sample size via SampleMath, may rescale the decoded result, then copies the Uri's bytes to the
 * private file selected.image so readExifRotation can open it by path before rotateBitmap applies
 * the angle. On OutOfMemoryError the whole process repeats with half the bound; other exceptions
 * yield null.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    /**
     * Rotates about the bitmap's centre; on success the source is recycled, so callers must use
     * only the returned bitmap.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (orientation == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        try {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back the same instance, which must not be recycled.
            if (bitmap == createBitmap) {
                return bitmap;
            }
            bitmap.recycle();
            return createBitmap;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    public static Bitmap loadScaledBitmap(Context context, Uri uri, float maxSize) {
        while (true) {
            try {
                int size = (int) maxSize;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream openInputStream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(openInputStream, null, options);
                openInputStream.close();
                int srcWidth = options.outWidth;
                int srcHeight = options.outHeight;
                // The two calls swap arguments to get width and height that cover the bound: size
                // 1000 with a 4000x3000 source gives 1333x1000.
                int targetWidth = SampleMath.calculateFitSize(size, size, srcWidth, srcHeight);
                int targetHeight = SampleMath.calculateFitSize(size, size, srcHeight, srcWidth);
                options.inJustDecodeBounds = false;
                // For that example, min(4000/1333, 3000/1000) is 3.0, so the sample size is 2.
                int sampleSize = SampleMath.calculateSampleSize(srcWidth, srcHeight, targetWidth, targetHeight);
                // When the bound exceeds 320, the longest side is under 3400 and the sample is at
                // least 4, decoding uses 2, keeping more pixels for the later rescale.
                options.inSampleSize = (size > 320 && Math.max(srcWidth, srcHeight) < 3400 && sampleSize >= 4) ? 2 : sampleSize;
                InputStream openInputStream2 = context.getContentResolver().openInputStream(uri);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(openInputStream2, null, options);
                } finally {
                    openInputStream2.close();
                }
                // Rescaling is considered only when the decoded bitmap exceeds the target in some
                // dimension and has more than 1,587,600 pixels; a 2000x1500 decode from the
                // example qualifies.
                if (!(bitmap == null || ((bitmap.getWidth() <= targetWidth && bitmap.getHeight() <= targetHeight) || bitmap.getHeight() * bitmap.getWidth() <= 1587600))) {
                    Bitmap scaled = bitmap;
                    // A target area above 1,440,000 is scaled to exactly the target; 1333x1000 is
                    // below it, so the next branch is tried.
                    if (targetWidth * targetHeight > 1440000) {
                        scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                        bitmap.recycle();
                    } else if (bitmap.getWidth() * bitmap.getHeight() > 6000000) {
                        float widthScale = 1200.0f / targetWidth;
                        float heightScale = 1200.0f / targetHeight;
                        float max = Math.max(widthScale, heightScale);
                        if ((float) Math.max(targetWidth, targetHeight) / Math.min(targetWidth, targetHeight) > 2.0f) {
                            max = Math.min(widthScale, heightScale);
                        }
                        scaled = Bitmap.createScaledBitmap(bitmap, (int) (targetWidth * max), (int) (max * targetHeight), true);
                        bitmap.recycle();
                    }
                    // The EXIF copy needs a file path, so the Uri content is written out before
                    // the orientation is read.
                    return rotateBitmap(scaled, readExifRotation(saveUriToFile(context, uri, "selected.image")));
                }
                return rotateBitmap(bitmap, readExifRotation(saveUriToFile(context, uri, "selected.image")));
            } catch (Exception e) {
                // Any other failure, such as an unopenable Uri, ends the loop with null.
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Halving the bound shrinks the targets and raises the sample size on the next
                // pass.
                maxSize /= 2.0f;
            }
        }
    }

    /**
     * A null or empty path, an unreadable file or a missing tag all give 0.
     */
    private static int readExifRotation(String uri) {
        ExifInterface exifInterface = null;
        if (uri == null || uri.length() == 0) {
            return 0;
        }
        try {
            exifInterface = new ExifInterface(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface == null) {
            return 0;
        }
        int attributeInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (attributeInt == -1) {
            return 0;
        }
        // Only the three pure rotation values map to angles; flipped or transposed orientations
        // fall to 0.
        switch (attributeInt) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Overwrites selected.image in app-private storage each call and returns its absolute path, or
     * null if copying fails.
     */
    private static String saveUriToFile(Context context, Uri uri, String fileName) {
        try {
            InputStream openInputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream openFileOutput = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = openInputStream.read(buffer);
                if (-1 == read) {
                    break;
                }
                openFileOutput.write(buffer, 0, read);
            }
            openInputStream.close();
            openFileOutput.flush();
            openFileOutput.close();
            return context.getFileStreamPath(fileName).getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
