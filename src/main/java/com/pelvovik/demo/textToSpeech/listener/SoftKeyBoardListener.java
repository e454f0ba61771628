/*
 * Reports soft keyboard show and hide events to one callback by watching every global layout pass
 * of the activity's content view. Each pass reads the root window insets; when the IME type is
 * visible it measures the window's visible display frame and passes its height, otherwise it
 * reports hidden. Every layout pass notifies, so identical notifications can repeat.
 */
package com.pelvovik.demo.textToSpeech.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class SoftKeyBoardListener {

    public OnSoftKeyBoardChangeListener listener;
    public View contentView;//根布局
    public Rect visibleFrame = new Rect();//当前可见区域

    public SoftKeyBoardListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(contentView);
            // Root insets are null while the view is not attached to a window, so that pass
            // reports nothing.
            if (windowInsetsCompat == null) {
                return;
            }
            if (windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime())) {
                // 键盘显示
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                // This is the height of the visible area, not of the keyboard itself.
                listener.onKeyBoardShown(visibleFrame.height());
            } else {
                // 键盘隐藏
                listener.onKeyBoardHidden();
            }
        });
    }

    /**
     * No reference to the instance is kept; the layout observer holds it.
     */
    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyBoardShown(int visibleHeight);

        void onKeyBoardHidden();
    }

}
