/*
 * Bottom-aligned dialog offering two ways to hide a feed item, not liking the item or not liking
 * its author, plus a close icon. Each choice is reported through NotLikeInterface with the bean
 * and list position passed to the constructor, and then the dialog dismisses itself. onCreate
 * binds the three click targets, and onStart sizes and places the window.
 */
package com.altavan.community.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.altavan.community.R;
import com.altavan.community.bean.DynamicBean;

public class NotLikeDialog extends AlertDialog {
    public Context context;

    public NotLikeInterface listener;

    public DynamicBean bean;

    /**
     * Handed back unchanged in onNotLike; no other callback receives it.
     */
    public int position;

    public NotLikeDialog(Context context, NotLikeInterface listener, DynamicBean bean, int position) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_like_layout);
        findViewById(R.id.rl_1_not_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap does nothing at all: no callback and no dismiss.
                // The callback runs before dismiss, so the listener sees the dialog still showing.
                if (listener != null) {
                    listener.onNotLike(bean, position);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });

        // The close icon reports onCancel rather than a choice, under the same null-listener rule.
        findViewById(R.id.iv_close_not).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
        // The author choice passes only the bean, not the position.
        findViewById(R.id.rl_2_not_like_author).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotLikeAuthor(bean);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tapping outside also closes the dialog, but that path calls no NotLikeInterface method.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(com.altavan.commlib.R.drawable.comm_dialog_center_bg);
            float widthScale = 0.95f; // 占屏幕宽度的比例
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For example, a 1440-pixel-wide display gives 1440 × 0.95 = 1368 pixels.
            int width = (int) (dm.widthPixels * widthScale);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置位置（可选）
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setAttributes(lp);
        }
    }

    /**
     * Implemented by the host. Each method is called from a click handler on the UI thread.
     */
    public interface NotLikeInterface {
        void onNotLike(DynamicBean bean, int position);

        void onNotLikeAuthor(DynamicBean bean);

        void onCancel();
    }
}
