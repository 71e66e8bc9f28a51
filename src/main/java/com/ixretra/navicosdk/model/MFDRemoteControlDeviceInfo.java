/*
 * Holds the physical size, pixel size, protocol version, capability bits and hardware keys that a
 * remote display device reports in a GoFreeRemoteProtocol pong message. The pong constructor
 * copies the sizes, derives both aspect ratios, and pairs each reported key identifier with the
 * translation at the same index. toMap turns all of it, keys included, into a React Native map for
 * JavaScript. The Parcelable pair writes and then reads the eight scalar fields in one fixed
 * order, so the two methods must change together.
 */
package com.ixretra.navicosdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixretra.navicosdk.remotecontrol.GoFreeRemoteProtocol;

import java.util.ArrayList;
import java.util.List;

public class MFDRemoteControlDeviceInfo implements Parcelable {
    /**
     * Physical size in millimetres, copied from the pong's widthInMM and heightInMM.
     */
    public int deviceWidth;
    public int deviceHeight;
    public float deviceAspectRatio;

    /**
     * Screen resolution in pixels, from widthInPixels and heightInPixels.
     */
    public int displayWidth;
    public int displayHeight;
    public float displayAspectRatio;

    /**
     * Kept as a byte, but toMap widens it to an int for JavaScript.
     */
    public byte protocolVersion;
    /**
     * Bit flags that isDeviceNoAuth and isDeviceNoTouch test.
     */
    public int capabilities;

    public List<MFDRemoteControlHardwareKey> hardwareKeys;

    /**
     * Float ratios are widened to doubles, and each key adds its own map with "key" and "code"
     * entries to the "hardwareKeys" array.
     */
    public WritableMap toMap() {
        WritableMap map = Arguments.createMap();
        map.putInt("deviceWidth", deviceWidth);
        map.putInt("deviceHeight", deviceHeight);
        map.putDouble("deviceAspectRatio", deviceAspectRatio);

        map.putInt("displayWidth", displayWidth);
        map.putInt("displayHeight", displayHeight);
        map.putDouble("displayAspectRatio", displayAspectRatio);

        map.putInt("protocolVersion", protocolVersion);
        map.putInt("capabilities", capabilities);

        WritableArray keys = Arguments.createArray();
        for (MFDRemoteControlHardwareKey hardwarekey : hardwareKeys)
            keys.pushMap(hardwarekey.toMap());
        map.putArray("hardwareKeys", keys);

        return map;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a mismatch would shift
     * every later value.
     */
    protected MFDRemoteControlDeviceInfo(Parcel in) {
        deviceWidth = in.readInt();
        deviceHeight = in.readInt();
        deviceAspectRatio = in.readFloat();
        displayWidth = in.readInt();
        displayHeight = in.readInt();
        displayAspectRatio = in.readFloat();
        protocolVersion = in.readByte();
        capabilities = in.readInt();
    }

    public static final Creator<MFDRemoteControlDeviceInfo> CREATOR = new Creator<MFDRemoteControlDeviceInfo>() {
        @Override
        public MFDRemoteControlDeviceInfo createFromParcel(Parcel in) {
            return new MFDRemoteControlDeviceInfo(in);
        }

        @Override
        public MFDRemoteControlDeviceInfo[] newArray(int size) {
            return new MFDRemoteControlDeviceInfo[size];
        }
    };

    public MFDRemoteControlDeviceInfo(GoFreeRemoteProtocol.PongMessage message)
    {
        this.deviceWidth = message.widthInMM;
        this.deviceHeight = message.heightInMM;
        // Float division never throws: a 200 by 150 mm device gives 1.3333, a zero height gives
        // Infinity, and 0 by 0 gives NaN.
        this.deviceAspectRatio = (float)deviceWidth / (float)deviceHeight;

        this.displayWidth = message.widthInPixels;
        this.displayHeight = message.heightInPixels;
        // For example, 1280 by 720 pixels gives about 1.7778.
        this.displayAspectRatio = (float)displayWidth/(float)displayHeight;

        this.protocolVersion = message.protocolVersion;
        this.capabilities = message.caps;

        setupHardwareKeys(message);
    }

    private void setupHardwareKeys(GoFreeRemoteProtocol.PongMessage message)
    {
        hardwareKeys = new ArrayList<>();

        // keys and translations are parallel lists, so index i of one pairs with index i of the
        // other, and translations must be at least as long as keys.
        for (int i = 0; i<message.keys.size(); i++) {
            int keyIdentifier = message.keys.get(i);
            int code = message.translations.get(i);
            MFDRemoteControlHardwareKey hardwareKey = new MFDRemoteControlHardwareKey(keyIdentifier, code);
            hardwareKeys.add(hardwareKey);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(deviceWidth);
        parcel.writeInt(deviceHeight);
        parcel.writeFloat(deviceAspectRatio);
        parcel.writeInt(displayWidth);
        parcel.writeInt(displayHeight);
        parcel.writeFloat(displayAspectRatio);
        parcel.writeByte(protocolVersion);
        parcel.writeInt(capabilities);
    }

    public boolean isDeviceNoAuth() {
        // True when the REMOTE_CAPS_NO_AUTH bit is set in capabilities, and other bits are
        // ignored.
        return (this.capabilities & GoFreeRemoteProtocol.REMOTE_CAPS_NO_AUTH)>0;
    }

    public boolean isDeviceNoTouch()
    {
        // The same bit test, using REMOTE_CAPS_NO_TOUCH.
        return (this.capabilities & GoFreeRemoteProtocol.REMOTE_CAPS_NO_TOUCH)>0;
    }
}
