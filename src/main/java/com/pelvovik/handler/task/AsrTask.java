/*
 * Runs speech recognition as a cancellable task in two stages. First, start exports the audio
 * through AudioExportHelper. Then the exported file goes to the IAsr engine, whose text nodes
 * become ResultText entries that getResultList hands back. The TaskListener hears complete, posted
 * to the main thread, or onError with a CustomException code, called on whichever thread delivered
 * the outcome. The exported file is deleted after a result, a recognition failure or a failed
 * export. cancel sets a flag that the export's progress callback reads, and it also cancels the
 * engine.
 */
package com.pelvovik.handler.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvovik.R;
import com.pelvovik.asr.IAsr;
import com.pelvovik.asr.IAsrListener;
import com.pelvovik.handler.audio.AudioExportHelper;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AutoWrapHelper;
import com.pelvovik.whisper.ResultText;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AsrTask implements BaseTask {
    /**
     * Recognition engine; it is set to null after cancel, a result or a failure.
     */
    private IAsr identify;
    private final Context mContext;
    private AudioExportHelper audioExportHelper;
    private String name;
    /**
     * Reset by start, set by cancel, and read by onExporting on each export progress call.
     */
    private boolean mCencel=false;
    /**
     * The width-to-height ratio of these values picks the caption text size for every result.
     */
    private int width, height;
    private final Handler handler;
    private TaskListener listener;
    /**
     * A single final list that each result clears and refills, so getResultList always returns the
     * same instance.
     */
    private final ArrayList<ResultText> list = new ArrayList<>();

    public AsrTask(Context context, IAsr identify, AudioExportHelper audioExportHelper, int width, int height) {
        name = context.getString(R.string.vemultitrack_asr_ing);
        this.width = width;
        this.height = height;
        this.identify = identify;
        mContext = context;
        this.audioExportHelper = audioExportHelper;
        // Bound to the main looper whatever thread builds the task, so complete is always posted
        // to the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void cancel() {
        // The flag is set before the engine is cancelled, so a running export gets false from
        // onExporting on its next progress call.
        mCencel = true;
        if (identify != null) {
            identify.cancel();
            identify = null;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean start() {
        mCencel = false;
        // The anonymous callback keeps the path from onAudioFile so that onExportEnd can recognize
        // or delete it.
        audioExportHelper.exportAudio(mContext, identify, new AudioExportHelper.Callback() {
            String path;

            @Override
            public void onExportStart() {
            }

            @Override
            public void onAudioFile(String path) {
                this.path = path;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // Any result at or above RESULT_SUCCESS counts as success; an export cancel maps
                // to code 7 and other failures to code 6.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    recognize(path);
                } else {
                    if (listener != null) {
                        if (result == BaseVirtual.WHAT_EXPORT_CANCEL) {
                            String error = mContext.getResources().getString(R.string.vemultitrack_cancel_sub_recognition);
                            listener.onError(new CustomException(7, error));
                        } else {
                            String error = mContext.getResources().getString(R.string.vemultitrack_export_error);
                            listener.onError(new CustomException(6, error));
                        }
                    }

                    FileUtils.deleteAll(path);
                }
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // Returns false once cancel has been called, true otherwise.
                return !mCencel;
            }
        });
        return true;
    }

    public ArrayList<ResultText> getResultList() {
        return list;
    }

    public void setName(String name) {
        this.name = name;
    }

    private void recognize(String audioPath) {
        identify.startRecognition(mContext, new IAsrListener() {

            @Override
            public void onResult(List<TextNode> textList) {
                // Cleared first so that a repeated result replaces the entries instead of
                // appending to them.
                list.clear();
                // 1.0f forces float division: with 1920 and 1080 the ratio is about 1.78, where
                // integer division would give 1.
                float textSize = AutoWrapHelper.getMaxLines(1.0f * width / height);
                for (TextNode textNode : textList) {
                    // Each entry's id is the text node's hash code.
                    int hashcode = textNode.hashCode();
                    ResultText resultText = new ResultText(hashcode, textNode.getText(),
                            Utils.floatToMillis(textNode.getBegin()), Utils.floatToMillis(textNode.getEnd()));
                    resultText.setTextSize(textSize);
                    list.add(resultText);
                }

                if (listener!=null){
                    // Posted to the main handler, unlike onError in onFailed, which runs on the
                    // calling thread.
                    handler.post(() -> listener.complete());
                }

                identify = null;
                FileUtils.deleteAll(audioPath);
            }

            @Override
            public void onFailed(String arg1) {
                FileUtils.deleteAll(audioPath);
                int errcode;
                // Maps engine error strings to codes: SecretIdNotFound gives 5,
                // UserHasNoFreeAmount gives 4, and any other string gives 8.
                if ("AuthFailure.SecretIdNotFound".equals(arg1)) {
                    errcode = 5;
                } else if ("FailedOperation.UserHasNoFreeAmount".equals(arg1)) {
                    errcode = 4;
                } else {
                    errcode = 8;
                }
                if (listener != null) {
                    listener.onError(new CustomException(errcode, arg1));
                }
                identify = null;
            }
        }, audioPath);
    }
}
