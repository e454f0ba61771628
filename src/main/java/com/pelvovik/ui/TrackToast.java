/*
 * Dialog whose content and window come from its Builder. The Builder inflates a layout and wires
 * its sure and cancel views to a listener. create applies the theme, the content, a transparent
 * background, centered placement at three quarters of the screen width, and the cancel flags.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class TrackToast extends Dialog {

    /**
     * Set by create to the Builder's sure view, so setProgress rewrites that button's label.
     */
    public TextView messageView;

    public void setView(TextView view) {
        messageView = view;
    }

    public TrackToast(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setProgress(String message) {
        // A null message is ignored. messageView must already be set by create or setView.
        if (null != message) {
            messageView.setText(message);
        }
    }

    public interface OnLoadingListener {
        void onCancel();

        void onSure();
    }

    public static class Builder {
        public final TextView sureView, cancelView;
        public final View contentView;
        public final Context context;
        public OnLoadingListener listener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.track_dialog_loading, null);
            sureView = contentView.findViewById(R.id.tvSure);
            // The listener is read when the view is clicked, so a listener set after create still
            // receives the clicks.
            sureView.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onSure();
                }
            });
            cancelView = contentView.findViewById(R.id.iv_cancel);
            cancelView.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onCancel();
                }
            });
        }

        public Builder setListener(OnLoadingListener listener) {
            this.listener = listener;
            // Forces the cancel view visible whenever a listener is supplied.
            if (null != cancelView) {
                cancelView.setVisibility(View.VISIBLE);
            }
            return this;
        }


        public TrackToast create() {
            TrackToast exportDialog = new TrackToast(context, R.style.vemultitrack_dialog_style);
            exportDialog.setContentView(contentView);
            exportDialog.setView(sureView);
            Window window = exportDialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(com.dalrivio.common.R.style.vecommon_dialog_anim);
                DisplayMetrics dm = CoreUtils.getMetrics();
                WindowManager.LayoutParams params = window.getAttributes();
                // Example: a 1080 px wide screen gives an 810 px wide dialog.
                params.width = (int) (dm.widthPixels * 0.75);
                params.gravity = Gravity.CENTER_VERTICAL;
                window.setAttributes(params);
            }
            exportDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            exportDialog.setCancelable(cancelable);
            return exportDialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
    }
}
