package com.tornera.Embark.radon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tornera.Embark.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** RadonUtils through the host example, against the relay SDK's native stand-in. */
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
    public void failedOrImpossibleStartsRejectAndIsListeningAlwaysSettles() {
        ExampleHost host = new ExampleHost(RuntimeEnvironment.getApplication());
        String out = host.run("RadonUtils isListening",
                "RadonUtils startRadon 70000 \"https://maps.example/\" \"styles/v1\" false null \"B\" \"M\" \"D\" \"Embark\" \"device-1\" true",
                "RadonUtils isListening", "RadonUtils stopRadon", "RadonUtils isListening");
        assertTrue(out.contains("< RadonUtils.startRadon rejected [RADON][ANDROID] Radon failed to start, init: 0, start: -2"));
        assertEquals(3, out.split("< RadonUtils.isListening resolved false", -1).length - 1);

        host.getContext().onHostDestroy();
        assertTrue(host.run("RadonUtils startRadon 9443 \"https://maps.example/\" \"styles/v1\" false null \"B\" \"M\" \"D\" \"Embark\" \"device-1\" true")
                .endsWith("< RadonUtils.startRadon rejected [RADON][ANDROID] Impossible to start Radon due to a null activity\n"));
    }

    @Test
    public void mapClientTrustsOnlyTheGivenCertificate() {
        String out = new ExampleHost(RuntimeEnvironment.getApplication()).run(
                "RadonUtils startRadon 9443 \"https://maps.example/\" \"styles/v1\" false null \"B\" \"M\" \"D\" \"Embark\" \"device-1\" true",
                "radon tiles", "radon fetch \"https://127.0.0.1:$tilesPort/\"",
                "radon tiles \"other-certificate.pem\" \"other-key.pem\"", "radon fetch \"https://127.0.0.1:$tilesPort/\"",
                "RadonUtils stopRadon");
        assertTrue(out.contains("radon fetched 200 tile"));
        assertTrue(out.contains("radon fetch failed javax.net.ssl.SSLHandshakeException"));
    }

    private static String last(String out, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(out);
        String found = null;
        while (matcher.find()) {
            found = matcher.group(1);
        }
        return found;
    }
}
