/*
 * Produces a narration audio file and, when possible, a background image for one text item, then
 * stores both paths on that item. run() picks a route by mode: mode 1 goes straight to speech
 * synthesis, while mode 0 and any other value first extract keywords, query an image search and
 * download the first photo. Every route ends in finish() or, once cancelled, in notifyLock().
 * run() then blocks in awaitLock() until one of these releases the lock, so the worker thread is
 * held until the item is done. Progress rises from 0.1 to 0.8 through the callback, and onEnd
 * fires after the paths are set.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.net.HttpClient;
import com.alvaza.base.net.VEToken;
import com.alvaza.keyword.KeyWordExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtRunnable implements Runnable {

    public ItemBean item;
    public ItemVoice voice;
    public int mode;
    /**
     * Newline-free text handed to the synthesizer; set in prepareTts and reused by each delayed
     * retry.
     */
    public String ttsText;
    public Callback callback;
    public Context context;
    /**
     * Target mp3 path for the speech, named from the item's hash code.
     */
    public String audioPath;
    /**
     * Background image path, or null when no photo was found or the download was cancelled; passed
     * unchanged to finish.
     */
    public String imagePath;
    /**
     * Monitor shared by awaitLock and notifyLock; run() parks the worker thread on it.
     */
    public final Object lock = new Object();
    /**
     * Checked before each step and in each async callback; once true, those points release the
     * lock instead of going on.
     */
    public boolean cancelled = false;
    /**
     * Bound to the main looper, so a delayed retry (message 1) runs synthesize on the main thread,
     * not the worker.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    synthesize();
                    break;
            }
        }
    };

    public ExtRunnable(Context context, ItemBean item, int mode, ItemVoice voice, Callback callback) {
        this.context = context;
        this.mode = mode;
        this.item = item;
        this.callback = callback;
        this.voice = voice;
    }

    /**
     * Last step before synthesis: reports 0.6, derives the audio path and the cleaned text,
     * records the image path (which may be null), then starts synthesis.
     */
    public final void prepareTts(String imagePath, String text) {
        if (cancelled) {
            notifyLock();
            return;
        }
        callback.onProgress(0.6f);
        audioPath = PathUtils.createTempPath("tts_" + item.hashCode(), "mp3");
        ttsText = TextUtil.removeNewlines(text);
        this.imagePath = imagePath;
        synthesize();
    }

    /**
     * Terminal step: stores the results on the item, wakes the waiting run(), then reports
     * completion by index; a null soundPath means synthesis failed.
     */
    public final void finish(String soundPath, String bgPath) {
        item.setSoundPath(soundPath);
        item.setBgPath(bgPath);
        notifyLock();
        callback.onEnd(item.getIndex());
    }

    /**
     * Downloads the photo into a cache path derived from the item's hash, then continues to
     * prepareTts with that path on success, or with no image if the download is cancelled.
     */
    public final void downloadImage(String url, String content) {
        if (cancelled) {
            notifyLock();
            return;
        }
        int requestId = url.hashCode();
        String bgPath = PathUtils.createCacheMediaPath(item.hashCode(), false);

        DownLoadUtils mDownloadUtils = new DownLoadUtils(context, requestId, url, bgPath);
        mDownloadUtils.DownFile(new IDownFileListener() {

            @Override
            public void onProgress(long requestId, int progress) {
                // Reports a fixed 0.4 whatever the download's own percentage is.
                callback.onProgress(0.4f);
            }

            @Override
            public void Finished(long requestId, String savePath) {
                if (cancelled) {
                    notifyLock();
                    return;
                }
                prepareTts(bgPath, content);
            }

            @Override
            public void Canceled(long requestId) {
                if (cancelled) {
                    notifyLock();
                    return;
                }
                prepareTts(null, content);
            }
        });
    }

    /**
     * Turns text into a space-joined keyword query. Example: if segmenting the stripped text
     * yields [w1, w2, w3], the result is "w1 w2 w3"; if it yields null or an empty list, the
     * stripped text itself is returned.
     */
    public final String extractKeywords(String temp) {
        String content;
        // Removes Chinese and ASCII punctuation, quotes, tabs, pipes and all whitespace, so the
        // segmenter sees one continuous string.
        Pattern pattern = Pattern.compile("[。\" ”“？！?,!，、`\"\";；‘’'\t|\n|\\s|\r]");
        Matcher matcher = pattern.matcher(temp);
        if (matcher.find()) {
            temp = matcher.replaceAll("");
        }
        List<String> results = KeyWordExtractor.onSegment(temp);
        content = temp;
        if (results != null && !results.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            int size = results.size();
            for (int i = 0; i < size; i++) {
                buffer.append(results.get(i));
                if (i < size - 1) {
                    buffer.append(" ");
                }
            }
            content = buffer.toString();
        }
        return content;
    }

    public final void notifyLock() {
        synchronized (lock) {
            released = true;
            lock.notify();
        }
    }

    /** Set by notifyLock, so a wake-up that comes before run() waits is not lost. */
    public boolean released = false;

    /**
     * Drops any pending retry message and wakes run() so the worker thread can return; later
     * callbacks see cancelled and only release the lock again.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        notifyLock();
        cancelled = true;
    }

    /**
     * Synthesizes ttsText with the chosen voice into audioPath; the outcome leads to finish, a
     * delayed retry, or a release of the lock when cancelled.
     */
    public final void synthesize() {
        EdgeHelper.synthesize(ttsText,voice.getShortName(), voice.getLocale(), audioPath, new com.alvaza.tts.Callback() {
            @Override
            public void onSuccess(String voicePath, String vtt) {
                if (cancelled) {
                    notifyLock();
                    return;
                }
                callback.onProgress(0.8f);
                finish(audioPath, imagePath);
            }

            @Override
            public void onText(List list, String message) {

            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error error, String message) {
                Objects.toString(error);
                if (error == com.alvaza.tts.constant.Error.retry) {
                    // retry after the delay (in seconds) given by the service
                    int time = Integer.parseInt(message);
                    // Example: message "5" gives (5 + 2) * 1000 = 7000 ms before message 1
                    // re-enters synthesize through the handler.
                    handler.sendEmptyMessageDelayed(1, (time + 2) * 1000);
                    return;
                }
                if (cancelled) {
                    notifyLock();
                    return;
                }
                // The item still completes after a failure, keeping any image but with no sound
                // path.
                finish(null, imagePath);
            }
        });
    }

    /**
     * Blocks the caller until notifyLock has run at least once; an interrupt ends the wait early
     * and the method returns anyway.
     */
    public final void awaitLock() {
        synchronized (lock) {
            try {
                while (!released) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        String content = item.getContent();
        switch (mode) {
            // Default falls through to case 0, so every mode other than 1 takes the image-search
            // route.
            default:
            case 0:
                String keyword = extractKeywords(content);
                if (cancelled) {
                    // Early returns skip awaitLock; cancel has already called notifyLock, and no
                    // async work has started yet.
                    return;
                }
                callback.onProgress(0.1f);

                String url = SdkEntry.getSdkService().getUIConfig().getSearchUrl();
                List<NameValuePair> header = new ArrayList<>();
                String appkey = ModeDataUtils.getAppKey();
                UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
                String createToken = VEToken.getToken(context, uiConfiguration.mUploadTokenUrl, appkey);
                // A missing token becomes an empty string, so the token header is still sent.
                createToken = TextUtils.isEmpty(createToken) ? "" : createToken;
                header.add(new NameValuePair("token", createToken));
                // Blocking request for a single large landscape photo (page 1, one per page)
                // matching the keywords.
                String search = HttpClient.get(url, header,
                                new NameValuePair("engine", "unsplash"),
                                new NameValuePair("query", keyword),
                                new NameValuePair("type", "photo"),
                                new NameValuePair("orientation", "landscape"),
                                new NameValuePair("appkey", appkey),
                                new NameValuePair("size", "large"),
                                new NameValuePair("page", "1"),
                                new NameValuePair("per_page", "1")
                );
                LogUtil.d("ExtRunnable","run: " + search);
                if (cancelled) {
                    return;
                }
                callback.onProgress(0.2f);
                // Every failure from here on (empty response, non-200 code, missing data or
                // photos, blank url, bad JSON) falls back to synthesis with no image.
                if (TextUtils.isEmpty(search)) {
                    prepareTts(null, content);
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(search);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            prepareTts(null, content);
                            break;
                        }
                        JSONArray photos = data.optJSONArray("photos");
                        if (photos == null || photos.length() <= 0) {
                            LogUtil.w("ExtRunnable", "doNext: no photo, " + keyword);
                            prepareTts(null, content);
                            break;
                        }
                        // Only the first photo is used; a missing url makes optString return an
                        // empty string, which takes the no-image branch.
                        JSONObject jsonObject1 = photos.getJSONObject(0);
                        String photo = jsonObject1.optString("url");
                        if (!TextUtils.isEmpty(photo)) {
                            callback.onProgress(0.3f);
                            downloadImage(photo, content);
                        } else prepareTts(null, content);
                    } else prepareTts(null, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    prepareTts(null, content);
                }
                break;
            case 1:
                prepareTts(null, content);
                break;
        }
        // Waits for finish or a cancel release, because download and synthesis may complete on
        // callbacks after the calls above return.
        awaitLock();
    }
}
