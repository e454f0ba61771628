/*
 * Turns a recorded audio file into recognised text through a remote recognition service. recognize
 * starts a worker thread that runs run(). run checks the keys, reads the whole file and submits it
 * base64-encoded in one CreateRecTask call. It then polls the task through call() until the task
 * finishes, fails, times out or is cancelled, and call() signs every request with a key derived
 * from the secret key and the UTC date. The volatile cancelled flag is shared by the caller's
 * thread, the worker and the main-thread delivery.
 */
package com.pelvovik.mvp.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.pelvovik.model.bean.FindText;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Speech to text with Tencent Cloud's recording-file recognition (asr, API 2019-06-14): the
 * audio file is sent with CreateRecTask, then DescribeTaskStatus is asked every second until the
 * task ends. Requests are signed with TC3-HMAC-SHA256 using the account's SecretId and
 * SecretKey. The result (FindText) or an error message reaches the callback on the main thread.
 */
public class Audio2TextModel {
    /**
     * Used in the canonical request, the Host header and the default URL, so the signature always
     * covers this host even when URL_PROPERTY points elsewhere.
     */
    private static final String HOST = "asr.tencentcloudapi.com";
    /** System property holding the address the requests go to; the service's own if unset. */
    public static final String URL_PROPERTY = "editor.tencent.asr.url";
    private static final String SERVICE = "asr";
    private static final String VERSION = "2019-06-14";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private static final long POLL_INTERVAL_MS = 1000;
    /**
     * Each poll sleeps 1000 ms before it asks, so 600000 ms allows at most 600 status queries.
     */
    private static final long TIMEOUT_MS = 10 * 60 * 1000;

    public interface Callback {
        void onResult(FindText result, String errorMsg);
    }

    private final String secretId;
    private final String secretKey;
    /**
     * run reads this when it creates a task, so a change made during a recognition applies from
     * the next one.
     */
    private String engineModelType = "16k_zh";
    /**
     * The caller's thread writes this flag, and the worker and the main thread read it; volatile
     * makes each write visible to the other threads.
     */
    private volatile boolean cancelled;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Audio2TextModel(String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    /**
     * The recognition engine, e.g. "16k_zh" or "16k_en"; empty keeps the current one.
     */
    public void setLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            engineModelType = language;
        }
    }

    /**
     * After cancel the running recognition stops and reports nothing.
     */
    public void cancel() {
        cancelled = true;
    }

    public void recognize(String audioPath, Callback callback) {
        // Cleared first so that a cancel from an earlier run does not stop this one.
        cancelled = false;
        new Thread(() -> {
            FindText result = null;
            String error = null;
            try {
                result = run(audioPath);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure ends up here, including a missing key, JSON parsing errors and
                // service error codes. Some exceptions carry no message, so the callback can
                // receive null for both arguments.
                error = e.getMessage();
            }
            // Checked here and again inside the posted runnable, because cancel can arrive after
            // the post but before the main thread runs it.
            if (cancelled) {
                return;
            }
            final FindText r = result;
            final String msg = error;
            mainHandler.post(() -> {
                if (!cancelled && callback != null) {
                    callback.onResult(r, msg);
                }
            });
        }, "Audio2Text").start();
    }

    private FindText run(String audioPath) throws Exception {
        // Checked before the file is read, so missing keys fail fast without loading the audio.
        if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalStateException("speech recognition keys are not set");
        }
        byte[] audio = readFile(audioPath);
        JSONObject create = new JSONObject();
        create.put("EngineModelType", engineModelType);
        create.put("ChannelNum", 1);
        create.put("ResTextFormat", 2);
        create.put("SourceType", 1);
        create.put("Data", Base64.encodeToString(audio, Base64.NO_WRAP));
        // The length of the raw audio bytes, not of the base64 text.
        create.put("DataLen", audio.length);
        JSONObject created = call("CreateRecTask", create.toString());
        // Kept as a long and sent back unchanged in each status query.
        long taskId = created.getJSONObject("Data").getLong("TaskId");

        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!cancelled && System.currentTimeMillis() < end) {
            // Sleeping first means the first query goes out one second after the task is created.
            Thread.sleep(POLL_INTERVAL_MS);
            JSONObject query = new JSONObject();
            query.put("TaskId", taskId);
            JSONObject response = call("DescribeTaskStatus", query.toString());
            JSONObject data = response.getJSONObject("Data");
            int status = data.optInt("Status");
            // Status 2 ends with a result and 3 with the service's error message; any other value
            // keeps polling.
            if (status == 2) {
                // TaskId can exceed an int; FindText does not need it.
                data.remove("TaskId");
                // The Data object is rewrapped under a "Response" key because that is the shape
                // FindText is parsed from.
                return new Gson().fromJson(new JSONObject().put("Response", response).toString(), FindText.class);
            } else if (status == 3) {
                throw new IOException(data.optString("ErrorMsg", "recognition failed"));
            }
        }
        // A null return is dropped by recognize, because cancelled is still true at that point.
        if (cancelled) {
            return null;
        }
        throw new IOException("recognition timed out");
    }

    /**
     * One signed API call; the "Response" object, or an IOException with the service's error code.
     */
    private JSONObject call(String action, String payload) throws Exception {
        // Whole seconds; the date below comes from this same value in UTC, so the scope date
        // always matches the X-TC-Timestamp header, even near midnight.
        long timestamp = System.currentTimeMillis() / 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(timestamp * 1000));

        // Method, path "/", an empty query, the two signed headers in lowercase and sorted order,
        // their list, and the hash of the body. These must match the headers actually sent, or the
        // service rejects the signature.
        String canonicalRequest = "POST\n/\n\n"
                + "content-type:" + CONTENT_TYPE + "\n"
                + "host:" + HOST + "\n\n"
                + "content-type;host\n"
                + Sign.sha256Hex(payload.getBytes(Sign.utf8Charset));
        String credentialScope = date + "/" + SERVICE + "/tc3_request";
        String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + credentialScope + "\n"
                + Sign.sha256Hex(canonicalRequest.getBytes(Sign.utf8Charset));
        // The signing key is chained through HMACs: "TC3" plus the secret key signs the date, that
        // result signs the service name, and that result signs "tc3_request".
        byte[] secretDate = Sign.hmacSha256(("TC3" + secretKey).getBytes(Sign.utf8Charset), date);
        byte[] secretService = Sign.hmacSha256(secretDate, SERVICE);
        byte[] secretSigning = Sign.hmacSha256(secretService, "tc3_request");
        String signature = new String(Sign.bytesToHex(Sign.hmacSha256(secretSigning, stringToSign)));
        String authorization = "TC3-HMAC-SHA256 Credential=" + secretId + "/" + credentialScope
                + ", SignedHeaders=content-type;host, Signature=" + signature;

        Request request = new Request.Builder()
                .url(System.getProperty(URL_PROPERTY, "https://" + HOST))
                .header("Authorization", authorization)
                .header("Host", HOST)
                .header("X-TC-Action", action)
                .header("X-TC-Timestamp", String.valueOf(timestamp))
                .header("X-TC-Version", VERSION)
                .post(RequestBody.create(payload, MediaType.get(CONTENT_TYPE)))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // A missing body becomes "", which JSONObject rejects with an exception that reaches
            // the callback as the error.
            String body = response.body() != null ? response.body().string() : "";
            JSONObject result = new JSONObject(body).getJSONObject("Response");
            JSONObject error = result.optJSONObject("Error");
            if (error != null) {
                // The error's code alone is the message: the recognition task maps known codes
                // (AsrTask: AuthFailure.SecretIdNotFound, FailedOperation.UserHasNoFreeAmount).
                throw new IOException(error.optString("Code"));
            }
            return result;
        }
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            // A single read may return fewer bytes than asked, so reading loops until the array is
            // full or the stream ends.
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
        }
        return data;
    }
}
