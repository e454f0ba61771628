/*
 * Most ICaptionMenuHelper methods have empty bodies here; applyCv, setTranslateAlert, release, the
 * list form of translate and checkWords are the ones that act. applyCv asks for confirmation in a
 * dialog before running speech synthesis over the given list. setTranslateAlert may ask whether to
 * mute before it reports success. Both of them read context and videoListener, so they rely on the
 * values given to the constructor.
 */
package com.pelvovik.handler;

import android.content.Context;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.helper.TTSHelper;
import com.pelvovik.fragment.subtitle.helper.callback.ICaptionTranslateAlert;
import com.pelvovik.fragment.subtitle.helper.callback.TTSListener;
import com.pelvovik.fragment.subtitle.identify.IdentifyFragmentCaptionCallback;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.handler.internal.Callback;
import com.pelvovik.handler.internal.IAfterTranslate;
import com.pelvovik.handler.internal.ICaptionMenuHelper;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.ui.dialog.CaptionTranslateAlertDialog;
import com.dalrivio.camera.ui.dialog.AlertDialog;

import java.util.List;

/**
 * 兼容老版本仅做占位类使用
 */
@Deprecated
public class CaptionMenuHelper implements ICaptionMenuHelper {

    public static boolean isShowing;

    public Context context;
    /**
     * Supplies the duration, parameter handler and reload hook used by synthesis, and the mute
     * flag that setTranslateAlert reads and writes.
     */
    public VideoHandlerListener videoListener;


    public CaptionMenuHelper(Context context, View anchor, OnMenuHandleListener menuHandleListener, Callback callback, VideoHandlerListener videoHandlerListener) {
        this.context = context;
        videoListener = videoHandlerListener;
    }


    @Override
    public void init() {

    }

    @Override
    public void showIdentifyCaption(IdentifyFragmentCaptionCallback identifyFragmentCallback) {

    }

    @Override
    public void onCancel() {

    }


    @Override
    public void translate(WordBaseExt currentCaption, String in, ILoading loading, IAfterTranslate after) {

    }

    @Override
    public void applyCv(List extList, ILoading loading) {
        // The dialog has an empty title and only a positive button. Synthesis starts only when
        // that button is tapped, so dismissing the dialog runs nothing.
        AlertDialog.showAlert(context,"",context.getString(R.string.vemultitrack_word_text_changed_tts),context.getString(R.string.sure)).setPositiveButton((dialog, which) -> {
            // The video duration and parameter handler are read when the button is tapped, not
            // when applyCv is called.
            new TTSHelper().startSynthesis(context, extList, videoListener.getDuration(), videoListener.getParamHandler(), new TTSListener() {
                @Override
                public void onStart() {
                    // Reloads the preview with the new speech once the last word is synthesized.
                    videoListener.reload(false);
                }

                @Override
                public void onError(com.alvaza.tts.constant.Error error) {
                    // A synthesis error only shows a toast; the preview is not reloaded on this
                    // path.
                    EdgeHelper.showErrorToast(context, error);
                }
            }, loading);
        });
    }

    @Override
    public void translate(List currentCaption, IAfterTranslate after, ILoading loading) {
        // The callback always gets null, so IAfterTranslate implementations must accept a null
        // result.
        after.onTranslated(null);
    }

    @Override
    public void updateCv(List currentCaption, int selectIndex) {

    }

    @Override
    public void applyAll(ILoading loading) {

    }

    @Override
    public void updateCaption(int id) {

    }

    @Override
    public void setType(int id) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void refreshCaption() {

    }

    @Override
    public void setTranslateAlert(ICaptionTranslateAlert alert) {
        // When the parameter handler is already muted, no dialog appears and success is reported
        // at once.
        if (videoListener.getParamHandler().isMute()) {
            alert.onSuccess();
            return;
        }
        CaptionTranslateAlertDialog.showAlert(context).setCallback(new CaptionTranslateAlertDialog.Callback() {
            @Override
            public void onCancel() {
                alert.onCancel();
            }

            @Override
            public void onSure(boolean isSure) {
                // The mute flag is set from the dialog choice before onSuccess runs, so the
                // listener sees the new state. onSuccess runs whether isSure is true or false;
                // only cancelling takes the onCancel path.
                videoListener.getParamHandler().setMute(isSure);
                alert.onSuccess();
            }
        });
    }

    @Override
    public void release() {
        // After release, applyCv and setTranslateAlert must not be called, since both read
        // context.
        context = null;

    }

    @Override
    public void onCaptionEditClosed() {

    }

    @Override
    public void onInvalidTagClosed() {

    }

    @Override
    public void checkWords(OnCheckWordsCallback callback) {
        // Like translate, calls back at once with null and checks nothing.
        callback.onResult(null);
    }


}
