/*
 * Turns a text into an audio file for one TTSItem and reports through Callback: start when
 * synthesis begins, then onSuccess with a file path or onFailed. synthesize uses the online
 * EdgeHelper path when the network is up and the item has both a short name and a locale.
 * Otherwise it falls back to the Android TextToSpeech engine, which writes to the same temp path.
 * A main-looper Handler carries the delayed online retry and the delayed success report of the
 * system engine. The released flag makes every late callback a no-op, and destroy must come last
 * because it clears the handler and callback.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.vm.TTSViewModel;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.tts.constant.Error;

import java.io.File;
import java.util.List;

public class TTSHandler {

    public interface Callback {
        void start();

        void onFailed(Error error);

        void onSuccess(String path);
    }

    /**
     * Target file for either engine; it is rebuilt from the item's hash code on each synthesize
     * call.
     */
    private String outputPath;
    private Handler handler;
    /**
     * The "what" code of the message that reports a finished system-engine file; 101 is the online
     * retry message.
     */
    private final int MSG_SPEAK = 102;
    private TTSItem item;
    private Callback callback;
    private TextToSpeech tts;
    /**
     * Text for the online path, kept so a delayed retry can send it again; the system path passes
     * its text directly instead.
     */
    private String text;
    /**
     * Set by release, and checked first in every asynchronous callback and handler case, so
     * results that arrive after release are dropped.
     */
    private boolean released=false;

    public TTSHandler(TTSItem item, TTSHandler.Callback callback) {
        // Bound to the main looper, so retry and success messages reach the callback on the main
        // thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        // 在线合成需等待后重试
                        if (!released)
                            synthesizeEdge();
                        break;
                    // The system engine is shut down here, once the delayed file-ready
                    // message arrives (or on a synthesis error), not when synthesizeToFile returns.
                    case MSG_SPEAK:
                        if (released)
                            break;
                        if (tts != null) {
                            tts.stop();
                            tts.shutdown();
                            tts = null;
                        }
                        callback.onSuccess(msg.obj.toString());
                        break;
                }
            }
        };
        this.item = item;
        this.callback = callback;
    }

    /**
     * Pending handler messages stay queued, but both message cases return early once released is
     * true.
     */
    public void release() {
        released = true;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }
    /**
     * The engine is chosen as follows. With the network down and a valid voice, the system engine
     * is used for any type. With an incomplete voice, it is used only when the type is "sys_tts";
     * otherwise onFailed(null) fires before start. With the network up and a valid voice, the
     * online path is used.
     */
    public void synthesize(Context context, String text) {
        outputPath = PathUtils.createTempPath("tts_" + item.hashCode(), "mp3");
        String shortName = item.getShortName();
        String tag = item.getLocale();
        boolean netWorkOK = CoreUtils.checkNetworkInfo(context) != 0;
        boolean voiceOK = !TextUtils.isEmpty(shortName) && !TextUtils.isEmpty(tag);
        if (!netWorkOK || !voiceOK) {
            if (netWorkOK || !voiceOK) {
                //当前语音失效，改成机械语音 如果有的话
                if (!"sys_tts".equals(item.getTtsType())) {
                    callback.onFailed(null);
                    return;
                }
            }
            String finalText = text;
            callback.start();
            // Engine initialisation is asynchronous, so synthesis starts only from this listener
            // once status is SUCCESS, and after the language for the item's sort id has been
            // applied.
            tts = new TextToSpeech(context.getApplicationContext(), status -> {
                LogUtil.i("TTSHandler", "onInit: " + status);
                if (released)
                    return;
                if (status == TextToSpeech.SUCCESS) {
                    TTSViewModel model = new TTSViewModel();
                    model.applyLanguage(item.getSortId(), tts);
                    synthesizeSystem(tts, finalText);
                } else if (status == TextToSpeech.ERROR) {
                    callback.onFailed(null);
                    if (tts != null)
                        tts.shutdown();
                    tts = null;
                }
            });
            return;
        }
        callback.start();
        this.text = text;
        synthesizeEdge();
    }

    /**
     * Final teardown: after this the handler, callback and item are null, so no other method may
     * be called on this instance.
     */
    public void destroy() {
        release();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        callback = null;
        item = null;
    }

    private void synthesizeEdge() {
        // Results go to the outer callback; onText deliberately does nothing.
        EdgeHelper.synthesize(text, item.getShortName(), item.getLocale(), outputPath, new com.alvaza.tts.Callback() {
            @Override
            public void onSuccess(String path, String key) {
                LogUtil.i("TTSHandler", "onSuccess: " + key + " " + path);
                if (released)
                    return;
                callback.onSuccess(path);
            }

            @Override
            public void onText(List list, String key) {

            }

            @Override
            public void onFailed(Error error, String message) {
                if (released)
                    return;
                if (error == Error.retry) {
                    // On retry, message carries the wait in whole seconds, and 2 seconds are added.
                    // For example, "3" means a retry after 5000 ms.
                    int duration = Integer.parseInt(message);
                    handler.sendEmptyMessageDelayed(101, (duration + 2) * 1000);
                } else
                    callback.onFailed(error);
            }
        });
    }

    /**
     * Pitch is scaled by 2, so an item pitch of 0.5 gives the engine a pitch of 1.0; speed is
     * passed through unchanged.
     */
    private void synthesizeSystem(TextToSpeech tts, String text) {
        tts.setPitch(item.getPitch() * 2.0f);
        tts.setSpeechRate(item.getSpeed());
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (released)
                    return;
                // Only the latest finished file is reported, 2 seconds after the engine finishes writing it.
                handler.removeMessages(MSG_SPEAK);
                Message message = handler.obtainMessage(MSG_SPEAK, outputPath);
                handler.sendMessageDelayed(message, 2000);
            }

            @Override
            public void onError(String utteranceId) {
                if (released)
                    return;
                // Moves the teardown onto the main-looper handler so it runs in order with
                // MSG_SPEAK. The null check means only the first error shuts the engine down and
                // reports failure.
                handler.post(() -> {
                    if (released || TTSHandler.this.tts == null)
                        return;
                    TTSHandler.this.tts.shutdown();
                    TTSHandler.this.tts = null;
                    callback.onFailed(null);
                });
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Runs on a pool thread with no params and utterance id "1"; completion is
                // reported only through the listener set above.
                tts.synthesizeToFile(text, null, new File(outputPath), "1");
            }

            @Override
            public void onEnd() {
                super.onEnd();
            }
        });
    }

}
