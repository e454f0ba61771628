/*
 * Runs text-to-speech over a list of words one at a time and updates each word's matching
 * SoundInfo with the new audio file. startSynthesis stores its inputs in fields, shows a loading
 * dialog and starts at index 0. synthesizeCurrent and skipCurrent then chain through currentIndex,
 * and every success, failure or skip moves on to the next word. After the last word,
 * listener.onStart is called, unless that last word fails; then the loading is dismissed and
 * listener.onError is called instead.
 */
package com.pelvovik.fragment.subtitle.helper;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.helper.callback.TTSListener;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.utils.TTSHandler;
import com.pelvovik.utils.helper.SoundHelper;
import com.alvaza.VirtualAudio;

import java.util.ArrayList;
import java.util.List;

public class  TTSHelper {

    public List words;
    public TTSListener listener;
    public ILoading loading;
    public Context context;
    public int maxEnd;
    public EditDataHandler editDataHandler;
    public int currentIndex = 0;

    /**
     * words must not be empty, since synthesizeCurrent reads index 0 without a check.
     */
    public void startSynthesis(Context context, List words, int maxEnd, EditDataHandler editDataHandler, TTSListener listener, ILoading loading) {
        this.listener = listener;
        this.loading = loading;
        this.words = words;
        this.context = context;
        this.maxEnd = maxEnd;
        this.editDataHandler = editDataHandler;
        loading.showDialog(context.getString(R.string.vemultitrack_tts_by_text_change));
        currentIndex = 0;
        synthesizeCurrent();
    }

    public final void synthesizeCurrent() {
        WordBaseExt item = (WordBaseExt) words.get(currentIndex);
        ArrayList ttsList = editDataHandler.getTtsList();
        // With no TTS list, or no sound matching the word id, the word is skipped and the chain
        // moves on to the next word, or calls onStart after the last one.
        if (ttsList != null) {
            SoundInfo soundInfo = SoundHelper.findSoundById(ttsList, item.getId());
            if (soundInfo == null) {
                item.getId();
                skipCurrent();
                return;
            }
            String text = item.getText();
            new TTSHandler(soundInfo.getTTSItem(), new TTSHandler.Callback() {
                @Override
                public void onSuccess(String path) {
                    // The duration is scaled by 1000, e.g. 2.35 becomes 2350 ms; a zero or
                    // negative result leaves the SoundInfo unchanged but still moves to the next
                    // word.
                    float duration = VirtualAudio.getMediaInfo(path, null);
                    int durationI = (int) (duration * 1000);
                    if (durationI > 0) {
                        int start = soundInfo.getStart();
                        // The end is clipped to maxEnd, e.g. start 9000, duration 2350 and maxEnd
                        // 10000 give an end of 10000, while the trim end stays 2350.
                        int end = Math.min(start + durationI, maxEnd);
                        soundInfo.setPath(path);
                        soundInfo.setMusic(null);
                        soundInfo.setTrimStart(0);
                        soundInfo.setTrimEnd(durationI);
                        soundInfo.setName(text);
                        soundInfo.setLineTime(start, end);
                        item.setSpeechPath(path);
                        // A draft save is requested only when the word at index 0 succeeds.
                        if (currentIndex == 0) {
                            DraftManager.getInstance().onSaveDraft(300);
                        }
                    }
                    currentIndex++;
                    if (currentIndex >= words.size()) {
                        listener.onStart();
                    } else {
                        synthesizeCurrent();
                    }
                }

                @Override
                public void onFailed(com.alvaza.tts.constant.Error error) {
                    // A failure on any word but the last moves on without notice; only a failure
                    // on the last word reaches onError, and onStart is then not called.
                    currentIndex++;
                    if (currentIndex >= words.size()) {
                        loading.dismiss2();
                        listener.onError(error);
                    } else {
                        synthesizeCurrent();
                    }
                }

                @Override
                public void start() {

                }
            }).synthesize(context, text);
        } else {
            skipCurrent();
        }
    }

    private void skipCurrent() {
        currentIndex++;
        if (currentIndex >= words.size()) {
            listener.onStart();
        } else {
            synthesizeCurrent();
        }
    }
}
