/*
 * Plays both sides of a file transfer for the neon script lines. folder writes named files into a
 * new temporary directory and publishes its path as $neonFolder. fetch acts as a display that asks
 * a local server for one file by name. Both print the size and a shortened SHA-256 of the bytes
 * through describe, so the line for a written file can be compared with the line for the same file
 * fetched.
 */
package com.tornera.Embark.example;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Random;

/**
 * The example's `neon ...` script lines: a display fetching update files from RNNeonUpdater's server.
 *   neon folder {"name": "text" or a byte count, ...}   makes a folder with these files, sets $neonFolder
 *   neon fetch PORT "file name"                          connects to 127.0.0.1:PORT, sends the name and a
 *                                                        newline, prints the size and digest of what it gets
 */
public class NeonCommands {

    public static void run(ExampleHost host, String verb, JSONArray args) throws Exception {
        switch (verb) {
            case "folder": {
                // Each folder line makes a new directory, so $neonFolder points at the latest one.
                File folder = Files.createTempDirectory("neon").toFile();
                JSONObject files = args.getJSONObject(0);
                for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                    String name = names.next();
                    Object content = files.get(name);
                    byte[] bytes;
                    if (content instanceof Number) {
                        // A number makes that many pseudo-random bytes from a generator seeded
                        // with the count, so 1024 always gives the same 1024 bytes and the same
                        // digest.
                        bytes = new byte[((Number) content).intValue()];
                        new Random(bytes.length).nextBytes(bytes);
                    } else {
                        // Any other value is written as its UTF-8 text.
                        bytes = String.valueOf(content).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(new File(folder, name).toPath(), bytes);
                    host.print("neon file " + name + " " + describe(bytes));
                }
                host.set("neonFolder", folder.getAbsolutePath());
                break;
            }
            case "fetch":
                try (Socket socket = new Socket("127.0.0.1", args.getInt(0))) {
                    OutputStream out = socket.getOutputStream();
                    // The request is the file name followed by a newline.
                    out.write((args.getString(1) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[8192];
                    // Reads until the server closes the connection, and the whole reply, whatever
                    // its framing, is what gets described.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        received.write(buffer, 0, read);
                    }
                    host.print("neon received " + args.getString(1) + " " + describe(received.toByteArray()));
                }
                break;
            default:
                throw new IllegalArgumentException("neon " + verb);
        }
    }

    private static String describe(byte[] bytes) throws Exception {
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            digest.append(String.format("%02x", b));
        }
        // Only the first 16 hex characters of the digest, its first 8 bytes, are printed after the
        // byte count.
        return bytes.length + " bytes sha256 " + digest.substring(0, 16);
    }
}
