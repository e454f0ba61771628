/*
 * Loading dialog with an optional tip line, whose dismissal is delayed by 200 ms through its
 * Handler. show, dismiss and onDetachedFromWindow each clear pending callbacks, so showing again
 * cancels a pending close.
 */
package com.altavan.commlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.altavan.commlib.R;

public class LoadingDialog extends Dialog {

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that builds the dialog.
     */
    public Handler handler = new Handler();
    public TextView tipView;

    public LoadingDialog(Context context) {
        super(context);
    }

    private void dismissImmediately() {
        // Calls Dialog.dismiss directly, bypassing the delayed override.
        super.dismiss();
    }

    public void setTipText(String tipText) {
        // tipView stays null until onCreate runs on first show, so earlier calls are dropped.
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tipText);
        }
    }

    @Override
    public void dismiss() {
        // Clearing first means repeated dismiss calls close the dialog once, 200 ms after the last
        // call.
        handler.removeCallbacksAndMessages(null);
        // Dismiss after a short delay
        handler.postDelayed(this::dismissImmediately, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_loading);

        // Initialize the background color
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tipView = findViewById(R.id.tipTextView);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
        // Runs even when the dialog is already showing, so a dismiss followed by show within 200
        // ms keeps it open.
        handler.removeCallbacksAndMessages(null);
    }
}
