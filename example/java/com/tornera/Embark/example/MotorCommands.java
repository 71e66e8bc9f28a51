package com.tornera.Embark.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

import com.mellavan.tm.standin.MotorStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The example's `motor ...` script lines: they drive the trolling-motor stand-in (MotorStandIn), one at a time.
 *   motor start {settings}      turns the phone's Bluetooth on (adapter enabled, BLE, permissions granted) and starts
 *                               a motor advertising to scans (a running one is stopped first); prints
 *                               "motor NAME ADDRESS" and sets $motor to its address
 *   motor customdata {values}   the motor sends custom data: currentLat, currentLong, currentTime, speedOverGround,
 *                               depth, waterTemperature (those given change, the others keep their last values)
 *   motor profile               prints "motor test profile N", the test profile last written to the motor
 *   motor stop
 * Settings: name, address, manufacturerName, modelNumber, serialNumber, softwareRevision, peripherals
 * ([{serialNumber, softwareVersion, firmwareVersion, hardwareVersion, deviceModel, manufacturerName}]).
 */
public class MotorCommands {

    /**
     * Each peripheral becomes a String[] in this order; absent fields are empty strings.
     */
    private static final String[] PERIPHERAL_FIELDS = {"serialNumber", "softwareVersion", "firmwareVersion",
            "hardwareVersion", "deviceModel", "manufacturerName"};

    /**
     * Static, so one motor serves every host in the JVM.
     */
    private static MotorStandIn motor;

    public static void run(ExampleHost host, String verb, JSONArray args) throws Exception {
        switch (verb) {
            case "start": {
                if (motor != null) {
                    motor.stop();
                }
                // Missing settings are read as an empty object, so every field falls back to its
                // default.
                JSONObject settings = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
                Application application = (Application) host.getContext().getApplicationContext();
                // Robolectric shadows make Bluetooth look enabled, LE-capable and permitted before
                // the motor starts advertising, so code that checks for these finds them.
                shadowOf(application.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
                shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                Map<String, String> information = new HashMap<>();
                // All four keys are always present; absent ones hold "".
                for (String key : new String[] {"manufacturerName", "modelNumber", "serialNumber", "softwareRevision"}) {
                    information.put(key, settings.optString(key, ""));
                }
                List<String[]> peripherals = new ArrayList<>();
                JSONArray list = settings.optJSONArray("peripherals");
                for (int i = 0; list != null && i < list.length(); i++) {
                    String[] fields = new String[PERIPHERAL_FIELDS.length];
                    for (int f = 0; f < fields.length; f++) {
                        // getJSONObject throws when a peripheral entry isn't an object.
                        fields[f] = list.getJSONObject(i).optString(PERIPHERAL_FIELDS[f], "");
                    }
                    peripherals.add(fields);
                }
                String name = settings.optString("name", "Trolling Motor");
                motor = new MotorStandIn(application, name, settings.optString("address", "00:11:22:33:44:55"),
                        information, peripherals);
                host.print("motor " + name + " " + motor.getAddress());
                host.set("motor", motor.getAddress());
                break;
            }
            case "customdata": {
                Map<String, Double> values = new HashMap<>();
                JSONObject json = args.getJSONObject(0);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getDouble throws for a value that isn't numeric, failing the whole line
                    // before any data is sent.
                    values.put(key, json.getDouble(key));
                }
                motor.sendCustomData(values);
                break;
            }
            case "profile":
                host.print("motor test profile " + motor.getTestProfile());
                break;
            case "stop":
                // Stop is allowed with no motor running.
                if (motor != null) {
                    motor.stop();
                }
                motor = null;
                break;
            default:
                throw new IllegalArgumentException("unknown motor command: " + verb);
        }
    }
}
