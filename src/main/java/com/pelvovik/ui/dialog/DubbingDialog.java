/*
 * Turns a shared toast layout into a confirmation dialog. onCreate hides its loading panel, shows
 * its dubbing panel and wires the cancel and start views to onButtonClick. Each button calls its
 * listener first and then cancel(), so the listener runs while the dialog is still showing.
 * isChecked reads the replace check box, which is assigned only in onCreate, so it must be called
 * after the first show.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class DubbingDialog extends Dialog {
    public CheckBox replaceCheckBox;

    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public DubbingDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    /**
     * cancel() also fires any OnCancelListener registered on the Dialog before it dismisses. A
     * which value other than positive or negative does nothing.
     */
    public void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (null != positiveListener) {
                positiveListener.onClick(this, which);
            }
            cancel();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (null != negativeListener) {
                negativeListener.onClick(this, which);
            }
            cancel();
        }
    }


    /**
     * replaceCheckBox is null until onCreate has run, so calling this before show() throws a
     * NullPointerException.
     */
    public boolean isChecked() {
        return replaceCheckBox.isChecked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_layout_toast, null));

        // The toast layout holds several panels, so the loading panel is hidden and only the
        // dubbing panel is shown.
        RelativeLayout rlLoading = findViewById(R.id.loading_black);
        rlLoading.setVisibility(View.GONE);

        LinearLayout dubbingDialog = findViewById(R.id.dubbingDialog);
        dubbingDialog.setVisibility(View.VISIBLE);

        replaceCheckBox = findViewById(R.id.cbReplace);
        findViewById(R.id.cancel).setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_NEGATIVE));

        findViewById(R.id.start).setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_POSITIVE));

    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

}
