/*
 * Stand-in for the native retouch library "pmretouch" (com.prilaren.jni.retouch.PMRetouchUtil),
 * which can't be had here; it needs no GL. Masks are white on black, white marking the pixels to
 * repair (the colours RetouchView uses for this library). The masked pixels are filled from their
 * neighbours, from the edge of each hole inwards.
 */
#include "bitmap_jni.h"

/*
 * `output` gets the whole repaired image; `inpaintOutput` gets only the repaired pixels (the
 * patch), transparent elsewhere.
 */
JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_PMRetouchUtil_nativeInpaintJFA(
        JNIEnv *env, jclass cls, jobject input, jobject mask, jobject output, jobject inpaintOutput) {
    int w, h;
    jint *px = bm_get_pixels(env, input, &w, &h);
    unsigned char *hole = bm_read_holes(env, mask, w, h, 1);
    unsigned char *was = malloc(w * h > 0 ? w * h : 1);
    memcpy(was, hole, w * h);
    fill_holes(px, hole, w, h);
    bm_set_pixels(env, output, px, w, h);
    for (int i = 0; i < w * h; i++) {
        if (!was[i]) px[i] = 0;
    }
    bm_set_pixels(env, inpaintOutput, px, w, h);
    free(was);
    free(hole);
    free(px);
}

/* `output` gets the input with the masked pixels repaired (it may be the input itself). */
JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_PMRetouchUtil_nativeInpaintJFA2(
        JNIEnv *env, jclass cls, jobject input, jobject mask, jobject output) {
    int w, h;
    jint *px = bm_get_pixels(env, input, &w, &h);
    unsigned char *hole = bm_read_holes(env, mask, w, h, 1);
    fill_holes(px, hole, w, h);
    bm_set_pixels(env, output, px, w, h);
    free(hole);
    free(px);
}
