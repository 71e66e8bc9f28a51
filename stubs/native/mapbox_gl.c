/*
 * Stand-in for libmapbox-gl.so, the native map library of MapLibre's android-sdk 9.6.0
 * (com.mapbox.mapboxsdk), which is built for Android only and can't load on a JVM. MapLibre
 * loads it by that name (LibraryLoader, from NativeConnectivityListener's static initializer).
 * It implements only the native methods that Mapbox.getInstance(Context) and Mapbox.setConnected
 * reach: TileServerOptions.mapLibreConfiguration, NativeConnectivityListener.initialize /
 * nativeOnConnectivityStateChanged and FileSource.initialize / setTileServerOptions / setApiKey.
 * There is no map renderer, file source or tile server configuration behind them, so they do
 * nothing and mapLibreConfiguration answers null (no options); only the map views, which the
 * app doesn't use natively, read them. HttpRequestUtil.setOkHttpClient is plain Java.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_com_mapbox_mapboxsdk_util_TileServerOptions_mapLibreConfiguration(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_mapbox_mapboxsdk_net_NativeConnectivityListener_initialize(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_mapbox_mapboxsdk_net_NativeConnectivityListener_nativeOnConnectivityStateChanged(JNIEnv *env, jobject self, jboolean connected)
{
}

JNIEXPORT void JNICALL Java_com_mapbox_mapboxsdk_storage_FileSource_initialize(JNIEnv *env, jobject self, jstring cachePath, jstring apiKey, jobject options)
{
}

JNIEXPORT void JNICALL Java_com_mapbox_mapboxsdk_storage_FileSource_setTileServerOptions(JNIEnv *env, jobject self, jobject options)
{
}

JNIEXPORT void JNICALL Java_com_mapbox_mapboxsdk_storage_FileSource_setApiKey(JNIEnv *env, jobject self, jstring apiKey)
{
}
