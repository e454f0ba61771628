/*
 * Builder inflates a layout with sure, close and prompt buttons and wires each one to the matching
 * OnClickListener method. create then wraps that view in a MorphDialog that back and outside taps
 * cannot close. The listener is read when a button is tapped, so setListener works before or after
 * create. No button dismisses the dialog, so the listener has to do it.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;

public class MorphDialog extends Dialog {

    public MorphDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final View view;
        public OnClickListener listener;

        @SuppressLint("InflateParams")
        public Builder(final Context context) {
            this.context = context;
            // The view is inflated with a null parent, so the root layout params are dropped and
            // create sizes the window itself.
            view = LayoutInflater.from(context).inflate(R.layout.dialog_morph, null);
            bindClickListeners();
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call wraps the same view. A view already attached to one dialog cannot be added to
         * another, so call this once per Builder.
         */
        public MorphDialog create() {
            final MorphDialog dialog = new MorphDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(view);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    // Pads get 30% of the screen width and other devices get 60%; on a 1080 px
                    // phone that is 648 px.
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(com.dalrivio.common.R.style.vecommon_dialog_anim);
            }
            // With both flags off, neither back nor an outside tap can close the dialog, so only
            // the listener can end it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

        /**
         * 绑定点击事件
         */
        public final void bindClickListeners() {
            view.findViewById(R.id.btnSure).setOnClickListener(view -> {
                if (listener != null) {
                    listener.onSure();
                }
            });
            view.findViewById(R.id.btnClose).setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            view.findViewById(R.id.btnPrompt).setOnClickListener(view -> {
                if (listener != null) {
                    listener.onPrompt();
                }
            });

        }
    }

    public interface OnClickListener {
        /**
         * 点击添加
         */
        void onSure();

        void onPrompt();

        /**
         * 点击关闭窗口
         */
        void onCancel();
    }
}
