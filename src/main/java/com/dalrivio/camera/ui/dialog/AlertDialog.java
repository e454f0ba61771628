package com.dalrivio.camera.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A message with one confirming button. showAlert shows it at once; the action of the button is
 * set afterwards with setPositiveButton, and the button always closes the dialog.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;
    private DialogInterface.OnClickListener positiveListener;

    private AlertDialog(Context context, String title, String message, String positiveText) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, (d, which) -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(d, which);
                    }
                    d.dismiss();
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        dialog = builder.create();
    }

    public static AlertDialog showAlert(Context context, String title, String message, String positiveText) {
        AlertDialog alert = new AlertDialog(context, title, message, positiveText);
        alert.dialog.show();
        return alert;
    }

    public AlertDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }
}
