package com.dalrivio.camera.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The camera's question dialog: a message with a positive and a negative button, each with its
 * click listener (the listener dismisses the dialog itself).
 */
public class AlertDialog2 {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public AlertDialog2(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
