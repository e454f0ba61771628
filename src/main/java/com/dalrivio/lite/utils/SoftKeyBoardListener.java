/*
 * Reports when the soft keyboard shows or hides for an activity by watching global layout passes
 * of its content view. On each pass it compares the root view height with the window's visible
 * display frame. A gap over 300 pixels counts as open and passes the visible height; anything else
 * counts as closed. A callback fires on every layout pass, not only on a change, so listeners can
 * get repeats.
 */
package com.dalrivio.lite.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class SoftKeyBoardListener {
    public OnSoftKeyBoardChangeListener listener;
    public Rect visibleFrame = new Rect();
    public View contentView;

    public SoftKeyBoardListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            contentView.getWindowVisibleDisplayFrame(visibleFrame);
            int appHeight = contentView.getRootView().getHeight();
            int keyboardHeight = appHeight - visibleFrame.height();
            // E.g. a root of 2000 with 1200 visible gives 800, which calls onKeyBoardOpened(1200).
            if (keyboardHeight > 300) {
                listener.onKeyBoardOpened(visibleFrame.height());
            } else {
                listener.onKeyBoardClosed();
            }
        });
    }

    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyBoardOpened(int visibleFrameHeight);

        void onKeyBoardClosed();
    }
}
