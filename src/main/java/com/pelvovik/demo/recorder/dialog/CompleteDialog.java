/*
 * Shows an Android dialog with a message and a single confirm view that closes it. The constructor
 * only stores the activity and text; onCreate, which runs when show() first displays the dialog,
 * inflates the layout and applies the message.
 */
package com.pelvovik.demo.recorder.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class CompleteDialog extends Dialog {

    public TextView contentView;
    public Activity hostActivity;
    public String message;


    public CompleteDialog(@NonNull Activity activity, String msg) {
        super(activity);
        this.hostActivity = activity;
        this.message = msg;
    }

    /**
     * Builds and shows a fresh dialog on each call and keeps no reference.
     */
    public static void showDialog(Activity activity, String msg) {
        CompleteDialog completeDialog = new CompleteDialog(activity, msg);
        completeDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_complete_dialog);
        findViewById(R.id.tv_sure).setOnClickListener(this::onConfirmClick);
        contentView = findViewById(R.id.tv_content);
        contentView.setText(message);

        Window window = getWindow();
        if (null != window) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Spans the full screen width, and is only as tall as its content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

        }

    }


    public final void onConfirmClick(View view) {
        this.dismiss();
    }
}
