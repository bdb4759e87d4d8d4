/*
 * Stand-in for the native face-landmark library "exceptionhandle"
 * (com.prilaren.jni.exceptionhandle.ExceptionHelper, used through helper.NativeHelper and
 * image.FaceNativeBridge), which can't be had here. It holds no model: loading a model reports
 * false, init and release do nothing, and every detection finds no face (a one-value result of 0,
 * which FaceDetector reads as "no face").
 */
#include <jni.h>

/* Model loading (NativeHelper.matchBytes): no model is kept. */
JNIEXPORT jboolean JNICALL Java_com_prilaren_jni_exceptionhandle_ExceptionHelper_l111lll1lll(
        JNIEnv *env, jclass cls, jbyteArray input, jbyteArray output, jint pixelFormat) {
    return JNI_FALSE;
}

/* Detector init (NativeHelper.disposeNative): nothing to set up. */
JNIEXPORT void JNICALL Java_com_prilaren_jni_exceptionhandle_ExceptionHelper_lll11l11ll1(
        JNIEnv *env, jclass cls, jint handleMode) {
}

/* Detector init (NativeHelper.releaseNative): nothing to set up. */
JNIEXPORT void JNICALL Java_com_prilaren_jni_exceptionhandle_ExceptionHelper_ll1lllll11l(
        JNIEnv *env, jclass cls, jint picType) {
}

static jfloatArray no_face(JNIEnv *env) {
    jfloatArray result = (*env)->NewFloatArray(env, 1);
    jfloat zero = 0;
    (*env)->SetFloatArrayRegion(env, result, 0, 1, &zero);
    return result;
}

/* Landmark points (NativeHelper.extractPoints): no face found. */
JNIEXPORT jfloatArray JNICALL Java_com_prilaren_jni_exceptionhandle_ExceptionHelper_l1111111111(
        JNIEnv *env, jclass cls, jbyteArray input, jint picWidth, jint picHeight, jint pixOffset,
        jint sX, jint sY, jint aW, jint aH) {
    return no_face(env);
}

/* Landmark curve (NativeHelper.extractCurve): no face found. */
JNIEXPORT jfloatArray JNICALL Java_com_prilaren_jni_exceptionhandle_ExceptionHelper_ll1l1lll11l(
        JNIEnv *env, jclass cls, jbyteArray input, jint picWidth, jint picHeight, jint pixOffset,
        jint sX, jint sY, jint aW, jint aH) {
    return no_face(env);
}
