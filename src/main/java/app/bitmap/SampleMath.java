package app.bitmap;

public final class SampleMath {

    // Largest power of two that still keeps the decoded image at least as large as the target.
    static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        // Example: 4000x3000 to 1000x750 gives a smaller ratio of 4, so the size goes 1, 2, 4 and
        // stops at 4 because 8 exceeds it.
        int inSampleSize = 1;
        while (true) {
            float f = ((float) inSampleSize) * 2.0f;
            double d = (double) f;
            double min = Math.min(((double) srcWidth) / ((double) dstWidth), ((double) srcHeight) / ((double) dstHeight));
            if (d <= min) {
                inSampleSize = (int) f;
            } else {
                return inSampleSize;
            }
        }
    }

    // Target width that keeps the source aspect ratio within the requested bounds.
    static int calculateFitSize(int reqWidth, int reqHeight, int srcWidth, int srcHeight) {
        if (reqWidth == 0 && reqHeight == 0) {
            return srcWidth;
        }
        if (reqWidth == 0) {
            return (int) (((double) srcWidth) * (((double) reqHeight) / ((double) srcHeight)));
        }
        if (reqHeight == 0) {
            return reqWidth;
        }
        double d = ((double) srcHeight) / ((double) srcWidth);
        double d2 = (double) reqWidth;
        double d3 = (double) reqHeight;
        // Example: a 4000x3000 source with 1000x1000 requested gives 750 < 1000, so this returns
        // 1333.
        if (d2 * d < d3) {
            return (int) (d3 / d);
        }
        return reqWidth;
    }
}
