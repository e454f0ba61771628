/*
 * Re-measures template text labels by loading the scenes and each text's pip into a temporary
 * VirtualVideo, then refreshes font sizes and puts each template's timeline back. restoreTexts
 * goes through restoreTextsInternal, which counts caption entries and runs measureAndRefresh
 * either inline or on ThreadPoolUtils; callback.onFinished is called on every path, immediately
 * when there is nothing to measure.
 */
package com.pelvovik.utils.restore;

import android.content.Context;

import com.pelvovik.model.WordBaseExt;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.listener.MeasureLabelCallback;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreTextHelper {

    public interface Callback {

        void onFinished();

    }

    public interface CallbackListener extends Callback {

        void onProgress(float f);

    }

    /**
     * Must be non-null: every restore path ends by calling onFinished on it.
     */
    public Callback callback;

    public RestoreTextHelper(Callback callback) {
        this.callback = callback;
    }

    public final void measureAndRefresh(Context context, List<WordBaseExt> texts, List<Scene> scenes, int width, int height, final int totalCount) {
        Map<Integer, Integer> hashCodeMap = new HashMap<>();
        if (texts != null && !texts.isEmpty()) {
            List<WordBaseExt> newTexts = new ArrayList<>();
            for (WordBaseExt text : texts) {
                if (!text.isTemplate())
                    continue;
                // The copy is taken before the original is moved to start at 0 for measuring, and
                // later supplies the start and end that restoreTimeline puts back; the map links
                // each original's hash code to its copy's.
                WordBaseExt newText = (WordBaseExt) text.copy();
                text.setTimeline(0, text.getEnd());
                hashCodeMap.put(text.hashCode(), newText.hashCode());
                newTexts.add(newText);
            }

            VirtualVideo virtualVideo = new VirtualVideo();
            virtualVideo.enablePIPMode(true);
            for (int i = 0, size = scenes.size(); i < size; i++) {
                virtualVideo.addScene(scenes.get(i));
            }
            // Every text's pip is added, including non-template ones, though only templates had
            // their timeline changed.
            for (int i = 0, size = texts.size(); i < size; i++) {
                virtualVideo.addPip(texts.get(i).getPip());
            }

            virtualVideo.measureLabel(context, width, height, new MeasureLabelCallback() {
                int count = 0;

                @Override
                public void onStatusUpdated() {
                    count++;
                    // Progress is reported only when the count reaches totalCount, so onProgress
                    // receives 1.0 once.
                    if (totalCount == count) {
                        if (callback instanceof CallbackListener) {
                            ((CallbackListener) callback).onProgress(count * 1.0f / totalCount);
                        }
                    }
                }
            });
            //测量完毕，恢复
            for (WordBaseExt text : texts) {
                // Runs for all texts; non-template ones have no map entry, so restoreTimeline
                // leaves their timeline unchanged.
                text.refreshFontSize(false, true);
                restoreTimeline(newTexts, hashCodeMap, text);
            }
            virtualVideo.release();
        }
    }

    /**
     * Looks up the copy's hash code for this caption and copies that copy's start and end back; a
     * missing entry, or a stored hash of 0, leaves the timeline as it is.
     */
    public final void restoreTimeline(List<WordBaseExt> newTexts, Map<Integer, Integer> hashCodeMap, WordBaseExt caption) {
        int newId = 0;
        int oldId = caption.hashCode();
        for (Map.Entry<Integer, Integer> entry : hashCodeMap.entrySet()) {
            if (oldId == entry.getKey()) {
                newId = entry.getValue();
                break;
            }
        }
        if (newId != 0) {
            for (int i = 0, size = newTexts.size(); i < size; i++) {
                WordBaseExt text = newTexts.get(i);
                if (text.hashCode() == newId) {
                    caption.setTimeline(text.getStart(), text.getEnd());
                    return;
                }
            }
        }

    }

    /**
     * 测量字母大小
     * 必须包含video 和 text
     */
    public void restoreTexts(Context context, List<WordBaseExt> texts, List<Scene> scenes, int width, int height) {
        // Passes needCount false, so measuring is queued on ThreadPoolUtils and onFinished comes
        // from its onEnd.
        restoreTextsInternal(context, texts, scenes, width, height, false);
    }

    /**
     * Measures on the calling thread when needCount is true, otherwise on a background thread.
     */
    public void restoreTextsInternal(Context context, List<WordBaseExt> texts, List<Scene> scenes, int width, int height, boolean needCount) {
        int totalCount = 0;
        if (texts != null && !texts.isEmpty()) {
            for (WordBaseExt text : texts) {
                if (!text.isTemplate())
                    continue;
                // Counts caption entries across template texts only; for example templates with 3
                // and 2 entries give 5, and non-template texts add nothing.
                totalCount += text.getCaption().getCaptionAll().size();
            }
        }

        if (totalCount > 0) {
            if (needCount) {
                measureAndRefresh(context, texts, scenes, width, height, totalCount);
                callback.onFinished();
            } else {
                final int count = totalCount;
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        measureAndRefresh(context, texts, scenes, width, height, count);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        callback.onFinished();
                    }
                });
            }

        } else {
            // Nothing to measure, so the callback finishes synchronously on the calling thread.
            callback.onFinished();
        }
    }

}
