/*
 * Stand-in for the RTSP receiver/decoder behind StreamView (RTP over RTSP, H.264 decoding), which can't be
 * had here. It speaks plain RTSP/1.0 over TCP to the url's host and port (554 if none): DESCRIBE, SETUP
 * (Transport RTP/AVP/TCP;interleaved=0-1, so only protocol "tcp" is served) and PLAY, each answered
 * "RTSP/1.0 200". The DESCRIBE answer's SDP gives the frame size as "a=framesize:<pt> <width>-<height>".
 * After PLAY it reads interleaved packets ('$', channel, 16-bit length, data); the data of channel 0, joined,
 * is taken as uncompressed I420 frames (the Y plane, then the U and V planes at half width and height), where
 * the real one would decode video. It reports started with the frame size, each frame's planes, stopped when
 * the server ends the stream or stop() is called, or failed with the RTSP status code the server answered,
 * REASON_IO (no connection, or it broke) or REASON_UNSUPPORTED (not rtsp://, not tcp, no frame size).
 * Every report is posted to the main looper.
 */
package com.cydenia.kvideo;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

public class RtspRenderer implements Runnable {
	public static final int REASON_IO = -1;
	public static final int REASON_UNSUPPORTED = -2;

	public interface Listener {
		void started(int width, int height);
		void frame(byte[] y, byte[] u, byte[] v, int width, int height);
		void stopped();
		void failed(int reason);
	}

	private final Listener _listener;
	private final Handler _main = new Handler(Looper.getMainLooper());
	private final Socket _socket = new Socket();
	private volatile boolean _stopping = false;
	private String _url;
	private String _protocol;
	private DataInputStream _in;
	private OutputStream _out;
	private String _session = null;
	private int _width = 0;
	private int _height = 0;

	public RtspRenderer(Listener listener) {
		_listener = listener;
	}

	public void start(String url, String protocol) {
		_url = url;
		_protocol = protocol;
		new Thread(this, "RtspRenderer").start();
	}

	public void stop() throws IOException {
		_stopping = true;
		_socket.close();
	}

	public void run() {
		try {
			URI uri = new URI(_url);
			if (!"rtsp".equals(uri.getScheme()) || !"tcp".equals(_protocol)) {
				_main.post(() -> _listener.failed(REASON_UNSUPPORTED));
				return;
			}
			_socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 554 : uri.getPort()));
			_in = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
			_out = _socket.getOutputStream();

			int status = request("DESCRIBE", 1, "Accept: application/sdp\r\n");
			if (status == 200) {
				status = request("SETUP", 2, "Transport: RTP/AVP/TCP;interleaved=0-1\r\n");
			}
			if (status == 200) {
				status = request("PLAY", 3, _session == null ? "" : "Session: " + _session + "\r\n");
			}
			if (status != 200) {
				final int reason = status;
				_main.post(() -> _listener.failed(reason));
				return;
			}
			final int width = _width, height = _height;
			if (width <= 0 || height <= 0) {
				_main.post(() -> _listener.failed(REASON_UNSUPPORTED));
				return;
			}
			_main.post(() -> _listener.started(width, height));

			int ysize = width * height;
			int csize = ((width + 1) / 2) * ((height + 1) / 2);
			byte[] frame = new byte[ysize + 2 * csize];
			int filled = 0;
			int b;
			while ((b = _in.read()) != -1) {
				if (b != '$') {
					throw new IOException("not an interleaved packet");
				}
				int channel = _in.readUnsignedByte();
				byte[] data = new byte[_in.readUnsignedShort()];
				_in.readFully(data);
				if (channel != 0) {
					continue;
				}
				int used = 0;
				while (used < data.length) {
					int n = Math.min(data.length - used, frame.length - filled);
					System.arraycopy(data, used, frame, filled, n);
					used += n;
					filled += n;
					if (filled == frame.length) {
						final byte[] y = new byte[ysize], u = new byte[csize], v = new byte[csize];
						System.arraycopy(frame, 0, y, 0, ysize);
						System.arraycopy(frame, ysize, u, 0, csize);
						System.arraycopy(frame, ysize + csize, v, 0, csize);
						_main.post(() -> _listener.frame(y, u, v, width, height));
						filled = 0;
					}
				}
			}
			_main.post(() -> _listener.stopped());
		} catch (IOException e) {
			if (_stopping) {
				_main.post(() -> _listener.stopped());
			} else {
				_main.post(() -> _listener.failed(REASON_IO));
			}
		} catch (URISyntaxException | NumberFormatException e) {
			_main.post(() -> _listener.failed(REASON_UNSUPPORTED));
		} finally {
			try {
				_socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Sends one request and reads its answer's status line, headers and body; returns the status code.
	 * Keeps the Session header's id and, from an SDP body, the "a=framesize" size.
	 */
	private int request(String method, int cseq, String headers) throws IOException {
		_out.write((method + " " + _url + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		_out.flush();
		String[] status = readLine().split(" ");
		int length = 0;
		String line;
		while (!(line = readLine()).isEmpty()) {
			int colon = line.indexOf(':');
			String name = colon < 0 ? line : line.substring(0, colon).trim();
			String value = colon < 0 ? "" : line.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(value);
			} else if (name.equalsIgnoreCase("Session")) {
				_session = value.split(";")[0];
			}
		}
		byte[] body = new byte[length];
		_in.readFully(body);
		for (String sdp : new String(body, StandardCharsets.US_ASCII).split("\r?\n")) {
			if (sdp.startsWith("a=framesize:")) {
				String[] size = sdp.substring(sdp.indexOf(' ') + 1).trim().split("-");
				_width = Integer.parseInt(size[0]);
				_height = Integer.parseInt(size[1]);
			}
		}
		if (status.length < 2 || !status[0].startsWith("RTSP/")) {
			return REASON_UNSUPPORTED;
		}
		return Integer.parseInt(status[1]);
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = _in.read()) != '\n') {
			if (b == -1) {
				throw new EOFException();
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.US_ASCII);
	}
}
