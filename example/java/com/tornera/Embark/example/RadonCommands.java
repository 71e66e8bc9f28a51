package com.tornera.Embark.example;

import com.ixretra.radonsdk.RadonSdk;
import com.ixretra.radonsdk.RadonSdkStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example's `radon ...` script lines, for the relay SDK's native stand-in (stubs/native/relay_sdk.c):
 *   radon config                 prints the configuration it holds, its connectivity state and last JWT
 *   radon notify TYPE "message"  makes it send a notification (TYPE: a RadonSdk.NotificationType)
 */
public class RadonCommands {

    public static void run(ExampleHost host, String verb, JSONArray args) throws Exception {
        switch (verb) {
            case "config": {
                String[] pairs = RadonSdkStandIn.configuration();
                JSONObject config = new JSONObject();
                for (int i = 0; i < pairs.length; i += 2) {
                    String value = pairs[i + 1];
                    // Certificates and keys (PEM text): their first line and length stand for them.
                    config.put(pairs[i], value != null && value.contains("\n") ? value.split("\n")[0] + "... (" + value.length() + " chars)" : value);
                }
                host.print("radon config " + config);
                break;
            }
            case "notify":
                RadonSdkStandIn.sendNotification(RadonSdk.NotificationType.valueOf(args.getString(0)), args.getString(1));
                break;
            default:
                throw new IllegalArgumentException("radon " + verb);
        }
    }
}
