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
     * Translates a single word, while the other translate takes a whole list; both report through
     * IAfterTranslate.
     */
    void translate(WordBaseExt word, String start, ILoading loading, IAfterTranslate afterTranslate);

    void applyCv(List<WordBaseExt> wordBaseExtList, ILoading loading);

    void applyAll(ILoading loading);

    void translate(List<WordBaseExt> baseExtList, IAfterTranslate iAfterTranslate, ILoading iLoading);

    void refreshCaption();

    void init();

    void updateCv(List<WordBaseExt> source, int position);

    void setType(int type);

    void setTranslateAlert(ICaptionTranslateAlert translateAlert);

    void showIdentifyCaption(IdentifyFragmentCaptionCallback identifyFragmentCaptionCallback);

    void onCancel();

    void updateCaption(int position);

    void release();

    void onCaptionEditClosed();

    void onInvalidTagClosed();

    void checkWords(OnCheckWordsCallback callback);

    /**
     * Receives the words checked for CV, which may be null when nothing was checked.
     */
    interface OnCheckWordsCallback {
        void onResult(List allCv);
    }
}
