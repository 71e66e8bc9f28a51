package com.tornera.Embark.example;

import com.ixretra.radonsdk.RadonSdk;
import com.ixretra.radonsdk.RadonSdkStandIn;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tornera.Embark.radon.CredentialManager;
import com.tornera.Embark.radon.HTTPClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The example's `radon ...` script lines, for the relay SDK's native stand-in (stubs/native/relay_sdk.c):
 *   radon config                 prints the configuration it holds, its connectivity state and last JWT
 *   radon notify TYPE "message"  makes it send a notification (TYPE: a RadonSdk.NotificationType)
 *   radon tiles [cert key]       starts an HTTPS server on 127.0.0.1 presenting certificate.cer (or the PEM
 *                                certificate and key of these classpath resources), sets $tilesPort
 *   radon fetch "url"            a GET with HTTPClient's client (the map client's), prints the answer or the failure
 */
public class RadonCommands {

    /**
     * Handles one script line. An unknown verb throws IllegalArgumentException. A missing argument
     * makes the JSONArray getter throw before anything is started or sent.
     */
    public static void run(ExampleHost host, String verb, JSONArray args) throws Exception {
        switch (verb) {
            case "config": {
                String[] pairs = RadonSdkStandIn.configuration();
                JSONObject config = new JSONObject();
                // configuration() is read as alternating key and value entries. An odd length
                // throws ArrayIndexOutOfBoundsException at the last key.
                for (int i = 0; i < pairs.length; i += 2) {
                    String value = pairs[i + 1];
                    // Certificates and keys (PEM text): their first line and length stand for them.
                    config.put(pairs[i], value != null && value.contains("\n") ? value.split("\n")[0] + "... (" + value.length() + " chars)" : value);
                }
                host.print("radon config " + config);
                break;
            }
            case "notify":
                // valueOf needs the exact, case-sensitive constant name and throws
                // IllegalArgumentException for any other.
                RadonSdkStandIn.sendNotification(RadonSdk.NotificationType.valueOf(args.getString(0)), args.getString(1));
                break;
            case "tiles": {
                // With no arguments it uses CredentialManager's certificate and key. With any
                // argument, both resource names are required, since getString(1) throws when only
                // one is given.
                HttpsServer server = args.length() == 0
                        ? httpsServer(CredentialManager.GetCertificate(host.getContext()), CredentialManager.GetPrivateKey())
                        : httpsServer(resource(args.getString(0)), resource(args.getString(1)));
                host.print("radon tiles port " + server.getAddress().getPort());
                // The port is picked by the system at each start, so later lines must read
                // $tilesPort rather than a fixed number.
                host.set("tilesPort", server.getAddress().getPort());
                break;
            }
            case "fetch":
                // Any failure, including a TLS handshake the client rejects, is printed and not
                // thrown, so the script carries on.
                try (Response response = HTTPClient.getInstance().getOkHttpClient()
                        .newCall(new Request.Builder().url(args.getString(0)).build()).execute()) {
                    host.print("radon fetched " + response.code() + " " + response.body().string());
                } catch (Exception e) {
                    host.print("radon fetch failed " + e);
                }
                break;
            default:
                throw new IllegalArgumentException("radon " + verb);
        }
    }

    private static String resource(String name) throws Exception {
        // A name without a leading "/" is looked up in this class's package.
        try (InputStream in = RadonCommands.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An HTTPS server on 127.0.0.1 presenting the given certificate, answering "tile". */
    private static HttpsServer httpsServer(String certificatePem, String privateKeyPem) throws Exception {
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificatePem.getBytes(StandardCharsets.UTF_8)));
        // Strips the armour lines and all whitespace, leaving base64 DER. The key must be PKCS#8
        // RSA ("BEGIN PRIVATE KEY"); other encodings fail in generatePrivate.
        byte[] key = Base64.getDecoder().decode(privateKeyPem.replaceAll("-----[A-Z ]+-----|\\s", ""));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before entries can be set; null loads an empty one.
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)),
                new char[0], new Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // This empty password must match the one the key entry was stored with, or the key cannot
        // be recovered.
        keyManagers.init(keyStore, new char[0]);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers mean the server asks for no client certificate.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port; backlog 0 takes the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            byte[] body = "tile".getBytes(StandardCharsets.UTF_8);
            // The length is known, so the response goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
