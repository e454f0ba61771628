/*
 * A base for outgoing HTTP requests. Subclasses supply the URL, content type and body. This class
 * holds the paired response and can add HTTP Basic authorization to a connection.
 */
package com.zhuge.analysis.deepshare.f;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import com.zhuge.analysis.listeners.encoding.Base64Coder;

public abstract class HttpRequestMessage extends RequestState {

    public String password;
    public HttpResponseMessage response;
    public String username;

    public HttpRequestMessage() {
    }

    /**
     * Adds the header only when both username and password are non-null and non-empty; otherwise
     * the connection is left unchanged.
     */
    public void applyAuth(HttpURLConnection connection) {
        if(this.username != null && this.username.length() > 0) {
            if(this.password != null && this.password.length() > 0) {
                try {
                    String credentials = this.username + ":" + this.password;
                    byte[] bytes = credentials.getBytes("utf-8");
                    // The Base64 bytes of "username:password" are read back as text and prefixed
                    // with the Basic scheme.
                    String authorization = "Basic " + new String(Base64Coder.encode(bytes, 2), "utf-8");
                    connection.setRequestProperty("Authorization", authorization);
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure only prints the stack trace, and no Authorization header
                    // is set.
                    e.printStackTrace();
                }

            }
        }
    }

    public HttpResponseMessage getResponse() {
        return this.response;
    }

    public abstract String getUrl();

    public abstract boolean hasBody();

    public abstract String getContentType();

    public abstract int writeBody(OutputStream out);
}
