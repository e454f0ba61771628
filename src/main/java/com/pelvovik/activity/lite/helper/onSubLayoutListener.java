/*
 * Watches global layout passes for the soft keyboard appearing or disappearing and reports each
 * change through Callback. keyboardShown makes show fire once per appearance and hide once per
 * disappearance. clearKeyboardState resets that flag, so the next pass with the keyboard visible
 * reports show again.
 */
package com.pelvovik.activity.lite.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class onSubLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /** 用来通过 view 获取键盘高度的回调 **/
    public interface  Callback{
        /** 键盘弹出 **/
        void show(int height);
        /** 键盘隐藏 **/
        void hide();
    }
    public boolean keyboardShown;
    public Callback callback;
    public final View view;
    public onSubLayoutListener(View view, Callback callback){
        this.callback = callback;
        this.view = view;
        keyboardShown = false;
    }

    public void clearKeyboardState(){
        keyboardShown = false;
    }

    public final Rect visibleFrame = new Rect();
    @Override
    public void onGlobalLayout() {
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
        // Root insets are null while the view is not attached to a window, so such a pass is
        // ignored.
        if (windowInsets == null) return;
        if (windowInsets.isVisible(WindowInsetsCompat.Type.ime())) {
            // 获取最大可用高度（屏幕高度 - 软键盘）
            view.getWindowVisibleDisplayFrame(visibleFrame);

            if(!keyboardShown){
                keyboardShown = true;

                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets cutouts = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
                // The reported height is the visible frame height minus the larger of the status
                // bar and cutout top insets: a 1400-pixel frame with insets of 80 and 100 reports
                // 1300.
                callback.show(visibleFrame.height() - Math.max(cutouts.top, systemBars.top));
            }
        } else if (keyboardShown) {
            keyboardShown = false;
            callback.hide();
        }
    }

}
