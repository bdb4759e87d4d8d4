/*
 * Loads the "exceptionhandle" native library and declares its entry points. One takes input and
 * output byte arrays with a pixel format and returns a boolean, two take a single int, and two
 * take an image byte buffer with its width, height, pixel offset and four more ints and return
 * float arrays.
 */
package com.prilaren.jni.exceptionhandle;

public class ExceptionHelper {
    static {
        System.loadLibrary("exceptionhandle");
    }

    public static native boolean l111lll1lll(byte[] input, byte[] output, int pixelFormat);

    public static native void lll11l11ll1(int handleMode);

    public static native void ll1lllll11l(int picType);

    public static native float[] l1111111111(byte[] input, int picWidth, int picHeight, int pixOffset, int sX, int sY, int aW, int aH);

    public static native float[] ll1l1lll11l(byte[] input, int picWidth, int picHeight, int pixOffset, int sX, int sY, int aW, int aH);

}
