/*
 * Builder supplies a plain TextView with a fixed notice as the whole content view. create places
 * it in a dialog that wraps its content, sits centred on screen and closes on back or an outside
 * tap. setText leaves the view unchanged.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

/**
 * Desc: 文字选择
 */

@Deprecated
public class SubSelectTextDialog extends Dialog {

    public SubSelectTextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final Context context;
        public final View view;
        public OnClickListener listener;

        @SuppressLint("InflateParams")
        public Builder(final Context context) {
            this.context = context;
            // The view is built in code rather than inflated, so no layout resource or view ids
            // are involved.
            view = new TextView(context);
            ((TextView) view).setText("Not supported yet");
        }

        public void setText(String strWords) {
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }


        public SubSelectTextDialog create() {
            final SubSelectTextDialog dialog = new SubSelectTextDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(view);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // WRAP_CONTENT in both directions sizes the window to the notice text alone.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            // Back and outside taps both close the dialog without going through the listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            return dialog;
        }
    }

    public interface OnClickListener {

        /**
         * 字幕选择完成后的首位、末位文字下标
         *
         * @param start 首位
         * @param end   末位
         */
        void onSure(int start, int end);
    }

}
