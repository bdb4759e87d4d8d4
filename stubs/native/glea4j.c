/*
 * Stand-in for the native retouch library "glea4j" (com.prilaren.jni.retouch.RetouchJniUtil),
 * which can't be had here. Masks are black on white, black marking the pixels to repair (the
 * colours RetouchView uses for this library). Every inpaint variant does the same plain work:
 * `out` gets the input with the masked pixels filled from their neighbours, and `maskOut` gets
 * the mask of the pixels that were filled (white on black). init and dispose keep no state.
 */
#include "bitmap_jni.h"

static void inpaint(JNIEnv *env, jobject in, jobject inMask, jobject out, jobject maskOut) {
    int w, h;
    jint *px = bm_get_pixels(env, in, &w, &h);
    unsigned char *hole = bm_read_holes(env, inMask, w, h, 0);
    jint *filled = NULL;
    if (maskOut != NULL) {
        filled = malloc(sizeof(jint) * (w * h > 0 ? w * h : 1));
        for (int i = 0; i < w * h; i++) {
            filled[i] = hole[i] ? (jint) 0xffffffff : (jint) 0xff000000;
        }
    }
    fill_holes(px, hole, w, h);
    bm_set_pixels(env, out, px, w, h);
    if (filled != NULL) {
        bm_set_pixels(env, maskOut, filled, w, h);
        free(filled);
    }
    free(hole);
    free(px);
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativeTest(
        JNIEnv *env, jclass cls, jobject in, jobject inMask, jobject out) {
    inpaint(env, in, inMask, out, NULL);
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativdeInit(
        JNIEnv *env, jclass cls, jint maxWidth, jint maxHeight) {
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativeDispose(
        JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativeInpaintJFA(
        JNIEnv *env, jclass cls, jobject in, jobject inPaintMask, jobject out, jobject maskOut) {
    inpaint(env, in, inPaintMask, out, maskOut);
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativeInpaintShiftmap(
        JNIEnv *env, jclass cls, jobject in, jobject inMask, jobject out, jobject maskOut) {
    inpaint(env, in, inMask, out, maskOut);
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativeInpaintPixmix(
        JNIEnv *env, jclass cls, jobject in, jobject inMask, jobject out, jobject maskOut) {
    inpaint(env, in, inMask, out, maskOut);
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativeInpaintPixmixScale(
        JNIEnv *env, jclass cls, jobject in, jobject inMask, jobject out, jobject maskOut, jint scaleSize) {
    inpaint(env, in, inMask, out, maskOut);
}

/*
 * Smooths the edge of the masked area inside the rectangle (x, y, w, h): `out` gets the input,
 * with each masked pixel of the rectangle replaced by the mean of its 3x3 neighbourhood.
 */
JNIEXPORT void JNICALL Java_com_prilaren_jni_retouch_RetouchJniUtil_nativeImoothEdge(
        JNIEnv *env, jclass cls, jobject in, jobject inMask, jobject out, jint x, jint y, jint w, jint h) {
    int iw, ih;
    jint *px = bm_get_pixels(env, in, &iw, &ih);
    unsigned char *hole = bm_read_holes(env, inMask, iw, ih, 0);
    jint *res = malloc(sizeof(jint) * (iw * ih > 0 ? iw * ih : 1));
    memcpy(res, px, sizeof(jint) * iw * ih);
    for (int yy = y < 0 ? 0 : y; yy < y + h && yy < ih; yy++) {
        for (int xx = x < 0 ? 0 : x; xx < x + w && xx < iw; xx++) {
            if (!hole[yy * iw + xx]) continue;
            unsigned s[4] = {0, 0, 0, 0}, k = 0;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int sx = xx + dx, sy = yy + dy;
                    if (sx < 0 || sy < 0 || sx >= iw || sy >= ih) continue;
                    unsigned p = (unsigned) px[sy * iw + sx];
                    for (int c = 0; c < 4; c++) s[c] += (p >> (8 * c)) & 0xff;
                    k++;
                }
            }
            res[yy * iw + xx] = (jint) ((s[0] / k) | ((s[1] / k) << 8) | ((s[2] / k) << 16) | ((s[3] / k) << 24));
        }
    }
    bm_set_pixels(env, out, res, iw, ih);
    free(res);
    free(hole);
    free(px);
}
