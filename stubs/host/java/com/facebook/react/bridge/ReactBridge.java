// Stand-in for React Native's ReactBridge, which loads the JNI runtime (libreactnativejni) that can't
// load on a JVM: there is nothing to load, so the native map and array classes initialise.
package com.facebook.react.bridge;

public class ReactBridge {
    public static synchronized void staticInit() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
