/*
 * Static pass-throughs to native ExceptionHelper methods, one per method; each forwards its
 * arguments unchanged and returns the native result without any check on the Java side.
 */
package prilaren.com.pack.helper;

import com.prilaren.jni.exceptionhandle.ExceptionHelper;

public class NativeHelper {

    public static boolean matchBytes(byte[] a, byte[] b, int length) {
        return ExceptionHelper.l111lll1lll(a, b, length);
    }

    public static float[] extractPoints(byte[] brush, int size, int maxPointCount, int startPoint, int endPoint, int width, int height, int stride) {
        return ExceptionHelper.l1111111111(brush, size, maxPointCount, startPoint, endPoint, width, height, stride);
    }

    public static float[] extractCurve(byte[] point, int offset, int length, int width, int height, int direction, int count, int PassW) {
        return ExceptionHelper.ll1l1lll11l(point, offset, length, width, height, direction, count, PassW);
    }

    public static void releaseNative(int statePtr) {
        ExceptionHelper.ll1lllll11l(statePtr);
    }

    public static void disposeNative(int bitmap) {
        ExceptionHelper.lll11l11ll1(bitmap);
    }
}
