/*
 * Stand-in for the game engine's native library (no engine runs here): every native method of
 * Cocos2dxMessages and ThirdXmPayMessage reports its name and arguments through android.util.Log
 * under the tag "Engine".
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>

static void report(JNIEnv *env, const char *fmt, ...)
{
	char buf[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Engine");
	jstring msg = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
}

/* A Java string's text for the log; release it with rel(). */
static const char *str(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void rel(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

#define MSG(name) Java_org_cocos2dx_lib_Cocos2dxMessages_##name
#define PAY(name) Java_elsavio_ThirdXmPayMessage_##name

JNIEXPORT void JNICALL MSG(SendMessageToNativeS)(JNIEnv *env, jclass c, jint type, jstring s)
{
	const char *a = str(env, s);
	report(env, "SendMessageToNativeS(%d, %s)", type, a);
	rel(env, s, a);
}

JNIEXPORT void JNICALL MSG(SendMessageToNativeAliyunPUrl)(JNIEnv *env, jclass c, jstring s)
{
	const char *a = str(env, s);
	report(env, "SendMessageToNativeAliyunPUrl(%s)", a);
	rel(env, s, a);
}

JNIEXPORT void JNICALL MSG(SendMessageToNativeLogin)(JNIEnv *env, jclass c, jstring uid, jstring session, jint type)
{
	const char *a = str(env, uid), *b = str(env, session);
	report(env, "SendMessageToNativeLogin(%s, %s, %d)", a, b, type);
	rel(env, uid, a);
	rel(env, session, b);
}

JNIEXPORT void JNICALL MSG(SendMessageToNativePay)(JNIEnv *env, jclass c, jint type, jstring idx, jstring session,
		jstring fee, jstring product)
{
	const char *a = str(env, idx), *b = str(env, session), *f = str(env, fee), *p = str(env, product);
	report(env, "SendMessageToNativePay(%d, %s, %s, %s, %s)", type, a, b, f, p);
	rel(env, idx, a);
	rel(env, session, b);
	rel(env, fee, f);
	rel(env, product, p);
}

JNIEXPORT void JNICALL MSG(SendMessageToNativeI)(JNIEnv *env, jclass c, jint type, jint value)
{
	report(env, "SendMessageToNativeI(%d, %d)", type, value);
}

JNIEXPORT void JNICALL MSG(SendMessageToNativeShare)(JNIEnv *env, jclass c, jint channel, jint type, jint result)
{
	report(env, "SendMessageToNativeShare(%d, %d, %d)", channel, type, result);
}

JNIEXPORT void JNICALL MSG(SendMessageToNativeLianTongPay)(JNIEnv *env, jclass c)
{
	report(env, "SendMessageToNativeLianTongPay()");
}

JNIEXPORT void JNICALL MSG(SendMessageToNativeJs)(JNIEnv *env, jclass c, jint idx)
{
	report(env, "SendMessageToNativeJs(%d)", idx);
}

JNIEXPORT void JNICALL PAY(SendMessageToNativeThirdLogin)(JNIEnv *env, jclass c, jint type, jstring uid, jstring session)
{
	const char *a = str(env, uid), *b = str(env, session);
	report(env, "SendMessageToNativeThirdLogin(%d, %s, %s)", type, a, b);
	rel(env, uid, a);
	rel(env, session, b);
}

JNIEXPORT void JNICALL PAY(SendMessageToNativeThirdPay)(JNIEnv *env, jclass c, jint idx, jstring fee)
{
	const char *a = str(env, fee);
	report(env, "SendMessageToNativeThirdPay(%d, %s)", idx, a);
	rel(env, fee, a);
}

JNIEXPORT void JNICALL PAY(SendMessageToNativeThirdPayNew)(JNIEnv *env, jclass c, jint idx, jstring order, jint app)
{
	const char *a = str(env, order);
	report(env, "SendMessageToNativeThirdPayNew(%d, %s, %d)", idx, a, app);
	rel(env, order, a);
}

JNIEXPORT void JNICALL PAY(SendMessageToNativePhoneUnicomPay)(JNIEnv *env, jclass c, jint idx, jstring ret)
{
	const char *a = str(env, ret);
	report(env, "SendMessageToNativePhoneUnicomPay(%d, %s)", idx, a);
	rel(env, ret, a);
}

JNIEXPORT void JNICALL PAY(SendMessageToNativeThirdAliPay)(JNIEnv *env, jclass c, jint idx, jstring pic, jstring order,
		jstring fee, jstring product)
{
	const char *a = str(env, pic), *b = str(env, order), *f = str(env, fee), *p = str(env, product);
	report(env, "SendMessageToNativeThirdAliPay(%d, %s, %s, %s, %s)", idx, a, b, f, p);
	rel(env, pic, a);
	rel(env, order, b);
	rel(env, fee, f);
	rel(env, product, p);
}

JNIEXPORT void JNICALL PAY(SendMessageToNativeThirdPayFail)(JNIEnv *env, jclass c, jint idx, jstring order)
{
	const char *a = str(env, order);
	report(env, "SendMessageToNativeThirdPayFail(%d, %s)", idx, a);
	rel(env, order, a);
}

JNIEXPORT void JNICALL PAY(SendMessageToNativeThirdMiCanLogin)(JNIEnv *env, jclass c, jint idx)
{
	report(env, "SendMessageToNativeThirdMiCanLogin(%d)", idx);
}
