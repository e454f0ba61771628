/*
 * Builder inflates a form with width and height fields. On sure it hides the keyboard and reads
 * both numbers, using a field's hint when the field is empty, then reports width divided by height
 * through onSure. An unparsable, zero or negative value is reported through onCancel instead, so
 * each tap gives the listener at most one callback. create wraps the view in a dialog sized by the
 * pad flag. Back and outside taps can close that dialog, and no button dismisses it.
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
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * Desc:自定义宽高比
 */

public class ProportionDialog extends Dialog {

    public ProportionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final View view;
        public EditText widthEdit;
        public EditText heightEdit;
        /**
         * The listener is read at tap time, so setting it after create still takes effect.
         */
        public OnClickListener listener;


        @SuppressLint("InflateParams")
        public Builder(final Context context) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(R.layout.dialog_proportion, null);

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
            widthEdit = view.findViewById(R.id.width);
            heightEdit = view.findViewById(R.id.height);

            view.findViewById(R.id.btnSure).setOnClickListener(currentView -> {

                InputUtls.hideKeyboard(widthEdit);

                // An empty field falls back to its hint. For example, an empty width field hinted
                // 16 next to a height of 9 yields 16 / 9 ≈ 1.78.
                String widthString = widthEdit.getText() != null && widthEdit.getText().length() != 0 ?
                        widthEdit.getText().toString() : widthEdit.getHint().toString();
                String heightString = heightEdit.getText() != null && heightEdit.getText().length() != 0 ?
                        heightEdit.getText().toString() : heightEdit.getHint().toString();

                try {
                    final float width = Float.parseFloat(widthString);
                    final float height = Float.parseFloat(heightString);
                    // Non-positive sizes are rejected before the division, so a height of 0 never
                    // turns into an infinite ratio.
                    if (width <= 0.0f || height <= 0.0f) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onSure(width / height);
                    }
                } catch (NumberFormatException exception) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }


            });

            // Hides the keyboard before reporting, so it does not stay open over the caller's
            // screen.
            view.findViewById(R.id.btnClose).setOnClickListener(v -> {
                InputUtls.hideKeyboard(widthEdit);
                if (listener != null) {
                    listener.onCancel();
                }
            });

            // Lets the width field take focus, including from touch.
            widthEdit.setFocusable(true);
            widthEdit.setFocusableInTouchMode(true);

        }

        public ProportionDialog create() {
            final ProportionDialog dialog = new ProportionDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(view);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    // Pads get 30% of the screen width and other devices get 80%; on a 1080 px
                    // phone that is 864 px.
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(com.dalrivio.common.R.style.vecommon_dialog_anim);
            }
            // Back and outside taps close this dialog directly, and neither calls the listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            return dialog;
        }
    }

    public interface OnClickListener {
        /**
         * 点击添加
         *
         * @param ratio 宽高比
         */
        void onSure(float ratio);

        /**
         * 点击关闭窗口
         */
        void onCancel();
    }
}
