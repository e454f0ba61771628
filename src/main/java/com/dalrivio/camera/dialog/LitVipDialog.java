/*
 * A dialog pinned to the bottom of the screen that shows a name and a subtitle. Its Builder
 * inflates the layout once, fills in both texts and wires the clicks, and create wraps that view
 * in a full-width dialog with a transparent background that can be dismissed. The close button
 * reports -1 and the other button reports 1 through OnClickSelectListener.
 */
package com.dalrivio.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalrivio.camera.R;

public class LitVipDialog extends Dialog {

    public LitVipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public final View view;
        public final Context context;
        public OnClickSelectListener listener;
        public String name;
        public String subtitle;

        /**
         * name and subtitle are assigned before bindListeners runs, because bindListeners writes
         * them into the view at once; later changes to these fields do not reach the view.
         */
        public Builder(Context context, String name, int limitCount, String subtitle) {
            this.context = context;
            this.name = name;
            this.subtitle = subtitle;
            this.view = LayoutInflater.from(context).inflate(R.layout.vecamera_lip_vip_dialog, null);

            bindListeners();
        }

        public LitVipDialog create() {
            LitVipDialog dialog = new LitVipDialog(context, R.style.vecamera_dialog);
            dialog.setContentView(view);

            // 透明窗口背景
            Window window = dialog.getWindow();
            // Window settings are applied only when a window exists, which gives the full width,
            // the content's height and bottom placement.
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }

        /**
         * A listener must be set before either button is clicked, because both handlers call it
         * directly.
         */
        public final void bindListeners() {
            ((TextView)view.findViewById(R.id.vipName)).setText(name);

            ((TextView)view.findViewById(R.id.tvVipName)).setText(subtitle);

            view.findViewById(R.id.ivClose).setOnClickListener(v -> {
                listener.onSure(-1);
            });

            view.findViewById(R.id.tvLoginVerifyLogin).setOnClickListener(v -> {
                listener.onSure(1);
            });
        }

        public Builder setOnClickSelectListener(OnClickSelectListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnClickSelectListener {
        void onSure(int type);

    }
}
