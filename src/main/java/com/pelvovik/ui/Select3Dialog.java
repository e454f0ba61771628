/*
 * Builds a dialog anchored to the bottom of the screen from a fixed layout whose five tappable
 * views report a position from 0 to 4 to one listener. The Builder inflates the view and wires the
 * clicks in its constructor. Its setters store the listener and the cancel flags. create() wraps
 * the inflated view in a new dialog, styles its window and applies those flags, so every setter
 * must run before create().
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvovik.R;

public class Select3Dialog extends Dialog {

    /**
     * Private so that instances come only from Builder.create(), which applies the window styling.
     */
    private Select3Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickRenameListener {
        /**
         * 点击选项时所调用的方法
         */
        void onSelect(int pos);
    }

    /**
     * 创建对话框类
     */
    public static class Builder {
        public final Context context;
        public OnClickRenameListener listener;
        public final View contentView;

        public boolean cancelable = true, canceledOnTouchOutside = true;


        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            this.contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_select3, null);
            // Each lambda reads the listener field at tap time, not now, so setListener may be
            // called after this constructor. The close view maps to 0 and the next four rows map
            // to 1 through 4.
            contentView.findViewById(R.id.ivClose).setOnClickListener(v -> listener.onSelect(0));
            contentView.findViewById(R.id.rlExport).setOnClickListener(v -> listener.onSelect(1));
            contentView.findViewById(R.id.rlEdit).setOnClickListener(v -> listener.onSelect(2));
            contentView.findViewById(R.id.rlRename).setOnClickListener(v -> listener.onSelect(3));
            contentView.findViewById(R.id.rlDelete).setOnClickListener(v -> listener.onSelect(4));
        }

        public Select3Dialog create() {
            Select3Dialog dialog = new Select3Dialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(contentView);

            // 底部弹框属性
            Window window = dialog.getWindow();
            // getWindow() may return null; the window styling is then skipped.
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.vemultitrack_menu_anim);
            }

            // The flags are copied only here, so changing them on the Builder after create() does
            // not affect a dialog that already exists.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);

            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 设置监听
         *
         * @param listener 设置点击选项监听
         */
        public Builder setListener(OnClickRenameListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
