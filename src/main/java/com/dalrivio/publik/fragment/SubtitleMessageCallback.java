package com.dalrivio.publik.fragment;

import android.os.Handler;
import android.os.Message;

import com.dalrivio.publik.R;
import com.pelvovik.utils.SysAlertDialog;

/**
 * Turns message codes posted to the subtitle fragment's handler into UI actions on that fragment.
 */
class SubtitleMessageCallback implements Handler.Callback {
    public final SubtitleFragment fragment;

    public SubtitleMessageCallback(SubtitleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes not listed here are ignored.
        switch (msg.what) {
            case 100:
                SubtitleFragment.syncMusicFromFragment(fragment);
                break;
            case 101:
                // While an existing caption is being edited, only the menu closes. For a caption
                // still being created, the caption is deleted.
                if (!SubtitleFragment.isCreatingNew(fragment)) {
                    fragment.hideSpecialMenu();
                } else {
                    fragment.onDeleteClicked();
                }
                break;
            case 198:
                SubtitleFragment.commitInputEdit(fragment);
                break;
            case 200:
                fragment.hideSpecialMenu();
                break;
            case 5693:
                fragment.adapter.notifyDataSetChanged();
                break;
            case 5701:
                fragment.showToastRes(R.string.timeout);
                break;
            case 52701:
                // The dialog's button stops dubbing by clearing the TTS running flag, then hides
                // the speaker panel and closes the dialog.
                SysAlertDialog.showProgressWithButton(fragment.getContext(), R.string.dubbing_txt, v -> {
                    SubtitleFragment.getTtsBasic(fragment).running = false;
                    SubtitleFragment.hideSpeakerPanelFor(fragment);
                    SysAlertDialog.cancelLoadingDialog();
                });
                SubtitleFragment.getSpeakerAdapter(fragment).setDubbing(true);
                break;
            case 315310:
                SysAlertDialog.cancelLoadingDialog();
                SubtitleFragment.hideSpeakerPanelFor(fragment);
                break;
            case 71357:
                SysAlertDialog.cancelLoadingDialog();
                fragment.dubbingText.setText(R.string.dubbed);
                SubtitleFragment.hideSpeakerPanelFor(fragment);
                break;
            case 71358:
                SubtitleFragment.getSpeakerAdapter(fragment).setDubbing(true);
                break;
            case 71359:
                SubtitleFragment.getSpeakerAdapter(fragment).setDubbing(false);
                break;
            case 71360:
                SubtitleFragment.cancelCaptionEdit(fragment);
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
