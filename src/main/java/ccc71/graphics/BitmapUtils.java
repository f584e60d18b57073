package ccc71.graphics;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * A filtered copy of the bitmap at the given size.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
