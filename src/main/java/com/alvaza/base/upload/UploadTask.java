/*
 * Uploads one local file as a multipart form POST and returns the URL the server reports for it.
 * execute first obtains a token through VEToken.getToken, then streams the file through a custom
 * request body that reports progress, and parses a JSON reply carrying code and data.url. Progress
 * passed to the callback moves through fixed stages: 0 before the token request, 0.1 after it, 0.2
 * before the upload, then 0.2 to 1.0 as bytes are written. All network work blocks the calling
 * thread.
 */
package com.alvaza.base.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.net.VEToken;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask {
    private static final String TAG = "UploadTask";
    private static final String KEY_APP_KEY = "appkey";
    private static final String KEY_FILE = "file";
    /**
     * Share of the progress range used by the token and setup stages; file bytes fill the
     * remaining 0.8.
     */
    private static final float TOP_PROGRESS = 0.2f;

    private final String mTokenUrl;
    private final String mUploadUrl;
    private final String mAppKey;
    /**
     * Must be non-null: execute calls it directly without a check.
     */
    private Callback mCallback;


    public UploadTask(String tokenUrl, String uploadUrl, String appKey, Callback callback) {
        mTokenUrl = tokenUrl;
        mUploadUrl = uploadUrl;
        mCallback = callback;
        mAppKey = appKey;
    }


    private RequestBody createCustomRequestBody(final File file, final Callback listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                // Used as the part length in the multipart body, so the file must keep its size
                // between building the request and writing it.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                Buffer buf = new Buffer();
                long lenth = 0;
                try (Source source = Okio.source(file)) {
                    // Reads at most 2048 bytes per step and forwards them immediately, so progress
                    // updates once per chunk.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        lenth += readCount;
                        // Maps bytes written into 0.2..1.0; for a 5000-byte file, after the first
                        // 2048-byte chunk progress is 2048/5000 * 0.8 + 0.2, about 0.53. An empty
                        // file never enters the loop, so no upload progress is reported for it.
                        listener.onProgress((lenth * 1.0f / contentLength()) * (1 - TOP_PROGRESS) + TOP_PROGRESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 上传文件，返回文件的url
     */
    public String execute(Context context, String path) throws JSONException, IOException {
        mCallback.onProgress(0f);
        String token = VEToken.getToken(context, mTokenUrl, mAppKey);
        mCallback.onProgress(0.1f);
        // A failed token lookup ends the upload before the file is touched, with progress already
        // at 0.1.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        File file = new File(path);
        mCallback.onProgress(TOP_PROGRESS);
        RequestBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(KEY_FILE, file.getName(),
                        createCustomRequestBody(new File(path), progress -> mCallback.onProgress(progress)))
                .addFormDataPart(KEY_APP_KEY, mAppKey)
                .build();
        Request request = new Request.Builder()
                .addHeader("token", token)
                .url(mUploadUrl)
                .post(fileBody)
                .build();
        // A new client is built per call with ten-minute limits, giving slow, large uploads room
        // to finish.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();
        // Network failures propagate to the caller as IOException.
        Response response = okHttpClient.newCall(request).execute();
        if (response != null && response.isSuccessful()) {
            String string = response.body().string();
            // A non-JSON body, or code 200 without a "data" object, throws JSONException to the
            // caller.
            JSONObject jsonObject = new JSONObject(string);
            LogUtil.d(TAG, "upload: " + string);
            int code = jsonObject.optInt("code", 0);
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    // Returns null when data holds no "url" key.
                    return data.optString("url", null);
                }
            }
        }
        if (response != null) {
            response.close();
        }
        return null;
    }
}
