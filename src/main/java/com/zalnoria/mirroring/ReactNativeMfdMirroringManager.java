/*
 * Registers the mirroring stream view with React Native and bridges it in both directions. Props
 * set touch discarding and the aspect size, and the open and close commands start and stop an RTSP
 * stream, with the protocol defaulting to tcp. Each created view gets a listener that reports
 * start, stop, resize and failure to JavaScript as direct events on that view. The same listener
 * forwards touches, mapped to the device display's coordinates, to the shared remote-control
 * client only when the device accepts touch and either needs no authentication or has been
 * authenticated.
 */
package com.zalnoria.mirroring;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ixretra.navicosdk.remotecontrol.IRemoteControlClient;
import com.cydenia.kvideo.StreamView;
import com.cydenia.kvideo.StreamViewListener;

import java.io.IOException;
import java.util.Map;

public class ReactNativeMfdMirroringManager extends SimpleViewManager<MFDRtspStreamView> {
    private static final String TAG = "ReactNativeMfdMirroring";

    /**
     * Kept so each new view can look up the remote-control module. This is the application
     * context, not the themed context the view receives.
     */
    private ReactContext reactAppContext;

    /**
     * These ids must match the values returned by getCommandsMap, which JavaScript uses to
     * dispatch open and close.
     */
    final private static int COMMAND_OPEN = 1;
    final private static int COMMAND_CLOSE = 4;


    ReactNativeMfdMirroringManager(ReactApplicationContext reactContext) {
        reactAppContext = reactContext;
    }
    enum EventName
    {
        onStarted("onStarted"),
        onStopped("onStopped"),
        onResized("onResized"),
        onFailed("onFailed");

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
     * The cast to ReactContext holds because views are created with a ThemedReactContext. The
     * event is addressed to the view by its id.
     */
    private void sendEventToJs(StreamView source, EventName name, WritableMap map) {
        ReactContext context = (ReactContext) source.getContext();

        context.getJSModule(RCTEventEmitter.class)
                .receiveEvent(source.getId(), name.toString(), map);
    }


    private WritableMap getRectMap(Rect rect) {
        WritableMap rectMap = Arguments.createMap();
        rectMap.putInt("left", rect.left);
        rectMap.putInt("right", rect.right);
        rectMap.putInt("top", rect.top);
        rectMap.putInt("bottom", rect.bottom);
        return rectMap;
    }

    private WritableMap getPointMap(Point point) {
        WritableMap pointMap = Arguments.createMap();
        pointMap.putInt("x", point.x);
        pointMap.putInt("y", point.y);
        return pointMap;
    }


    private WritableMap getTouchEventData(Point point, Rect size, Point from) {
        WritableMap eventData = Arguments.createMap();
        eventData.putMap("point", getPointMap(point));
        eventData.putMap("size", getRectMap(size));
        if (from != null ) {
            eventData.putMap("from", getPointMap(from));
        }
        return eventData;
    }

    /**
     * Looks up the remote-control module on the same bridge and shares its client with the view's
     * listener, so that module must be registered alongside this manager.
     */
    @Override
    protected MFDRtspStreamView createViewInstance(ThemedReactContext context) {
        MFDRtspStreamView mirroringView = new MFDRtspStreamView(context);
        RNMfdRemoteControlClient module = reactAppContext.getNativeModule(RNMfdRemoteControlClient.class);
        mirroringView.setDelegate(new InternalStreamViewListener(module.client));
        return mirroringView;
    }


    @ReactProp(name = "isDiscardTouches", defaultBoolean = false)
    public void setDiscardTouches(MFDRtspStreamView view, boolean isDiscardTouches) {
        view.setDiscardTouches(isDiscardTouches);
    }

    /**
     * A null map, as when the prop is removed, returns the view to automatic aspect, while {width:
     * 16, height: 9} pins it. When the map is present, both keys are required.
     */
    @ReactProp(name = "aspectSize")
    public void setAspectSize(MFDRtspStreamView view, ReadableMap aspectSizeMap) {
        Size aspectSize = null;
        if(aspectSizeMap != null){
            int width = aspectSizeMap.getInt("width");
            int height = aspectSizeMap.getInt("height");
            aspectSize =new Size(width,height);
        }
        view.setAspect(aspectSize);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("open", COMMAND_OPEN,"close", COMMAND_CLOSE);
    }

    /**
     * The superclass call runs first. For open, args[0] must be a map with url, while size and
     * protocol are optional, so {url} alone opens over tcp with automatic aspect. Errors from
     * close are only printed.
     */
    @Override
    public void receiveCommand(final MFDRtspStreamView root, int commandId, ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId){
            case COMMAND_OPEN:{
                ReadableMap openArgs = args.getMap(0);
                // A null first argument is logged and the command does nothing.
                if(openArgs == null){
                    Log.d(TAG,"openArgs must is a map {url,width, height}");
                    return;
                }
                String url = openArgs.getString("url");
                Size aspectSize = null;
                if(openArgs.hasKey("size"))
                {
                    ReadableMap sizeMap = openArgs.getMap("size");
                    int width = sizeMap.getInt("width");
                    int height = sizeMap.getInt("height");
                    aspectSize =new Size(width,height);
                }

                String protocol = "tcp";
                if(openArgs.hasKey("protocol"))
                {
                    protocol = openArgs.getString("protocol");
                }

                root.open(url,aspectSize,protocol);
            }
            break;
            case COMMAND_CLOSE:{
                try {
                    root.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Each event is registered under its own name, so a JavaScript prop such as onFailed receives
     * the event of that name.
     */
    private void appendEventMap(Map<String, Object> constants, String name)
    {
        constants.put(name, MapBuilder.of("registrationName", name));
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // MapBuilder.of() gives a mutable map, which the loop fills with one entry per event name.
        Map<String, Object> constants = MapBuilder.of();

        for (EventName constEvent : EventName.values()) {
            appendEventMap(constants, constEvent.toString());
        }

        return constants;
    }

    /**
     * This must match the component name JavaScript passes to requireNativeComponent.
     */
    @Override
    public String getName() {
        return "ReactNativeMfdMirroring";
    }


    /**
     * There is one instance per view. The client is fixed at creation and may be null, which turns
     * off touch forwarding.
     */
    class InternalStreamViewListener implements StreamViewListener {
        IRemoteControlClient client;
        InternalStreamViewListener(IRemoteControlClient client){
            this.client = client;
        }
        public void StreamViewResized(StreamView source, Rect newSize){
            WritableMap map = Arguments.createMap();
            map.putInt("left", newSize.left);
            map.putInt("right", newSize.right);
            map.putInt("top", newSize.top);
            map.putInt("bottom", newSize.bottom);
            sendEventToJs(source, EventName.onResized, map);
        }
        public void StreamViewStarted(StreamView source) {
            sendEventToJs(source, EventName.onStarted, null);

        }
        public void StreamViewStopped(StreamView source) {
            sendEventToJs(source, EventName.onStopped, null);
        }
        /**
         * The numeric reason appears both as code and inside the message, so reason 3 gives the
         * message "StreamViewFailed by 3".
         */
        public void StreamViewFailed(StreamView source, int errorReason) {
            WritableMap map = Arguments.createMap();
            map.putInt("code",errorReason);
            map.putString("message",String.format("StreamViewFailed by %d",errorReason));
            sendEventToJs(source, EventName.onFailed, map);
        }

        /**
         * The checks run in order. A missing client, missing device info or a device flagged as
         * not touchable blocks touches. A device that needs no authentication accepts them, and
         * otherwise the client's authentication state decides.
         */
        private boolean isSendTouchEventToClient(){
            if(client == null){
                return false;
            }
            if(client.getDeviceInfo() == null)
            {
                return false;
            }
            if(client.getDeviceInfo().isDeviceNoTouch())
            {
                return false;
            }
            if(client.getDeviceInfo().isDeviceNoAuth())
            {
                return true;
            }
            else
            {
                return client.isAuthenticated();
            }
        }

        /**
         * The touch point is translated from the view rectangle into the device's display width
         * and height before sending. When the gate fails, the touch is only logged.
         */
        public void StreamViewGotTouch(StreamView source, Point point, Rect size, Byte touchId){
            Log.d(TAG,String.format("StreamViewGotTouch point(%s) size(%s)",point,size));
            if(isSendTouchEventToClient())
            {
                Point newPoint = source.translateScreenToVideo(point, size, client.getDeviceInfo().displayWidth, client.getDeviceInfo().displayHeight);
                client.touchPressed(newPoint);
            }
        }
        /**
         * Only the end point of a move is translated and sent, and the start point appears only in
         * the log.
         */
        public void StreamViewGotTouchMove(StreamView source, Point point, Point endPoint, Rect size, Byte touchId){
            Log.d(TAG,String.format("StreamViewGotTouchMove point(%s) end (%s) size(%s)",point,endPoint,size));
            if(isSendTouchEventToClient()){
                Point newPoint = source.translateScreenToVideo(endPoint, size, client.getDeviceInfo().displayWidth, client.getDeviceInfo().displayHeight);
                client.touchMove(newPoint);
            }
        }
        public void StreamViewGotTouchRelease(StreamView source, Point point, Rect size, Byte touchId){
            Log.d(TAG,String.format("StreamViewGotTouchRelease point(%s) size(%s)",point,size));
            if(isSendTouchEventToClient()){
                Point newPoint = source.translateScreenToVideo(point, size, client.getDeviceInfo().displayWidth, client.getDeviceInfo().displayHeight);
                client.touchReleased(newPoint);
            }
        }
        public void StreamViewGotTouchCancel(StreamView source, Point point, Rect size, Byte touchId){
            Log.d(TAG,String.format("StreamViewGotTouchCancel point(%s) size(%s)",point,size));
            if(isSendTouchEventToClient()){
                Point newPoint = source.translateScreenToVideo(point, size, client.getDeviceInfo().displayWidth, client.getDeviceInfo().displayHeight);
                client.touchCancelled(newPoint);
            }
        }
    }
}
