/*
 * Builder inflates a tip layout and fills its text from an asset file through FileUtils. It wires
 * two ways to close: the close button and the slide layout's onHide, and both end in onCancel.
 * create makes the dialog full screen width and full height and applies a menu animation. Back
 * closes the dialog without calling the listener, while outside taps are ignored.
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
import com.pelvovik.ui.SlideContentLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

/**
 * Desc:形变 注意事项
 */
public class TipDialog extends Dialog {

    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final View view;
        public OnClickListener listener;

        @SuppressLint("InflateParams")
        public Builder(final Context context) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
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
            // The listener is read on each tap, so setListener after the Builder is built still
            // takes effect.
            view.findViewById(R.id.btnClose).setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            ((TextView) view.findViewById(R.id.textContent)).setText(FileUtils.readTxtFile(context, "asset://morphTip.txt"));
            // The slide layout's onHide is forwarded to onCancel, the same as tapping close, so
            // the caller handles both exits in one place.
            SlideContentLayout slideView = view.findViewById(R.id.slideView);
            slideView.setDirectionMode(SlideContentLayout.DirectionMode.DOWN_MODE);
            slideView.setInterceptChecker(new SlideContentLayout.IInterceptChecker() {
                @Override
                public boolean checkIfIntercept() {
                    return false;
                }

                @Override
                public void onHide() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        public TipDialog create() {
            final TipDialog dialog = new TipDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(view);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // The width is the exact screen width in pixels and the height matches the parent,
                // so the dialog covers the whole screen.
                window.setLayout(CoreUtils.getMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_menu_anim);
            }
            // Outside taps cannot close it, but back can, and back does not call the listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            return dialog;
        }
    }

    public interface OnClickListener {
        /**
         * 点击关闭窗口
         */
        void onCancel();
    }
}
