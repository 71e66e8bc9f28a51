package com.tornera.Embark.radon;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * TLS credentials for the Radon relay (RadonSdk.RadonConf.SetSSL), as PEM text. The certificate
 * is the asset certificate.cer, the one the map client trusts (HTTPClient); the private key below
 * belongs to it. Both ship with the app. The key is here rather than in an asset because
 * GetPrivateKey is called without a Context.
 */
public class CredentialManager {
    private static final String PRIVATE_KEY =
            "-----BEGIN PRIVATE KEY-----\n" +
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDSrWeKcs9hxaGU\n" +
            "49alT5vtr75Ows5XK6JvC3iHJbGEs7eiK2kRZvqCNDNDNsu05YtBh3AocjVzQpJm\n" +
            "ttnPwwf6XeRfJ8vH9c5RXUni9NhY5EeeHVez3farxGoJj/yAadckKj7rM0Fwq1Jj\n" +
            "+jyOrL5KGBWImumLtRGJ1FC2snLnB4vVUGJ5OoaK+KsnaAbqP9pXvfMpt8w8zUPi\n" +
            "173zugU6amOJQENTWIhCTiNswakSDAfBKT1R3iDJXT3uY2FFKdvpGMgOsjgrHGXL\n" +
            "qFd6snPoOmi68iaJZY5wBT48D2MHmYz+PISGWGElD1mKYX3qbeEc+rcTKRwHz3Xg\n" +
            "u/ZkSP9/AgMBAAECggEAA9Bs3/ZNJ91+m+X2FF8ZGRgF74IaXzykf7Mq9vNpP9hL\n" +
            "Gk4D5HNDVMkiJnTfAkLnnwOXNbw/mHsbkG1+CwNiaRd7E3fyegfKuPFh7ZB2PEHB\n" +
            "xCyO0mxR03FGZC7tqNuBsB9trS9r32DSqIm2v/SDq269MRBw6v0XuLGV1oDrkKAr\n" +
            "bGrgYMy12MVEVuPdI/2h3J4Hqu6NCsl4T5980ZIkfcRb76f91cNY1nwiOngBnpKk\n" +
            "IwrTkb8a9dxSFLu/0zrZ6T9hYC92UpphI1Rg2g5TjilELOfD2wg92tGAOSvPD2gi\n" +
            "IDtomDAos7s2f5PlwketwTR5O02j5Nkd7PGyqyyCtQKBgQD3XrsTSirP0D15Lu3k\n" +
            "UTKrLlZZBozRxPDCNjY6E6L8v7grl3J+XppA+vS+14yof1JzK7mLxyMxMQkkfVEG\n" +
            "5oHIjFTsKxfBqGNXcDGN4aoFw7HAnRVxJ0QV4+pMySJUyxlvGPHFI1VPMo+GZGDL\n" +
            "eJsUVB34QAI//snkpvDRPq9PRQKBgQDaBvhjNimSzzQ2k1lw16vM1DPdrb82KTbH\n" +
            "/gQhXjXfnLXzVFBqENxa8v4wIYI5u44q0knpTOCKoFvhHdMfXRuxYr5Ul8xo51Tk\n" +
            "IYdcpyB2qv29+rS8jBNBTLPokM1J9JxEOORMeS4+9P+4p7KE4X422ycWsAKtU1lU\n" +
            "zLMr3PVN8wKBgQCM2X+jqCNgWK3oBnSmACXdmnDIGBauinib3Mpbnzq6t19iUsV6\n" +
            "dttWDI6263zHpFeKBGeN00GSjN0rzb8JMs7LJjxkjNTmC78k1lkg9FEfHyJjDg5b\n" +
            "c4QtAq0yM4Q8y7gbrhRbr5avlZZra1RCBtYmaQ73f1rInYbPjs6oFg00EQKBgHUU\n" +
            "UyQrvK16mWZJQDlph3dJ6MQ8/jZecW16CcvFZJa897RAbaJXhY1NeZRtGhpYjmKO\n" +
            "ZGRlBRtMO6qqsmngPPPHu79/eKRIvXx4SNFHahZvgi0XySCK8/gX8XCM+cCiG5xD\n" +
            "FM3AMUZbmEsXurTCxl082EPFptperNTty7VdRVljAoGAL56xoD3PXU7NM7+SNS19\n" +
            "gCc7zrouPJeEZPKyudqyyvMa1mMn+WD5w4tMVExiR1gX+uGNWxCwydkcw2/Qqi86\n" +
            "C3Nrzm/zCeBvBmmeEOkcbLV/MwnGN0sK8Rn5FxtT6UfpqB4DJxzX/2g7IeyXPQAb\n" +
            "iuudS75/V4PjD0QxPd/INX8=\n" +
            "-----END PRIVATE KEY-----\n";

    /**
     * A new random challenge on every call.
     */
    public static String GenerateChallenge() {
        return UUID.randomUUID().toString();
    }

    /**
     * The text of the asset certificate.cer (PEM).
     */
    public static String GetCertificate(Context context) {
        try (InputStream inputStream = context.getAssets().open("certificate.cer")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The private key of the certificate.cer certificate (PKCS#8 PEM).
     */
    public static String GetPrivateKey() {
        return PRIVATE_KEY;
    }
}
