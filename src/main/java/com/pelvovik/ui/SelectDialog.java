/*
 * Builds a dialog anchored to the bottom of the screen. It lists caller-supplied options, each a
 * name with a drawable, in a vertical RecyclerView, and reports the tapped item's adapter position
 * to one listener. The Builder's constructor inflates the layout, attaches the adapter and routes
 * its item clicks to the listener field. setOption hands the list to that adapter. create() wraps
 * the same inflated view in a newly styled dialog with the stored cancel flags.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.DialogOptionAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class SelectDialog extends Dialog {

    private SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickRenameListener {
        /**
         * 点击选项时所调用的方法
         */
        void onSelect(int pos);
    }

    /**
     * One row of the list, passed to the adapter through setOption.
     */
    public static class SelectOption {
        public String name;
        public Drawable drawable;

        public SelectOption(String name, Drawable drawable) {
            this.name = name;
            this.drawable = drawable;
        }
    }

    /**
     * 创建对话框类
     */
    public static class Builder {
        public final Context context;
        public OnClickRenameListener listener;
        public final View contentView;

        public boolean cancelable = true, canceledOnTouchOutside = true;

        /**
         * Created once per Builder and shown by every dialog that this Builder's create() returns.
         */
        public final DialogOptionAdapter optionAdapter;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            this.contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_select, null);
            RecyclerView rvOption = contentView.findViewById(R.id.rv_option);
            rvOption.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
            optionAdapter = new DialogOptionAdapter();
            rvOption.setAdapter(optionAdapter);
            // The listener is read at click time and checked for null, so taps made before
            // setListener, or with no listener set, are dropped.
            optionAdapter.setOnItemClickListener((position, option) -> {
                if (listener != null) {
                    listener.onSelect(position);
                }
            });
        }

        public SelectDialog create() {
            SelectDialog dialog = new SelectDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(contentView);

            // 底部弹框属性
            Window window = dialog.getWindow();
            // getWindow() may return null; the bottom-sheet styling is then skipped.
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.vemultitrack_menu_anim);
            }

            // The cancel flags are applied only here, so setting them on the Builder after
            // create() leaves an existing dialog unchanged.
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

        /**
         * Options can be set before or after create(), because the dialog shows this same adapter.
         */
        public Builder setOption(ArrayList<SelectOption> optionList) {
            optionAdapter.setOptions(optionList);
            return this;
        }
    }
}
