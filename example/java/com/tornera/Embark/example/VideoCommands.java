package com.tornera.Embark.example;

import android.view.View;
import android.view.ViewGroup;

import com.cydenia.kvideo.standin.VideoServerStandIn;
import com.facebook.react.bridge.JavaOnlyMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example's `video ...` script lines: they drive the display's video stream stand-in (VideoServerStandIn),
 * one at a time, and show where a mirroring view lays out its GL view.
 *   video start {settings}    starts one on a free port (a running one is stopped first), prints "video port N"
 *                             and sets $videoPort; it serves rtsp://127.0.0.1:$videoPort/<path>
 *   video stop                stops it: its streams end
 *   video layout tag          prints the rect of the GL view inside view tag (the mirroring view's first child)
 * Settings (all optional): path ("/screen"), width (800), height (480), frames (frames sent after PLAY, 1).
 */
public class VideoCommands {

    private static VideoServerStandIn video;

    public static void run(ExampleHost host, String verb, JSONArray args) throws Exception {
        switch (verb) {
            case "start": {
                // Only one server is kept. The previous one is stopped first so its port and
                // streams do not linger unreferenced.
                if (video != null) {
                    video.stop();
                }
                // A missing or non-object first argument means every setting takes its default.
                JSONObject s = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
                video = new VideoServerStandIn(s.optString("path", "/screen"), s.optInt("width", 800),
                        s.optInt("height", 480), s.optInt("frames", 1));
                host.print("video port " + video.getPort());
                host.set("videoPort", video.getPort());
                break;
            }
            case "stop":
                // Only valid after start; before it, or after another stop, video is null.
                video.stop();
                video = null;
                break;
            case "layout": {
                int tag = args.getInt(0);
                // The tagged view must be a ViewGroup with the GL view as child 0. The rect is
                // relative to that view.
                View gl = ((ViewGroup) host.getView(tag)).getChildAt(0);
                host.print("video layout " + tag + " " + ExampleHost.json(JavaOnlyMap.of("left", gl.getLeft(),
                        "top", gl.getTop(), "right", gl.getRight(), "bottom", gl.getBottom())));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown video command: " + verb);
        }
    }
}
