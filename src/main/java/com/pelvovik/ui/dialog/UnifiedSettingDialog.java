/*
 * Builder inflates a pad or phone layout holding five option texts and maps each tap to onSure
 * with that option's position, from 1 to 5. create(centerX) sizes the window and lifts it above
 * the bottom edge; on phones it also shifts the window sideways according to centerX. The pad
 * check runs in both the constructor and create, so layout and placement match as long as the UI
 * config does not change in between. Back and outside taps cannot close the dialog, so the
 * listener must dismiss it.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;

public class UnifiedSettingDialog extends Dialog {

    public UnifiedSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final View view;
        public TextView option1Text;
        public TextView option2Text;
        public TextView option3Text;
        public TextView option4Text;
        public TextView option5Text;
        public OnClickListener listener;


        @SuppressLint("InflateParams")
        public Builder(final Context context) {
            this.context = context;
            // The pad and phone layouts must both define tv_1 to tv_5, because initViews attaches
            // a listener to each lookup result right away.
            if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_unified_setting_pad, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_unified_setting, null);
            }

            initViews();
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 绑定View
         */
        public final void initViews() {
            option1Text = view.findViewById(R.id.tv_1);
            option2Text = view.findViewById(R.id.tv_2);
            option3Text = view.findViewById(R.id.tv_3);
            option4Text = view.findViewById(R.id.tv_4);
            option5Text = view.findViewById(R.id.tv_5);

            // Each option sends a fixed index, so the number a text reports follows its id, not
            // its position in the layout.
            option1Text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSure(1);
                }
            });

            option2Text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSure(2);
                }
            });

            option3Text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSure(3);
                }
            });

            option4Text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSure(4);
                }
            });

            option5Text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSure(5);
                }
            });

        }

        /**
         * centerX is a screen x coordinate in pixels, and only the phone branch uses it to place
         * the dialog.
         */
        public UnifiedSettingDialog create(int centerX) {
            final UnifiedSettingDialog dialog = new UnifiedSettingDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(view);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    // On a pad the dialog is 23% of the screen width, centred horizontally, and
                    // lifted 280 px from the bottom by decor-view padding.
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.23), ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    window.getDecorView().setPadding(0, 0, 0, 280);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                    // The left padding is centerX minus half of 65% of the screen width. On a 1080
                    // px screen with centerX 540 that is 540 - 351 = 189 px, truncated to an int.
                    // The bottom padding of 200 px lifts the dialog. A centerX below 351 makes the
                    // left padding negative.
                    window.getDecorView().setPadding((int) ((centerX - CoreUtils.getMetrics().widthPixels * 0.65 / 2.f)), 0, 0, 200);
                }
                window.setWindowAnimations(com.dalrivio.common.R.style.vecommon_dialog_anim);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }
    }

    public interface OnClickListener {
        /**
         * 点击选择的选项
         *
         * @param type 选项序号，从1开始
         */
        void onSure(int type);

        /**
         * 点击关闭窗口
         */
        void onCancel();
    }
}
