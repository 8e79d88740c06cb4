package app.bitmap;

public final class SampleMath {

    // Largest power of two that still keeps the decoded image at least as large as the target.
    static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        // Example: 4000x3000 to 1000x750 gives a smaller ratio of 4, so the size goes 1, 2, 4 and
        // stops at 4 because 8 exceeds it.
        int inSampleSize = 1;
        while (true) {
            float f = inSampleSize * 2.0f;
            double min = Math.min((double) srcWidth / dstWidth, (double) srcHeight / dstHeight);
            if (f <= min) {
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
            return (int) (srcWidth * ((double) reqHeight / srcHeight));
        }
        if (reqHeight == 0) {
            return reqWidth;
        }
        double ratio = (double) srcHeight / srcWidth;
        // Example: a 4000x3000 source with 1000x1000 requested gives 750 < 1000, so this returns
        // 1333.
        if (reqWidth * ratio < reqHeight) {
            return (int) (reqHeight / ratio);
        }
        return reqWidth;
    }
}
