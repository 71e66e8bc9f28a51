// Stand-in for React Native's WritableNativeMap, whose real class lives in the JNI runtime
// (libreactnativejni) that can't load on a JVM: a plain Java map with the same name, on the host's
// classpath ahead of react-android's.
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}
