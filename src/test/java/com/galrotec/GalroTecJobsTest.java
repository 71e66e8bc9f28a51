package com.galrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import com.facebook.react.bridge.PromiseImpl;
import com.mellavan.tm.ByteUtil;
import com.mellavan.tm.RequestProcessorImplementation;
import com.mellavan.tm.ResponseParserImplementation;
import com.mellavan.tm.command.motorservice.MotorCommandFactory;
import com.mellavan.tm.command.motorservice.MotorCommandValidatorImplementation;
import com.mellavan.tm.command.motorservice.ResponseSpecsFactoryImplementation;
import com.mellavan.tm.model.MotorServiceResponse;
import com.mellavan.tm.utils.SWUPHelperImplementation;
import com.tornera.Embark.example.ExampleHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** GalroTec through ExampleHost against the motor stand-in, and the rules it rests on (setup: HostStartTest). */
@RunWith(RobolectricTestRunner.class)
public class GalroTecJobsTest {
    private static final String MOTOR = "C4:7F:51:00:12:34";
    private static final String START = "motor start {\"address\": \"" + MOTOR + "\", \"name\": \"Trolling Motor\", "
            + "\"manufacturerName\": \"Mellavan\", \"modelNumber\": \"TM-80\", \"serialNumber\": \"SN-1\", \"softwareRevision\": \"2.4.1\", "
            + "\"peripherals\": [{\"serialNumber\": \"FP-7\", \"deviceModel\": \"Foot pedal\"}, {\"serialNumber\": \"RC-2\", \"deviceModel\": \"Remote\"}]}";

    private final ResponseSpecsFactoryImplementation specs = new ResponseSpecsFactoryImplementation();

    /**
     * Each call builds a new ExampleHost.
     */
    private static String run(String... lines) {
        return new ExampleHost(RuntimeEnvironment.getApplication()).run(lines);
    }

    /** Runs lines after setup, the motor's start and a connection. */
    private static String connected(String... lines) {
        // Four fixed lines come before the caller's lines.
        String[] all = new String[lines.length + 4];
        all[0] = "GalroTec setup {}";
        all[1] = START;
        all[2] = "GalroTec connect \"$motor\"";
        // This gives the connection time to settle before the caller's lines run.
        all[3] = "wait 500";
        System.arraycopy(lines, 0, all, 4, lines.length);
        return run(all);
    }

    /** The motor advertises on a clock of its own: stopped here, it can't post into the next test's set-up. */
    @After
    public void stopTheMotor() {
        run("motor stop");
    }

    @Test
    public void prerequisites() {
        // Bluetooth reads as off until the motor has started, and on afterwards.
        String out = run("GalroTec setup {}", "GalroTec isBluetoothOn", START, "GalroTec isBluetoothOn");
        assertTrue(out.contains("isBluetoothOn resolved false\n") && out.contains("isBluetoothOn resolved true\n"));
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(false);
        assertTrue(run("GalroTec setup {}", START, "GalroTec isLocationOn").contains("isLocationOn resolved false"));
        // Coarse location only: scans on this SDK need fine location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(run("GalroTec setup {}", "GalroTec isLocationAuthorized").contains("isLocationAuthorized resolved false"));
    }

    @Test
    public void scanListsTheMotor() {
        // Scans start at 0 ms, at 700 ms (replacing the first) and, after a stop, at 2700 ms. The
        // first scan's 3 s run out at 3000 ms, inside the third scan.
        String out = run("GalroTec setup {}", START, "GalroTec scanForDevices", "wait 700", "GalroTec scanForDevices",
                "GalroTec stopScanning", "wait 2000", "GalroTec scanForDevices", "wait 1200", "wait 1000");
        assertTrue(out.contains("event onDeviceListChanged [{\"deviceId\":\"" + MOTOR + "\",\"deviceName\":\"Trolling Motor\"}]"));
        // the first scan, replaced by the second, must not end the third when its own 3 s are up
        assertTrue(out.substring(out.lastIndexOf("> wait 1000")).contains("event onDeviceListChanged"));
    }

    @Test
    public void connectTracksUntilDisconnect() {
        String out = connected("GalroTec getDevicesListConnectedToApp", "GalroTec disconnect \"$motor\"", "wait 700",
                "GalroTec getDevicesListConnectedToApp");
        assertTrue(out.contains("onDeviceConnectedStateChanged {\"deviceId\":\"" + MOTOR + "\",\"deviceName\":\"Trolling Motor\",\"isConnected\":true}"));
        assertTrue(out.contains("getDevicesListConnectedToApp resolved [\"" + MOTOR + "\"]"));
        assertTrue(out.contains("disconnect resolved true"));
        // The empty list has to come after the disconnect resolves, not before it.
        assertTrue(out.indexOf("getDevicesListConnectedToApp resolved []", out.indexOf("disconnect resolved true")) > 0);
    }

    @Test
    public void secondDisconnectLeavesTheFirstToSettle() {
        ExampleHost host = new ExampleHost(RuntimeEnvironment.getApplication());
        host.run("GalroTec setup {}", START, "GalroTec connect \"$motor\"", "wait 500");
        GalroTecModule module = host.getContext().getNativeModule(GalroTecModule.class);
        List<String> settled = new ArrayList<>();
        module.disconnect(MOTOR, new PromiseImpl(a -> settled.add("first resolved"), a -> settled.add("first rejected")));
        // This address was never connected. Its call must not take over or drop the first call's
        // promise.
        module.disconnect("00:11:22:33:44:55", new PromiseImpl(a -> settled.add("second resolved"), a -> settled.add("second rejected")));
        host.run("wait 100");
        // Each promise settles exactly once, with the first before the second.
        assertEquals(Arrays.asList("first resolved", "second resolved"), settled);
    }

    @Test
    public void deviceInformation() {
        String out = connected("GalroTec getManufacturerName \"$motor\"", "GalroTec getModelNumber \"$motor\"",
                "GalroTec getSerialNumber \"$motor\"", "GalroTec getSoftwareRevision \"$motor\"", "wait 100");
        assertTrue(out.contains("getManufacturerName resolved \"Mellavan\"") && out.contains("getModelNumber resolved \"TM-80\"")
                && out.contains("getSerialNumber resolved \"SN-1\"") && out.contains("getSoftwareRevision resolved \"2.4.1\""));
    }

    @Test
    public void customData() {
        String out = connected("GalroTec startObservingCustomDataMessages \"$motor\"", "wait 100",
                "motor customdata {\"currentLat\": 45.5, \"depth\": 12.4, \"waterTemperature\": 18.25}", "wait 100");
        // The motor's currentLat comes out as currentLatitude.
        assertTrue(out.contains("event onCustomDataMessagesChanged {\"currentLatitude\":45.5,"));
        assertTrue(out.contains("\"depth\":12.4,") && out.contains("\"waterTemperature\":18.25}"));
    }

    @Test
    public void settingsComeBackAsWritten() {
        String out = connected("GalroTec startObservingSettings \"$motor\"", "wait 100", "GalroTec setBoatScale \"$motor\" 3",
                "wait 100", "GalroTec setBoatScale \"$motor\" -2", "wait 100", "GalroTec setAudibleTones \"$motor\" 2", "wait 100",
                "GalroTec setBoatScale \"$motor\" 6");
        // A negative boat scale is accepted and echoed back.
        assertTrue(out.contains("\"boatScale\":3,") && out.contains("\"boatScale\":-2,"));
        // Writing audible tones leaves boatScale at -2, so one write keeps every other setting as
        // it was.
        assertTrue(out.contains("\"audibleTones\":2,\"autoPowerOn\":0,\"autoProp\":0,\"autopilotMode\":0,\"batteryNominalVoltage\":0,\"boatScale\":-2,"));
        // The validator's rejection message names the field and the value.
        assertTrue(out.contains("setBoatScale rejected Invalid command value for Boat scale as 6"));
    }

    @Test
    public void systemStateComesBackAsWritten() {
        String out = connected("GalroTec startObservingSystemState \"$motor\"", "wait 100", "GalroTec setCurrentSystemState \"$motor\" 6",
                "wait 100", "GalroTec setCurrentSystemState \"$motor\" 12", "wait 100", "GalroTec setAnchorGpsLatitude \"$motor\" 45.5",
                "wait 100", "GalroTec setAnchorGpsLongitude \"$motor\" -73.25", "wait 100", "GalroTec setCurrentSystemState \"$motor\" 7");
        assertTrue(out.contains("\"mode\":6,") && out.contains("\"mode\":12,"));
        assertTrue(out.contains("{\"anchorGPSLatitude\":45.5,\"anchorGPSLongitude\":-73.25,"));
        // The accepted modes are not a contiguous range: 6 and 12 pass, but 7 is rejected.
        assertTrue(out.contains("setCurrentSystemState rejected Invalid command value for Mode as 7"));
    }

    @Test
    public void peripheralsListedAndRemoved() {
        String out = connected("GalroTec getConnectedPeripherals \"$motor\"", "GalroTec startObservingPeripheralsInformation \"$motor\"",
                "wait 200", "GalroTec removePeripheral \"$motor\" 0", "wait 200");
        String received = out.substring(out.indexOf("event onPeripheralsReceived"));
        // A field with no data comes through as an empty string, not as a missing key.
        assertTrue(received.startsWith("event onPeripheralsReceived [{\"deviceModel\":\"Foot pedal\","));
        assertTrue(received.contains("\"index\":1,\"manufacturerName\":\"\",\"serialNumber\":\"RC-2\",\"softwareVersion\":\"\",\"status\":0}]"));
        String after = out.substring(out.indexOf("removePeripheral resolved true"));
        // After index 0 is removed, only the Remote is left.
        assertTrue(after.contains("onPeripheralStatusChanged {\"deviceModel\":\"Remote\"") && !after.contains("FP-7"));
    }

    @Test
    public void upgrade() {
        byte[] image = new byte[300];
        Arrays.fill(image, (byte) 0xA5);
        String base64 = android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP);
        String out = connected("GalroTec writeUpgrade \"$motor\" \"" + base64 + "\" 10",
                "GalroTec writeUpgrade \"$motor\" \"" + base64 + "\" 10", "wait 800", "GalroTec getUpgradeState \"$motor\"", "wait 100");
        // Of the two uploads started back to back, one is rejected and the other runs to
        // completion.
        assertTrue(out.contains("writeUpgrade rejected 15"));
        // The percent is a string with two decimals.
        assertTrue(out.contains("{\"percent\":\"33.33\"}") && out.contains("{\"percent\":\"100.00\"}"));
        assertTrue(out.contains("event onUpgradeStateChanged {\"state\":4,\"uploadResult\":1}"));
        // a link lost mid-upgrade ends its state stream: the upgrade's promise learns of it
        out = connected("GalroTec writeUpgrade \"$motor\" \"" + base64 + "\" 10", "GalroTec disconnect \"$motor\"", "wait 100");
        // The rejection carries the motor's address after the code.
        assertTrue(out.contains("writeUpgrade rejected 7 " + MOTOR));
    }

    @Test
    public void testProfile() {
        String out = connected("GalroTec changeTestProfileData \"$motor\" 3", "wait 100", "motor profile",
                "GalroTec changeTestProfileData \"$motor\" 4");
        assertTrue(out.contains("changeTestProfileData resolved true") && out.contains("motor test profile 3"));
        // The rejection lists the values that are allowed.
        assertTrue(out.contains("changeTestProfileData rejected 11 Invalid parameter: received 4, must be one of 1,2,3"));
    }

    @Test
    public void validatorRanges() {
        byte[] settings = new RequestProcessorImplementation(specs).getBoatScaleCommand(5);
        // A command built by RequestProcessorImplementation passes its own validator.
        assertTrue(new MotorCommandValidatorImplementation(settings, MotorCommandFactory.Type.SETTINGS).validate().getValid());
        settings[2] = 91; // bow offset
        assertEquals("Bow offset", new MotorCommandValidatorImplementation(settings, MotorCommandFactory.Type.SETTINGS).validate().getField());
        byte[] state = new RequestProcessorImplementation(specs).getSteeringAngleCommand(399.0);
        // 399 passes and 401 fails, so the steering-angle limit lies between them.
        assertTrue(new MotorCommandValidatorImplementation(state, MotorCommandFactory.Type.SYSTEM_STATE).validate().getValid());
        state = new RequestProcessorImplementation(specs).getSteeringAngleCommand(401.0);
        assertEquals("Steering angle", new MotorCommandValidatorImplementation(state, MotorCommandFactory.Type.SYSTEM_STATE).validate().getField());
        // A three-byte peripherals frame is never valid.
        assertFalse(new MotorCommandValidatorImplementation(new byte[] {0, 2, 0}, MotorCommandFactory.Type.PERIPHERALS).validate().getValid());
    }

    @Test
    public void programmableButtonFieldIsPackedInSixBits() {
        // Each button field holds 0..63 in six bits. Fields this command leaves unset read back as
        // 63, with all six bits set.
        byte[] command = new RequestProcessorImplementation(specs).getProgrammableButtonFunctionCommand(1, 3, 17);
        MotorServiceResponse.Settings settings = new ResponseParserImplementation(specs).parseSettingsResponse(command);
        assertEquals(17, settings.getProgrammableDevices().get(1).getButton2l());
        assertEquals(63, settings.getProgrammableDevices().get(1).getButton2s());
        assertEquals(63, settings.getProgrammableDevices().get(0).getButton6l());
    }

    @Test
    public void peripheralRecordFields() {
        byte[] text = "SN\0sw\0fw\0hw\0model".getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[text.length + 3];
        record[0] = 1;
        record[1] = 4;
        record[2] = 2;
        System.arraycopy(text, 0, record, 3, text.length);
        MotorServiceResponse.Peripheral peripheral = new ResponseParserImplementation(specs).parsePeripheralsInformationResponse(record);
        // The fields are byte 1 (device number), byte 2 (status), then NUL-separated strings:
        // serial, sw, firmware (third), hw, model (fifth). Manufacturer is absent, so it reads as
        // "".
        assertEquals(Arrays.asList(4, 2, "SN", "fw", "model", ""), Arrays.asList(peripheral.getNumberOfDevice(), peripheral.getStatus(),
                peripheral.getSerialNumber(), peripheral.getFirmwareVersion(), peripheral.getDeviceModel(), peripheral.getManufacturerName()));
    }

    @Test
    public void fourByteLongReadsOnlyItsFourBytes() {
        byte[] bytes = {-2, -1, -1, -1, 7};
        // FE FF FF FF is read least significant byte first, giving 0xFFFFFFFE. As signed that is
        // -2, as unsigned 4294967294. The fifth byte, 7, is ignored.
        assertEquals(-2L, ByteUtil.INSTANCE.getLongFrom(bytes, 4, true));
        assertEquals(0xFFFFFFFEL, ByteUtil.INSTANCE.getLongFrom(bytes, 4, false));
    }

    @Test
    public void upgradeImageSplitAndChecksum() {
        byte[] image = new byte[300];
        Arrays.fill(image, (byte) 0xFF);
        // Packages hold at most 128 bytes, so 300 bytes split into 128 + 128 + 44.
        assertEquals(Arrays.asList(128, 128, 44), SWUPHelperImplementation.INSTANCE.generatePackagesFromByteArray(image).stream().map(p -> p.length).collect(java.util.stream.Collectors.toList()));
        // The checksum is the byte sum kept to 16 bits: 300 × 255 = 76500, and 76500 − 65536 =
        // 10964.
        assertEquals((300 * 255) & 0xFFFF, SWUPHelperImplementation.INSTANCE.getSRecordInfo(image).getChecksum());
    }
}
