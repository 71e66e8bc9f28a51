package com.tornera.Embark.example;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: every package loads, and calls run through the host as React Native makes them (GalroTec behind its setup). */
@RunWith(RobolectricTestRunner.class)
public class HostStartTest {

    @Test
    public void loadsEveryPackageAndGatesGalroTecBehindSetup() {
        String out = new ExampleHost(RuntimeEnvironment.getApplication())
                .run("GalroTec isBluetoothOn", "GalroTec scanForDevices", "GalroTec removePeripheral \"C4:7F:51:00:12:34\" 0",
                        "GalroTec setup {\"scanTimeoutSeconds\": 10}", "GalroTec isBluetoothOn");
        for (String loaded : new String[] {"module GalroTec [", "module RNNeonUpdater [", "module RNMfdRemoteControlClient [",
                "module RadonUtils [", "view manager ReactNativeMfdMirroring commands {close=4, open=1}"}) {
            assertTrue(loaded, out.contains(loaded));
        }
        assertTrue(out.contains("> GalroTec isBluetoothOn\n< GalroTec.isBluetoothOn rejected 16 "));
        assertTrue(out.contains("< GalroTec.scanForDevices rejected 16 ") && out.contains("< GalroTec.removePeripheral rejected 16 "));
        assertTrue(out.contains("< GalroTec.setup resolved true\n> GalroTec isBluetoothOn\n< GalroTec.isBluetoothOn resolved false"));
    }
}
