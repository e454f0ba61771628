/*
 * Bottom dialog offering a VIP option or a direct export. The Builder inflates one of two layouts,
 * binds the title and both buttons at once, and buildDialog later wraps that same view in a
 * dialog. Button clicks are forwarded to the OnClickListener set on the builder.
 */
package com.dalrivio.lite.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalrivio.lite.R;
import com.pelvovik.ui.GradientTextView;

public class ScreenRecordingDialog extends Dialog {
    public interface OnClickListener {
        void onVip();

        void onExportDirectly();
    }

    public ScreenRecordingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public String title;
        public OnClickListener clickListener;
        public final View contentView;
        public LinearLayout vipButton, exportButton;
        public GradientTextView saveVideoView;

        /**
         * old picks the layout; either one must contain tvVip, tvExport and saveVideo, because
         * bindViews calls methods on all three.
         */
        public Builder(Context context, boolean old, String title) {
            this.context = context;
            this.title = title;
            if (old)
                contentView = LayoutInflater.from(context).inflate(R.layout.velite_dialog_screen_recording, null);
            else
                contentView = LayoutInflater.from(context).inflate(R.layout.velite_dialog_screen_recording_new, null);
            bindViews();
        }

        /**
         * Full width, content height, pinned to the bottom with a transparent window background; a
         * touch outside or back cancels it.
         */
        public ScreenRecordingDialog buildDialog() {
            ScreenRecordingDialog dialog = new ScreenRecordingDialog(context, R.style.velite_dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }

        public final void bindViews() {
            vipButton = contentView.findViewById(R.id.tvVip);
            exportButton = contentView.findViewById(R.id.tvExport);
            saveVideoView = contentView.findViewById(R.id.saveVideo);
            // A null title keeps the layout's own text.
            if (title != null) {
                saveVideoView.setText(title);
            }
            // The lambdas read clickListener at click time, so setClickListener works after
            // construction; clicks do not dismiss the dialog.
            vipButton.setOnClickListener(view -> {
                if (clickListener != null)
                    clickListener.onVip();
            });
            exportButton.setOnClickListener(view -> {
                if (clickListener != null)
                    clickListener.onExportDirectly();
            });
        }

        /**
         * Returns the builder so calls can be chained before buildDialog.
         */
        public Builder setClickListener(OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }

    }
}
