package com.ixretra.navicosdk.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ixretra.navicosdk.remotecontrol.GoFreeRemoteProtocol;

/**
 * One remote key: its protocol identifier, its code, and a title derived from the identifier.
 */
public class MFDRemoteControlHardwareKey {
    private int mKeyIdentifier;
    private int mCode;
    private String mTitle;

    MFDRemoteControlHardwareKey(int keyIdentifier, int code) {
        mKeyIdentifier = keyIdentifier;
        mCode = code;
        mTitle = titleForKeyIdentifier(keyIdentifier);
    }

    /**
     * Reads only "key" and "code". The title is recomputed from the identifier.
     */
    public static MFDRemoteControlHardwareKey getHardwareKeyFromMap(ReadableMap map) {
        int key = map.getInt("key");
        int code = map.getInt("code");

        return new MFDRemoteControlHardwareKey(key, code);
    }

    /**
     * The title is left out, matching what getHardwareKeyFromMap reads.
     */
    public WritableMap toMap() {
        WritableMap map = Arguments.createMap();
        map.putInt("key", mKeyIdentifier);
        map.putInt("code", mCode);
        return map;
    }

    public static MFDRemoteControlHardwareKey page() {
        int keyIdentifier = 1;
        // The code comes from GoFreeRemoteProtocol for identifier 1, not from a device's translation
        // list.
        int code = GoFreeRemoteProtocol.codeForKeyIdentifier(keyIdentifier);
        return new MFDRemoteControlHardwareKey(keyIdentifier, code);
    }

    private String titleForKeyIdentifier(int keyIdentifier) {
        // Identifiers 1 to 12 have titles and anything else maps to "UNKNOWN". The is* checks
        // below use the same numbers.
        switch (keyIdentifier) {
            case 1:
                return "REMOTE_HW_KEY_PAGE";
            case 2:
                return "REMOTE_HW_KEY_MENU";
            case 3:
                return "REMOTE_HW_KEY_ZOOMIN";
            case 4:
                return "REMOTE_HW_KEY_ZOOMOUT";
            case 5:
                return "REMOTE_HW_KEY_POWER";
            case 6:
                return "REMOTE_HW_KEY_WAYPOINT";
            case 7:
                return "REMOTE_HW_KEY_ENTER";
            case 8:
                return "REMOTE_HW_KEY_CANCEL";
            case 9:
                return "REMOTE_HW_KEY_MOB";
            case 10:
                return "REMOTE_HW_KEY_GOTO";
            case 11:
                return "REMOTE_HW_KEY_MARK";
            case 12:
                return "REMOTE_HW_KEY_USER_FUNC";
            default:
                return "UNKNOWN";
        }
    }

    public int getCode() {
        return mCode;
    }

    public int getKeyIdentifier() {
        return mKeyIdentifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isMOB() {
        return mKeyIdentifier == 9;
    }

    public boolean isMenu() {
        return mKeyIdentifier == 2;
    }

    public boolean isPage() {
        return mKeyIdentifier == 1;
    }

    public boolean isPower() {
        return mKeyIdentifier == 5;
    }

    public boolean isZoomIn() {
        return mKeyIdentifier == 3;
    }

    public boolean isZoomOut() {
        return mKeyIdentifier == 4;
    }

}
