/*
 * Holds one lazily built OkHttp client for blocking GET and POST calls. The public get and post
 * overloads build a request from query parameters, form fields or a JSON body, and call runs it on
 * the calling thread and turns the response into the body text or null. ShutDown cancels calls in
 * flight and clears the shared client, and the next client() call builds a new one. client() and
 * ShutDown both synchronize on the class, so the field is never built or reset by two threads at
 * once.
 */
package com.alvaza.base.net;

import com.alvaza.base.http.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Blocking HTTP calls for the SDK. Each returns the response body, or null on a failure or a non-2xx status. */
public final class HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on first use by client() and set back to null by ShutDown; read only through
     * client().
     */
    private static OkHttpClient client;

    private HttpClient() {
    }

    /**
     * The timeouts bound how long call blocks: 15 s to connect and 30 s between reads.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static String get(String url, NameValuePair... params) {
        return get(url, null, params);
    }

    public static String get(String url, List<NameValuePair> headers, NameValuePair... params) {
        // An unparseable URL returns null without sending anything, the same result as a failed
        // call.
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            return null;
        }
        HttpUrl.Builder ub = base.newBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                // Null pairs are skipped; a pair with a null value is still passed to
                // addQueryParameter, whereas the form and header loops drop such pairs.
                if (p != null) {
                    ub.addQueryParameter(p.getName(), p.getValue());
                }
            }
        }
        Request.Builder rb = new Request.Builder().url(ub.build());
        addHeaders(rb, headers);
        return call(rb.build());
    }

    /** POST of params as a form. */
    public static String post(String url, NameValuePair... params) {
        FormBody.Builder fb = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair p : params) {
                // Pairs with a null value are left out of the form.
                if (p != null && p.getValue() != null) {
                    fb.add(p.getName(), p.getValue());
                }
            }
        }
        return post(url, fb.build());
    }

    /** POST of a JSON body. */
    public static String post(String url, String json) {
        // A null json is sent as an empty body, still with the JSON media type.
        return post(url, RequestBody.create(json == null ? "" : json, JSON));
    }

    private static String post(String url, RequestBody body) {
        // Checked first because Request.Builder.url throws on a malformed URL; here that case
        // becomes null.
        if (HttpUrl.parse(url) == null) {
            return null;
        }
        return call(new Request.Builder().url(url).post(body).build());
    }

    private static void addHeaders(Request.Builder rb, List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair h : headers) {
                if (h != null && h.getValue() != null) {
                    rb.addHeader(h.getName(), h.getValue());
                }
            }
        }
    }

    private static String call(Request request) {
        // try-with-resources closes the response and frees its connection; string() reads the
        // whole body before that happens.
        try (Response response = client().newCall(request).execute()) {
            // A non-2xx status and a missing body both give null, which callers cannot tell apart
            // from an I/O failure.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Cancels the calls in flight and drops the client. */
    public static synchronized void ShutDown() {
        if (client != null) {
            // Cancelling the dispatcher makes the blocked execute calls throw IOException, which
            // call turns into null.
            client.dispatcher().cancelAll();
            client.connectionPool().evictAll();
            client = null;
        }
    }
}
