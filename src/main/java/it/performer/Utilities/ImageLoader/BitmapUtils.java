/*
 * Decodes an encoded image at a reduced size. It reads only the header first to learn the full
 * dimensions, then picks a power-of-two sample size and decodes for real.
 */
package it.performer.Utilities.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Returns null when the bytes do not decode, or when any exception is thrown along the way.
     * The exception is printed.
     */
    public static Bitmap decodeAndScaleImage(byte[] inputByteArray, int resizeWidth, int resizeHeight) {

        int sampleSize = 1;

        Bitmap bm = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(inputByteArray, 0, inputByteArray.length, options);

            // The sample size doubles only while halving again keeps both sides at or above the
            // target. For a 4000x3000 source and a 500x500 target, the size goes 1, 2, 4 and then
            // stops, because 3000/4/2 = 375 is below 500. The decode is then about 1000x750. A
            // source already smaller than the target keeps a sample size of 1.
            while (options.outWidth / sampleSize / 2 >= resizeWidth &&
                    options.outHeight / sampleSize / 2 >= resizeHeight) {
                sampleSize *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            bm = BitmapFactory.decodeByteArray(inputByteArray, 0, inputByteArray.length, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }


}
