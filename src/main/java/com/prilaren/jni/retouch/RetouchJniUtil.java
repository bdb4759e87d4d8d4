/*
 * Wraps the inpainting entry points of the "glea4j" native library. init passes the largest width
 * and height to the native side, and dispose releases it. inpaintJFA and inpaintPixmixScale
 * forward the input, its mask and two output bitmaps; the pixmix call also passes the fixed
 * ALEX_SCALE_SIZE. getAssetContents returns an asset's bytes through EncryptShaderUtil.
 */
package com.prilaren.jni.retouch;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

public class RetouchJniUtil {

    public static final int ALEX_SCALE_SIZE = 1000000;

    static {
        System.loadLibrary("glea4j");
    }

    public static void init(int maxWidth, int maxHeight) {
        nativdeInit(maxWidth, maxHeight);
    }

    public static void dispose() {
        nativeDispose();
    }

    /**
     * A failure reported by the native side reaches the caller as the declared checked Exception.
     */
    public static void inpaintJFA(Bitmap in, Bitmap inMask, Bitmap out, Bitmap maskOut) throws Exception {
        nativeInpaintJFA(in, inMask, out, maskOut);
    }

    public static void inpaintPixmixScale(Bitmap in, Bitmap inMask, Bitmap out, Bitmap maskOut) throws Exception {
        // The scale argument is always ALEX_SCALE_SIZE (1000000); callers cannot choose it.
        nativeInpaintPixmixScale(in, inMask, out, maskOut, ALEX_SCALE_SIZE);
    }

    private static native void nativeTest(Bitmap in, Bitmap inMask, Bitmap out);

    private static native void nativdeInit(int maxWidth, int maxHeight);

    private static native void nativeDispose();


    // jfa
    private static native void nativeInpaintJFA(Bitmap in, Bitmap inPaintMask, Bitmap out, Bitmap maskOut) throws Exception;

    // shift mapping
    private static native void nativeInpaintShiftmap(Bitmap in, Bitmap inMask, Bitmap out, Bitmap maskOut) throws Exception;

    // pixmix
    private static native void nativeInpaintPixmix(Bitmap in, Bitmap inMask, Bitmap out, Bitmap maskOut) throws Exception;

    // 可以change scale
    private static native void nativeInpaintPixmixScale(Bitmap in, Bitmap inMask, Bitmap out, Bitmap maskOut, int scaleSize) throws Exception;

    // 平滑边框
    private static native void nativeImoothEdge(Bitmap in, Bitmap inMask, Bitmap out, int x, int y, int w, int h);


    public static byte[] getAssetContents(String file) {
        // A null name returns null without calling the asset loader.
        if (file == null) {
            return null;
        }

        return EncryptShaderUtil.instance.getBinFromAsset(file);
    }

}
