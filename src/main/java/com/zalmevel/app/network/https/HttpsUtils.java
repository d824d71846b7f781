/*
 * getSslSocketFactory picks one trust manager, adds client key managers when a BKS store is given,
 * and initialises a TLS SSLContext with both. The factory and the chosen trust manager come back
 * together in SSLParams. Helpers build trust managers from the given certificates or the system
 * store and pick the first X509TrustManager.
 */
package com.zalmevel.app.network.https;

import com.zalmevel.app.util.AppCommonParams.Config;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the SSL socket factory of the app client. Server certificates are checked against the
 * given certificates, else against the system ones when the portal setting and_ssl is "true";
 * otherwise every server certificate is accepted.
 */
public class HttpsUtils {

    /**
     * Holds the factory and the trust manager it was built with, since OkHttp's client builder
     * takes both.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Case is ignored, so TRUE also counts; a null setting gives false.
     */
    public static boolean isVertifytSsl() {
        return "true".equalsIgnoreCase(Config.and_ssl);
    }

    /**
     * @param certificates trusted server certificates, or null
     * @param bksFile      client key store (BKS) for two-way SSL, or null
     * @param password     password of bksFile
     */
    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        SSLParams sslParams = new SSLParams();
        try {
            X509TrustManager trustManager;
            // Given certificates take precedence even when and_ssl is not true; an empty array
            // counts as none.
            if (certificates != null && certificates.length > 0) {
                trustManager = chooseTrustManager(trustManagersFor(certificates));
            } else if (isVertifytSsl()) {
                trustManager = chooseTrustManager(systemTrustManagers());
            } else {
                trustManager = new TrustAllManager();
            }
            // With null, SSLContext.init falls back to the provider's default key managers.
            KeyManager[] keyManagers = keyManagersFor(bksFile, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, new SecureRandom());
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (Exception e) {
            // Any failure, such as an unreadable certificate or a wrong password, becomes an
            // AssertionError, which catch (Exception) does not catch.
            throw new AssertionError(e);
        }
    }

    private static TrustManager[] systemTrustManagers() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initialises the factory with the platform's installed CA certificates.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    private static TrustManager[] trustManagersFor(InputStream[] certificates) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty store to add the certificates to.
        keyStore.load(null);
        int index = 0;
        for (InputStream certificate : certificates) {
            // Aliases are 0, 1, 2 and so on; each stream is closed after its certificate is read.
            keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
            try {
                certificate.close();
            } catch (Exception ignore) {
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory.getTrustManagers();
    }

    private static KeyManager[] keyManagersFor(InputStream bksFile, String password) throws Exception {
        // Both the store and its password are needed; otherwise no client key managers are set.
        if (bksFile == null || password == null) {
            return null;
        }
        KeyStore clientKeyStore = KeyStore.getInstance("BKS");
        clientKeyStore.load(bksFile, password.toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password unlocks the store and the keys in it.
        factory.init(clientKeyStore, password.toCharArray());
        return factory.getKeyManagers();
    }

    private static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
        // The first X509TrustManager found is used.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    /**
     * Used only when no certificates are given and isVertifytSsl is false.
     */
    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
