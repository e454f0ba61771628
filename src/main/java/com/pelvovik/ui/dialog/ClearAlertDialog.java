/*
 * Builds a message dialog with a sure button and a cancel button. showAlert creates the dialog and
 * shows it, which makes onCreate inflate the binding, and then fills in the title, message and
 * button texts. The title view is hidden when the title is null or empty. Each button dismisses
 * the dialog before it invokes its DialogInterface listener, and either listener may be left null.
 * Listeners can be set after showAlert returns, because they are read only when a button is
 * tapped.
 */
package com.pelvovik.ui.dialog;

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

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.databinding.VemultitrackDialogClearLayoutBinding;
import com.alvaza.base.lib.utils.CoreUtils;

public class ClearAlertDialog extends Dialog {
    public VemultitrackDialogClearLayoutBinding binding;

    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public ClearAlertDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    /**
     * show() must come before any access to the binding, because the binding is assigned in
     * onCreate during the first show. Touching it earlier would find it null.
     */
    public static ClearAlertDialog showAlert(Context context, String title, String message, String sureText, String cancelText) {
        ClearAlertDialog dialog = new ClearAlertDialog(context);
        dialog.show();
        dialog.binding.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        dialog.binding.titleText.setText(title);
        dialog.binding.messageText.setText(message);
        dialog.binding.sureButton.setText(sureText);
        dialog.binding.cancelButton.setText(cancelText);
        return dialog;
    }

    /**
     * Same as the five-argument form, except that the cancel button keeps the text its layout
     * defines.
     */
    public static ClearAlertDialog showAlert(Context context, String title, String message, String sureText) {
        ClearAlertDialog dialog = new ClearAlertDialog(context);
        dialog.show();
        dialog.binding.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        dialog.binding.titleText.setText(title);
        dialog.binding.messageText.setText(message);
        dialog.binding.sureButton.setText(sureText);
        return dialog;
    }

    /**
     * Dismisses before calling the listener, so the listener receives a dialog that has already
     * been dismissed. A which value other than positive or negative is ignored.
     */
    public final void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dismiss();
            if (null != positiveListener) {
                positiveListener.onClick(this, which);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dismiss();
            if (null != negativeListener) {
                negativeListener.onClick(this, which);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        binding = VemultitrackDialogClearLayoutBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());

        binding.cancelButton.setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_NEGATIVE));

        binding.sureButton.setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_POSITIVE));

        Window dialogWindow = getWindow();
        DisplayMetrics metrics = CoreUtils.getMetrics();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the width to 75% of the screen width; for example, a 1080 px wide screen gives 810
        // px.
        lp.width = (int) (metrics.widthPixels * 0.75);
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialogWindow.setAttributes(lp);
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }
}
