/*
 * Runs speech recognition on the device, with a Whisper instance built on each call. The model
 * name comes from the constructor and the audio path from startRecognition. Transcription starts
 * on a pool thread, and the Whisper listener converts each ResultText to a TextNode. A main-looper
 * Handler then delivers the list or the error message to the IAsrListener. The Whisper callbacks
 * and cancel share the whisper field, guard it with a lock on the instance, and clear it after
 * release or stop.
 */
package com.pelvovik.asr.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.pelvovik.asr.IAsr;
import com.pelvovik.asr.IAsrListener;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.whisper.OnWhisperListener;
import com.pelvovik.whisper.ResultText;
import com.pelvovik.whisper.Whisper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalAsr implements IAsr {
    /**
     * Non-null only while a transcription is live, and set to null after release or stop.
     */
    public Whisper whisper = null;

    public final int MSG_SUCCESS = 1;
    public final int MSG_FAILED = -1;

    public IAsrListener listener;
    /**
     * Filled on the Whisper callback thread before MSG_SUCCESS is sent, so the Handler reads the
     * complete list.
     */
    public List<TextNode> results;
    public String audioPath;

    /**
     * MSG_FAILED expects a message in obj, and MSG_SUCCESS sends the stored results.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FAILED:
                    listener.onFailed(msg.obj.toString());
                    break;
                case MSG_SUCCESS:
                    listener.onResult(results);
                    break;
            }
        }
    };

    /**
     * The constructor argument becomes the Whisper model name, not the audio to transcribe.
     */
    public LocalAsr(String audioPath) {
        this.audioPath = audioPath;
    }

    @Override
    public void startRecognition(Context context, IAsrListener listener,String audioPath) {
        this.listener = listener;


        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                LogUtil.i("LocalAsr","onBackground: " + LocalAsr.this.audioPath + " " + audioPath);
                // Uses the constructor value as the model and this method's audioPath as the input
                // file.
                whisper = Whisper.Builder.create()
                        .setModelName(LocalAsr.this.audioPath)
                        .setFilePath(audioPath)
                        .setListener(new OnWhisperListener() {
                            @Override
                            public void onSuccess(ArrayList results) {
                                // Releases and clears the instance under the lock, so a cancel
                                // that runs at the same time finds null instead of a released
                                // Whisper.
                                synchronized (LocalAsr.this) {
                                    if (whisper != null) {
                                        whisper.release();
                                    }
                                    whisper = null;
                                }

                                LocalAsr.this.results = new ArrayList<>();
                                // The raw ArrayList from the callback is cast to ResultText
                                // elements.
                                for (ResultText result : (ArrayList<ResultText>) results) {
                                    LocalAsr.this.results.add(result.toTextNode());
                                }
                                handler.sendEmptyMessage(MSG_SUCCESS);
                            }

                            @Override
                            public void onError(CustomException err) {
                                err.printStackTrace();
                                handler.obtainMessage(MSG_FAILED, err.getMessage()).sendToTarget();
                                synchronized (LocalAsr.this) {
                                    if (whisper != null) {
                                        whisper.release();
                                    }
                                    whisper = null;
                                }

                            }
                        })
                        .build();
                whisper.transcribe();
            }
        });

    }

    @Override
    public void cancel() {
        // Stopping runs on a pool thread and does nothing when no transcription is live. A result
        // that is already queued to the Handler is still delivered.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                synchronized (LocalAsr.this) {
                    if (whisper != null) {
                        whisper.stop();
                        whisper = null;
                    }
                }
            }
        });

    }
}
