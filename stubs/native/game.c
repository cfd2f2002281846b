/*
 * Stand-in for the game engine's native library (libgame): the JNI functions of
 * org.jalbera.lib.JalbeRaJNIHelper. Each call is printed with its arguments to the Android log
 * (tag "native") and returns a plain value; the stand-in does nothing on its own.
 * nativeDesDecrypt decodes nothing (it returns null); nativeGetCheatAPKNameInArray returns the
 * names of the Java property "native.cheatApps" (comma separated, none when unset).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char buf[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, buf));
}

/* A Java string as C text for printing; "null" for null. */
#define S(js, name) const char *name = js ? (*env)->GetStringUTFChars(env, js, 0) : "null"
#define FREE(js, name) if (js) (*env)->ReleaseStringUTFChars(env, js, name)
#define F(name) JNICALL Java_org_jalbera_lib_JalbeRaJNIHelper_##name

#define STR1(name) JNIEXPORT void F(name)(JNIEnv *env, jclass c, jstring a) \
	{ S(a, sa); say(env, #name "(%s)", sa); FREE(a, sa); }
#define VOID0(name) JNIEXPORT void F(name)(JNIEnv *env, jclass c) { say(env, #name "()"); }

STR1(nativeSetExternalAssetPath)
STR1(nativeSetExternalUpdatePath)
STR1(nativePostCCNotification)
STR1(nativeShowGameStringTip)
STR1(nativeStartToCopyFile)
STR1(nativeOnWebViewClosed)
VOID0(nativeTerminateApp)
VOID0(nativeHummingbirdLoginFinished)
VOID0(nativePostCloudWebViewCloseNotification)
VOID0(nativeHummingbirdPlatformLeaved)
VOID0(nativeHummingbirdRechargeSuccessful)
VOID0(nativeHummingbirdRechargeFailed)
VOID0(nativeHummingbirdRechargeCancelled)
VOID0(nativeHummingbirdUserAccountLogout)

JNIEXPORT void F(nativePostCCNotificationWithString)(JNIEnv *env, jclass c, jstring a, jstring b)
{ S(a, sa); S(b, sb); say(env, "nativePostCCNotificationWithString(%s, %s)", sa, sb); FREE(a, sa); FREE(b, sb); }

JNIEXPORT void F(nativePostCCNotificationWithInt)(JNIEnv *env, jclass c, jstring a, jint v)
{ S(a, sa); say(env, "nativePostCCNotificationWithInt(%s, %d)", sa, v); FREE(a, sa); }

JNIEXPORT void F(nativeCopyFileSuccessful)(JNIEnv *env, jclass c, jstring a, jint copied, jint total)
{ S(a, sa); say(env, "nativeCopyFileSuccessful(%s, %d, %d)", sa, copied, total); FREE(a, sa); }

JNIEXPORT void F(nativeCopyFileFailed)(JNIEnv *env, jclass c, jstring a, jstring b)
{ S(a, sa); S(b, sb); say(env, "nativeCopyFileFailed(%s, %s)", sa, sb); FREE(a, sa); FREE(b, sb); }

JNIEXPORT void F(nativeCopyAssetsFinished)(JNIEnv *env, jclass c, jboolean ok)
{ say(env, "nativeCopyAssetsFinished(%s)", ok ? "true" : "false"); }

JNIEXPORT void F(nativePostBluetoothConnectedNotification)(JNIEnv *env, jclass c, jboolean v)
{ say(env, "nativePostBluetoothConnectedNotification(%s)", v ? "true" : "false"); }

JNIEXPORT void F(nativeSetNeedToReloadHackerProcessInfoArray)(JNIEnv *env, jclass c, jboolean v)
{ say(env, "nativeSetNeedToReloadHackerProcessInfoArray(%s)", v ? "true" : "false"); }

JNIEXPORT jboolean F(nativeNeedToReloadHackerProcessInfoArray)(JNIEnv *env, jclass c)
{ say(env, "nativeNeedToReloadHackerProcessInfoArray()"); return JNI_FALSE; }

JNIEXPORT jboolean F(native4399HCEnabled)(JNIEnv *env, jclass c)
{ say(env, "native4399HCEnabled()"); return JNI_TRUE; }

JNIEXPORT jstring F(nativeGetScreenShotForYYB)(JNIEnv *env, jclass c)
{ say(env, "nativeGetScreenShotForYYB()"); return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring F(nativeDesDecrypt)(JNIEnv *env, jclass c, jstring a)
{ say(env, "nativeDesDecrypt(%d chars)", a ? (*env)->GetStringLength(env, a) : 0); return NULL; }

JNIEXPORT jint F(nativeApplyPatch)(JNIEnv *env, jclass c, jstring a, jstring b, jstring t)
{
	S(a, sa); S(b, sb); S(t, st);
	say(env, "nativeApplyPatch(%s, %s, %s)", sa, sb, st);
	FREE(a, sa); FREE(b, sb); FREE(t, st);
	return 0;
}

JNIEXPORT jobjectArray F(nativeGetHackerProcessInfoArray)(JNIEnv *env, jclass c)
{
	say(env, "nativeGetHackerProcessInfoArray()");
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "org/jalbera/lib/YJGameGuardInfo"), NULL);
}

JNIEXPORT jobjectArray F(nativeGetCheatAPKNameInArray)(JNIEnv *env, jclass c)
{
	say(env, "nativeGetCheatAPKNameInArray()");
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring names = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "native.cheatApps"));
	jclass str = (*env)->FindClass(env, "java/lang/String");
	if (names == NULL || (*env)->GetStringLength(env, names) == 0) return (*env)->NewObjectArray(env, 0, str, NULL);
	jmethodID split = (*env)->GetMethodID(env, str, "split", "(Ljava/lang/String;)[Ljava/lang/String;");
	return (*env)->CallObjectMethod(env, names, split, (*env)->NewStringUTF(env, ","));
}
