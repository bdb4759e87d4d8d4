/*
 * Runs native inpainting on a temporary offscreen EGL surface and then puts the caller's GL state
 * back. inpaintWithMask records the current EGL display, draw and read surfaces and context. It
 * then makes a new EglCore surface the size of the input current, calls the maskless or masked
 * native routine, releases the temporary surface and core, and makes the recorded state current
 * again. inpaint is the maskless form, and it also passes the input as inpaintOutput.
 */
package com.prilaren.jni.retouch;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import androidx.annotation.Nullable;

import gl.EglCore;

public class PMRetouchUtil {

    static {
        System.loadLibrary("pmretouch");
    }

    public static void inpaint(Bitmap input, Bitmap output) {
        inpaintWithMask(input, output, null, input);
    }

    public static void inpaintWithMask(Bitmap input, Bitmap output, @Nullable Bitmap mask, Bitmap inpaintOutput) {
        // 切换egl到临时surface，结束后复原
        EGLContext currentEGLContext = EGL14.eglGetCurrentContext();
        EGLDisplay currentEGLDisplay = EGL14.eglGetCurrentDisplay();
        EGLSurface currentEGLDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface currentEGLReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EglCore tempGLSurface = new EglCore(null, 2);
        EGLSurface glSurface = tempGLSurface.createOffscreenSurface(input.getWidth(), input.getHeight());
        tempGLSurface.makeCurrent(glSurface);

        // A null mask selects the three-bitmap native routine; otherwise all four bitmaps go to
        // the masked routine.
        if (mask == null) {
            nativeInpaintJFA2(input, output, inpaintOutput);
        } else {
            nativeInpaintJFA(input, output, mask, inpaintOutput);
        }

        // The temporary surface is detached before it and its core are released, and only after
        // that is the recorded display, surfaces and context made current again.
        tempGLSurface.makeNothingCurrent();
        tempGLSurface.releaseSurface(glSurface);
        tempGLSurface.release();
        EGL14.eglMakeCurrent(currentEGLDisplay, currentEGLDrawSurface, currentEGLReadSurface, currentEGLContext);
    }

    private static native void nativeInpaintJFA(Bitmap input, Bitmap mask, Bitmap output, Bitmap inpaintOutput);

    private static native void nativeInpaintJFA2(Bitmap input, Bitmap mask, Bitmap output);

}
