/*
 * Stand-in for the native library "zxhwhitify" (prilaren.com.pack.utils.ZXHWhitifyUtil), which
 * can't be had here. whitifyBitmap turns the cut-out photo of a custom mockup into its widget
 * layer (drawn over the picture box): a new bitmap of the same size, white, whose alpha follows
 * the photo's highlights (the part of each pixel's luma above mid grey) times the photo's alpha.
 */
#include "bitmap_jni.h"

JNIEXPORT jobject JNICALL Java_prilaren_com_pack_utils_ZXHWhitifyUtil_whitifyBitmap(
        JNIEnv *env, jclass cls, jobject bitmap) {
    int w, h;
    jint *px = bm_get_pixels(env, bitmap, &w, &h);
    for (int i = 0; i < w * h; i++) {
        int a = ((unsigned) px[i] >> 24) & 0xff;
        int light = px_luma(px[i]) - 128;
        int out = light > 0 ? a * light * 2 / 255 : 0;
        px[i] = (jint) (((unsigned) out << 24) | 0xffffff);
    }
    jobject result = bm_create(env, w, h);
    bm_set_pixels(env, result, px, w, h);
    free(px);
    return result;
}
