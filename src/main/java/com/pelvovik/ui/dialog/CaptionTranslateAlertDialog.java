/*
 * Shows a confirmation dialog whose close image and sure button both dismiss it and then report to
 * a Callback; the sure path also passes the state of the apply-all check box. The binding is
 * created only in onCreate, which Dialog runs during the first show(), so showAlert returns a
 * dialog whose views already exist. A callback must be set before either button is tapped, because
 * onButtonClick calls it directly.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.databinding.VemultitrackDialogCapAutoTranslateLayoutBinding;
import com.alvaza.base.lib.utils.CoreUtils;

public class CaptionTranslateAlertDialog extends Dialog {
    public VemultitrackDialogCapAutoTranslateLayoutBinding binding;

    public CaptionTranslateAlertDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    public static CaptionTranslateAlertDialog showAlert(Context context) {
        CaptionTranslateAlertDialog dialog = new CaptionTranslateAlertDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses first and then reports, so the callback sees a dialog that is already gone. Any
     * other value of which does nothing.
     */
    public final void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dismiss();
            callback.onCancel();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            dismiss();
            // The check box is read at tap time, so the value passed is whatever the user left it
            // at.
            callback.onSure(binding.applyAllCheckBox.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        binding = VemultitrackDialogCapAutoTranslateLayoutBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());

        binding.closeImage.setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_NEGATIVE));

        binding.sureButton.setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_POSITIVE));

        Window dialogWindow = getWindow();
        DisplayMetrics metrics = CoreUtils.getMetrics();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the width to three quarters of the screen width from CoreUtils metrics; for
        // example, 1080 px gives 810 px.
        lp.width = (int) (metrics.widthPixels * 0.75);
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialogWindow.setAttributes(lp);
    }

    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSure(boolean actionForAll);

        void onCancel();
    }
}
