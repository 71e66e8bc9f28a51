package com.tornera.Embark.example;

import com.ixretra.navicosdk.remotecontrol.GoFreeRemoteProtocol;
import com.ixretra.navicosdk.standin.MfdDisplayStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The example's `display ...` script lines: they drive the display stand-in (MfdDisplayStandIn), one at a time.
 *   display start {settings}    starts one on a free port (a running one is stopped first), prints
 *                               "display port N" and sets $displayPort
 *   display lock true|false [allowed keys]    sends a lock message to the connected client
 *   display unlock              same as display lock false []
 *   display frames N            waits for the next N touch/key frames received and prints each as
 *                               "display frame {json}"
 *   display disconnect          closes the connection to the client
 *   display stop
 * Settings (all optional): modelName, friendlyName, firmwareVersion, protocolVersion, caps (["NO_AUTH", "NO_TOUCH"]),
 * keys ([{"key": identifier, "code": translation}]), widthInPixels, heightInPixels, widthInMM, heightInMM,
 * authenticates (true/false).
 */
public class DisplayCommands {

    /**
     * Time limit in ms, 10 s, handed to takeFrames for each `display frames` line.
     */
    private static final long FRAMES_TIMEOUT_MS = 10000;

    private static MfdDisplayStandIn display;

    public static void run(ExampleHost host, String verb, JSONArray args) throws Exception {
        switch (verb) {
            case "start": {
                // A running display is stopped before the new one replaces it, so only one is
                // running at a time.
                if (display != null) {
                    display.stop();
                }
                // Port 0 with getPort below gives the free port the header speaks of; later lines
                // reach it as $displayPort.
                display = new MfdDisplayStandIn(settings(args.optJSONObject(0)), 0);
                host.print("display port " + display.getPort());
                host.set("displayPort", display.getPort());
                break;
            }
            case "lock":
                // A missing or non-boolean first argument throws, which the host prints as an
                // error line; a missing key list becomes an empty one.
                display.lock(args.getBoolean(0), ints(args.optJSONArray(1)));
                break;
            case "unlock":
                display.lock(false, new ArrayList<Integer>());
                break;
            case "frames":
                // Frames are printed in the order takeFrames returns them: touch frames with type,
                // x, y and pressure, key frames with code and type.
                for (MfdDisplayStandIn.Frame f : display.takeFrames(args.getInt(0), FRAMES_TIMEOUT_MS)) {
                    JSONObject o = new JSONObject();
                    if (f.isTouch()) {
                        o.put("frame", "touch").put("type", f.type).put("x", f.x).put("y", f.y).put("pressure", f.pressure);
                    } else {
                        o.put("frame", "key").put("code", f.code).put("type", f.type);
                    }
                    host.print("display frame " + o);
                }
                break;
            case "disconnect":
                display.disconnectClient();
                break;
            case "stop":
                display.stop();
                // Cleared so the next `start` has nothing to stop.
                display = null;
                break;
            default:
                throw new IllegalArgumentException("unknown display command: " + verb);
        }
    }

    private static MfdDisplayStandIn.Settings settings(JSONObject json) {
        MfdDisplayStandIn.Settings s = new MfdDisplayStandIn.Settings();
        if (json == null) {
            return s;
        }
        s.modelName = json.optString("modelName", s.modelName);
        s.friendlyName = json.optString("friendlyName", s.friendlyName);
        s.firmwareVersion = json.optString("firmwareVersion", s.firmwareVersion);
        s.protocolVersion = json.optInt("protocolVersion", s.protocolVersion);
        JSONArray caps = json.optJSONArray("caps");
        // Capabilities are ORed into the default caps; an unknown name throws, so a misspelt
        // capability fails the start line.
        for (int i = 0; caps != null && i < caps.length(); i++) {
            String cap = caps.optString(i);
            if (cap.equals("NO_AUTH")) {
                s.caps |= GoFreeRemoteProtocol.REMOTE_CAPS_NO_AUTH;
            } else if (cap.equals("NO_TOUCH")) {
                s.caps |= GoFreeRemoteProtocol.REMOTE_CAPS_NO_TOUCH;
            } else {
                throw new IllegalArgumentException("unknown display capability: " + cap);
            }
        }
        JSONArray keys = json.optJSONArray("keys");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            // Keys and translations grow in step, so entry i of one pairs with entry i of the
            // other; a missing "key" or "code" adds 0.
            JSONObject key = keys.optJSONObject(i);
            s.keys.add(key.optInt("key"));
            s.translations.add(key.optInt("code"));
        }
        s.widthInPixels = json.optInt("widthInPixels", s.widthInPixels);
        s.heightInPixels = json.optInt("heightInPixels", s.heightInPixels);
        s.widthInMM = json.optInt("widthInMM", s.widthInMM);
        s.heightInMM = json.optInt("heightInMM", s.heightInMM);
        s.authenticates = json.optBoolean("authenticates", s.authenticates);
        return s;
    }

    /**
     * A null array gives an empty list; entries that aren't numbers become 0.
     */
    private static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }
}
