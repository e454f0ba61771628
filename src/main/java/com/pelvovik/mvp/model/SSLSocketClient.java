/*
 * Builds the hostname verifier and socket factory for HTTPS connections, both of which consult the
 * shared excludedHosts array before handing off to the platform's default checks.
 * createHostnameVerifier rejects empty or listed hostnames and otherwise asks HttpsURLConnection's
 * default verifier. createSSLSocketFactory installs TrustAllManager in an SSLContext. That manager
 * rejects server chains whose first certificate's issuer name is listed, then defers to the system
 * trust manager. Each check rereads excludedHosts, so a replaced array affects later checks on
 * both paths.
 */
package com.pelvovik.mvp.model;

import android.text.TextUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL证书验证,需要单独屏蔽区域
 */
class SSLSocketClient {

    public static String[] getExcludedHosts() { // 获取屏蔽的域名
        return excludedHosts;
    }

    /**
     * Empty by default, so nothing is excluded until code assigns a new array; it serves as the
     * list for both hostnames and issuer names, matched by exact string equality.
     */
    public static String[] excludedHosts = {};

    public static HostnameVerifier createHostnameVerifier() {
        HostnameVerifier hnv = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                // The list is rebuilt on every call, so a newly assigned array takes effect at
                // once.
                List<String> hosts = Arrays.asList(getExcludedHosts());

                if (hosts.contains(hostname)) { // 屏蔽名单
                    return false;
                }
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
        return hnv;
    }

    public static SSLSocketFactory createSSLSocketFactory() { // 创建SSLSocketFactory
        // Returns null when the context cannot be created or initialized; callers see no
        // exception, only a printed stack trace.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered.
            sc.init(null, new TrustManager[]{new TrustAllManager()},
                    new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Client chains are checked only for a non-empty auth type and a non-null chain.
            if (TextUtils.isEmpty(authType)) {
                throw new CertificateException();
            }
            if (chain == null) {
                throw new CertificateException();
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (chain != null && chain.length >= 1) {
                // The issuer's distinguished name is compared as one whole string against the
                // exclusion list.
                Principal issuerDN = chain[0].getIssuerDN();
                if (issuerDN != null) {
                    String token = issuerDN.getName();
                    if (!TextUtils.isEmpty(token)) {
                        List<String> hosts = Arrays.asList((getExcludedHosts()));
                        if (hosts.contains(token)) {
                            throw new CertificateException();
                        }
                    }
                }
                defaultTrustManager().checkServerTrusted(chain, authType);
            }

        }

        /**
         * 系统默认的证书校验
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                // With a null KeyStore the factory loads the platform's default trust store; a new
                // factory is built on every server check.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            // Reached only when the factory offers no X509 trust manager.
            throw new CertificateException();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
