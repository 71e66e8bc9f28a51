/*
 * Drives a mirroring view through ExampleHost script lines and checks what the host prints:
 * opening a video stream, the picture's layout inside the view, the ways an open can fail, and
 * touches forwarded to a connected display. Each test starts from a host holding view 7 at
 * 1000x1000. The tests reuse await and connect from RemoteControlJobsTest, which run script lines
 * and wait for a new printed line containing some text. Two tests call StreamView and KGLSetup
 * directly: one checks the screen-to-video point mapping, the other that shader loading logs no
 * read failure.
 */
package com.zalnoria.mirroring;

import static com.zalnoria.mirroring.RemoteControlJobsTest.await;
import static com.zalnoria.mirroring.RemoteControlJobsTest.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.cydenia.kvideo.KGLSetup;
import com.cydenia.kvideo.StreamView;
import com.tornera.Embark.example.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;

// The ReactNativeMfdMirroring view with its video from the video stand-in and its touches to the display
// stand-in, through the host example.
@RunWith(RobolectricTestRunner.class)
public class MirroringViewJobsTest {

    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost(RuntimeEnvironment.getApplication());
        // Creates the view as 7 with a 1000x1000 layout; every later command, props, touch and
        // video layout line addresses it by that 7.
        host.run("view ReactNativeMfdMirroring 7 {\"width\":1000,\"height\":1000}");
    }

    /**
     * Sends the open command with the given URL and returns the first newly printed line
     * containing event, failing after 5 s if none comes.
     */
    private String open(String url, String event) {
        return await(host, event, "command 7 open {\"url\":\"" + url + "\"}");
    }

    @Test
    public void openLaysOutTheVideoAspectSizeOverridesItCloseStopsFailuresReport() throws Exception {
        // A 64x32 picture has a 2:1 aspect, so in the 1000x1000 view it fits as 1000x500, centred
        // with 250 above and below: the rect called centred.
        host.run("video start {\"width\":64,\"height\":32,\"frames\":2}");
        open("rtsp://127.0.0.1:$videoPort/screen", "onResized");
        String centred = "{\"bottom\":750,\"left\":0,\"right\":1000,\"top\":250}";
        // onStarted must be printed on the line right before onResized.
        assertTrue(host.output().contains("view event 7 onStarted null\nview event 7 onResized " + centred));
        assertEquals("video layout 7 " + centred, await(host, "video layout", "video layout 7"));
        // An aspectSize of 1x2 replaces the video's own 2:1, so the fit becomes 500x1000, centred
        // with left 250 and right 750.
        assertEquals("video layout 7 {\"bottom\":1000,\"left\":250,\"right\":750,\"top\":0}", await(host, "video layout",
                "props 7 {\"aspectSize\":{\"width\":1,\"height\":2}}", "video layout 7"));
        // A null aspectSize goes back to the video's own aspect, so the centred rect returns.
        assertEquals("video layout 7 " + centred, await(host, "video layout", "props 7 {\"aspectSize\":null}", "video layout 7"));
        await(host, "onStopped", "command 7 close");

        // A path other than /screen is answered 404 by the video server, and that code comes back
        // in onFailed with a message built from it.
        assertEquals("view event 7 onFailed {\"code\":404,\"message\":\"StreamViewFailed by 404\"}",
                open("rtsp://127.0.0.1:$videoPort/other", "onFailed"));
        // Asking for UDP on the same stream is expected to fail with code -2 rather than play.
        assertTrue(await(host, "onFailed", "command 7 open {\"url\":\"rtsp://127.0.0.1:$videoPort/screen\",\"protocol\":\"udp\"}")
                .contains("\"code\":-2"));
        // Binding port 0 and closing at once leaves a loopback port with nothing listening, so
        // this open can't connect; the test expects code -1.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertTrue(open("rtsp://127.0.0.1:" + closed.getLocalPort() + "/screen", "onFailed").contains("\"code\":-1"));
        assertFalse(host.output().contains("\nerror "));
    }

    /**
     * Sends down, two moves and up, then one key press so at least one frame reaches the display,
     * and waits for the given number of frames. Touch frames go out before the key, so when one
     * frame is awaited and the output ends with the key frame, no touch was sent.
     */
    private String touches(int frames) {
        host.run("touch 7 down 500 500", "touch 7 move 750 650", "touch 7 move 999 950", "touch 7 up 999 950",
                "RNMfdRemoteControlClient hardwareKeyPressed {\"key\":1,\"code\":1}", "display frames " + frames);
        // lastIndexOf picks this call's echoed line, not one left by an earlier touches call.
        return host.output().substring(host.output().lastIndexOf("> display frames"));
    }

    @Test
    public void touchesReachTheDisplayInItsPixelsUnlessDiscardedOrNoTouch() {
        host.run("video start {}");
        open("rtsp://127.0.0.1:$videoPort/screen", "onResized {\"bottom\":800,\"left\":0,\"right\":1000,\"top\":200}");
        // 800x480 shown at 0,200 1000x600. A display needing no auth takes touches without authenticate, in its pixels.
        String touch = "display frame {\"frame\":\"touch\",\"type\":";
        String key = "\ndisplay frame {\"frame\":\"key\",\"code\":1,\"type\":1}\n";
        connect(host, "{\"caps\":[\"NO_AUTH\"],\"widthInPixels\":1280,\"heightInPixels\":800}");
        // Worked example: (500,500) lies 500/1000 across and (500-200)/600 down the picture, one
        // half each way, which is (640,400) on a 1280x800 display.
        assertTrue(touches(5).contains("frames 5\n" + touch + "0,\"x\":640,\"y\":400,\"pressure\":1}\n"));
        connect(host, "{\"caps\":[\"NO_AUTH\",\"NO_TOUCH\"]}");
        // With NO_TOUCH added, the single frame is the key, so touches are dropped while keys
        // still go through.
        assertTrue(touches(1).endsWith("frames 1" + key));

        // A display that needs auth gets none before authenticate; then, in its 800x480 pixels, a point below the
        // picture on its last row.
        connect(host, "{}");
        assertTrue(touches(1).endsWith("frames 1" + key));
        await(host, "authenticate ", "RNMfdRemoteControlClient authenticate");
        // (500,500) is halfway each way, so (400,240); (750,650) is 750/1000 across and 450/600
        // down, so (600,360); (999,950) gives 799 across. The up repeats the last point with type
        // 2.
        assertTrue(touches(5).endsWith(touch + "0,\"x\":400,\"y\":240,\"pressure\":1}\n" + touch + "1,\"x\":600,\"y\":360,"
                + "\"pressure\":1}\n" + touch + "1,\"x\":799,\"y\":479,\"pressure\":1}\n" + touch + "2,\"x\":799,\"y\":479,"
                + "\"pressure\":1}" + key));
        // Discarding touches on the view drops them even for an authenticated display.
        host.run("props 7 {\"isDiscardTouches\":true}");
        assertTrue(touches(1).endsWith("frames 1" + key));
        assertFalse(host.output().contains("\nerror "));
    }

    @Test
    public void translateScreenToVideoMapsTheDisplayedRectOntoTheVideoAndClampsOutside() {
        StreamView view = new StreamView(RuntimeEnvironment.getApplication(), null);
        // The shown rect is 400x300 at (100,200), and the video is 800x600, twice that each way.
        Rect shown = new Rect(100, 200, 500, 500);
        assertEquals(new Point(0, 0), view.translateScreenToVideo(new Point(100, 200), shown, 800, 600));
        // (300,350) is 200 and 150 into the rect, halfway each way, so (400,300).
        assertEquals(new Point(400, 300), view.translateScreenToVideo(new Point(300, 350), shown, 800, 600));
        // The bottom-right corner would map to (800,600) and is clamped to the last pixel,
        // (799,599).
        assertEquals(new Point(799, 599), view.translateScreenToVideo(new Point(500, 500), shown, 800, 600));
        // Left of and below the rect, x clamps to 0 and y to the last row, 599.
        assertEquals(new Point(0, 599), view.translateScreenToVideo(new Point(50, 900), shown, 800, 600));
    }

    @Test
    public void kglSetupReadsBothShaderResources() {
        new KGLSetup(RuntimeEnvironment.getApplication()).loadupProgram();
        // Any message logged under KGLSetup that starts with Could not read shader fails the test,
        // with the message as its text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KGLSetup")) {
            assertFalse(item.msg, item.msg.startsWith("Could not read shader"));
        }
    }
}
