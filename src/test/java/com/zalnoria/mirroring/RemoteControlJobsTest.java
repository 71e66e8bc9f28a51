/*
 * Drives the remote-control client through ExampleHost script lines against a display the script
 * starts, and checks the host's printed lines for resolved promises, events and received frames.
 * await and connect are package-visible and are also used by MirroringViewJobsTest. await searches
 * only output printed after its own script lines run, so earlier matches never count. Each test
 * gets a fresh host from setUp. One test inspects live JVM threads by name to see that a second
 * connect ends the first connection's thread.
 */
package com.zalnoria.mirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornera.Embark.example.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

// RNMfdRemoteControlClient → MFDIRemoteControlClient → GoFree frames to the display stand-in, through
// the host example.
@RunWith(RobolectricTestRunner.class)
public class RemoteControlJobsTest {

    /**
     * Two key/code pairs for the display's settings; connect resolved lists them back as
     * hardwareKeys, printed with code before key.
     */
    static final String KEYS = "\"keys\":[{\"key\":1,\"code\":11},{\"key\":3,\"code\":33}]";
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost(RuntimeEnvironment.getApplication());
    }

    /** Runs script lines, then lets time pass until they have printed a line containing text; returns it. */
    static String await(ExampleHost host, String text, String... lines) {
        // Only output printed from here on is searched, so a matching line from an earlier step is
        // never returned.
        int from = host.output().length();
        host.run(lines);
        // The deadline is 5 s of wall-clock time, however far idle moves the host's own time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            for (String line : host.output().substring(from).split("\n")) {
                // Lines starting with > are skipped: they are echoed script lines, which touches()
                // in MirroringViewJobsTest looks for, and they would otherwise match the text they
                // contain.
                if (!line.startsWith(">") && line.contains(text)) {
                    return line;
                }
            }
            // The output is always scanned once more before giving up, and the error shows
            // everything printed since from.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + text + " in " + host.output().substring(from));
            }
            // Lets 20 ms pass in the host before scanning again.
            host.idle(20);
        }
    }

    /**
     * Starts a display with the given settings JSON, connects the client to it, and returns once
     * connect has resolved, so later lines can assume a live connection.
     */
    static void connect(ExampleHost host, String settings) {
        await(host, "connect resolved", "display start " + settings,
                "RNMfdRemoteControlClient connect \"127.0.0.1\" $displayPort");
    }

    @Test
    public void connectResolvesThePongsDeviceInfoAndDisconnectIsAnEvent() {
        // 1280/800 and 200/125 are both 1.6, and the ratios come back as the float 1.6 widened to
        // a double, 1.600000023841858.
        String a = await(host, "connect resolved", "display start {\"widthInPixels\":1280,\"heightInPixels\":800,"
                + "\"widthInMM\":200,\"heightInMM\":125," + KEYS + "}", "RNMfdRemoteControlClient connect \"127.0.0.1\" $displayPort");
        assertEquals("< RNMfdRemoteControlClient.connect resolved {\"capabilities\":0,\"deviceAspectRatio\":1.600000023841858,"
                + "\"deviceHeight\":125,\"deviceWidth\":200,\"displayAspectRatio\":1.600000023841858,\"displayHeight\":800,"
                + "\"displayWidth\":1280,\"hardwareKeys\":[{\"code\":11,\"key\":1},{\"code\":33,\"key\":3}],\"protocolVersion\":1}", a);
        // A disconnect from the display side gives an onDisconnect event carrying the same device
        // info that connect resolved with.
        assertEquals(a.replace("< RNMfdRemoteControlClient.connect resolved", "event onDisconnect"),
                await(host, "event onDisconnect", "display disconnect"));

        // A display given no sizes reports 800x480, protocolVersion 2 is passed through, and the
        // capabilities are checked only as the value 17.
        String b = await(host, "connect resolved", "display start {\"caps\":[\"NO_AUTH\",\"NO_TOUCH\"],\"protocolVersion\":2,"
                + "\"keys\":[{\"key\":9,\"code\":99}]}", "RNMfdRemoteControlClient connect \"127.0.0.1\" $displayPort");
        assertTrue(b, b.contains("\"capabilities\":17,") && b.contains("\"displayHeight\":480,\"displayWidth\":800,"
                + "\"hardwareKeys\":[{\"code\":99,\"key\":9}],\"protocolVersion\":2}"));
    }

    @Test
    public void connectingAgainEndsThePreviousConnectionsThread() throws InterruptedException {
        // RemoteProtocol.Thread threads already alive from earlier tests in the same JVM are
        // excluded, so only this connection's threads are checked.
        Set<Thread> before = sendThreads();
        connect(host, "{}");
        Set<Thread> first = sendThreads();
        first.removeAll(before);
        // Connects again without a disconnect, after which each of the first connection's threads
        // must end within 3 s.
        await(host, "connect resolved", "RNMfdRemoteControlClient connect \"127.0.0.1\" $displayPort");
        for (Thread thread : first) {
            thread.join(3000);
            assertFalse(thread.isAlive());
        }
    }

    private static Set<Thread> sendThreads() {
        Set<Thread> threads = new HashSet<>();
        // Takes a snapshot of all JVM threads and keeps the live ones named RemoteProtocol.Thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("RemoteProtocol.Thread") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void authenticateResolvesTheSessionFlagAndLocksReachJavaScript() {
        connect(host, "{}");
        // The default display accepts authenticate, so it resolves true.
        assertTrue(await(host, "authenticate ", "RNMfdRemoteControlClient authenticate").endsWith("resolved true"));
        // An unlocked message while unlocked changes nothing, so JavaScript hears nothing of it.
        assertTrue(await(host, "isLocked", "display unlock", "wait 200", "RNMfdRemoteControlClient isLocked").endsWith("resolved false"));
        assertFalse(host.output().contains("onLock"));
        // A lock message with allowed keys 1 and 8 becomes an onLock event, and isLocked then
        // follows it.
        assertEquals("event onLock {\"isLocked\":true}", await(host, "onLock", "display lock true [1, 8]"));
        assertTrue(await(host, "isLocked", "RNMfdRemoteControlClient isLocked").endsWith("resolved true"));
        assertEquals("event onLock {\"isLocked\":false}", await(host, "onLock", "display unlock"));
        assertTrue(await(host, "isLocked", "RNMfdRemoteControlClient isLocked").endsWith("resolved false"));

        // A new display that refuses authentication makes authenticate resolve false rather than
        // reject.
        connect(host, "{\"authenticates\":false}");
        assertTrue(await(host, "authenticate ", "RNMfdRemoteControlClient authenticate").endsWith("resolved false"));
    }

    @Test
    public void keysReachTheDisplayAsKeyFramesAndCleanUpResolves() {
        connect(host, "{" + KEYS + "}");
        // The press and release of key 3 must arrive as two key frames with code 33, type 1 then
        // 0, as the last output; display frames 2 waits for both.
        host.run("RNMfdRemoteControlClient hardwareKeyPressed {\"key\":3,\"code\":33}",
                "RNMfdRemoteControlClient hardwareKeyReleased {\"key\":3,\"code\":33}", "display frames 2");
        assertTrue(host.output().endsWith("display frame {\"frame\":\"key\",\"code\":33,\"type\":1}\n"
                + "display frame {\"frame\":\"key\",\"code\":33,\"type\":0}\n"));
        // cleanUp resolves true with the connection still open.
        assertTrue(await(host, "cleanUp", "RNMfdRemoteControlClient cleanUp").endsWith("resolved true"));
    }
}
