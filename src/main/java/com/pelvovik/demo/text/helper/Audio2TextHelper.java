/*
 * Merges a list of Music items into one audio file, sends it to a speech recognizer, and turns the
 * result into short timed TextNode captions delivered through TextCallback. process starts the
 * chain: a network check, an optional cancellable LoadingDialog, then AsrManager.exportMusicAudio.
 * Its success calls doAsrTask, whose result goes to doTextList. The dialog shows 0–15% during
 * merging, creeps up 1% every 600 ms on a main-thread handler during recognition, then shows 85%
 * and 95% while splitting. Setting bCanceled, through cancel or the dialog's cancel button, makes
 * later merge and recognition callbacks return without reporting.
 */
package com.pelvovik.demo.text.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.asr.AsrManager;
import com.pelvovik.asr.IAsr;
import com.pelvovik.asr.IAsrListener;
import com.pelvovik.asr.MusicMergeCallback;
import com.pelvovik.asr.internal.TencentAsr;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.PathUtils;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 音频识别辅助
 */
@Keep
public class Audio2TextHelper {
    private static final String TAG = "Audio2TextHelper";
    private Context mContext;
    private List<Music> mMusicList;
    private IAsr mIAsr;

    /**
     * 音频文件地址
     */
    private String mAudioPath;
    private TextCallback mTextCallback;
    private LoadingDialog mDialog;
    /**
     * When true, null is passed as the merge output path and the merged file is deleted once
     * recognition succeeds or fails. When false, a "mix_audio" temp path is used and the file is
     * kept.
     */
    private boolean bClearTempAudioFile = true;
    private boolean bCanceled = false;

    /**
     * 音频合并占比15%
     */
    private final float AUDIO_FACTOR = 0.15f;
    private final int MSG_PROGRESS = 1;
    /**
     * Simulated recognition progress on top of the 15% merge share; process resets it to 0 and
     * each tick adds 0.01.
     */
    private float nStep = 0;
    /**
     * Each MSG_PROGRESS tick shows 15% plus nStep and reschedules itself 600 ms later. It stops
     * once the sum would reach 1.0, so the display climbs from 15% to just below 100% in about 85
     * ticks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                if (nStep + AUDIO_FACTOR < 1.0f) {
                    updateProgress(nStep + AUDIO_FACTOR);
                    nStep += 0.01f;
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 600);
                }
            }
        }
    };

    public Audio2TextHelper(Context context, List<Music> list, TextCallback textCallback,
            boolean clearTempAudioFile) {
        this.mContext = context;
        this.mMusicList = list;
        this.mTextCallback = textCallback;
        this.bClearTempAudioFile = clearTempAudioFile;
    }


    private IAsr createAsr() {
        return AsrManager.createAsr(SdkEntry.getSdkService().getUIConfig().getAsrModel(), null);
    }

    /**
     * Uses the recognizer created in process, or creates one if it was cleared. It shows 15% and
     * starts the ticking before recognition begins.
     */
    private void doAsrTask(final String audioPath) {
        this.mAudioPath = audioPath;
        if (mIAsr == null) {
            mIAsr = createAsr();
        }
        updateProgress(AUDIO_FACTOR);
        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 600);
        mIAsr.startRecognition(mContext, new IAsrListener() {
            @Override
            public void onResult(List<TextNode> list) {
                // The temp file is deleted before the cancel check, so a cancelled run still
                // removes it.
                if (bClearTempAudioFile)
                    FileUtils.deleteAll(audioPath);
                if (bCanceled) return;
                // Ticking is stopped before the fixed 85% and 95% values are shown, so a late tick
                // cannot overwrite them.
                mHandler.removeMessages(MSG_PROGRESS);
                mIAsr = null;
                doTextList(list);
            }

            @Override
            public void onFailed(String errorMsg) {
                if (bClearTempAudioFile)
                    FileUtils.deleteAll(audioPath);
                if (bCanceled) return;
                mHandler.removeMessages(MSG_PROGRESS);
                failed(errorMsg);
            }
        }, audioPath);

    }

    /**
     * 处理文字集合(计算时长、长度)
     */
    private void doTextList(List<TextNode> list) {
        updateProgress(0.85f);
        // Nodes of at most 12 characters are kept whole, and empty or whitespace-only nodes are
        // dropped. Longer nodes are split at separators and then into chunks of at most 8
        // characters, each chunk getting a share of the original time span proportional to its
        // character count.
        List<TextNode> nodeList = new ArrayList<>();
        for (TextNode textNode : list) {
            String text = textNode.getText();
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                if (text.length() <= 12) {
                    nodeList.add(textNode);
                } else {
                    //按字数分割
                    float nStep = textNode.getBegin();
                    // len leaves out the separators that the split removes, so the chunks together
                    // cover the original span, and the local nStep carries each chunk's begin
                    // time. Example: "abcdefghij,klmnop" spanning 0–1600 has len 16 and gives
                    // "abcdefgh" 0–800, "ij" 800–1000 and "klmnop" 1000–1600.
                    int len = text.length() - getSymbolNum(text);//计算字数，不包括断句符号
                    String[] audioTexts = breakSentence(text);
                    for (String strTxt : audioTexts) {
                        strTxt = strTxt.trim();
                        if (strTxt.isEmpty()) continue;
                        // Takes 8-character chunks off the front; the remainder of 1 to 8
                        // characters becomes the piece's last node.
                        while (strTxt.length() > 8) {
                            TextNode textNode1 = new TextNode();
                            textNode1.setText(strTxt.substring(0, 8));
                            textNode1.setBegin(nStep);
                            textNode1.setEnd(nStep + (textNode1.getText().length() + 0f) / len * (textNode.getEnd() - textNode.getBegin()));
                            nodeList.add(textNode1);
                            strTxt = strTxt.substring(8);
                            nStep = textNode1.getEnd();
                        }
                        TextNode textNode1 = new TextNode();
                        textNode1.setText(strTxt);
                        textNode1.setBegin(nStep);
                        textNode1.setEnd(nStep + (textNode1.getText().length() + 0f) / len * (textNode.getEnd() - textNode.getBegin()));
                        nodeList.add(textNode1);
                        nStep = textNode1.getEnd();
                    }
                }
            }
        }
        updateProgress(0.95f);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mTextCallback.onSuccess(nodeList);
    }


    /**
     * Shared failure path for merge and recognition errors: closes the dialog, drops the
     * recognizer and uses the generic recognition-failed string when the message is null or empty.
     */
    private void failed(String errorMsg) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mIAsr = null;
        if (TextUtils.isEmpty(errorMsg))
            errorMsg = mContext.getString(R.string.auto_recognition_failed);
        mTextCallback.onFailed(errorMsg);
    }

    /**
     * 分割成句子
     */
    public static String[] breakSentence(String text) {
        // Space and newline split alongside Chinese and ASCII punctuation. Adjacent or leading
        // separators yield empty strings, which doTextList skips.
        String regex = "[。 ？！?.!,，:：“”、;；‘’\n]";
        return Pattern.compile(regex).split(text);//分割成短句
    }

    /**
     * 获取符号的个数
     */
    public static int getSymbolNum(String text) {
        // Uses the same character class as breakSentence, so the count equals the characters the
        // split removes.
        String regex = "[。 ？！?.!,，:：“”、;；‘’\n]";
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int nNum = 0;
        while (matcher.find()) {
            nNum++;
        }
        return nNum;
    }

    /**
     * 更新进度条
     */
    private void updateProgress(float progress) {
        // Takes a 0–1 fraction and shows it as a truncated whole percent, e.g. 0.157 becomes
        // "15%"; without a dialog nothing happens.
        if (mDialog != null)
            mDialog.setProgress(mContext.getString(R.string.vemultitrack_text_audio_processing,
                    (int) (progress * 100) + "%"));
    }

    /**
     * 取消
     */
    public void cancel() {
        // Only sets the flag and cancels the recognizer; merge and recognition callbacks arriving
        // later then return early.
        this.bCanceled = true;
        if (mIAsr != null) {
            mIAsr.cancel();
            mIAsr = null;
        }
    }

    public String getAudioPath() {
        return this.mAudioPath;
    }

    /**
     * 处理
     *
     * @param supportCancel 是否支持取消
     */
    public void process(boolean supportCancel) {
        // A result of 0 is treated as no connection and fails at once, before any dialog exists.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            mTextCallback.onFailed(mContext.getString(com.dalrivio.music.R.string.vemusic_please_check_network));
            return;
        }
        if (supportCancel) {
            // The dialog exists only when cancel is supported; without it, every progress update
            // is skipped.
            mDialog = new LoadingDialog.Builder(mContext)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setListener(() -> {
                        bCanceled = true;
                        mHandler.removeMessages(MSG_PROGRESS);
                        if (mIAsr != null) {
                            mIAsr.cancel();
                            mIAsr = null;
                        }
                        mDialog.dismiss();
                        mDialog = null;

                    }).create();
            mDialog.setProgress(mContext.getString(R.string.vemultitrack_text_audio_processing,
                    "0%"));
            mDialog.show();
        }
        nStep = 0;
        mHandler.removeMessages(MSG_PROGRESS);
        mIAsr = createAsr();
        String encode = AsrManager.getAudioFormat(mIAsr);
        // The output format and the perMs flag come from the chosen recognizer; perMs is true only
        // for the TencentAsr implementation.
        boolean perMs = mIAsr instanceof TencentAsr;
        //合并多音频
        AsrManager.exportMusicAudio(mContext, mMusicList, encode, perMs, new MusicMergeCallback() {
            @Override
            public void onFailed(String errorString) {
                if (bCanceled)
                    return;
                failed(errorString);
            }

            @Override
            public void onProgress(float progress) {
                if (bCanceled)
                    return;
                // Merge progress from 0 to 1 is scaled into the first 15%, e.g. 0.5 shows as 7%.
                if (mDialog != null)
                    updateProgress(progress * AUDIO_FACTOR);
            }

            @Override
            public void onSuccess(String path) {
                if (bCanceled)
                    return;
                if (mDialog != null)
                    updateProgress(AUDIO_FACTOR + 0);//音频合并完成后进度条进度
                doAsrTask(path);
            }
        }, bClearTempAudioFile ? null : PathUtils.createTempPath("mix_audio", encode));
    }
}
