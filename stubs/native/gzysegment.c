/*
 * Stand-in for the native segmentation library "gzysegment" (com.prilaren.jni.segment.
 * SegmentHelper), which can't be had here. It holds no model (nativeInit accepts any data, which
 * may be absent) and makes the cut-out mask plainly from the input's alpha and colours:
 *  - an input that already has transparent pixels keeps its own alpha as the mask;
 *  - otherwise the background is the colour of the image's border: every pixel reachable from the
 *    border through pixels close to that colour is background, all other pixels are the object.
 * The mask bitmap gets white pixels whose alpha is the mask, scaled to the mask's size.
 */
#include "bitmap_jni.h"
#include <math.h>

static int colour_dist(jint p, int r, int g, int b) {
    int dr = ((p >> 16) & 0xff) - r, dg = ((p >> 8) & 0xff) - g, db = (p & 0xff) - b;
    return (int) sqrt((double) (dr * dr + dg * dg + db * db));
}

static void segment(JNIEnv *env, jobject inBitmap, jobject maskBitmap) {
    int w, h;
    jint *px = bm_get_pixels(env, inBitmap, &w, &h);
    int n = w * h;
    unsigned char *alpha = malloc(n > 0 ? n : 1);
    int transparent = 0;
    for (int i = 0; i < n; i++) {
        alpha[i] = ((unsigned) px[i] >> 24) & 0xff;
        if (alpha[i] < 250) transparent = 1;
    }
    if (!transparent && n > 0) {
        /* background colour and spread from the border pixels */
        long sr = 0, sg = 0, sb = 0, count = 0;
        for (int i = 0; i < n; i++) {
            int x = i % w, y = i / w;
            if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue;
            sr += (px[i] >> 16) & 0xff;
            sg += (px[i] >> 8) & 0xff;
            sb += px[i] & 0xff;
            count++;
        }
        int r = (int) (sr / count), g = (int) (sg / count), b = (int) (sb / count);
        double spread = 0;
        for (int i = 0; i < n; i++) {
            int x = i % w, y = i / w;
            if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue;
            double d = colour_dist(px[i], r, g, b);
            spread += d * d;
        }
        int threshold = (int) (2 * sqrt(spread / count));
        if (threshold < 48) threshold = 48;
        if (threshold > 160) threshold = 160;
        /* flood fill the background from the border */
        int *queue = malloc(sizeof(int) * n);
        int head = 0, tail = 0;
        memset(alpha, 255, n);
        for (int i = 0; i < n; i++) {
            int x = i % w, y = i / w;
            if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue;
            if (colour_dist(px[i], r, g, b) < threshold) {
                alpha[i] = 0;
                queue[tail++] = i;
            }
        }
        while (head < tail) {
            int i = queue[head++], x = i % w, y = i / w;
            int next[4] = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int k = 0; k < 4; k++) {
                int j = next[k];
                if (j < 0 || alpha[j] == 0) continue;
                if (colour_dist(px[j], r, g, b) < threshold) {
                    alpha[j] = 0;
                    queue[tail++] = j;
                }
            }
        }
        free(queue);
    }
    int mw, mh;
    bm_size(env, maskBitmap, &mw, &mh);
    jint *mask = malloc(sizeof(jint) * (mw * mh > 0 ? mw * mh : 1));
    for (int y = 0; y < mh; y++) {
        for (int x = 0; x < mw; x++) {
            unsigned a = n > 0 ? alpha[(y * h / mh) * w + x * w / mw] : 0;
            mask[y * mw + x] = (jint) ((a << 24) | 0xffffff);
        }
    }
    bm_set_pixels(env, maskBitmap, mask, mw, mh);
    free(mask);
    free(alpha);
    free(px);
}

JNIEXPORT jboolean JNICALL Java_com_prilaren_jni_segment_SegmentHelper_nativeInit(
        JNIEnv *env, jclass cls, jbyteArray data1, jbyteArray data2, jint segmentMode, jint threadNum) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessCommon(
        JNIEnv *env, jclass cls, jobject inBitmap, jint inWidth, jint inHeight, jobject maskBitmap,
        jint maskWidth, jint maskHeight, jint format, jint level, jboolean closeAlpha) {
    segment(env, inBitmap, maskBitmap);
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessHuman(
        JNIEnv *env, jclass cls, jobject inBitmap, jint inWidth, jint inHeight, jobject maskBitmap,
        jint maskWidth, jint maskHeight, jintArray roiRect, jint format, jint resizeSmallSize,
        jint color, jint segLevel, jboolean outputFace) {
    segment(env, inBitmap, maskBitmap);
}

JNIEXPORT void JNICALL Java_com_prilaren_jni_segment_SegmentHelper_nativeDispose(
        JNIEnv *env, jclass cls, jint action) {
}
