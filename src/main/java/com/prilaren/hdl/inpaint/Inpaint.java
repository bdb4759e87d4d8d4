/*
 * Loads the "inpaint" native library and exposes one native call that reads an input bitmap and
 * writes an output bitmap.
 */
package com.prilaren.hdl.inpaint;

import android.graphics.Bitmap;

public class Inpaint {

    static {
        System.loadLibrary("inpaint");
    }

    public static native void inpaintPixMixAlex(Bitmap in, Bitmap out);
}
