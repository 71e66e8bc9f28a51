/*
 * Exposes a remote-control client to JavaScript as a React Native module with promise-based calls.
 * connect and authenticate each install a new connection listener on the one shared client, so the
 * most recent call decides which promise later callbacks settle. Disconnect and lock changes go to
 * JavaScript as device events. Hardware keys arrive as maps and are converted before being passed
 * on, and the client is cleaned up when the bridge instance is destroyed.
 */
package com.zalnoria.mirroring;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixretra.navicosdk.model.MFDRemoteControlDeviceInfo;
import com.ixretra.navicosdk.model.MFDRemoteControlHardwareKey;
import com.ixretra.navicosdk.remotecontrol.MFDIRemoteControlClient;

@ReactModule(name = "RNMfdRemoteControlClient")
public class RNMfdRemoteControlClient extends ReactContextBaseJavaModule {
    private static final String TAG = "RNMfdRemoteControlClient";

    /**
     * Package-visible so the view manager can hand this same client to each view's touch listener.
     */
    MFDIRemoteControlClient client;
    RNMfdRemoteControlClient(ReactApplicationContext reactContext) {
        super(reactContext);
        client = new MFDIRemoteControlClient(reactContext);
    }

    /**
     * toString returns the string given to each constant, and that string is the event name
     * JavaScript listens for.
     */
    enum EventName
    {
        onDisconnect("onDisconnect"),
        onLock("onLock");

        private final String name;

        EventName(String s) {
            name = s;
        }

        public boolean equalsName(String otherName) {
            return name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

    }

    /**
     * Emits through the global device event emitter rather than a view-specific one, so JavaScript
     * subscribes by event name alone.
     */
    private void sendEvent(EventName name,WritableMap info) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(name.toString(), info);
    }

    /**
     * Resolves with the device info map once the client reports a connection. An authentication
     * callback that arrives while this listener is installed rejects instead. Exceptions thrown
     * while connecting or registering reject at once.
     */
    @ReactMethod
    public void connect(String host, int port, final Promise promise) {
        try {
            client.connect(host, port);
            // Registered after connect returns, this replaces any listener set by an earlier
            // connect or authenticate call.
            client.setMFDRemoteControlClientListener(new MFDIRemoteControlClient.MFDRemoteControlClientListener() {
                @Override
                public void onConnect(MFDIRemoteControlClient sender, MFDRemoteControlDeviceInfo deviceInfo) {
                    promise.resolve(deviceInfo.toMap());
                }

                @Override
                public void onDisconnect(MFDIRemoteControlClient sender, MFDRemoteControlDeviceInfo deviceInfo) {
                    Log.d(TAG, "onDisconnect");
                    sendEvent(EventName.onDisconnect, deviceInfo.toMap());
                }

                @Override
                public void onAuthenticate(MFDIRemoteControlClient sender, boolean isAuthenticated) {
                    promise.reject("Error","When connect client onAuthenticate");
                }
            });
            // The lock listener is separate, so a later authenticate call that swaps the
            // connection listener keeps lock events flowing.
            client.setMFDRemoteControlClientOnLockListener(new MFDIRemoteControlClient.MFDRemoteControlClientOnLockListener() {
                @Override
                public void onLock(MFDIRemoteControlClient sender, boolean isLocked) {
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("isLocked", isLocked);
                    sendEvent(EventName.onLock, map);
                }
            });
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    /**
     * Meant to follow connect. It swaps in a listener that resolves with the authentication result
     * and rejects if a connect callback arrives. From then on disconnects are still emitted but no
     * longer logged.
     */
    @ReactMethod
    public void authenticate(final Promise promise) {
        try {
            client.authenticate();
            client.setMFDRemoteControlClientListener(new MFDIRemoteControlClient.MFDRemoteControlClientListener() {
                @Override
                public void onConnect(MFDIRemoteControlClient sender, MFDRemoteControlDeviceInfo deviceInfo) {
                 promise.reject("Error","When authenticate client send onConnect");
                }

                @Override
                public void onDisconnect(MFDIRemoteControlClient sender, MFDRemoteControlDeviceInfo deviceInfo) {
                    sendEvent(EventName.onDisconnect, deviceInfo.toMap());
                }

                @Override
                public void onAuthenticate(MFDIRemoteControlClient sender, boolean isAuthenticated) {
                    promise.resolve(isAuthenticated);
                }
            });
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void cleanUp( final Promise promise){
        client.cleanup();
        promise.resolve(true);
    }

    /**
     * The model class reads the key fields from the JavaScript map, and nothing is returned to
     * JavaScript.
     */
    @ReactMethod
    public void hardwareKeyPressed(ReadableMap readableMap) {
        MFDRemoteControlHardwareKey hardwareKey = MFDRemoteControlHardwareKey.getHardwareKeyFromMap(readableMap);
        client.hardwareKeyPressed(hardwareKey);
    }

    @ReactMethod
    public void hardwareKeyReleased(ReadableMap readableMap) {
        MFDRemoteControlHardwareKey hardwareKey = MFDRemoteControlHardwareKey.getHardwareKeyFromMap(readableMap);
        client.hardwareKeyReleased(hardwareKey);
    }

    @ReactMethod
    public void isLocked( final Promise promise){
        promise.resolve(client.isLocked());
    }

    /**
     * Runs when the React bridge is torn down and releases the client even if JavaScript never
     * called cleanUp.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        client.cleanup();
    }

    /**
     * JavaScript finds the module under the TAG string.
     */
    @Override
    public String getName() {
        return TAG;
    }
}
