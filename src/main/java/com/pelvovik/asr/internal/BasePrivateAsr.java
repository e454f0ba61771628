/*
 * Base for recognizers backed by a private cloud service. The audio is uploaded, a "make" task is
 * submitted with engine-specific extra parameters, and the task is then polled with "quest" until
 * it finishes. The resulting subtitle file is downloaded and parsed into TextNodes, and subclasses
 * only supply buildParams. Network calls run on pool threads, while a main-looper Handler drives
 * repeat polls and failure reports. The shared cancelled flag is checked after each blocking call,
 * so a cancelled run stops without reporting. startRecognition must run first because it sets
 * context and listener.
 */
package com.pelvovik.asr.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.asr.IAsr;
import com.pelvovik.asr.IAsrListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BasePrivateAsr implements IAsr {

    /**
     * Static, so every instance shares it, and each subclass constructor overwrites it.
     */
    public static String logTag = "BasePrivateAsr";
    public final int MSG_QUERY = 10;
    public final int MSG_FAILED = -200;
    /**
     * The endpoint and key come from the SDK's UI configuration and are read once in the
     * constructor.
     */
    public final String cloudUrl;
    public final String cloudKey;

    /**
     * Runs on the main thread: MSG_QUERY carries the task id in obj and starts the next poll, and
     * MSG_FAILED tells the listener "failed".
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_QUERY:
                    queryTask(msg.obj.toString());
                    break;
                case MSG_FAILED:
                    // The failure is posted once more to the main looper before the listener is
                    // called.
                    handler.post(() -> listener.onFailed("failed"));
                    break;
            }
        }
    };

    /**
     * cancel sets it from any thread and pool threads read it, and each startRecognition resets it
     * to false.
     */
    public boolean cancelled = false;
    public Context context;
    public IAsrListener listener;

    public BasePrivateAsr() {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        cloudUrl = uiConfiguration.mPrivateCloudUrl;
        cloudKey = uiConfiguration.mPrivateCloudKey;
    }

    @Override
    public void startRecognition(Context context, IAsrListener listener, String audioFilePath) {
        this.cancelled = false;
        this.context = context;
        this.listener = listener;

        // Upload and submit block on the network, so they run off the main thread.
        ThreadPoolUtils.execute(() -> {
            String url = UploadHelper.uploadFile(context, audioFilePath);
            // A cancel during the upload ends the run silently, with no failure callback.
            if (cancelled)
                return;
            if (TextUtils.isEmpty(url)) {
                if (!cancelled) {
                    handler.sendEmptyMessage(MSG_FAILED);
                }
                return;
            }

            try {
                String taskId = submitTask(url);
                if (cancelled)
                    return;
                if (TextUtils.isEmpty(taskId)) {
                    handler.sendEmptyMessage(MSG_FAILED);
                    return;
                }
                // The first poll starts right after the submit, and later polls go through
                // MSG_QUERY.
                queryTask(taskId);
            } catch (JSONException ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(MSG_FAILED);
            }
        });
    }

    public abstract JSONObject buildParams() throws JSONException;

    @Override
    public void cancel() {
        this.cancelled = true;
        // Removes a queued delayed poll, and a poll that is already running sees cancelled and
        // returns.
        handler.removeMessages(MSG_QUERY);
    }

    /**
     * Posts {appkey, cmd "make", param {callback "", extra from buildParams, guid "asr", pics
     * [url]}} to cloudUrl. Returns data.taskId when code is 0, and an empty string when taskId is
     * missing. Returns null for an empty response, a non-zero code or missing data, and unparsable
     * JSON throws JSONException.
     */
    public final String submitTask(String url) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("appkey", cloudKey); //1.appkey
        jsonParam.put("cmd", "make");     //2.cmd
        JSONObject param = new JSONObject();
        param.put("callback", "");

        param.put("extra", buildParams());

        param.put("guid", "asr");
        JSONArray pics = new JSONArray();
        pics.put(url);
        param.put("pics", pics);
        jsonParam.put("param", param);

        final String result = HttpClient.post(cloudUrl, jsonParam.toString());

        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    return data.optString("taskId");
                }
            }
        }
        return null;
    }

    /**
     * Polls one task on a pool thread. Status 2 means done (download videoUrl), -1 means failed,
     * and 0 means still running (poll again after 2000 ms). Other statuses, including a missing
     * one read as -3, and a non-zero code report MSG_FAILED.
     */
    public final void queryTask(String taskId) {
        // Each poll is its own pool task, so the main-thread Handler only schedules polls and
        // never blocks on the network.
        ThreadPoolUtils.execute(() -> {
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("appkey", cloudKey); //1.appkey
                jsonParam.put("cmd", "quest");      //2.cmd

                JSONObject param = new JSONObject();
                param.put("taskId", taskId);

                jsonParam.put("param", param);
                final String json = jsonParam.toString();

                final String result = HttpClient.post(cloudUrl, json);
                LogUtil.i(logTag, "queryTask: " + result);
                // A cancel during the request drops the response.
                if (cancelled)
                    return;
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(MSG_FAILED);
                    return;
                }

                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    // getJSONObject throws when data is absent, which lands in the catch and
                    // reports failure.
                    JSONObject data = jsonObject.getJSONObject("data");
                    int status = data.optInt("status", -3);

                    if (status == 2) {
                        LogUtil.i(logTag, "queryTask: over:" + data);

                        String videoUrl = data.optString("videoUrl");
                        if (TextUtils.isEmpty(videoUrl)) {
                            handler.sendEmptyMessage(MSG_FAILED);
                            return;
                        }
                        downloadResult(videoUrl);
                        return;
                    }

                    if (status == -1) {
                        handler.sendEmptyMessage(MSG_FAILED);
                        return;
                    }
                    // The cancelled check keeps a cancel from scheduling another poll. Example:
                    // status 0 twice and then 2 gives three requests about 2000 ms apart, then a
                    // download.
                    if (status == 0 && !cancelled ) {
                        Message message = handler.obtainMessage(MSG_QUERY, taskId);
                        handler.sendMessageDelayed(message, 2000);
                    } else if (status != 0) {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_FAILED);
                }


            } catch (JSONException ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(MSG_FAILED);
            }
        });

    }

    /**
     * Downloads the result to a temporary srt file named from the URL hash, which also serves as
     * the download id. The file is parsed into TextNodes, handed to the listener and then deleted,
     * and a cancel before Finished deletes it without any callback.
     */
    public final void downloadResult(String url) {
        String savePath = PathUtils.createTempPath("srt_" + url.hashCode(), "srt");
        DownLoadUtils loadUtils = new DownLoadUtils(context, url.hashCode(), url, savePath);
        loadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskId, int progress) {

            }

            @Override
            public void Finished(long taskId, String filePath) {
                if (cancelled) {
                    FileUtils.deleteAll(savePath);
                    return;
                }
                List<TextNode> nodeList = Util.loadSubtitles(context, savePath);
                listener.onResult(nodeList);
                FileUtils.deleteAll(savePath);
            }

            @Override
            public void Canceled(long taskId) {
                // A cancelled download and a failed download both report failure through the
                // Handler.
                handler.sendEmptyMessage(MSG_FAILED);
            }

            @Override
            public void onFailed(long taskId, int errorCode) {
                handler.sendEmptyMessage(MSG_FAILED);
            }
        });
    }
}
