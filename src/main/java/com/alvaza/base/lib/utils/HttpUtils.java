/*
 * Opens HttpURLConnections for URL strings and applies process-wide TLS settings to https ones.
 * initHttps stores a socket factory or a hostname verifier in static fields that later
 * getHttpUrlConnection calls read. The verifier is applied only when a factory has also been set,
 * and without a factory SSLFactory.getFactory() is used.
 */
package com.alvaza.base.lib.utils;

import com.alvaza.base.net.SSLFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {
    private static SSLSocketFactory sslSocketFactory;
    private static HostnameVerifier hostnameVerifier;

    public static HttpURLConnection getHttpUrlConnection(String uri) throws IOException {
        URL url = new URL(uri);
        if (uri.toLowerCase().startsWith(("https").toLowerCase())) {
            HttpsURLConnection connection = (javax.net.ssl.HttpsURLConnection) url.openConnection();
            if (sslSocketFactory != null) {
                connection.setSSLSocketFactory(sslSocketFactory);
                if (hostnameVerifier != null) {
                    connection.setHostnameVerifier(hostnameVerifier);
                }
            } else {
                connection.setSSLSocketFactory(SSLFactory.getFactory());
            }
            return connection;
        }
        return (HttpURLConnection) url.openConnection();
    }


    /**
     * Affects only connections opened after this call.
     */
    public static void initHttps(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }

    public static void initHttps(HostnameVerifier hostnameVerifier) {
        HttpUtils.hostnameVerifier = hostnameVerifier;
    }
}
