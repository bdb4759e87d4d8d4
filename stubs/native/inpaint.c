/*
 * Stand-in for the native inpainting library "inpaint" (com.prilaren.hdl.inpaint.Inpaint), which
 * can't be had here. inpaintPixMixAlex(in, out): `in` is the image, repaired in place; `out` is the
 * mask its caller (RetouchView) draws black on white, black marking the pixels to repair. Those
 * pixels are filled from their neighbours, from the edge of each hole inwards.
 */
#include "bitmap_jni.h"

JNIEXPORT void JNICALL Java_com_prilaren_hdl_inpaint_Inpaint_inpaintPixMixAlex(
        JNIEnv *env, jclass cls, jobject in, jobject out) {
    int w, h;
    jint *px = bm_get_pixels(env, in, &w, &h);
    unsigned char *hole = bm_read_holes(env, out, w, h, 0);
    fill_holes(px, hole, w, h);
    bm_set_pixels(env, in, px, w, h);
    free(hole);
    free(px);
}
