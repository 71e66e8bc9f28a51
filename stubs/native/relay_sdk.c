/*
 * Stand-in for libRelaySDK-Android.so, the native Radon relay SDK behind
 * com.ixretra.radonsdk.RadonSdk, which can't be had here. It implements the RadonSdk native
 * methods RadonUtils calls, plus GetCurrentUserID and IsInitialized:
 * - Init copies every RadonConf field (including the SetSSL certificate, key and challenge);
 * - Start needs an Init and a relay port from 1 to 65535 (else it fails, -1 and -2), then the
 *   relay is alive until Stop; Start asks the JWT callback for a token, InvalidateJWT drops it
 *   and asks again;
 * - GetVersion names this stand-in, GetCurrentUserID answers the configured user;
 * - the callbacks are kept; the notification callback is only called through
 *   RadonSdkStandIn.sendNotification, a test's own call (stubs/host/java), and
 *   RadonSdkStandIn.configuration reads back what the stand-in holds.
 * There is no relay server behind it: nothing listens on mRelayPort.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const struct { const char *name, *sig; } conf_fields[] = {
	{"mBasePath", "Ljava/lang/String;"},
	{"mLruCacheLimit", "I"},
	{"mHttpServerThreads", "I"},
	{"mDwOfflineThreads", "I"},
	{"mUserId", "Ljava/lang/String;"},
	{"mSystemKey", "Ljava/lang/String;"},
	{"mDwOfflineMaxZoomLevel", "I"},
	{"mInitialConnectivityState", "Z"},
	{"mUrlForUpdates", "Ljava/lang/String;"},
	{"mCACertificatesPath", "Ljava/lang/String;"},
	{"mRelayPort", "I"},
	{"mIpv6Support", "Z"},
	{"mCMTBaseUrl", "Ljava/lang/String;"},
	{"mClientID", "Ljava/lang/String;"},
	{"mOnlineTileProviderEnable", "Z"},
	{"mLogOnFile", "Z"},
	{"mMinimumLogLevel", "Lcom/ixretra/radonsdk/RadonSdk$LogLevel;"},
	{"mEnableLog", "Z"},
	{"mThirdPartyVendorMode", "Z"},
	{"mDevicePlatform", "Lcom/ixretra/radonsdk/RadonSdk$DevicePlatform;"},
	{"mDeviceBrand", "Ljava/lang/String;"},
	{"mDeviceModel", "Ljava/lang/String;"},
	{"mDeviceModelDescription", "Ljava/lang/String;"},
	{"mApplicationName", "Ljava/lang/String;"},
	{"mDeveloper", "Ljava/lang/String;"},
	{"mEnableMultipleInstances", "Z"},
	{"mAutoMountDigitalLicense", "Z"},
	{"mCertificate", "Ljava/lang/String;"},
	{"mPrivateKey", "Ljava/lang/String;"},
	{"mChallenge", "Ljava/lang/String;"},
};
#define CONF_COUNT (sizeof conf_fields / sizeof conf_fields[0])
#define USER_ID 4
#define INITIAL_CONNECTIVITY 7
#define RELAY_PORT 10

/* Each field as text (enums by their value field); NULL for a null String. */
static char *conf[CONF_COUNT];
static int initialized, alive, connected;
static char *jwt;
static jobject jwt_callback, file_system_callback, notification_callback;

static char *copy_string(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (s == NULL)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static void keep(JNIEnv *env, jobject *slot, jobject callback)
{
	if (*slot != NULL)
		(*env)->DeleteGlobalRef(env, *slot);
	*slot = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
}

/* Asks the JWT callback for a token and keeps its answer. */
static void request_jwt(JNIEnv *env)
{
	jclass cls;
	jstring token;

	free(jwt);
	jwt = NULL;
	if (jwt_callback == NULL)
		return;
	cls = (*env)->GetObjectClass(env, jwt_callback);
	token = (*env)->CallObjectMethod(env, jwt_callback,
		(*env)->GetMethodID(env, cls, "GetJWToken", "()Ljava/lang/String;"));
	if (!(*env)->ExceptionCheck(env))
		jwt = copy_string(env, token);
}

JNIEXPORT jint JNICALL Java_com_ixretra_radonsdk_RadonSdk_Init(JNIEnv *env, jobject self, jobject c)
{
	jclass cls = (*env)->GetObjectClass(env, c);
	char number[16];
	size_t i;

	for (i = 0; i < CONF_COUNT; i++) {
		const char *sig = conf_fields[i].sig;
		jfieldID id = (*env)->GetFieldID(env, cls, conf_fields[i].name, sig);

		free(conf[i]);
		conf[i] = NULL;
		if (sig[0] == 'I') {
			snprintf(number, sizeof number, "%d", (*env)->GetIntField(env, c, id));
			conf[i] = strdup(number);
		} else if (sig[0] == 'Z') {
			conf[i] = strdup((*env)->GetBooleanField(env, c, id) ? "true" : "false");
		} else if (strcmp(sig, "Ljava/lang/String;") == 0) {
			conf[i] = copy_string(env, (*env)->GetObjectField(env, c, id));
		} else {
			jobject e = (*env)->GetObjectField(env, c, id);

			if (e != NULL) {
				jclass ecls = (*env)->GetObjectClass(env, e);

				snprintf(number, sizeof number, "%d",
					(*env)->GetIntField(env, e, (*env)->GetFieldID(env, ecls, "value", "I")));
				conf[i] = strdup(number);
			}
		}
	}
	connected = strcmp(conf[INITIAL_CONNECTIVITY], "true") == 0;
	initialized = 1;
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_ixretra_radonsdk_RadonSdk_IsInitialized(JNIEnv *env, jobject self)
{
	return initialized;
}

JNIEXPORT jint JNICALL Java_com_ixretra_radonsdk_RadonSdk_Start(JNIEnv *env, jobject self)
{
	if (!initialized)
		return -1;
	if (atoi(conf[RELAY_PORT]) < 1 || atoi(conf[RELAY_PORT]) > 65535)
		return -2;
	alive = 1;
	request_jwt(env);
	return 0;
}

JNIEXPORT void JNICALL Java_com_ixretra_radonsdk_RadonSdk_Stop(JNIEnv *env, jobject self)
{
	alive = 0;
}

JNIEXPORT jboolean JNICALL Java_com_ixretra_radonsdk_RadonSdk_IsAlive(JNIEnv *env, jobject self)
{
	return alive;
}

JNIEXPORT jstring JNICALL Java_com_ixretra_radonsdk_RadonSdk_GetVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "RelaySDK-Android stand-in (stubs/native/relay_sdk.c)");
}

JNIEXPORT void JNICALL Java_com_ixretra_radonsdk_RadonSdk_SetConnectivityState(JNIEnv *env, jobject self, jboolean setting)
{
	connected = setting;
}

JNIEXPORT void JNICALL Java_com_ixretra_radonsdk_RadonSdk_SetJWTCallback(JNIEnv *env, jobject self, jobject callback)
{
	keep(env, &jwt_callback, callback);
}

JNIEXPORT void JNICALL Java_com_ixretra_radonsdk_RadonSdk_SetFileSystemCallback(JNIEnv *env, jobject self, jobject callback)
{
	keep(env, &file_system_callback, callback);
}

JNIEXPORT void JNICALL Java_com_ixretra_radonsdk_RadonSdk_SetNotificationCallback(JNIEnv *env, jobject self, jobject callback)
{
	keep(env, &notification_callback, callback);
}

JNIEXPORT void JNICALL Java_com_ixretra_radonsdk_RadonSdk_InvalidateJWT(JNIEnv *env, jobject self)
{
	request_jwt(env);
}

JNIEXPORT jstring JNICALL Java_com_ixretra_radonsdk_RadonSdk_GetCurrentUserID(JNIEnv *env, jobject self)
{
	return conf[USER_ID] == NULL ? NULL : (*env)->NewStringUTF(env, conf[USER_ID]);
}

/* RadonSdkStandIn.sendNotification: hands the notification to the kept callback. */
JNIEXPORT void JNICALL Java_com_ixretra_radonsdk_RadonSdkStandIn_sendNotification(JNIEnv *env, jclass cls, jobject type, jstring message)
{
	jclass ccls;

	if (notification_callback == NULL)
		return;
	ccls = (*env)->GetObjectClass(env, notification_callback);
	(*env)->CallVoidMethod(env, notification_callback,
		(*env)->GetMethodID(env, ccls, "OnNotify", "(Lcom/ixretra/radonsdk/RadonSdk$NotificationType;Ljava/lang/String;)V"),
		type, message);
}

/* RadonSdkStandIn.configuration: name, value, name, value... (RadonConf fields, then connected and jwt). */
JNIEXPORT jobjectArray JNICALL Java_com_ixretra_radonsdk_RadonSdkStandIn_configuration(JNIEnv *env, jclass cls)
{
	jobjectArray out = (*env)->NewObjectArray(env, 2 * CONF_COUNT + 4,
		(*env)->FindClass(env, "java/lang/String"), NULL);
	size_t i;

	for (i = 0; i < CONF_COUNT; i++) {
		(*env)->SetObjectArrayElement(env, out, 2 * i, (*env)->NewStringUTF(env, conf_fields[i].name));
		if (conf[i] != NULL)
			(*env)->SetObjectArrayElement(env, out, 2 * i + 1, (*env)->NewStringUTF(env, conf[i]));
	}
	(*env)->SetObjectArrayElement(env, out, 2 * i, (*env)->NewStringUTF(env, "connected"));
	(*env)->SetObjectArrayElement(env, out, 2 * i + 1, (*env)->NewStringUTF(env, connected ? "true" : "false"));
	(*env)->SetObjectArrayElement(env, out, 2 * i + 2, (*env)->NewStringUTF(env, "jwt"));
	if (jwt != NULL)
		(*env)->SetObjectArrayElement(env, out, 2 * i + 3, (*env)->NewStringUTF(env, jwt));
	return out;
}
