/*
 * Loads native-lib once when the class initialises and declares two native routines over int pixel
 * arrays.
 */
package prilaren.com.pack.utils;

public class JniUtil {
    static {
        System.loadLibrary("native-lib");
    }

    public native static void featherBitmap(int[] bitmapData, int width, int height, int blurSize);

    public native static void getOutlineBackImage(int[] pixels, int w, int h, int alphaThreshold, int blurRadius);
}
