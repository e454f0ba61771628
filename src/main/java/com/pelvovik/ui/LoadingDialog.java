/*
 * Provides a loading dialog made with a builder. The builder inflates the layout once, loads an
 * animated image into it and wires the cancel controls. With isShake set, the cancel icon first
 * opens a tips panel: "keep waiting" hides the panel, while the panel's cancel button hides it and
 * notifies the listener. create() puts the inflated view into a transparent, centred dialog and
 * hands it the progress text view, which setProgress then updates.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.databinding.DialogProLoadingBinding;
import com.pelvovik.utils.glide.GlideUtils;

public class LoadingDialog extends Dialog {
    public TextView messageView;

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setView(TextView textView) {
        messageView = textView;
    }

    /**
     * A null string leaves the text unchanged. messageView is only set by setView, which create()
     * calls.
     */
    public void setProgress(String progress) {
        if (progress != null) {
            messageView.setText(progress);
        }
    }

    public interface OnLoadingListener{
        void onCancel();
    }
    public static class Builder {
        public final DialogProLoadingBinding binding;
        public final View rootView;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean isShake = false;
        public final Context context;
        public OnLoadingListener listener;

        @SuppressLint("InflateParams")
        public Builder(@NonNull Context context) {
            this.context = context;
            // The layout is inflated once per Builder, and create() attaches this same root view.
            this.binding = DialogProLoadingBinding.inflate(LayoutInflater.from(context));
            rootView = binding.getRoot();
            ImageView image = rootView.findViewById(R.id.loading);
            // The animated drawable is loaded into the loading image through GlideUtils.
            GlideUtils.loadRoundedResourceFromLocal(Glide.with(image),
                    image, com.dalrivio.common.R.drawable.animated, 0);

            // isShake and listener are read when the click happens, so changing them after
            // create() still takes effect. No click handler dismisses the dialog; it only reports
            // onCancel.
            binding.ivCancel.setOnClickListener(v -> {
                if (isShake) {
                    binding.llShakeTips.setVisibility(View.VISIBLE);
                } else {
                    if (listener!=null){
                        listener.onCancel();
                    }
                }
            });

            binding.tvKeepWaiting.setOnClickListener(v -> {
                binding.llShakeTips.setVisibility(View.GONE);
            });

            binding.tvCancel.setOnClickListener(v -> {
                binding.llShakeTips.setVisibility(View.GONE);
                if (listener!=null){
                    listener.onCancel();
                }
            });
        }

        /**
         * This flag and canceledOnTouchOutside are only applied inside create(), so they must be
         * set before it is called.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setIsShake(boolean isShake) {
            this.isShake = isShake;
            return this;
        }


        public LoadingDialog create() {
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.vemultitrack_dialog_style);
            loadingDialog.setContentView(rootView);
            loadingDialog.setView(binding.tvProgress);
            Window win = loadingDialog.getWindow();
            if (win != null) {
                win.setBackgroundDrawableResource(android.R.color.transparent);
                win.setGravity(Gravity.CENTER);
                win.setWindowAnimations(com.dalrivio.common.R.style.vecommon_dialog_anim);
            }
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            loadingDialog.setCancelable(cancelable);
            return loadingDialog;
        }


        /**
         * Setting a listener also shows the cancel icon, and passing null hides it. Until this is
         * called, the icon keeps its visibility from the layout.
         */
        public Builder setListener(OnLoadingListener listener){
            this.listener = listener;
            binding.ivCancel.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            return this;
        }
    }
}
