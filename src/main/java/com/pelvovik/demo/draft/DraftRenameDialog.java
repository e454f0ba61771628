/*
 * A rename dialog for a draft, created only through Builder. Builder inflates the old or the new
 * layout in its constructor and wires the buttons at once, so setName can fill the text field
 * right away. The listener is read when a button is clicked, so setListener may be called later.
 * Neither button dismisses the dialog: the listener has to do that in onRename or cancel.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * 草稿重命名对话框
 */
public class DraftRenameDialog extends Dialog {

    /**
     * 私有构造函数，防止外部直接实例化
     */
    private DraftRenameDialog(Context context, int themeResId) {
        // Private, so instances come only from Builder.create.
        super(context, themeResId);
    }

    /**
     * 草稿重命名监听器接口
     */
    public interface OnClickRenameListener {

        /**
         * 点击确定后的回调
         *
         * @param name 新的草稿名称
         */
        void onRename(String name);

        /**
         * 点击取消后的回调
         */
        void cancel();
    }

    /**
     * 草稿重命名对话框的构建者类
     */
    public static class Builder {

        public EditText nameEdit;
        public final Context context;
        public final View contentView;
        public OnClickRenameListener listener;
        /**
         * Chooses the layout in the constructor and the window width in create.
         */
        public boolean newStyle;
        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public Builder(Context context, boolean newStyle) {
            this.context = context;
            this.newStyle = newStyle;
            if(newStyle){
                this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_draft_rename_new, null);
            }else{
                this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_draft_rename, null);

            }
            // Views are looked up here, before any setter runs, because setName writes to
            // nameEdit.
            initViews();
        }

        /**
         * 创建并返回 DraftRenameDialog 实例
         *
         * @return 构建好的 DraftRenameDialog 实例
         */
        public DraftRenameDialog create() {
            // Wraps the inflated content view in a dialog with the library's dialog style.
            final DraftRenameDialog dialog = new DraftRenameDialog(context, R.style.vemultitrack_dialog_style);
            dialog.setContentView(contentView);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // The new style fills the width; the old one takes 80% of the screen width, e.g.
                // 864 px on a 1080 px screen.
                if(newStyle){
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }else{
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(com.dalrivio.common.R.style.vecommon_dialog_anim);
            }

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            return dialog;
        }

        /**
         * 初始化视图
         */
        public final void initViews() {
            nameEdit = contentView.findViewById(R.id.etName);

            contentView.findViewById(R.id.btnSure).setOnClickListener(v -> {
                String name = nameEdit.getText().toString();
                // Empty names are ignored: nothing is called and the dialog stays open.
                if (!TextUtils.isEmpty(name)) {
                    // The keyboard is hidden before the callback, which may dismiss the dialog.
                    InputUtls.hideKeyboard(nameEdit);
                    if (listener != null) {
                        listener.onRename(name);
                    }
                }
            });

            // Close only notifies the listener and leaves dismissing to it.
            contentView.findViewById(R.id.btnClose).setOnClickListener(v -> {
                if (listener != null) {
                    listener.cancel();
                }
            });
        }

        /**
         * 设置重命名对话框的监听器
         *
         * @param listener 重命名对话框的监听器
         * @return 当前构建实例
         */
        public Builder setListener(OnClickRenameListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置名称
         *
         * @param name 要设置的名称
         * @return 当前构建实例
         */
        public Builder setName(String name) {
            // Writes straight to the field, which works because the constructor has already found
            // it.
            nameEdit.setText(name);
            return this;
        }

    }
}
