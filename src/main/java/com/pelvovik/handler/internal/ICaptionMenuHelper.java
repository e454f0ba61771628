package com.pelvovik.handler.internal;

import com.pelvovik.fragment.subtitle.helper.callback.ICaptionTranslateAlert;
import com.pelvovik.fragment.subtitle.identify.IdentifyFragmentCaptionCallback;
import com.pelvovik.listener.ILoading;
import com.pelvovik.model.WordBaseExt;

import java.util.List;

/**
 * Caption menu operations. Translation results come back through IAfterTranslate, and the ILoading
 * argument lets the implementation show and dismiss progress while it works.
 */
public interface ICaptionMenuHelper {
    void reset();

    /**
     * Translates a single word, while translate below takes a whole list; both report through
     * IAfterTranslate.
     */
    void translateWord(WordBaseExt word, String start, ILoading loading, IAfterTranslate afterTranslate);

    void applyWords(List<WordBaseExt> wordBaseExtList, ILoading loading);

    void applyAll(ILoading loading);

    void translate(List<WordBaseExt> baseExtList, IAfterTranslate iAfterTranslate, ILoading iLoading);

    void refresh();

    void init();

    void updateIconTextState(List<WordBaseExt> source, int position);

    void setType(int type);

    void setTranslateAlert(ICaptionTranslateAlert translateAlert);

    void setIdentifyCallback(IdentifyFragmentCaptionCallback identifyFragmentCaptionCallback);

    void onCancel();

    void select(int position);

    void release();
}
