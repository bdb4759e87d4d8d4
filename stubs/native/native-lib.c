/*
 * Stand-in for the app's native library "native-lib" (prilaren.com.pack.utils.JniUtil), which
 * can't be had here. Plain pixel work on the int arrays the filters read back from GL:
 * featherBitmap blurs the mask pixels; getOutlineBackImage makes the back image of an outline from
 * the alpha. Pixels are packed RGBA bytes read as ints; alpha is the top byte.
 */
#include "bitmap_jni.h"

/* Feathers the mask in place: a box blur of radius blurSize / 2 over all four channels. */
JNIEXPORT void JNICALL Java_prilaren_com_pack_utils_JniUtil_featherBitmap(
        JNIEnv *env, jclass cls, jintArray bitmapData, jint width, jint height, jint blurSize) {
    jint *px = (*env)->GetIntArrayElements(env, bitmapData, NULL);
    box_blur(px, width, height, blurSize / 2);
    (*env)->ReleaseIntArrayElements(env, bitmapData, px, 0);
}

/*
 * The back image of an outline: the shape is every pixel whose alpha is above alphaThreshold. It
 * stays fully on; outside it the value falls off linearly with the distance to the shape and is
 * 0 from blurRadius on, so the outline shader's threshold picks the outline width. The value is
 * written to all four channels.
 */
JNIEXPORT void JNICALL Java_prilaren_com_pack_utils_JniUtil_getOutlineBackImage(
        JNIEnv *env, jclass cls, jintArray pixels, jint w, jint h, jint alphaThreshold, jint blurRadius) {
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    int n = w * h;
    /* chamfer distance (3 per step, 4 per diagonal step) to the nearest shape pixel */
    int far = 3 * (w + h + 2);
    int *d = malloc(sizeof(int) * (n > 0 ? n : 1));
    for (int i = 0; i < n; i++) {
        int a = ((unsigned) px[i] >> 24) & 0xff;
        d[i] = a > alphaThreshold ? 0 : far;
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x, v = d[i];
            if (x > 0 && d[i - 1] + 3 < v) v = d[i - 1] + 3;
            if (y > 0) {
                if (d[i - w] + 3 < v) v = d[i - w] + 3;
                if (x > 0 && d[i - w - 1] + 4 < v) v = d[i - w - 1] + 4;
                if (x < w - 1 && d[i - w + 1] + 4 < v) v = d[i - w + 1] + 4;
            }
            d[i] = v;
        }
    }
    for (int y = h - 1; y >= 0; y--) {
        for (int x = w - 1; x >= 0; x--) {
            int i = y * w + x, v = d[i];
            if (x < w - 1 && d[i + 1] + 3 < v) v = d[i + 1] + 3;
            if (y < h - 1) {
                if (d[i + w] + 3 < v) v = d[i + w] + 3;
                if (x < w - 1 && d[i + w + 1] + 4 < v) v = d[i + w + 1] + 4;
                if (x > 0 && d[i + w - 1] + 4 < v) v = d[i + w - 1] + 4;
            }
            d[i] = v;
        }
    }
    int range = 3 * (blurRadius > 0 ? blurRadius : 1);
    for (int i = 0; i < n; i++) {
        int v = d[i] >= range ? 0 : 255 - 255 * d[i] / range;
        px[i] = (jint) (((unsigned) v << 24) | (v << 16) | (v << 8) | v);
    }
    free(d);
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}
