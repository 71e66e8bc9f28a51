package com.tornera.Embark.radon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tornera.Embark.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 18-19: RadonUtils through the host example, against the relay SDK's native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadonJobsTest {

    @Test
    public void startConfigureCallbacksAndRestart() throws Exception {
        ExampleHost host = new ExampleHost(RuntimeEnvironment.getApplication());
        String out = host.run(
                "RadonUtils startRadon 9443 \"https://maps.example/\" \"styles/v1\" true \"SYSKEY\" \"Brand\" \"Model\" \"Desc\" \"Embark\" \"device-1\" true",
                "RadonUtils isListening", "RadonUtils setConnectivityState false", "radon config");
        assertTrue(out.contains("< RadonUtils.startRadon resolved true"));
        assertTrue(out.contains("< RadonUtils.isListening resolved true"));
        String config = last(out, "radon config (.*)");
        for (String field : new String[] {"\"mUserId\":\"device-1\"", "\"mRelayPort\":\"9443\"", "\"mSystemKey\":\"SYSKEY\"",
                "\"mUrlForUpdates\":\"https:\\/\\/maps.example\\/styles\\/v1\"", "\"mCMTBaseUrl\":\"https:\\/\\/maps.example\\/\"",
                "\"mDeviceBrand\":\"Brand\"", "\"mApplicationName\":\"Embark\"", "\"connected\":\"false\"",
                "\"mCertificate\":\"-----BEGIN CERTIFICATE-----", "\"mPrivateKey\":\"-----BEGIN PRIVATE KEY-----"}) {
            assertTrue(field, config.contains(field));
        }
        assertTrue(config.matches(".*\"mBasePath\":\"[^\"]*files\\\\/device-1\".*"));

        out = host.run("RadonUtils getChallenge", "RadonUtils getChallenge", "RadonUtils setJWTToken \"token-1\"",
                "radon notify RemoteDeviceAdded \"mfd-1\"", "RadonUtils stopRadon", "radon config");
        Matcher challenges = Pattern.compile("getChallenge resolved (\".*\")").matcher(out);
        assertTrue(challenges.find());
        String first = challenges.group(1);
        assertTrue(challenges.find());
        assertNotEquals(first, challenges.group(1));
        assertTrue(out.contains("event RadonNotificationCallback {\"message\":\"mfd-1\",\"type\":1}"));
        assertTrue(out.contains("> RadonUtils stopRadon\nevent GetJWToken {\"type\":\"refresh\"}"));
        assertTrue(last(out, "radon config (.*)").contains("\"jwt\":\"token-1\""));

        out = host.run("RadonUtils startRadon 9444 \"https://maps.example/\" \"styles/v1\" false null \"Brand\" \"Model\" \"Desc\" \"Embark\" \"device-2\" true",
                "radon config", "RadonUtils stopRadon");
        config = last(out, "radon config (.*)");
        assertTrue(config.contains("\"mRelayPort\":\"9444\"") && config.contains("\"mSystemKey\":\"YOUR_RADON_SYSTEM_KEY\""));
    }

    @Test
    public void httpsClientTrustsOnlyTheGivenCertificate() throws Exception {
        HTTPClient.getInstance().initializeHttpsClientWithSelfSignedCert(RuntimeEnvironment.getApplication().getAssets().open("certificate.cer"));
        OkHttpClient client = HTTPClient.getInstance().getOkHttpClient();
        HttpsServer server = httpsServer(CredentialManager.GetCertificate(RuntimeEnvironment.getApplication()), CredentialManager.GetPrivateKey());
        HttpsServer other = httpsServer(resource("other-certificate.pem"), resource("other-key.pem"));
        try {
            try (Response response = client.newCall(new Request.Builder().url("https://127.0.0.1:" + server.getAddress().getPort() + "/").build()).execute()) {
                assertEquals("tile", response.body().string());
            }
            try {
                client.newCall(new Request.Builder().url("https://127.0.0.1:" + other.getAddress().getPort() + "/").build()).execute().close();
                fail("a server with another certificate was trusted");
            } catch (SSLHandshakeException expected) {
            }
        } finally {
            server.stop(0);
            other.stop(0);
        }
    }

    private static String last(String out, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(out);
        String found = null;
        while (matcher.find()) {
            found = matcher.group(1);
        }
        return found;
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = RadonJobsTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An HTTPS server on 127.0.0.1 presenting the given certificate, answering "tile". */
    private static HttpsServer httpsServer(String certificatePem, String privateKeyPem) throws Exception {
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificatePem.getBytes(StandardCharsets.UTF_8)));
        byte[] key = Base64.getDecoder().decode(privateKeyPem.replaceAll("-----[A-Z ]+-----|\\s", ""));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)),
                new char[0], new Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            byte[] body = "tile".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
