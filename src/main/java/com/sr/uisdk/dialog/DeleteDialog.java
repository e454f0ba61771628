/*
 * Shows a two-button confirmation on the given activity; the listener is called only from the
 * positive button, after that dialog has been dismissed.
 */
package com.sr.uisdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.sr.uisdk.R;

/**
 * Asks before a recording is deleted; the callback runs only on confirm.
 */
public class DeleteDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static void show(Activity activity, OnConfirmListener listener) {
        // For a null or finishing activity no dialog appears and the listener is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.sr_delete_video_tips)
                .setNegativeButton(R.string.sr_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.sr_sure, (dialog, which) -> {
                    dialog.dismiss();
                    // The listener must be non-null; this is its only call.
                    listener.onConfirm();
                })
                .show();
    }
}
