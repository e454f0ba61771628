/*
 * Runs one cloud matting job off the main thread and reports back only through the main-thread
 * handler. execute uploads and submits on a pool thread, then hands the task id to poll; poll
 * reschedules itself through the handler and, once the job is done, starts download from the main
 * thread. Reports go through progress and failed, which both check the volatile cancelled flag on
 * the main thread, and the Finished listener checks it too, so cancel silences anything still
 * queued or arriving later. Progress runs from 0 to 0.3 for the upload, is 0.4 after submission,
 * and runs from 0.4 to 1 for the download.
 */
package com.alvaza.base.matting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.base.upload.UploadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud video matting, as the private cloud's other tasks run: the video is uploaded (token and
 * upload URLs), a "make" task is submitted with its URL (guid "matting", the matting param as its
 * extra), polled with "quest" every 2 s until status 2 gives the result's videoUrl (-1: failed),
 * and that file is downloaded to the result path. After cancel nothing more is reported.
 */
public class MattingTask {
    /**
     * Delay between two quest rounds; the wait is a postDelayed on the main handler, while each
     * request itself runs on the pool.
     */
    private static final long POLL_MS = 2000;
    private final String tokenUrl;
    private final String uploadUrl;
    private final String param;
    private final String cloudUrl;
    private final String cloudKey;
    private final Callback callback;
    /**
     * Bound to the main looper, so every Callback method runs on the main thread; cancel empties
     * its queue of pending reports and scheduled polls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel and read from pool threads and from the main thread, hence volatile.
     */
    private volatile boolean cancelled;

    public MattingTask(String tokenUrl, String uploadUrl, String param, String cloudUrl, String cloudKey,
                       Callback callback) {
        this.tokenUrl = tokenUrl;
        this.uploadUrl = uploadUrl;
        this.param = param;
        this.cloudUrl = cloudUrl;
        this.cloudKey = cloudKey;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
        // Drops queued reports and the next scheduled poll; a request already in flight still
        // finishes, and its outcome is discarded by the cancelled checks.
        handler.removeCallbacksAndMessages(null);
    }

    public void execute(Context context, String path, String resultPath) {
        ThreadPoolUtils.execute(() -> {
            try {
                // Upload progress p is multiplied by 0.3, so a p of 0.5 reports 0.15 overall.
                String url = new UploadTask(tokenUrl, uploadUrl, param,
                        p -> progress(p * 0.3f)).execute(context, path);
                // A null or empty URL means the upload gave no usable address, so nothing is
                // submitted.
                if (TextUtils.isEmpty(url)) {
                    failed("upload failed");
                    return;
                }
                JSONObject make = new JSONObject();
                JSONObject extra = new JSONObject();
                extra.put("param", param);
                // The make body holds an empty callback, the matting param under extra, the fixed
                // guid and the uploaded URL as the only entry in pics.
                make.put("callback", "").put("extra", extra).put("guid", "matting")
                        .put("pics", new JSONArray().put(url));
                JSONObject data = request("make", make);
                // request gives null for a transport failure or a non-zero code, and a missing
                // taskId reads as an empty string; both end in submit failed.
                String taskId = data == null ? null : data.optString("taskId");
                if (TextUtils.isEmpty(taskId)) {
                    failed("submit failed");
                    return;
                }
                progress(0.4f);
                poll(context, taskId, resultPath);
            } catch (Exception e) {
                failed(e.getMessage());
            }
        });
    }

    /**
     * One quest round on a pool thread: status 0 schedules another round after POLL_MS, status 2
     * with a videoUrl starts the download on the main thread, and anything else, including a null
     * answer read as -1 or status 2 without a URL, reports matting failed.
     */
    private void poll(Context context, String taskId, String resultPath) {
        ThreadPoolUtils.execute(() -> {
            try {
                JSONObject data = request("quest", new JSONObject().put("taskId", taskId));
                int status = data == null ? -1 : data.optInt("status", -1);
                // Checked after the blocking request, so a cancel made during it ends the chain
                // before anything is posted or rescheduled.
                if (cancelled) {
                    return;
                }
                if (status == 2 && !TextUtils.isEmpty(data.optString("videoUrl"))) {
                    // Status 2 can only come from a non-null data, so reading videoUrl again here
                    // is safe from null.
                    handler.post(() -> download(context, data.optString("videoUrl"), resultPath));
                } else if (status == 0) {
                    handler.postDelayed(() -> poll(context, taskId, resultPath), POLL_MS);
                } else {
                    failed("matting failed");
                }
            } catch (JSONException e) {
                failed(e.getMessage());
            }
        });
    }

    /** The "data" of a code-0 answer to one command, else null. */
    private JSONObject request(String cmd, JSONObject body) throws JSONException {
        // Wraps the body in the envelope the cloud expects (appkey, cmd, and the body as param); a
        // reply that isn't JSON makes the parse below throw JSONException to the caller.
        JSONObject json = new JSONObject().put("appkey", cloudKey).put("cmd", cmd).put("param", body);
        String result = HttpClient.post(cloudUrl, json.toString());
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject answer = new JSONObject(result);
        return answer.optInt("code", -1) == 0 ? answer.optJSONObject("data") : null;
    }

    private void download(Context context, String url, String resultPath) {
        // The download id is the URL's hash code.
        new DownLoadUtils(context, url.hashCode(), url, resultPath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                // Percent mapped onto 0.4..1: a progress of 50 gives 0.4 + 0.6 × 0.5 = 0.7.
                progress(0.4f + 0.6f * progress / 100f);
            }

            @Override
            public void Finished(long id, String filePath) {
                if (!cancelled) {
                    // Reports resultPath, the path given to execute, not the filePath the listener
                    // hands over.
                    callback.result(resultPath);
                }
            }

            @Override
            public void Canceled(long id) {
                failed("download cancelled");
            }

            @Override
            public void onFailed(long id, int errorCode) {
                failed("download failed");
            }
        });
    }

    /**
     * Posted to the main thread from whatever thread calls it, and dropped if cancel came first.
     */
    private void progress(float progress) {
        handler.post(() -> {
            if (!cancelled) {
                callback.onProgress(progress);
            }
        });
    }

    /**
     * Same main-thread posting and cancel check as progress.
     */
    private void failed(String message) {
        handler.post(() -> {
            if (!cancelled) {
                callback.onFailed(message);
            }
        });
    }
}
