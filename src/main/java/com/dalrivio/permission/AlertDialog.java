/*
 * Shows a centered two-button confirmation dialog with an optional title and a message. The static
 * factories call show() before filling in text, because the view fields are assigned only in
 * onCreate, and the first show() runs onCreate. Each button dismisses the dialog and then calls
 * the matching listener, if one has been set. Both listeners can be attached after creation, since
 * a click reads them only when it happens.
 */
package com.dalrivio.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.permission.R;
import com.alvaza.base.lib.utils.CoreUtils;

class AlertDialog extends Dialog {

    /**
     * These four fields stay null until onCreate runs during the first show(), so they must not be
     * touched on a dialog that has never been shown.
     */
    public TextView titleView;
    public TextView messageView;
    public TextView sureView;
    public TextView cancelView;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialog(@NonNull Context context) {
        super(context, R.style.permission_dialog);
    }

    /**
     * Returns a dialog that is already showing. A null or empty title hides the title view instead
     * of leaving a blank row.
     */
    public static AlertDialog createDialog(Context context, String title, String msg, String sure) {
        AlertDialog dialog = new AlertDialog(context);
        // This must come before the setText calls: show() triggers onCreate, which looks up the
        // views, and without it the view fields are still null.
        dialog.show();
        if (TextUtils.isEmpty(title)) {
            dialog.titleView.setVisibility(View.GONE);
        } else {
            dialog.titleView.setVisibility(View.VISIBLE);
            dialog.titleView.setText(title);
        }
        dialog.messageView.setText(msg);
        dialog.sureView.setText(sure);
        return dialog;
    }

    /**
     * The cancel label is set after createDialog has shown the dialog, so it changes text on a
     * visible view.
     */
    public static AlertDialog createDialogWithCancel(Context context, String title, String msg, String sure, String cancelText) {
        AlertDialog dialog = createDialog(context, title, msg, sure);
        dialog.cancelView.setText(cancelText);
        return dialog;
    }

    public final void onCancelClick(View v) {
        handleClick(DialogInterface.BUTTON_NEGATIVE);
    }

    public final void onSureClick(View v) {
        handleClick(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Dismisses first, then passes this dialog and the button constant to the listener. Any index
     * other than the two button constants does nothing, and the dialog is returned in every case.
     */
    public final AlertDialog handleClick(int index) {
        if (index == DialogInterface.BUTTON_POSITIVE) {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onClick(this, index);
            }
        } else if (index == DialogInterface.BUTTON_NEGATIVE) {
            dismiss();
            if (negativeListener != null) {
                negativeListener.onClick(this, index);
            }
        }
        return this;
    }

    public AlertDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.permission_dialog_alert_layout, null);
        setContentView(view);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMsg);
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this::onCancelClick);
        sureView = findViewById(R.id.tvSure);
        sureView.setOnClickListener(this::onSureClick);
        Window window = getWindow();

        DisplayMetrics metrics = CoreUtils.getMetrics();
        final WindowManager.LayoutParams params = window.getAttributes();
        // The width is three quarters of the screen: for example, a screen 1080 px wide gives 810
        // px. The height keeps the window's existing value.
        params.width = (int) (metrics.widthPixels * 0.75);
        params.gravity = Gravity.CENTER_VERTICAL;
        window.setAttributes(params);
    }
}
