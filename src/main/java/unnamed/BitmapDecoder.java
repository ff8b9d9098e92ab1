/*
 * Decodes an image file downscaled by a power of two, reading its size in a bounds-only pass
 * before the pixel decode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;

        // Doubles n while 2n stays within the smaller ratio, so both sides stay at least the
        // requested size: 4000x3000 for 1000x1000 gives ratios 4 and 3, so n is 2; smaller images
        // keep 1.
        double ratio = Math.min(width / (double) reqWidth, height / (double) reqHeight);

        float n = 1F;

        while (n * 2 <= ratio) {
            n *= 2;
        }

        return (int) n;

    }

    public static Bitmap decodeSampledBitmap(String filePathName, int reqWidth, int reqHeight) {

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePathName, options);

            options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePathName, options);
        } catch (Exception e) {
            // Any exception is logged and the method returns null.
            e.printStackTrace();
        }

        return null;
    }

}
