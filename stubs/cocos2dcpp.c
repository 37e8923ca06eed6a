/*
 * Stand-in for the game's native library (the cocos2d-x engine and the game's C++). It implements
 * each native method the Java side calls and writes one android.util.Log line per call, tag
 * "cocos2dcpp", naming the call and its arguments.
 */
#include <jni.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, d, tag, msg);
}

static void log_text_call(JNIEnv *env, const char *name, jint index, jstring text)
{
    char line[1024];
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (index < 0) {
        snprintf(line, sizeof line, "%s(%s)", name, chars);
    } else {
        snprintf(line, sizeof line, "%s(%d, %s)", name, (int) index, chars);
    }
    (*env)->ReleaseStringUTFChars(env, text, chars);
    log_call(env, line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxMyEditTextHelper_setIMEHeigth(
        JNIEnv *env, jclass cls, jint index, jint height, jint screenHeight)
{
    char line[128];
    snprintf(line, sizeof line, "setIMEHeigth(%d, %d, %d)", (int) index, (int) height, (int) screenHeight);
    log_call(env, line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxMyEditTextHelper_afterTextChanged(
        JNIEnv *env, jclass cls, jint index, jstring text)
{
    log_text_call(env, "afterTextChanged", index, text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxMyEditTextHelper_setEditboxOnReturn(
        JNIEnv *env, jclass cls, jint index)
{
    char line[64];
    snprintf(line, sizeof line, "setEditboxOnReturn(%d)", (int) index);
    log_call(env, line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeSetEditTextDialogResult(
        JNIEnv *env, jclass cls, jstring text)
{
    log_text_call(env, "setEditTextDialogResult", -1, text);
}
