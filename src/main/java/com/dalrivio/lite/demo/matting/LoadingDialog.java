/*
 * Builds a centred loading dialog with an animated image, a progress text and a cancel control.
 * The Builder inflates the layout once in its constructor, starts the image load and wires the
 * cancel view to whatever listener is set. build moves that view into a new dialog and hands the
 * dialog the progress text, so setMessage can update it. Every build from one Builder reuses the
 * same inflated view, first detaching it from any earlier dialog.
 */
package com.dalrivio.lite.demo.matting;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.dalrivio.lite.R;
import com.dalrivio.publik.utils.glide.GlideUtils;

public class LoadingDialog extends Dialog {

    private TextView mProgressText;

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * 设置进度提示文字
     *
     * @param message 进度解释
     */
    public void setMessage(String message) {
        // Does nothing until build has supplied the text view, and ignores a null message so the
        // current text stays.
        if (mProgressText != null && message != null) {
            mProgressText.setText(message);
        }
    }

    /**
     * Package-private; build calls it right after setContentView so that setMessage has a target.
     */
    void setProgressText(TextView mProgressText) {
        this.mProgressText = mProgressText;
    }

    public interface OnLoadingListener {
        void onCancel();
    }

    public static class Builder {
        private final Context ctx;
        private final View view;
        private final View mCancelView;
        private TextView mProgressText;
        /**
         * Both flags default to true; build applies cancelable after the outside-touch setting.
         */
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;

        private OnLoadingListener mCancelListener;

        public Builder(Context context) {
            ctx = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.velite_dialog_matting_loading, null);
            ImageView iv_loading = view.findViewById(com.dalrivio.publik.R.id.loading);
            // The image load starts here, once per Builder, not once per built dialog.
            GlideUtils.loadResourceCropped(Glide.with(iv_loading), iv_loading, R.drawable.velite_matting_loading, 0);

            mProgressText = view.findViewById(com.dalrivio.publik.R.id.tvProgress); // 进度提示
            mCancelView = view.findViewById(com.dalrivio.publik.R.id.iv_cancel);
            // The listener field is read at click time, so a listener set later through
            // setCancelListener still takes effect.
            mCancelView.setOnClickListener(v -> {
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
            });
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(ctx, com.dalrivio.publik.R.style.dialog);
            // A view can have only one parent, and setContentView throws if the view is still
            // attached, so a view left in an earlier dialog from this Builder is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            dialog.setContentView(view);
            dialog.setProgressText(mProgressText);
            Window window = dialog.getWindow();
            if (null != window) {
                window.setGravity(Gravity.CENTER);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Also makes the cancel view visible, even when the listener passed is null.
         */
        public Builder setCancelListener(OnLoadingListener cancelListener) {
            mCancelListener = cancelListener;
            if (null != mCancelView) {
                mCancelView.setVisibility(View.VISIBLE);
            }
            return this;
        }
    }


}
