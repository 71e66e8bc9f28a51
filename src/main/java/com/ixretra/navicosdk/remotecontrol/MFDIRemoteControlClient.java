package com.ixretra.navicosdk.remotecontrol;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixretra.navicosdk.model.MFDRemoteControlDeviceInfo;
import com.ixretra.navicosdk.model.MFDRemoteControlHardwareKey;

/**
 * Bridges protocol callbacks to app listeners. Outgoing requests run on a dedicated handler
 * thread. Listener callbacks are always posted to the main looper of the Context passed in.
 */
public class MFDIRemoteControlClient implements  GoFreeRemoteProtocol.GoFreeRemoteProtocolListener,
        IRemoteControlClient {

    public interface MFDRemoteControlClientListener{

        public void onConnect(MFDIRemoteControlClient client, MFDRemoteControlDeviceInfo deviceInfo);
        public void  onDisconnect(MFDIRemoteControlClient client, MFDRemoteControlDeviceInfo deviceInfo);
        public void onAuthenticate(MFDIRemoteControlClient client, boolean authenticated);

    }

    public interface MFDRemoteControlClientOnLockListener{
        public void onLock(MFDIRemoteControlClient client, boolean locked);
    }

    private final static String TAG = MFDIRemoteControlClient.class.getSimpleName();

    private Context mContext;
    private Handler mMainThreadHandler;
    private Handler mRemoteProtocolThreadHandler;
    private GoFreeRemoteProtocol mRemoteProtocol;
    private MFDRemoteControlDeviceInfo deviceInfo;
    private boolean mAuthenticated;
    private boolean mLocked;

    private static int HARDWARE_KEY_DOWN = 0x01;
    private static int HARDWARE_KEY_UP = 0x0;

    private MFDRemoteControlClientListener mRemoteControlClientListener;
    private MFDRemoteControlClientOnLockListener mRemoteControlClientOnLockListener;

    public MFDIRemoteControlClient(Context context){
        this.mContext = context;
        this.mMainThreadHandler = new Handler(context.getMainLooper());
    }

    /**
     * establish a connection to the remote device
     * @param remoteIPAddress the remotes ip address
     * @param port  the port
     */
    public void connect(final String remoteIPAddress, final int port) {
        // Each call stops the previous connection's HandlerThread and worker, then starts new ones.
        // connect must run before authenticate, touch or key calls, because the handler they post
        // to is null until then.
        if (mRemoteProtocol != null) {
            mRemoteProtocol.running = false;
            mRemoteProtocolThreadHandler.getLooper().quit();
        }
        HandlerThread rpThread = new HandlerThread("RemoteProtocol.Thread");
        rpThread.start();
        mRemoteProtocolThreadHandler = new Handler(rpThread.getLooper());
        GoFreeRemoteProtocol remoteProtocol = new GoFreeRemoteProtocol(this.mContext,this, remoteIPAddress,port);
        mRemoteProtocol = remoteProtocol;
        // The protocol's own loop runs on this separate worker. The HandlerThread only serialises
        // outgoing sends.
        Thread rpWorker = new Thread(remoteProtocol);
        rpWorker.start();
    }

    /**
     * authenticate against the remote device
     */
    public void authenticate() {
        mRemoteProtocolThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mRemoteProtocol.sendAuthenticate();
            }
        });
    }

    /**
     * send a touch down event at the specified point
     * @param touchPoint the touch point in remote device coordinates
     */
    @Override
    public void touchPressed(Point touchPoint) {
         sendTouch(touchPoint, GoFreeRemoteProtocol.TOUCH_PRESS);
    }

    /**
     * send a touch up event at the specified point
     * @param touchPoint the touch point in remote device coordinates
     */
    @Override
    public void touchReleased(Point touchPoint) {
        sendTouch(touchPoint, GoFreeRemoteProtocol.TOUCH_RELEASE);
    }

    /**
     * send a touch cancel event at the specified point
     * @param touchPoint the touch point in remote device coordinates
     */
    @Override
    public void touchCancelled(Point touchPoint) {
        sendTouch(touchPoint, GoFreeRemoteProtocol.TOUCH_CANCEL);
    }

    @Override
    public void touchMove(Point touchPoint){
        sendTouch(touchPoint, GoFreeRemoteProtocol.TOUCH_MOVE);
    }

    /**
     * Throws unless authenticated: a successful session callback has already run on the main thread, or
     * the device reported no auth (REMOTE_CAPS_NO_AUTH) in its pong. The Point is
     * read when the post runs, not now, so any change made to it afterwards is what gets sent.
     * Type codes used are press 0, move 1, release 2 and cancel 4.
     */
    private void sendTouch(final Point touchPoint, final byte touchType){
       if(!isAuthenticated()) {
           throw new RuntimeException("invalide state can not sendTouch before authenticated");
       }

       mRemoteProtocolThreadHandler.post(new Runnable() {
           @Override
           public void run() {
               mRemoteProtocol.sendTouchAtPoint(touchPoint.x ,touchPoint.y, touchType, (byte)0x01);
           }
       });
    }

    /**
     * Called when a hardware key is pressed
     * @param key
     */
    public void hardwareKeyPressed(MFDRemoteControlHardwareKey key){
        sendKey(key, HARDWARE_KEY_DOWN);
    }

    /**
     * Called when a hardware key is released
     * @param key
     */
    public void hardwareKeyReleased(MFDRemoteControlHardwareKey key){
        sendKey(key, HARDWARE_KEY_UP);
    }

    /**
     * The key code comes from getCode(). The type is HARDWARE_KEY_DOWN (1) or HARDWARE_KEY_UP (0).
     */
    private void sendKey(final MFDRemoteControlHardwareKey hardwareKey, final int type){
        mRemoteProtocolThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mRemoteProtocol.sendKeyCode(hardwareKey.getCode(), type);
            }
        });
    }

    @Override
    public void GoFreeRemoteProtocolConnected(GoFreeRemoteProtocol protocol) {
        // This is sent directly on the calling thread rather than posted. The pong reply, not this
        // callback, is what triggers onConnect.
        mRemoteProtocol.sendPing();
        Log.d(TAG,"GoFreeRemoteProtocolConnected");
    }

    @Override
    public void GoFreeRemoteProtocolDisconnected(GoFreeRemoteProtocol protocol) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRemoteControlClientListener == null){
                    return;
                }

                // deviceInfo is the value stored by the last handled pong, or null if none was
                // stored.
                mRemoteControlClientListener.onDisconnect(MFDIRemoteControlClient.this, deviceInfo);
            }
        });

        Log.d(TAG, "GoFreeRemoteProtocolDisconnected");

    }

    @Override
    public void GoFreeRemoteProtocolPong(GoFreeRemoteProtocol protocol, GoFreeRemoteProtocol.PongMessage message) {
        // This is built on the protocol thread. The field is assigned on the main thread, and only
        // while a listener is set.
        final MFDRemoteControlDeviceInfo deviceInfo = new MFDRemoteControlDeviceInfo(message);
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRemoteControlClientListener == null) {
                    return;
                }
                MFDIRemoteControlClient.this.deviceInfo = deviceInfo;
                mRemoteControlClientListener.onConnect(MFDIRemoteControlClient.this, deviceInfo);
            }
        });

        Log.d(TAG, "GoFreeRemoteProtocolPong");
    }

    @Override
    public void GoFreeRemoteProtocolLock(GoFreeRemoteProtocol protocol, final GoFreeRemoteProtocol.LockMessage lockMessage) {
        // Only changes are reported. mLocked starts false, so an initial unlocked message produces
        // no callback. mLocked is written here on the protocol callback thread, not on the main
        // thread.
        if(this.mLocked == lockMessage.locked) {
            return;
        }
        this.mLocked = lockMessage.locked;

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRemoteControlClientOnLockListener == null) {
                    return;
                };

                mRemoteControlClientOnLockListener.onLock(MFDIRemoteControlClient.this, lockMessage.locked);
            }
        });
    }

    @Override
    public void GoFreeRemoteProtocolSession(GoFreeRemoteProtocol protocol, final boolean authed) {
         mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // This is stored before the listener check so isAuthenticated follows the session
                // even with no listener. The value only changes once this post runs.
                mAuthenticated = authed;
                if(mRemoteControlClientListener == null){
                    return;
                }

                mRemoteControlClientListener.onAuthenticate(MFDIRemoteControlClient.this, authed);
            }
        });
        Log.d(TAG,"GoFreeRemoteProtocolSession");
    }

    /** call this method to explicitly shut down this object. Once cleanup has been called there
     * is no way of re-using the object.
     */
    public void cleanup(){
        // Listeners are cleared first so that main-thread posts already running return at their
        // null checks.
        this.mRemoteControlClientListener = null;
        this.mRemoteControlClientOnLockListener = null;

        if(this.mRemoteProtocol != null) {
          // This asks the worker loop to stop. Removing callbacks below discards sends and
          // listener calls that have not yet run, and quitting the looper ends the send thread.
          this.mRemoteProtocol.running = false;
        }

        if(this.mRemoteProtocolThreadHandler != null) {
            this.mRemoteProtocolThreadHandler.removeCallbacksAndMessages(null);
            this.mRemoteProtocolThreadHandler.getLooper().quit();
        }

        this.mMainThreadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public MFDRemoteControlDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean isAuthenticated() {
        return mAuthenticated || (deviceInfo != null && deviceInfo.isDeviceNoAuth());
    }
    public boolean isLocked() {
        return mLocked;
    }

    public void setMFDRemoteControlClientListener(MFDRemoteControlClientListener remoteControlClientListener) {
        this.mRemoteControlClientListener = remoteControlClientListener;
    }

    public void setMFDRemoteControlClientOnLockListener(MFDRemoteControlClientOnLockListener lockListener) {
        this.mRemoteControlClientOnLockListener = lockListener;
    }


}
