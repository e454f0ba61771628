/*
 * Shows a centred loading dialog. The Builder inflates the layout once, loads an animated drawable
 * into it through GlideUtils and wires the cancel icon to an OnLoadingListener; create() then
 * wraps that same view in a LoadingDialog and hands over the progress TextView, which setMessage
 * later writes to.
 */
package com.dalrivio.publik.ui.dialog;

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
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.glide.GlideUtils;

public class LoadingDialog extends Dialog {
    public TextView messageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A null message is ignored; messageView must already be set, which create() does.
     */
    public void setMessage(String message) {
        if (message != null)
            messageView.setText(message);
    }

    public void setMessageView(TextView view) {
        messageView = view;
    }

    public static class Builder {
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        public final Context context;
        public final View view;
        public final TextView progressView;
        public final ImageView cancelView;
        public OnLoadingListener cancelListener;

        /**
         * The dialog can be cancelled, and cancelled by an outside touch, unless the setters below
         * change that.
         */
        public Builder(Context context) {
            cancelable = true;
            canceledOnTouchOutside = true;
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.vepub_dialog_pro_loading, null);
            ImageView loading = (ImageView) view.findViewById(R.id.loading);
            GlideUtils.loadResourceWithRadius(Glide.with(context), loading, R.drawable.vepub_animated, 0);

            progressView = (TextView) view.findViewById(R.id.tvProgress);
            cancelView = (ImageView) view.findViewById(R.id.iv_cancel);
            // The listener is read at click time, so setting it after construction still takes
            // effect.
            cancelView.setOnClickListener(v -> {
                if (cancelListener != null)
                    cancelListener.onCancel();
            });
        }

        /**
         * The builder owns one content view, so calling create() again moves that view out of the
         * previous dialog and into the new one.
         */
        public LoadingDialog create() {
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.dialog);
            if (view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);
            loadingDialog.setContentView(view);
            loadingDialog.setMessageView(progressView);
            Window window = loadingDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
            // Builder flags are copied at create() time; changing them afterwards does not affect
            // dialogs already made.
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            loadingDialog.setCancelable(cancelable);
            return loadingDialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Only ever makes the cancel icon visible; passing null does not hide it again.
         */
        public Builder setOnCancelListener(OnLoadingListener listener) {
            cancelListener = listener;
            if (cancelView != null) {
                cancelView.setVisibility(View.VISIBLE);
            }
            return this;
        }
    }

    public interface OnLoadingListener {
        void onCancel();
    }
}
