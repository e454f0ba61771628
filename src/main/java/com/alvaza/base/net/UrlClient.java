/*
 * Sends an HTTPS POST whose parameters travel in the URL query string and returns the response
 * body as text, or null. Each connection gets the socket factory from SSLFactory.getFactory, so
 * trust decisions follow that factory. Every exception, including a non-HTTPS URL failing the
 * cast, is printed and yields null, and the connection is disconnected in finally whenever one was
 * opened.
 */
package com.alvaza.base.net;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@Deprecated
public class UrlClient {

    /**
     * 发送post请求
     */
    public static String post(String path, String param) {
        String result = null;
        HttpsURLConnection conn = null;
        try {
            if (!TextUtils.isEmpty(param)) {
                // param is appended unchanged after "?", so it must already be URL-encoded; for
                // example param "a=1&b=2" produces path + "?a=1&b=2".
                URL url = new URL(path + "?" + param);
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                URL url = new URL(path);
                conn = (HttpsURLConnection) url.openConnection();
            }
            if (conn != null) {
                SSLSocketFactory factory = SSLFactory.getFactory();
                conn.setSSLSocketFactory(factory);
                conn.setDoInput(true);// 打开输入流 以便读取返回数据
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-type", "application/x-java-serialized-object");// 请求头 固定格式
                conn.setRequestMethod("POST");
                conn.setRequestProperty("connection", "Keep-Alive");// 设置长连接 值为Keep-Alive
                conn.setRequestProperty("Charsert", "UTF-8");
                conn.setChunkedStreamingMode(0);// 无需计算内容长度
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.connect();
                int code = conn.getResponseCode();
                // Redirect-range codes up to 399 are read as well; any other code leaves result
                // null.
                if (code >= 200 && code < 400) {
                    InputStream inStream = conn.getInputStream();
                    if (inStream != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        char[] cBuffer = new char[4096];
                        int length;
                        // Decodes the body with the platform default charset, regardless of the
                        // request headers.
                        InputStreamReader streamReader = new InputStreamReader(inStream);
                        while ((length = streamReader.read(cBuffer)) != -1) {
                            stringBuffer.append(cBuffer, 0, length);
                        }
                        streamReader.close();
                        inStream.close();
                        result = stringBuffer.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            } // 关闭连接
        }
        return result;
    }


}
