/*
 * Runs a script through ExampleHost that creates a folder of files, starts the updater's server
 * with file names mapped onto them, and has a client fetch files, then checks the printed lines.
 * The first run checks the running state, the rejection of a second start, the connection and
 * progress events, and that each fetched file matches the folder file it comes from. The second
 * run checks close, a restart, and a mapping to a file that does not exist.
 */
package com.zalnoria.neonupdater;

import static org.junit.Assert.assertTrue;

import com.tornera.Embark.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RNNeonUpdater serves the mapped files to a display, through the host example. */
@RunWith(RobolectricTestRunner.class)
public class NeonUpdaterJobTest {

    @Test
    public void servesMappedFilesWithProgressUntilClosed() {
        ExampleHost host = new ExampleHost(RuntimeEnvironment.getApplication());
        String out = host.run("neon folder {\"settings.json\": \"{}\", \"update.zip\": 20000}",
                "RNNeonUpdater start \"$neonFolder\" {\"config-ab.json\": \"settings.json\", \"ota_ab.zip\": \"update.zip\"}",
                "RNNeonUpdater isRunning",
                // a second start is rejected and leaves the running server's files alone
                "RNNeonUpdater start \"$neonFolder\" {}",
                "neon fetch $RNNeonUpdater.start \"display.json\"", "wait 100",
                "neon fetch $RNNeonUpdater.start \"display.zip\"", "wait 100");
        // Takes the rest of the line after "neon file settings.json ", which is 24 characters
        // long, as printed when the folder was made; the received line for display.json must end
        // with the same text.
        String json = out.substring(out.indexOf("neon file settings.json ") + 24).split("\n")[0];
        // The same for update.zip, whose prefix is 21 characters long.
        String zip = out.substring(out.indexOf("neon file update.zip ") + 21).split("\n")[0];
        assertTrue(out.contains("< RNNeonUpdater.isRunning resolved true"));
        assertTrue(out.contains("< RNNeonUpdater.start rejected null server running"));
        assertTrue(out.contains("event CONNECTED {\"client\":\"127.0.0.1\"}"));
        assertTrue(out.contains("neon received display.json " + json));
        assertTrue(out.contains("neon received display.zip " + zip));
        // Progress for display.zip must be reported at both 0 and 100 percent.
        assertTrue(out.contains("event DOWNLOAD_PROGRESS {\"client\":\"127.0.0.1\",\"fileName\":\"display.zip\",\"percentage\":0}"));
        assertTrue(out.contains("event DOWNLOAD_PROGRESS {\"client\":\"127.0.0.1\",\"fileName\":\"display.zip\",\"percentage\":100}"));

        // After close the server reports not running and can be started again; a mapping to a file
        // that isn't in the folder is served as 0 bytes.
        out = host.run("RNNeonUpdater close", "RNNeonUpdater isRunning",
                "RNNeonUpdater start \"$neonFolder\" {\"ota_ab.zip\": \"missing.zip\"}",
                "neon fetch $RNNeonUpdater.start \"display.zip\"", "RNNeonUpdater close");
        assertTrue(out.contains("< RNNeonUpdater.isRunning resolved false"));
        assertTrue(out.contains("neon received display.zip 0 bytes"));
    }
}
