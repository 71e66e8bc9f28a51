/*
 * Stand-in for the display's RTSP video stream (its screen as served to a mirroring app), which can't be had
 * here: the other end of RtspRenderer. A TCP server on 127.0.0.1 that speaks plain RTSP/1.0 for one path:
 * DESCRIBE is answered with an SDP giving the frame size as "a=framesize:96 <width>-<height>", SETUP and PLAY
 * with 200 and a session; after PLAY it sends its frames as uncompressed I420 (the Y plane, then U and V at
 * half width and height) in interleaved channel-0 packets ('$', 0, 16-bit length, data), then keeps the
 * connection until the client closes it or stop() is called. A request for another path is answered
 * "404 Not Found", any other method "501 Not Implemented". Each connection is served on its own thread.
 */
package com.cydenia.kvideo.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoServerStandIn {
	private final String _path;
	private final int _width;
	private final int _height;
	private final int _frames;
	private final ServerSocket _server;
	private final List<Socket> _clients = new ArrayList<>();

	public VideoServerStandIn(String path, int width, int height, int frames) throws IOException {
		_path = path;
		_width = width;
		_height = height;
		_frames = frames;
		_server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "VideoServerStandIn");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	/** Closes the server and every connection: a client sees its stream end. */
	public void stop() throws IOException {
		_server.close();
		synchronized (_clients) {
			for (Socket s : _clients) {
				s.close();
			}
		}
	}

	private void acceptLoop() {
		while (!_server.isClosed()) {
			try {
				Socket s = _server.accept();
				synchronized (_clients) {
					_clients.add(s);
				}
				Thread t = new Thread(() -> serve(s), "VideoServerStandIn.client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// server closed by stop()
			}
		}
	}

	private void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			String request;
			while ((request = in.readLine()) != null) {
				String[] words = request.split(" ");
				String cseq = "";
				String line;
				while ((line = in.readLine()) != null && !line.isEmpty()) {
					if (line.regionMatches(true, 0, "CSeq:", 0, 5)) {
						cseq = line.substring(5).trim();
					}
				}
				String status = "200 OK";
				String headers = "";
				String body = "";
				if (words.length < 2 || !_path.equals(URI.create(words[1]).getPath())) {
					status = "404 Not Found";
				} else if (words[0].equals("DESCRIBE")) {
					headers = "Content-Type: application/sdp\r\n";
					body = "v=0\r\ns=screen\r\nm=video 0 RTP/AVP 96\r\na=framesize:96 " + _width + "-" + _height + "\r\n";
				} else if (words[0].equals("SETUP") || words[0].equals("PLAY")) {
					headers = "Session: " + s.getPort() + "\r\n";
				} else {
					status = "501 Not Implemented";
				}
				out.write(("RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers + "Content-Length: "
						+ body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.US_ASCII));
				if (status.startsWith("200") && words[0].equals("PLAY")) {
					for (int i = 0; i < _frames; i++) {
						sendFrame(out, i);
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// connection closed by the client or by stop()
		} finally {
			synchronized (_clients) {
				_clients.remove(s);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// Frame n: the Y plane a diagonal ramp moved by n, U and V 128 (no colour), sent in packets of at most
	// 65535 bytes.
	private void sendFrame(OutputStream out, int n) throws IOException {
		int csize = ((_width + 1) / 2) * ((_height + 1) / 2);
		byte[] frame = new byte[_width * _height + 2 * csize];
		for (int y = 0; y < _height; y++) {
			for (int x = 0; x < _width; x++) {
				frame[y * _width + x] = (byte) (x + y + n);
			}
		}
		Arrays.fill(frame, _width * _height, frame.length, (byte) 128);
		for (int off = 0; off < frame.length; off += 0xFFFF) {
			int len = Math.min(0xFFFF, frame.length - off);
			out.write(new byte[] { '$', 0, (byte) (len >> 8), (byte) len });
			out.write(frame, off, len);
		}
	}
}
