/*
 * Builds an SSL socket factory whose single trust manager wraps the platform default X.509 trust
 * manager and also rejects server chains whose leaf issuer name appears in blockedIssuers.
 * getFactory calls getManager, which calls getDefaultManager once and captures the result in an
 * anonymous trust manager, so each factory call builds a fresh context and wrapper. Failures in
 * lookup or initialization are printed and turned into a null return, so callers receive null
 * instead of an exception.
 */
package com.alvaza.base.net;

import android.text.TextUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLFactory {
    /**
     * Compared by exact string equality against the leaf issuer name in checkServerTrusted; while
     * the array is empty, as here, that step rejects no issuer.
     */
    private static String[] blockedIssuers = {};

    public static String[] getBlockedIssuers() {
        return blockedIssuers;
    }

    /**
     * Returns null if the protocol is unavailable or init fails; the null key manager argument
     * means no client certificate is offered.
     */
    public static SSLSocketFactory getFactory() {
        TrustManager[] trustManagers = getManager();
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            return sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 系统默认的证书校验器
     */
    private static X509TrustManager getDefaultManager() {
        try {
            // Initializing with a null KeyStore loads the platform's default trusted CA set; the
            // first X509TrustManager found is returned, and null if there is none or setup throws.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TrustManager[] getManager() {
        // Captured once per getManager call; when it is null every server check with a non-empty
        // chain throws, so such connections fail.
        final X509TrustManager defaultManager = getDefaultManager();
        TrustManager[] trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                        if (TextUtils.isEmpty(authType) || chain == null) {
                            throw new CertificateException();
                        }
                    }

                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                        if (chain != null && chain.length >= 1) {
                            // 先做系统默认的证书校验，再排除被屏蔽的签发者
                            if (defaultManager == null) {
                                throw new CertificateException();
                            }
                            // The default check throws for an untrusted chain before the issuer
                            // filter runs, so the blocked list can only narrow what the platform
                            // already accepts.
                            defaultManager.checkServerTrusted(chain, authType);
                            // Only the first certificate, the server's own, has its issuer
                            // compared; intermediate certificates are not checked against the
                            // list.
                            Principal issuerDN = chain[0].getIssuerDN();
                            if (issuerDN != null) {
                                String issuer = issuerDN.getName();
                                if (!TextUtils.isEmpty(issuer) && Arrays.asList(getBlockedIssuers()).contains(issuer)) {
                                    throw new CertificateException();
                                }
                            }
                        }
                    }

                    // Delegating keeps the accepted issuer list identical to the platform one; the
                    // empty array covers a null default manager.
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        if (defaultManager != null) {
                            return defaultManager.getAcceptedIssuers();
                        }
                        return new java.security.cert.X509Certificate[0];
                    }
                }
        };
        return trustManagers;
    }

}
