/*
 * Represents one hardware key of a remote device as a protocol key identifier plus a
 * device-specific code, with a display title worked out once in the constructor. Keys come from a
 * device's translation list, from a JavaScript map through getHardwareKeyFromMap, or from page().
 * toMap writes back the same "key" and "code" entries the map reader expects, so a key survives a
 * round trip and its title is rebuilt from the identifier. The is* checks look only at the
 * identifier, never at the code.
 */
package com.ixretra.navicosdk.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ixretra.navicosdk.remotecontrol.GoFreeRemoteProtocol;

public class MFDRemoteControlHardwareKey {
    /**
     * Protocol identifier, the only value the title and the is* checks depend on.
     */
    private int mKeyIdentifier;
    /**
     * Code the device translated for this key, carried through but never interpreted here.
     */
    private int mCode;
    private String mTitle;

    /**
     * Package-private, so outside this package keys come only from the two static factories.
     */
    MFDRemoteControlHardwareKey(int keyIdentifier, int code) {
        mKeyIdentifier = keyIdentifier;
        mCode = code;
        mTitle = titleForKeyIdentifier(keyIdentifier);
    }

    /**
     * Reads the two entries toMap writes; for example a map with key 1 gives a key titled
     * REMOTE_HW_KEY_PAGE, whatever its code.
     */
    public static MFDRemoteControlHardwareKey getHardwareKeyFromMap(ReadableMap map) {
        int key = map.getInt("key");
        int code = map.getInt("code");

        return new MFDRemoteControlHardwareKey(key, code);
    }

    /**
     * The title is left out because the constructor can derive it again from "key".
     */
    public WritableMap toMap() {
        WritableMap map = Arguments.createMap();
        map.putInt("key", mKeyIdentifier);
        map.putInt("code", mCode);
        return map;
    }

    public static MFDRemoteControlHardwareKey page() {
        int keyIdentifier = GoFreeRemoteProtocol.REMOTE_HW_KEY_PAGE;
        // The code comes from GoFreeRemoteProtocol for identifier 1, not from a device's translation
        // list.
        int code = GoFreeRemoteProtocol.codeForKeyIdentifier(keyIdentifier);
        return new MFDRemoteControlHardwareKey(keyIdentifier, code);
    }

    private String titleForKeyIdentifier(int keyIdentifier) {
        // Identifiers 1 to 12 have titles and anything else maps to "UNKNOWN". The is* checks
        // below use the same identifiers.
        switch (keyIdentifier) {
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_PAGE:
                return "REMOTE_HW_KEY_PAGE";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_MENU:
                return "REMOTE_HW_KEY_MENU";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_ZOOMIN:
                return "REMOTE_HW_KEY_ZOOMIN";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_ZOOMOUT:
                return "REMOTE_HW_KEY_ZOOMOUT";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_POWER:
                return "REMOTE_HW_KEY_POWER";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_WAYPOINT:
                return "REMOTE_HW_KEY_WAYPOINT";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_ENTER:
                return "REMOTE_HW_KEY_ENTER";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_CANCEL:
                return "REMOTE_HW_KEY_CANCEL";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_MOB:
                return "REMOTE_HW_KEY_MOB";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_GOTO:
                return "REMOTE_HW_KEY_GOTO";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_MARK:
                return "REMOTE_HW_KEY_MARK";
            case GoFreeRemoteProtocol.REMOTE_HW_KEY_USER_FUNC:
                return "REMOTE_HW_KEY_USER_FUNC";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Returns the device code as given, with no check against the identifier.
     */
    public int getCode() {
        return mCode;
    }

    public int getKeyIdentifier() {
        return mKeyIdentifier;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Matches on identifier alone, so two keys with the same identifier but different codes both
     * answer true.
     */
    public boolean isMOB() {
        return mKeyIdentifier == GoFreeRemoteProtocol.REMOTE_HW_KEY_MOB;
    }

    public boolean isMenu() {
        return mKeyIdentifier == GoFreeRemoteProtocol.REMOTE_HW_KEY_MENU;
    }

    public boolean isPage() {
        return mKeyIdentifier == GoFreeRemoteProtocol.REMOTE_HW_KEY_PAGE;
    }

    public boolean isPower() {
        return mKeyIdentifier == GoFreeRemoteProtocol.REMOTE_HW_KEY_POWER;
    }

    public boolean isZoomIn() {
        return mKeyIdentifier == GoFreeRemoteProtocol.REMOTE_HW_KEY_ZOOMIN;
    }

    public boolean isZoomOut() {
        return mKeyIdentifier == GoFreeRemoteProtocol.REMOTE_HW_KEY_ZOOMOUT;
    }

}
