/*
 * Stand-in for the native library libsnowcam. The real one draws the rear camera's preview; this
 * machine has no camera, so nativeStart and nativeStop only switch frames on and off, and each
 * nativeGetFrame fills the whole bitmap with a pattern that moves from frame to frame.
 */
#include <jni.h>
#include <stdlib.h>

static int running;
static int frameNo;

JNIEXPORT void JNICALL Java_com_mitarel_snowcam_MainActivity_nativeStart(JNIEnv *env, jclass cls,
        jobject surface) {
    running = 1;
}

JNIEXPORT void JNICALL Java_com_mitarel_snowcam_MainActivity_nativeStop(JNIEnv *env, jclass cls) {
    running = 0;
}

JNIEXPORT jboolean JNICALL Java_com_mitarel_snowcam_MainActivity_nativeGetFrame(JNIEnv *env,
        jclass cls, jobject dst, jint w, jint h) {
    if (!running) return JNI_FALSE;
    jint *px = malloc(sizeof(jint) * w * h);
    frameNo++;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            px[y * w + x] = (jint) (0xFF000000u | ((x + frameNo * 8) & 0xFF) << 16
                    | ((y + frameNo * 4) & 0xFF) << 8 | ((x ^ y) & 0xFF));
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
    free(px);
    jmethodID setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dst), "setPixels",
            "([IIIIIII)V");
    (*env)->CallVoidMethod(env, dst, setPixels, arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}
