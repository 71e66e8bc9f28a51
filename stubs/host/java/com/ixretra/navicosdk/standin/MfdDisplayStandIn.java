// Stand-in for a multi-function display (MFD) on the boat's network, which can't be had here: a TCP server
// on 127.0.0.1 that speaks the GoFree remote-control frames (2-byte length counting the 2-byte command,
// the command, then the payload, all big-endian). It answers each ping with a pong built from its settings,
// an authenticate with a session message, sends a lock message when told to, and keeps the touch and key
// frames it receives.
package com.ixretra.navicosdk.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MfdDisplayStandIn {

    static final int COMMAND_PING = 1;
    static final int COMMAND_PONG = 2;
    static final int COMMAND_AUTHENTICATE = 3;
    static final int COMMAND_SESSION = 4;
    static final int COMMAND_LOCK = 6;
    static final int COMMAND_TOUCH = 0x1001;
    static final int COMMAND_KEY = 0x1003;

    /** What the display says about itself, and whether it accepts an authenticate. */
    public static class Settings {
        public String modelName = "MFD";
        public String friendlyName = "MFD";
        public String firmwareVersion = "1.0";
        public int protocolVersion = 1;
        public int caps = 0;
        /** Key identifiers the display has, and the code (translation) of each, index for index. */
        public List<Integer> keys = new ArrayList<>();
        public List<Integer> translations = new ArrayList<>();
        public int widthInPixels = 800;
        public int heightInPixels = 480;
        public int widthInMM = 154;
        public int heightInMM = 92;
        public boolean authenticates = true;
    }

    /** A touch or key frame as received. Touch: type, x, y, pressure, time. Key: code, type (1 down, 0 up). */
    public static class Frame {
        public final int command;
        public final int x, y, type, pressure, code;
        public final long time;

        Frame(int command, int x, int y, int type, int pressure, long time, int code) {
            this.command = command;
            this.x = x;
            this.y = y;
            this.type = type;
            this.pressure = pressure;
            this.time = time;
            this.code = code;
        }

        public boolean isTouch() {
            return command == COMMAND_TOUCH;
        }

        public String toString() {
            return isTouch() ? "touch type=" + type + " x=" + x + " y=" + y + " pressure=" + pressure
                    : "key code=" + code + " type=" + type;
        }
    }

    private final Settings settings;
    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private volatile Socket client;

    public MfdDisplayStandIn(Settings settings, int port) throws IOException {
        this.settings = settings;
        serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "MfdDisplayStandIn");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    // One controlling client at a time; a new connection replaces the previous one.
    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                closeQuietly(client);
                client = s;
                Thread reader = new Thread(() -> readLoop(s), "MfdDisplayStandIn.client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // server socket closed by stop()
            }
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                if (length < 2) {
                    continue;
                }
                int command = in.readUnsignedShort();
                byte[] payload = new byte[length - 2];
                in.readFully(payload);
                handle(s, command, payload);
            }
        } catch (EOFException e) {
            // client closed the connection
        } catch (IOException e) {
            // connection closed by disconnectClient() or stop()
        } finally {
            closeQuietly(s);
        }
    }

    private void handle(Socket s, int command, byte[] p) throws IOException {
        switch (command) {
            case COMMAND_PING:
                send(s, COMMAND_PONG, pong(getInt(p, 0)));
                break;
            case COMMAND_AUTHENTICATE: {
                // Session: the client's MAC (bytes 0-5 of the authenticate payload) and 1 if authenticated.
                byte[] session = new byte[7];
                System.arraycopy(p, 0, session, 0, 6);
                session[6] = (byte) (settings.authenticates ? 1 : 0);
                send(s, COMMAND_SESSION, session);
                break;
            }
            case COMMAND_TOUCH:
                // time 4, x 2, y 2, type 1, pressure 1
                frames.add(new Frame(command, getShort(p, 4), getShort(p, 6), p[8], p[9],
                        getInt(p, 0) & 0xFFFFFFFFL, 0));
                break;
            case COMMAND_KEY:
                // code 4, type 4
                frames.add(new Frame(command, 0, 0, getInt(p, 4), 0, 0, getInt(p, 0)));
                break;
            default:
                break;
        }
    }

    // Pong payload: ping id 4, protocol version 1, model 32, friendly name 32, firmware 16, caps 4,
    // key count 4, then key 4 + translation 4 per key, then width, height in pixels and in mm, 2 bytes each.
    private byte[] pong(int pingId) {
        int n = settings.keys.size();
        byte[] p = new byte[93 + 8 * n + 8];
        putInt(p, 0, pingId);
        p[4] = (byte) settings.protocolVersion;
        putText(p, 5, 32, settings.modelName);
        putText(p, 37, 32, settings.friendlyName);
        putText(p, 69, 16, settings.firmwareVersion);
        putInt(p, 85, settings.caps);
        putInt(p, 89, n);
        int cur = 93;
        for (int i = 0; i < n; i++) {
            putInt(p, cur, settings.keys.get(i));
            putInt(p, cur + 4, settings.translations.get(i));
            cur += 8;
        }
        putShort(p, cur, settings.widthInPixels);
        putShort(p, cur + 2, settings.heightInPixels);
        putShort(p, cur + 4, settings.widthInMM);
        putShort(p, cur + 6, settings.heightInMM);
        return p;
    }

    /** Sends a lock message to the connected client: 1 or 0, the key count, then the allowed keys. */
    public void lock(boolean locked, List<Integer> allowedKeys) throws IOException {
        Socket s = client;
        if (s == null) {
            throw new IllegalStateException("no client connected");
        }
        byte[] p = new byte[5 + 4 * allowedKeys.size()];
        p[0] = (byte) (locked ? 1 : 0);
        putInt(p, 1, allowedKeys.size());
        for (int i = 0; i < allowedKeys.size(); i++) {
            putInt(p, 5 + 4 * i, allowedKeys.get(i));
        }
        send(s, COMMAND_LOCK, p);
    }

    /** Waits for the next count touch/key frames and removes them from those kept. */
    public List<Frame> takeFrames(int count, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        List<Frame> taken = new ArrayList<>();
        while (taken.size() < count) {
            Frame f = frames.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (f == null) {
                throw new IllegalStateException("received " + taken.size() + " of " + count + " frames: " + taken);
            }
            taken.add(f);
        }
        return taken;
    }

    /** Closes the connection to the client, as a display that goes away does. */
    public void disconnectClient() {
        closeQuietly(client);
        client = null;
    }

    public void stop() throws InterruptedException {
        closeQuietly(serverSocket);
        disconnectClient();
        acceptThread.join(2000);
    }

    private static void send(Socket s, int command, byte[] payload) throws IOException {
        byte[] frame = new byte[4 + payload.length];
        putShort(frame, 0, payload.length + 2);
        putShort(frame, 2, command);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        OutputStream out = s.getOutputStream();
        synchronized (s) {
            out.write(frame);
            out.flush();
        }
    }

    private static void putText(byte[] b, int off, int size, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, off, Math.min(size, t.length));
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    private static int getInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static int getShort(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
