package com.zaldeza.accnew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picked images scaled down, so a large photo does not fill the memory before it is
 * re-encoded for upload.
 */
public class ImageUtils {

    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    private static ImageUtils mInstant;

    public static ImageUtils getInstant() {
        if (mInstant == null) {
            mInstant = new ImageUtils();
        }
        return mInstant;
    }

    /**
     * Returns the image at imagePath decoded with the largest power-of-two sample size that keeps
     * it at least MAX_WIDTH x MAX_HEIGHT (or its own size when smaller); null when it cannot be
     * decoded.
     */
    public Bitmap getCompressedBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    private int calculateInSampleSize(int width, int height) {
        int inSampleSize = 1;
        if (width > MAX_WIDTH || height > MAX_HEIGHT) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            while ((halfWidth / inSampleSize) >= MAX_WIDTH && (halfHeight / inSampleSize) >= MAX_HEIGHT) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
