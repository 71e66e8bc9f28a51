package com.zalnoria.mirroring;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the remote-control module and the mirroring view manager together: each view looks the
 * module up to forward its touches.
 */
public class ReactNativeMfdMirroringPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The module and the view manager are built from the same context. This lets each view
        // find this module through it.
        return Collections.<NativeModule>singletonList(new RNMfdRemoteControlClient(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This is a single manager for every mirroring view.
        return Collections.<ViewManager>singletonList(new ReactNativeMfdMirroringManager(reactContext));
    }
}
