/*
 * Builds a dialog with a message, a fixed exit button and a confirm button whose label the caller
 * chooses. The Builder inflates the layout and binds text and click handlers as soon as it is
 * constructed. The listener may be set afterwards, because the click handlers read it only when a
 * click happens. Neither button closes the dialog on its own, and back or outside touches are
 * disabled, so the listener has to dismiss it.
 */
package com.dalrivio.permission;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.permission.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class PermissionFailDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create().
     */
    private PermissionFailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final View view;
        public OnClickItemListener listener;

        @SuppressLint("InflateParams")
        public Builder(Context context, String content, String positiveName) {
            this.context = context;
            // A view can have only one parent, so create() should be called at most once per
            // builder.
            this.view = LayoutInflater.from(context).inflate(R.layout.permission_alert_dialog, null);
            bindContent(content, positiveName);
        }

        public PermissionFailDialog create() {
            PermissionFailDialog dialog = new PermissionFailDialog(context, R.style.permission_dialog);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent window background means only the layout's own drawing shows.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                DisplayMetrics metrics = CoreUtils.getMetrics();
                // Sets the width to 80% of the screen, for example 864 px on a screen 1080 px
                // wide; the height wraps the content.
                window.setLayout((int) (metrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
            }
            // With both flags false, back presses and outside touches do nothing, so the dialog
            // closes only when listener code dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }


        public final void bindContent(String content, String positiveName) {
            TextView contentView = view.findViewById(R.id.tvMsg);
            contentView.setText(content);

            Button cancel = view.findViewById(R.id.tvCancel);
            // The cancel label is always the exit string; only the positive label comes from the
            // caller.
            cancel.setText(context.getString(R.string.permission__exit));
            cancel.setOnClickListener(this::onCancelClick);

            Button positive = view.findViewById(R.id.tvSure);
            positive.setText(positiveName);
            positive.setOnClickListener(this::onSureClick);
        }

        public final void onCancelClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
        }


        public final void onSureClick(View v) {
            if (listener != null) {
                listener.onSure();
            }
        }

        public Builder setListener(OnClickItemListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnClickItemListener {
        void onSure();

        void onCancel();
    }
}
