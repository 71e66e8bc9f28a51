package com.ixretra.radonsdk;

/**
 * A test's handle on the stand-in for RadonSdk's native library (stubs/native/relay_sdk.c, built
 * as libRelaySDK-Android), which can't be had here: makes the stand-in send a notification and
 * reads back what it holds. Its natives live in the same library.
 */
public class RadonSdkStandIn {
    static {
        System.loadLibrary("RelaySDK-Android");
    }

    /** Calls the notification callback RadonSdk was given, as the relay would. */
    public static native void sendNotification(RadonSdk.NotificationType type, String message);

    /**
     * Name, value, name, value...: every RadonConf field Init copied (enums as their value), then
     * "connected" (the connectivity state) and "jwt" (the token the JWT callback last answered).
     */
    public static native String[] configuration();
}
