/*
 * Loads zxhwhitify when first used and declares a native Bitmap-to-Bitmap call.
 */
package prilaren.com.pack.utils;

import android.graphics.Bitmap;

public class ZXHWhitifyUtil {
    static {
        System.loadLibrary("zxhwhitify");
    }

    public static native Bitmap whitifyBitmap(Bitmap bitmap);
}
