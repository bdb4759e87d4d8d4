/*
 * Shared helpers of the native-library stand-ins (the .c files beside it); not a library itself.
 * Android's AndroidBitmap_* API does not exist on the JVM, so pixels of an android.graphics.Bitmap
 * are read and written by calling back into Java (Bitmap.getPixels / setPixels, ARGB ints).
 * Also holds the plain pixel work several stand-ins share: a box blur and a fill of masked pixels
 * from their neighbours.
 */
#ifndef BITMAP_JNI_H
#define BITMAP_JNI_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Width and height of a Bitmap. */
static inline void bm_size(JNIEnv *env, jobject bitmap, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
}

/* Copies the ARGB pixels of a Bitmap into a new buffer (free it); sets *w and *h. */
static inline jint *bm_get_pixels(JNIEnv *env, jobject bitmap, int *w, int *h) {
    bm_size(env, bitmap, w, h);
    int n = *w * *h;
    jintArray arr = (*env)->NewIntArray(env, n);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID get = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, get, arr, 0, *w, 0, 0, *w, *h);
    jint *px = malloc(sizeof(jint) * (n > 0 ? n : 1));
    (*env)->GetIntArrayRegion(env, arr, 0, n, px);
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

/* Writes w*h ARGB pixels into a (mutable) Bitmap of that size. */
static inline void bm_set_pixels(JNIEnv *env, jobject bitmap, const jint *px, int w, int h) {
    int n = w * h;
    jintArray arr = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, arr, 0, n, px);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID set = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, set, arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

/* A new mutable ARGB_8888 Bitmap (Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)). */
static inline jobject bm_create(JNIEnv *env, int w, int h) {
    jclass bitmapCls = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jfieldID argb = (*env)->GetStaticFieldID(env, configCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    jobject config = (*env)->GetStaticObjectField(env, configCls, argb);
    jmethodID create = (*env)->GetStaticMethodID(env, bitmapCls, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, bitmapCls, create, w, h, config);
}

/* Luma (0..255) of an ARGB pixel. */
static inline int px_luma(jint p) {
    int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
    return (r * 299 + g * 587 + b * 114) / 1000;
}

/*
 * Reads a mask bitmap as holes for an image of w x h: hole[i] = 1 where the mask pixel (scaled to
 * the image by nearest neighbour) is bright (white_is_hole) or dark (!white_is_hole).
 */
static inline unsigned char *bm_read_holes(JNIEnv *env, jobject mask, int w, int h, int white_is_hole) {
    int mw, mh;
    jint *m = bm_get_pixels(env, mask, &mw, &mh);
    unsigned char *hole = malloc(w * h > 0 ? w * h : 1);
    for (int y = 0; y < h; y++) {
        int my = mh > 0 ? y * mh / h : 0;
        for (int x = 0; x < w; x++) {
            int mx = mw > 0 ? x * mw / w : 0;
            int bright = mw > 0 && mh > 0 && px_luma(m[my * mw + mx]) >= 128;
            hole[y * w + x] = white_is_hole ? bright : !bright;
        }
    }
    free(m);
    return hole;
}

/*
 * Fills the hole pixels from their neighbours, ring by ring from the hole's edge inwards: each
 * pass gives every hole pixel that touches known pixels (8-neighbourhood) their mean colour.
 * Stops when no hole is left or no pixel is known at all. Clears hole[] as it fills.
 */
static inline void fill_holes(jint *px, unsigned char *hole, int w, int h) {
    int n = w * h;
    int *left = malloc(sizeof(int) * (n > 0 ? n : 1));
    int *ring = malloc(sizeof(int) * (n > 0 ? n : 1));
    jint *val = malloc(sizeof(jint) * (n > 0 ? n : 1));
    int remaining = 0;
    for (int i = 0; i < n; i++) {
        if (hole[i]) left[remaining++] = i;
    }
    while (remaining > 0) {
        int count = 0, kept = 0;
        for (int c = 0; c < remaining; c++) {
            int i = left[c], x = i % w, y = i / w;
            int sa = 0, sr = 0, sg = 0, sb = 0, k = 0;
            for (int dy = -1; dy <= 1; dy++) {
                int yy = y + dy;
                if (yy < 0 || yy >= h) continue;
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx;
                    if (xx < 0 || xx >= w || hole[yy * w + xx]) continue;
                    jint p = px[yy * w + xx];
                    sa += (p >> 24) & 0xff;
                    sr += (p >> 16) & 0xff;
                    sg += (p >> 8) & 0xff;
                    sb += p & 0xff;
                    k++;
                }
            }
            if (k == 0) {
                left[kept++] = i;
                continue;
            }
            ring[count] = i;
            val[count] = (jint) (((unsigned) (sa / k) << 24) | ((sr / k) << 16) | ((sg / k) << 8) | (sb / k));
            count++;
        }
        if (count == 0) break;
        for (int c = 0; c < count; c++) {
            px[ring[c]] = val[c];
            hole[ring[c]] = 0;
        }
        remaining = kept;
    }
    free(left);
    free(ring);
    free(val);
}

/* Separable box blur of radius r over each of the four 8-bit channels of packed 32-bit pixels. */
static inline void box_blur(jint *px, int w, int h, int r) {
    if (r <= 0 || w <= 0 || h <= 0) return;
    int len = w > h ? w : h;
    jint *line = malloc(sizeof(jint) * len);
    for (int pass = 0; pass < 2; pass++) {
        int outer = pass == 0 ? h : w;
        int inner = pass == 0 ? w : h;
        for (int o = 0; o < outer; o++) {
            for (int i = 0; i < inner; i++) {
                line[i] = pass == 0 ? px[o * w + i] : px[i * w + o];
            }
            for (int i = 0; i < inner; i++) {
                int from = i - r < 0 ? 0 : i - r;
                int to = i + r >= inner ? inner - 1 : i + r;
                unsigned s0 = 0, s1 = 0, s2 = 0, s3 = 0;
                for (int j = from; j <= to; j++) {
                    unsigned p = (unsigned) line[j];
                    s0 += p & 0xff;
                    s1 += (p >> 8) & 0xff;
                    s2 += (p >> 16) & 0xff;
                    s3 += p >> 24;
                }
                unsigned k = (unsigned) (to - from + 1);
                jint v = (jint) ((s0 / k) | ((s1 / k) << 8) | ((s2 / k) << 16) | ((s3 / k) << 24));
                if (pass == 0) px[o * w + i] = v; else px[i * w + o] = v;
            }
        }
    }
    free(line);
}

#endif
