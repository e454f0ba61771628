/*
 * Maps Handler message codes to actions on a SubtitleFragment: updating music, hiding the special
 * menu, confirming or cancelling input, refreshing the list, showing a timeout toast, and driving
 * the dubbing dialog and speaker panel. Codes not listed are ignored.
 */
package com.dalrivio.publik.fragment;

import android.os.Handler;
import android.os.Message;

import com.dalrivio.publik.R;
import com.pelvovik.utils.SysAlertDialog;

class SubtitleMessageCallback implements Handler.Callback {
    public final SubtitleFragment fragment;

    public SubtitleMessageCallback(SubtitleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                fragment.updateMusic();
                break;
            case 101:
                // While a new item is being added, this code deletes it instead of only hiding the
                // menu.
                if (!fragment.isAddingNew) {
                    fragment.hideSpecialMenu();
                } else {
                    fragment.onDeleteClicked();
                }
                break;
            case 198:
                fragment.confirmInput();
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
                // The dialog's button stops the text-to-speech run by clearing ttsBasic.running,
                // then closes the speaker panel and the dialog; the speaker list is marked as
                // dubbing while the dialog shows.
                SysAlertDialog.showProgressWithButton(fragment.getContext(), R.string.dubbing_txt, v -> {
                    fragment.ttsBasic.running = false;
                    fragment.closeSpeakerPanel();
                    SysAlertDialog.cancelLoadingDialog();
                });
                fragment.speakerAdapter.setDubbing(true);
                break;
            case 315310:
                SysAlertDialog.cancelLoadingDialog();
                fragment.closeSpeakerPanel();
                break;
            case 71357:
                // Like 315310, but also relabels the text-to-music button as dubbed.
                SysAlertDialog.cancelLoadingDialog();
                fragment.textToMusicButton.setText(R.string.dubbed);
                fragment.closeSpeakerPanel();
                break;
            case 71358:
                fragment.speakerAdapter.setDubbing(true);
                break;
            case 71359:
                fragment.speakerAdapter.setDubbing(false);
                break;
            case 71360:
                fragment.cancelInput();
                break;
        }

        // Returning false lets the Handler also run its own handleMessage for every message,
        // handled here or not.
        return false;
    }
}
