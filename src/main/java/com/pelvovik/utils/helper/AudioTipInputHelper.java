/*
 * Shows an inline text box for an audio tip and reports the text through Callback when the
 * keyboard closes. show finds the views, wires the save and clear buttons, and registers a layout
 * listener that tracks the keyboard. When the keyboard goes from shown to hidden while listening,
 * hideRunnable calls submitText. That reads the text, calls dismiss to remove the listener and
 * hide the container, and then calls the callback. The save button only hides the keyboard, so
 * submission always goes through this path. setCallback must be called before the keyboard closes,
 * and show before dismiss.
 */
package com.pelvovik.utils.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.listener.Keyboard.OnInputGlobalLayoutListener;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * 音频标签输入辅助类
 * 封装文本输入框逻辑
 */
public class AudioTipInputHelper {



    public interface Callback {
        void onTextSubmitted(String text);
    }

    /**
     * Must be set with setCallback before any submission, because submitText calls it without a
     * null check.
     */
    public Callback callback;
    public EditText subtitleEdit;
    public View contentView;
    public ViewGroup container;

    /**
     * Holds the last reported keyboard state. Submission fires only on a shown-to-hidden change,
     * so a first "hidden" report before the keyboard opens does nothing.
     */
    public boolean keyboardShown;
    /**
     * Set false when the listener is removed, so a late layout callback after dismiss cannot
     * submit a second time.
     */
    public boolean layoutListening = false;
    public OnInputGlobalLayoutListener layoutListener;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so this object
     * must be built on a thread that has one, such as the main thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    public Runnable hideRunnable = () -> {
        submitText();
    };

    /**
     * 隐藏字幕编辑框
     */
    public void dismiss() {
        //移除监听
        removeLayoutListener();
        container.setVisibility(View.GONE);
    }

    /**
     * 显示输入框
     */
    public void show(Activity activity) {
        // show must run before dismiss or submitText, because those use container, contentView and
        // subtitleEdit, which are only assigned here.
        container = activity.findViewById(R.id.vbAudioTip);
        container.setVisibility(View.VISIBLE);

        contentView = activity.findViewById(android.R.id.content);
        subtitleEdit = container.findViewById(R.id.subtitle_et);

        activity.findViewById(R.id.subtitle_save).setOnClickListener(v -> {
            InputUtls.hideKeyboard(subtitleEdit);
        });
        activity.findViewById(R.id.ivClear).setOnClickListener(view -> subtitleEdit.setText(""));

        // True only when the window's FLAG_FULLSCREEN bit is set. The flag is passed to the layout
        // listener.
        boolean isFull = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

        //键盘收起监听
        layoutListener = new OnInputGlobalLayoutListener(contentView,
                container,
                activity.findViewById(R.id.thelocation),
                isFull,
                isShown -> {
                    if (!isShown && keyboardShown && layoutListening) {
                        // The submit is posted to the handler instead of run inside the layout
                        // callback, so removing this listener happens after the current layout
                        // pass.
                        handler.post(hideRunnable);
                    }
                    keyboardShown = isShown;
                });
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        layoutListening = true;
        // Shows the keyboard on a later pass of the container's message queue, after the container
        // has become visible.
        container.post(() -> {
            InputUtls.showInput(subtitleEdit);
        });
    }


    /**
     * 提交文本
     */
    public final void submitText() {
        // The text is read before dismiss hides the container, and the callback receives it only
        // after the listener has been removed.
        String text = subtitleEdit.getText().toString();
        dismiss();
        callback.onTextSubmitted(text);
    }

    /**
     * 移除布局监听器
     */
    public final void removeLayoutListener() {
        // layoutListener is cleared after removal, so repeated calls to dismiss do nothing after
        // the first.
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener.restoreIfShown();
            layoutListener = null;
        }
        layoutListening = false;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }
}
