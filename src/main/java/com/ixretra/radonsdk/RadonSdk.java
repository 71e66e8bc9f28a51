package com.ixretra.radonsdk;

import android.content.Context;

/**
 * Java front for the native Radon SDK. Most methods are JNI calls into the libraries loaded below.
 */
public class RadonSdk {
    private Context mCtx;

    static {
        // This runs once, when the class is first initialised. A missing library throws
        // UnsatisfiedLinkError here, before any native method can be called.
        System.loadLibrary("autorouter");
        System.loadLibrary("RelaySDK-Android");
    }

    /**
     * Explicit value fields keep each constant's number fixed even if constants are reordered,
     * which ordinal() would not.
     */
    public enum LogLevel {
        DEBUG(0),
        WARNING(1),
        ERROR(2);

        public final int value;
        LogLevel(int value){
            this.value = value;
        }
    }

    /**
     * Same explicit numbering as LogLevel. MOBILE is the RadonConf default.
     */
    public enum DevicePlatform{
        MFD(0),
        MOBILE(1);
        public final int value;
        DevicePlatform(int value){
            this.value = value;
        }
    }

    /**
     * Delivered through NotificationEventCallback.OnNotify together with a free-form message. The
     * numbers are fixed per constant, not taken from declaration order.
     */
    public enum NotificationType {
        MapRefreshNeeded(0),
        RemoteDeviceAdded(1),
        RemoteDeviceRemoved(2),
        RemoteSDAdded(3),
        RemoteSDRemoved(4),
        RemoteSDUpdated(5),
        LocalSDAdded(6),
        LocalSDRemoved(7),
        LocalSDUpdated(8),
        ChartSettingChanged(9),
        NoDataAvailable(10),
        RemoteVendorConflict(11),
        NetworkError(12),
        DataSynchStarted(13),
        DataSynchStartedByRemote(14),
        DataSynchAborted(15),
        DataSynchAbortedByRemote(16),
        DataSynchError(17),
        DataSynchEnded(18),
        DataSynchOutOfStorage(19),
        DataSynchConnectionLost(20),
        UserRegionAdded(21),
        UserRegionRemoved(22),
        SettingsListChanged(23);
        public final int value;
        NotificationType(int value){
            this.value = value;
        }
    }

    /**
     * Radon SDK configuration object
     */
    public static class RadonConf {
        //Base path for writing/reading any data from internal storage.
        public String mBasePath;

        //LRU Cache limit
        public int mLruCacheLimit;

        //HTTP server concurrent threads
        public int mHttpServerThreads;

        //Download offline maps concurrent threads
        public int mDwOfflineThreads;

        //UserID for handling Region ownerships
        public String mUserId;

        //The path for the key file
        public String mSystemKey;

        //Max offline download zoom level
        public int mDwOfflineMaxZoomLevel;

        //Initial Connectivity State
        public boolean mInitialConnectivityState;

        //URL for downloading update files
        public String mUrlForUpdates;

        //CA Certificates full path
        public String mCACertificatesPath;

        //Relay System port
        public int mRelayPort;

        //Turn on/off IPv6 support
        public boolean mIpv6Support;

        //Base URL for CMT
        public String mCMTBaseUrl;

        //Host system client id
        public String mClientID;

        //Host system online tile provider setting
        public boolean mOnlineTileProviderEnable;

        //The flag to store logger in the file
        public boolean mLogOnFile;

        //Minimum level of logging
        public LogLevel mMinimumLogLevel;

        //Global enable flag
        public boolean mEnableLog;

        //The flag to support 3rd party devices
        public boolean mThirdPartyVendorMode;

        //Platform of app that is using SDK
        public DevicePlatform mDevicePlatform;

        //Device description
        public String mDeviceBrand;
        public String mDeviceModel;
        public String mDeviceModelDescription;

        //App name
        public String mApplicationName;

        //App Developer
        public String mDeveloper;

        //Enable multiple instances
        public boolean mEnableMultipleInstances;

        //Automatically mount digital license
        public boolean mAutoMountDigitalLicense;
        /**
         * These three fields have no getter and are set only through SetSSL, all three together.
         */
        private String mCertificate;
        private String mPrivateKey;
        private String mChallenge;

        /**
         * Every field gets a default here, so callers only change the ones they need before
         * passing the object to Init or InitJava. Logging defaults to enabled at DEBUG with file
         * output off.
         */
        public RadonConf(){
            //defaults
            mBasePath = "";
            mLruCacheLimit = 300;
            mHttpServerThreads = 6;
            mDwOfflineThreads = 3;
            mUserId = "DefaultRadonUser";
            mSystemKey = "";
            mDwOfflineMaxZoomLevel = 13;
            mInitialConnectivityState = true;
            mUrlForUpdates = "";
            mCACertificatesPath = "/system/etc/security/cacerts";
            mRelayPort = 8443;
            mIpv6Support = true;
            mOnlineTileProviderEnable = true;
            mLogOnFile = false;
            mMinimumLogLevel = LogLevel.DEBUG;
            mEnableLog = true;
            mThirdPartyVendorMode = false;
            mDevicePlatform = DevicePlatform.MOBILE;
            mDeviceBrand = "";
            mDeviceModel = "";
            mDeviceModelDescription = "";
            mApplicationName = "";
            mDeveloper = "";
            mEnableMultipleInstances = false;
            mAutoMountDigitalLicense = true;
        }

        /**
         * Any argument left out is overwritten too, since all three fields are assigned on every
         * call.
         */
        public void SetSSL(String certificate, String privateKey, String challenge){
            mCertificate = certificate;
            mPrivateKey = privateKey;
            mChallenge = challenge;
        }
    };

    public native int Init(RadonConf conf);

    public native boolean IsInitialized();

    public native int Start();

    public native void Stop();

    public native boolean IsAlive();

    public native String GetVersion();

    public RadonSdk(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Sets value of OnLineTileProviderEnabled
     *
     * @param setting
     */
    public native void SetOnLineTileProviderEnabled(boolean setting);

    /*
    * Notifies the Radon SDK about the current value of Connectivity
    *
    * @param setting
    */
    public native void SetConnectivityState(boolean setting);

    /**
     * Sets value of JWT Callback
     */
    public native void SetJWTCallback(GetJWTokenCallback callback);
    public interface GetJWTokenCallback {
        public String GetJWToken();
    }

    /**
     * Sets value of FileSystem Callback
     *
     * @param : A class that implements FileSystem Callback Interface
     */
    public native void SetFileSystemCallback(FileSystemCallback setting);
    /**
     * Both methods take a directory path and report sizes in bytes as a long.
     */
    public interface FileSystemCallback {
        /**
         * @return the available bytes for the provided directory
         */
        long getAvailableBytes(String directory);
        /**
         * @param directory the directory to query
         * @return the filesystems cluster size in bytes
         */
        long getClusterSizeInBytes(String directory);
    }

    /**
     * Sets value of NotificationEvent callback
     *
     * @param : A class that implements NotificationEvent Callback Interface
     */
    public native void SetNotificationCallback(NotificationEventCallback setting);
    public interface NotificationEventCallback {
        /**
         * @param notificationType The notification type that has to be handled.
         * @param msg An arbitrary message attached to the type of notification.
         */
        void OnNotify(NotificationType notificationType, String msg);
    }

    /**
     * Sets value of Logger Callback
     *
     * @param : A class that implements Logger Callback Interface
     */
    public native void SetLoggerCallBack(LoggerCallback setting);
    public interface LoggerCallback {
        void logMessage(String str);
    }
    public native void SetDateTimeCallBack(DateTimeCallback setting);
    public interface DateTimeCallback {
        long getEpoch();
    }
    /**
     * Returns Init's native status: 0 on success.
     */
    public int InitJava(RadonConf conf) {
        return Init(conf);
    }

    public native void InvalidateJWT();

    public native String GetCurrentUserID();

}
