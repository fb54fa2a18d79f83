/*
 * Stand-in for the game's native engine, libmyrestaurant (not part of this code and not rebuilt).
 * Every native method of GLView, CDN and MyRestaurantActivity is here; each prints one line with
 * its name and arguments (through System.out) and does nothing else: no game, no callbacks.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(cls, name) JNICALL Java_com_daldavel_myrestaurant_normal_freefull_google_global_android_common_##cls##_##name

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* "bitmap WxH" or "null" */
static const char *bitmap(JNIEnv *env, jobject bmp, char *buf, size_t size) {
    if (bmp == NULL) return "null";
    jclass cls = (*env)->GetObjectClass(env, bmp);
    int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    snprintf(buf, size, "bitmap %dx%d", w, h);
    return buf;
}

/* "byte[N]" or "null" */
static const char *bytes(JNIEnv *env, jbyteArray b, char *buf, size_t size) {
    if (b == NULL) return "null";
    snprintf(buf, size, "byte[%d]", (int) (*env)->GetArrayLength(env, b));
    return buf;
}

/* the string, or "null" */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

/* GLView */
void FN(GLView, nativeChanged)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "nativeChanged(%d, %d)", w, h); }
void FN(GLView, nativeExitPopup)(JNIEnv *env, jclass c) { say(env, "nativeExitPopup()"); }
void FN(GLView, nativeExit)(JNIEnv *env, jclass c, jint n) { say(env, "nativeExit(%d)", n); }
void FN(GLView, nativePushData)(JNIEnv *env, jclass c, jint index, jobject bmp, jint state) {
    char b[64];
    say(env, "nativePushData(%d, %s, %d)", index, bitmap(env, bmp, b, sizeof b), state);
}
void FN(GLView, nativePushCostumeData)(JNIEnv *env, jclass c, jint img, jint costume, jobject bmp) {
    char b[64];
    say(env, "nativePushCostumeData(%d, %d, %s)", img, costume, bitmap(env, bmp, b, sizeof b));
}
void FN(GLView, nativeUnLoadState)(JNIEnv *env, jclass c, jint state) { say(env, "nativeUnLoadState(%d)", state); }
void FN(GLView, nativeLoading)(JNIEnv *env, jclass c, jint count) { say(env, "nativeLoading(%d)", count); }
void FN(GLView, nativeLoadingEnd)(JNIEnv *env, jclass c) { say(env, "nativeLoadingEnd()"); }
void FN(GLView, nativeMakeFont)(JNIEnv *env, jclass c, jint index, jobject bmp) {
    char b[64];
    say(env, "nativeMakeFont(%d, %s)", index, bitmap(env, bmp, b, sizeof b));
}
void FN(GLView, nativeMakeHubIcon)(JNIEnv *env, jclass c, jint app, jobject bmp) {
    char b[64];
    say(env, "nativeMakeHubIcon(%d, %s)", app, bitmap(env, bmp, b, sizeof b));
}
void FN(GLView, nativeMakeMyPhoto)(JNIEnv *env, jclass c, jobject bmp, jint size) {
    char b[64];
    say(env, "nativeMakeMyPhoto(%s, %d)", bitmap(env, bmp, b, sizeof b), size);
}
void FN(GLView, nativeMakeCostumeData)(JNIEnv *env, jclass c, jbyteArray data, jint size) {
    char b[32];
    say(env, "nativeMakeCostumeData(%s, %d)", bytes(env, data, b, sizeof b), size);
}
void FN(GLView, nativeSprData)(JNIEnv *env, jclass c, jbyteArray data, jint n) {
    char b[32];
    say(env, "nativeSprData(%s, %d)", bytes(env, data, b, sizeof b), n);
}
void FN(GLView, nativeSprGlobalData)(JNIEnv *env, jclass c, jbyteArray data, jint n) {
    char b[32];
    say(env, "nativeSprGlobalData(%s, %d)", bytes(env, data, b, sizeof b), n);
}
void FN(GLView, nativeResume)(JNIEnv *env, jclass c) { say(env, "nativeResume()"); }
void FN(GLView, nativePause)(JNIEnv *env, jclass c) { say(env, "nativePause()"); }
void FN(GLView, nativeCreated)(JNIEnv *env, jclass c) { say(env, "nativeCreated()"); }
void FN(GLView, nativeDrawFrame)(JNIEnv *env, jclass c, jint passed) { say(env, "nativeDrawFrame(%d)", passed); }
void FN(GLView, nativeTouch)(JNIEnv *env, jclass c, jint x, jint y, jint x2, jint y2, jint action) {
    say(env, "nativeTouch(%d, %d, %d, %d, %d)", x, y, x2, y2, action);
}

/* CDN */
void FN(CDN, nativeCheckUpdate)(JNIEnv *env, jclass c, jint state) { say(env, "nativeCheckUpdate(%d)", state); }
void FN(CDN, nativeUpdateCount)(JNIEnv *env, jclass c, jint done, jint total) { say(env, "nativeUpdateCount(%d, %d)", done, total); }
void FN(CDN, nativeVersion)(JNIEnv *env, jclass c, jstring version) {
    char b[256];
    say(env, "nativeVersion(%s)", text(env, version, b, sizeof b));
}

/* MyRestaurantActivity */
void FN(MyRestaurantActivity, nativeEditText)(JNIEnv *env, jclass c, jint idx, jstring typed) {
    char b[512];
    say(env, "nativeEditText(%d, %s)", idx, text(env, typed, b, sizeof b));
}
void FN(MyRestaurantActivity, nativeBuyCash)(JNIEnv *env, jclass c, jint index, jint result) {
    say(env, "nativeBuyCash(%d, %d)", index, result);
}
