/*
 * A loading dialog built through its Builder. The Builder inflates one layout holding an animated
 * image, a progress text and a cancel icon. create() wraps that view in a new LoadingDialog whose
 * window is transparent, centered and animated, and hands over the text view so setMessage can
 * change it later. The cancelable flags are read when create() runs, so set them first; the cancel
 * listener is read at click time instead.
 */
package com.dalrivio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrivio.common.R;
import com.dalrivio.helper.GlideUtils;

/**
 * 加载等待框
 */
public class LoadingDialog extends Dialog {
    /**
     * Set by create() through setProgressText; setMessage writes to it and ignores a null text,
     * which keeps the current message.
     */
    public TextView progressText;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 设置弹框内容信息
     */
    public void setMessage(String text) {
        if (text != null) {
            progressText.setText(text);
        }
    }

    public void setProgressText(TextView progressText) {
        this.progressText = progressText;
    }

    public static class Builder {
        public final Context context;
        public final View contentView;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public final ImageView cancelButton;
        public OnLoadingListener cancelListener;
        public final TextView progressText;

        public Builder(Context context) {
            this.context = context;
            // Inflated once per Builder with no parent, so every dialog this Builder creates
            // reuses this same view.
            this.contentView = LayoutInflater.from(context).inflate(R.layout.vecommon_dialog_loading, null);
            ImageView loading = contentView.findViewById(R.id.loading);
            GlideUtils.loadGif(Glide.with(context), loading, R.drawable.animated, 0);
            progressText = contentView.findViewById(R.id.tvProgress);
            cancelButton = contentView.findViewById(R.id.iv_cancel);
            // The lambda reads cancelListener on each click, so a listener set after create()
            // still receives the tap.
            cancelButton.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            });
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.vecommon_dialog_style);
            // A view can have only one parent, so a second create() detaches the view from the
            // earlier dialog before attaching it to the new one.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog.setContentView(contentView);
            dialog.setProgressText(progressText);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.vecommon_dialog_anim);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelListener(OnLoadingListener listener) {
            cancelListener = listener;
            if (cancelButton != null) {
                // A null listener hides the icon with GONE; a non-null one shows it.
                cancelButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            }
            return this;
        }

    }

    public interface OnLoadingListener {
        void onCancel();
    }
}
