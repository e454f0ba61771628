package com.dalrivio.lite.ui.extrangseekbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A tips popup of a given layout and size shown over a view; a tap on it closes it.
 * popupWindow is null while it is not shown.
 */
public class PopupDottedTips {

    public interface OnInterceptPopupDottedListener {
        void onDismiss();
    }

    public final Context context;
    public final int layoutId;
    public final int popupWidth, popupHeight;
    public PopupWindow popupWindow;
    public OnInterceptPopupDottedListener listener;

    public PopupDottedTips(Context context, int layoutId, int popupWidth, int popupHeight) {
        this.context = context;
        this.layoutId = layoutId;
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
    }

    public void setOnInterceptPopupDottedListener(OnInterceptPopupDottedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor, int x, int y, int gravity) {
        showTips(anchor, x, y, gravity, -1);
    }

    /**
     * Shows the popup at x, y over anchor; arrowX is where the mark sits, in pixels from the
     * popup's left edge (-1 none); the tips layouts draw no arrow.
     */
    public void showTips(View anchor, int x, int y, int gravity, int arrowX) {
        dismiss();
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(content, popupWidth, popupHeight);
        content.setOnClickListener(v -> dismiss());
        popupWindow.setOnDismissListener(() -> {
            popupWindow = null;
            if (listener != null) {
                listener.onDismiss();
            }
        });
        popupWindow.showAtLocation(anchor, gravity == Gravity.CENTER ? Gravity.CENTER_HORIZONTAL | Gravity.TOP
                : gravity | Gravity.TOP, Math.max(0, x), y);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
