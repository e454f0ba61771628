/*
 * Shows a short feedback-success message in a bottom-aligned dialog that closes itself about one
 * second after onCreate. onStart sets its animation, background, width and position.
 */
package com.altavan.community.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.altavan.community.R;

public class FeedBackSuccessDialog extends AlertDialog {

    public Context context;

    public FeedBackSuccessDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback_successs_layout);
        // Handler() binds to the looper of the thread running onCreate. The isShowing check skips
        // dismiss if the dialog was already closed within that second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.PauseDialogAnimation);
            window.setBackgroundDrawableResource(com.altavan.commlib.R.drawable.comm_dialog_center_bg);
            float widthScale = 0.95f;
            // Uses the context passed to the constructor, not the dialog's own.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width is 95% of the screen, truncated: a 1080-pixel-wide display gives (int) 1026.0
            // = 1026 pixels.
            int width = (int) (dm.widthPixels * widthScale);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setAttributes(lp);
        }
    }
}
