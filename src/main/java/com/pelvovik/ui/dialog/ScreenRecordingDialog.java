/*
 * Builder inflates one of two bottom-sheet layouts and wires its vip and export views to onVip and
 * onExportDirectly. create wraps the view in a full-width dialog pinned to the bottom edge, which
 * back and outside taps cannot close. Both layouts must contain tvVip and tvExport, because
 * initViews looks both up and sets their listeners unconditionally. The buttons do not dismiss the
 * dialog, so the listener decides when it goes away.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;

/**
 * Desc:录屏界面
 */
public class ScreenRecordingDialog extends Dialog {

    public ScreenRecordingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final View view;
        public LinearLayout vipButton;
        public LinearLayout exportButton;
        public OnClickListener listener;

        @SuppressLint("InflateParams")
        public Builder(final Context context, boolean isNew) {
            this.context = context;
            // A true value inflates dialog_screen_recording, and false inflates
            // dialog_screen_recording_new.
            if (isNew) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_recording, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_recording_new, null);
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
            vipButton = view.findViewById(R.id.tvVip);
            exportButton = view.findViewById(R.id.tvExport);

            // The listener is checked on each tap, so it can be set after the views are bound.
            vipButton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onVip();
                }
            });

            exportButton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onExportDirectly();
                }
            });

        }

        public ScreenRecordingDialog create() {
            final ScreenRecordingDialog dialog = new ScreenRecordingDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(view);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // A MATCH_PARENT width with BOTTOM gravity docks the dialog across the bottom
                // edge, and its height follows the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
            // Neither back nor an outside tap can close it, so one of the two buttons has to lead
            // to dismissal.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }
    }

    public interface OnClickListener {
        /**
         * 点击 开通会员解锁全部
         */
        void onVip();

        /**
         * 直接导出
         */
        void onExportDirectly();
    }
}
