package com.tornera.Embark.radon;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that the map client uses while Radon runs. It trusts only the
 * certificate handed to initializeHttpsClientWithSelfSignedCert; until then getOkHttpClient
 * returns null.
 */
public class HTTPClient {
    private static HTTPClient instance;
    private OkHttpClient okHttpClient;

    private HTTPClient() {
    }

    /**
     * synchronized so that concurrent first calls all get the same instance.
     */
    public static synchronized HTTPClient getInstance() {
        if (instance == null) {
            instance = new HTTPClient();
        }
        return instance;
    }

    /**
     * Reads one X.509 certificate (PEM or DER) from the stream, closes it, and builds a client
     * whose TLS connections trust that certificate alone.
     */
    public void initializeHttpsClientWithSelfSignedCert(InputStream inputStream) throws GeneralSecurityException, IOException {
        Certificate certificate;
        try {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
        } finally {
            inputStream.close();
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream makes the store empty and usable. Without it,
        // setCertificateEntry throws because the store is not initialized.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", certificate);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        // The cast assumes the first trust manager is an X509TrustManager. It throws
        // ClassCastException if it is not.
        X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);

        // The same trust manager goes to both the SSLContext and OkHttp. A later call replaces the
        // client, and callers still holding the old one keep using it.
        okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
