/*
 * A React Native module that starts, restarts, queries and stops one process-wide RadonSdk
 * instance kept in static fields, and forwards SDK callbacks to JavaScript as device events. The
 * first startRadon builds the SDK on the UI thread: it sets up Mapbox with the HTTPS client from
 * HTTPClient, fills a RadonConf from the JavaScript arguments, wires the JWT, file-system and
 * notification callbacks, then runs InitJava and Start. Later calls only restart an instance that
 * is not alive. stopRadon puts back the default OkHttpClient and clears the instance so the next
 * start builds a new one. JavaScript pushes tokens into a static field, and the SDK's JWT callback
 * returns whatever token is stored at that moment.
 */
package com.tornera.Embark.radon;

import android.app.Activity;
import android.os.StatFs;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;
import com.ixretra.radonsdk.RadonSdk;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class RadonUtils extends ReactContextBaseJavaModule {
    /**
     * Static and overwritten by every constructor, so sendEvent and the callbacks always use the
     * most recent context.
     */
    private static ReactApplicationContext reactContext;
    private static String TAG = "[RADON][ANDROID]";
    /**
     * Event name that every NotificationCallback.OnNotify call emits to JavaScript.
     */
    private static final String RADON_NOTIFICATION = "RadonNotificationCallback";

    // Default OkHttpClient, restored when Radon stops
    private static final OkHttpClient defaultClient = new OkHttpClient();

    // Radon Variables
    private static RadonSdk sRs;
    /**
     * Last token pushed from JavaScript, null until setJWTToken runs; the JWT callback returns it
     * unchanged.
     */
    private static String jwtToken;

    RadonUtils(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "RadonUtils";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exposes no constants to JavaScript.
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void startRadon(int port, String mapServer, String stylesPath, Boolean logOnFile, String systemKey, String deviceBrand, String deviceModel, String deviceModelDescription, String applicationName, String deviceId, Boolean initialInternetState, final Promise promise) {
        // logOnFile and initialInternetState are boxed Booleans, and a null logOnFile throws here
        // on unboxing.
        if (logOnFile) Log.d(TAG, "Native start radon method called!!! It will be initialized: " + (sRs == null));

        // sRs is null before the first start and again after stopRadon.
        if (sRs == null) {
            Activity activity = reactContext.getCurrentActivity();
            // With no current activity the promise is rejected and nothing is started.
            if (activity == null) {
                Log.d(TAG, "Impossible to start Radon due to a null activity");
                promise.reject(TAG, "Impossible to start Radon due to a null activity");
                return;
            }
            if (logOnFile) Log.d(TAG, "It is possible to start Radon");
            // Setup runs on the UI thread, so the promise settles later, from inside the runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An earlier call's runnable may have built the SDK already.
                    if (sRs != null) {
                        promise.resolve(sRs.IsAlive());
                        return;
                    }
                    // Initiate Mapbox
                    try {
                        if(logOnFile) Log.d(TAG, "Mapbox Initialization");
                        // Mapbox is created before its HTTP client is replaced, so its requests go
                        // through the client built from the bundled certificate.
                        Mapbox.getInstance(reactContext);
                        // HTTPS client trusting the bundled self-signed CA
                        InputStream inputStream = reactContext.getAssets().open("certificate.cer");
                        HTTPClient.getInstance().initializeHttpsClientWithSelfSignedCert(inputStream);
                        HttpRequestUtil.setOkHttpClient(HTTPClient.getInstance().getOkHttpClient());
                        HttpRequestUtil.setLogEnabled(true);
                        Mapbox.setConnected(true);
                    } catch (Exception e) {
                        // Any failure in the Mapbox block is only logged, and SDK setup continues
                        // without the custom client.
                        Log.e(TAG, e.getMessage());
                    } finally {
                        if(logOnFile) Log.d(TAG, "Mapbox Initialized");
                    }


                    // Init SDK
                    RadonSdk.RadonConf conf = new RadonSdk.RadonConf();
                    // With deviceId "abc" the base path is the app files directory plus "/abc"; a
                    // null deviceId uses the files directory itself and leaves mUserId at its
                    // default.
                    conf.mBasePath = reactContext.getFilesDir().getAbsolutePath() + (deviceId == null ? "" : "/" + deviceId);
                    if (deviceId != null) {
                        conf.mUserId = deviceId;
                    }
                    conf.mLruCacheLimit = 6000; // The LRU cache size

                    conf.mRelayPort = port;

                    // Plain concatenation with no separator added, so mapServer and stylesPath
                    // must supply the slash between them themselves.
                    conf.mUrlForUpdates = mapServer + stylesPath;

                    conf.mCMTBaseUrl = mapServer;
                    // A null systemKey falls back to the fixed placeholder string.
                    conf.mSystemKey = systemKey != null ? systemKey : "YOUR_RADON_SYSTEM_KEY";
                    conf.mHttpServerThreads = 5;
                    conf.mDwOfflineThreads = 10;
                    // Only the starting state; later changes arrive through setConnectivityState.
                    conf.mInitialConnectivityState = initialInternetState;
                    conf.mDevicePlatform = RadonSdk.DevicePlatform.MOBILE;
                    conf.mDeviceBrand = deviceBrand;
                    conf.mDeviceModel = deviceModel;
                    conf.mDeviceModelDescription = deviceModelDescription;
                    conf.mApplicationName = applicationName;
                    conf.mLogOnFile = logOnFile;

                    // Set TLS related parameters
                    String challenge = CredentialManager.GenerateChallenge();
                    // The same challenge is logged below when logOnFile is set.
                    conf.SetSSL(CredentialManager.GetCertificate(reactContext), CredentialManager.GetPrivateKey(), challenge);


                    // sRs is set before InitJava runs, so it stays non-null even if init or start
                    // fails, and the next call takes the restart branch.
                    sRs = new RadonSdk(reactContext);
                    sRs.SetJWTCallback(new JWTCallback());
                    sRs.SetFileSystemCallback(new FileSystemCallback());
                    sRs.SetNotificationCallback(new NotificationCallback());
                    // The promise resolves true only when InitJava and Start both return 0.
                    int init = sRs.InitJava(conf);
                    int start = sRs.Start();

                    if (logOnFile) {
                        Log.d(TAG, "BasePath: " + conf.mBasePath);
                        Log.d(TAG, "UserId: " + conf.mUserId);
                        Log.d(TAG, "UrlForUpdates: " + conf.mUrlForUpdates);
                        Log.d(TAG, "Version " + sRs.GetVersion());
                        Log.d(TAG, "Port " + conf.mRelayPort);
                        Log.d(TAG, "Challenge: " + challenge);
                        Log.d(TAG, "Init: " + init);
                        // Logs only whether a key is set, never the key itself.
                        Log.d(TAG, "System Key: " + (conf.mSystemKey == null ? "null" : "<set>"));
                        Log.d(TAG, "Device brand: " + conf.mDeviceBrand);
                        Log.d(TAG, "Device model: " + conf.mDeviceModel);
                        Log.d(TAG, "Device model description: " + conf.mDeviceModelDescription);
                        Log.d(TAG, "Device platform: " + conf.mDevicePlatform + "(" + conf.mDevicePlatform.ordinal() + ")");
                        Log.d(TAG, "Application name: " + conf.mApplicationName);
                        Log.d(TAG, "Start: " + start);
                        Log.d(TAG, "Is Radon Alive: " + sRs.IsAlive());
                    }
                    // A nonzero result from either step rejects the promise with both codes, for
                    // example "init: 0, start: 3".
                    if (init != 0 || start != 0) {
                        promise.reject(TAG, "Radon failed to start, init: " + init + ", start: " + start);
                        return;
                    }
                    promise.resolve(true);
                }
            });
        }
        else {
            // Restart an existing instance that is no longer running
            if (!sRs.IsAlive()) {
                // Reached when an instance exists but IsAlive is false, such as after a failed
                // start, and it calls Start on the same object with its original configuration.
                int start = sRs.Start();
                // Puts the HTTPClient client back in place for Mapbox requests.
                HttpRequestUtil.setOkHttpClient(HTTPClient.getInstance().getOkHttpClient());
                if (start != 0) {
                    promise.reject(TAG, "Radon failed to restart, start: " + start);
                    return;
                }
            }
            // An instance that is already alive resolves true without being touched.
            promise.resolve(true);
        }
    }

    // Utils
    public static void sendEvent(String eventName, WritableMap params) {
        // Events raised before any module instance exists are dropped and only logged.
        if (reactContext != null) {
            try {
                // Emit errors are caught and logged, so SDK callbacks that call this method never
                // see an exception.
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
            }
            catch (Exception e) {
                Log.e(TAG, "Impossible to send a message to the RN code", e);
            }
        }
        else {
            Log.d(TAG, "Could not send event. reactContext is null");
        }
    }

    // Public Methods
    @ReactMethod
    public void getChallenge(final Promise promise) {
        // Makes a new challenge on every call, separate from the one given to the SDK at startup.
        promise.resolve(CredentialManager.GenerateChallenge());
    }

    @ReactMethod
    public static void stopRadon() {
        if (sRs != null) {
            HttpRequestUtil.setOkHttpClient(defaultClient);
            sRs.InvalidateJWT();
            sRs.Stop();
            sRs = null;
            Log.d(TAG, "Radon Stopped");
        }
    }

    @ReactMethod
    public static void isListening(final Promise p) {
        // Before start and after stop this resolves false.
        if(sRs != null) {
            // Resolves the SDK's own liveness; before start and after stop the else branch
            // resolves false.
            p.resolve(sRs.IsAlive());
            Log.d(TAG, "Is Radon Alive: " + sRs.IsAlive());
        } else {
            p.resolve(false);
        }
    }

    @ReactMethod
    public static void setConnectivityState(Boolean isConnected) {
        // Ignored while no instance exists, so a state sent before start is lost and the starting
        // value comes from startRadon.
        if (sRs != null) {
            sRs.SetConnectivityState(isConnected);
            Log.d(TAG, "ConnectivityState changed: " + isConnected);
        }
    }

    @ReactMethod
    public void setJWTToken(String token) {
        Log.d(TAG, "Set JWT token");
        // Only stores the token; the SDK reads it the next time it calls JWTCallback.
        SetJWTtoken(token);
    }

    private static String GetJWTtoken() {
        return jwtToken;
    }

    private static void SetJWTtoken(String token) {
        jwtToken = token;
    }

    // Radon Callbacks
    public class NotificationCallback implements RadonSdk.NotificationEventCallback {
        @Override
        public void OnNotify(RadonSdk.NotificationType enumType, String message) {
            Log.d(TAG, "NotificationCallback type: " + enumType + " msg:" + message);
            WritableMap params = Arguments.createMap();
            // The type is sent as the enum ordinal, so JavaScript must follow the enum's
            // declaration order.
            params.putInt("type", enumType.ordinal());
            params.putString("message", message);
            sendEvent(RADON_NOTIFICATION, params);
        }
    }

    public class JWTCallback implements RadonSdk.GetJWTokenCallback {
        @Override
        public String GetJWToken() {
            Log.d(TAG, "GetJWToken called");
            WritableMap params = Arguments.createMap();
            params.putString("type", "refresh");
            sendEvent("GetJWToken", params);
            return GetJWTtoken();
        }
    }

    public class FileSystemCallback implements RadonSdk.FileSystemCallback {
        @Override
        public long getAvailableBytes(String path) {
            StatFs statFs = new StatFs(path);
            // Reports the bytes free to the app on the file system that holds path.
            return statFs.getAvailableBytes();
        }

        @Override
        public long getClusterSizeInBytes(String path) {
            StatFs statFs = new StatFs(path);
            // Uses the file system block size as the cluster size.
            return statFs.getBlockSizeLong();
        }
    }
}
