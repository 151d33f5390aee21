/*
 * Decides whether a bitmap is essentially one flat color by shrinking it to a small thumbnail and
 * comparing sparse pixel samples in sequence.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;

import app.log.ContentCatcherLog;

public class FakeImageUtils {
    // Largest per-channel difference between two colors
    private static int colorDistance(int c1, int c2) {
        int redDiff = Math.abs(Color.red(c1) - Color.red(c2));
        int greenDiff = Math.abs(Color.green(c1) - Color.green(c2));
        int blueDiff = Math.abs(Color.blue(c1) - Color.blue(c2));
        return Math.max(Math.max(redDiff, greenDiff), blueDiff);
    }

    /**
     * A null bitmap counts as pure. Samples are taken row by row, and each one is compared only
     * with the sample just before it, including across a row break. A jump of 10 or more in any
     * one channel returns false. For example, 0xFF000000 followed by 0xFF0A0000 differs by 10 in
     * red, so the result is false. A gradient whose steps all stay under 10 still counts as pure.
     */
    public static boolean isPurePixelBitmap(Bitmap bmp) {
        if (bmp == null) {
            return true;
        }
        int squareExtraSide = 20;
        // ThumbnailUtils scales and center-crops to 20x20, so at most 10x10 = 100 samples are
        // read, at even coordinates only.
        Bitmap fixedBitmap = ThumbnailUtils.extractThumbnail(bmp, squareExtraSide, squareExtraSide);
        ContentCatcherLog.debug("FakeImageUtils", ("[isPurePixelBitmap] bmp w=" + fixedBitmap.getWidth() + ",h=" + fixedBitmap.getHeight()));
        try {
            int colorThreshold = 10;
            int pixel = -1;
            boolean hasPrevious = false;
            int height = fixedBitmap.getHeight();
            // Sample every second pixel in every second row and compare with the previous sample
            for (int perCount = 0; perCount < height; perCount += 2) {
                int width = fixedBitmap.getWidth();
                for (int count = 0; count < width; count += 2) {
                    int nextVal = fixedBitmap.getPixel(count, perCount);
                    if (hasPrevious && colorDistance(nextVal, pixel) >= colorThreshold) {
                        return false;
                    }
                    pixel = nextVal;
                    hasPrevious = true;
                }
            }
            return true;
        } finally {
            // Only the thumbnail is recycled, even when sampling exits early. The caller's bitmap
            // is left alone.
            fixedBitmap.recycle();
        }
    }
}
