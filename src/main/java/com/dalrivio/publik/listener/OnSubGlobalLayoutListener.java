/*
 * Tracks the soft keyboard through global layout passes and places an input view to match. The
 * constructor records bottomOffset, the input's resting position. Each layout with the keyboard up
 * hides hiddenView and recomputes keyboardTop, and only the first one in a show moves inputView
 * and reports it visible. When the keyboard goes away, dismissKeyboard clears keyboardShown and
 * reports it hidden unless autoHide is off, so each show and hide is reported once. Callers may
 * also call dismissKeyboard or hideInputIfNeeded directly; neither one closes the IME.
 */
package com.dalrivio.publik.listener;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dalrivio.camera.R;

public class OnSubGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public InputListener listener;

    public View rootView;
    public View inputView;
    public View hiddenView;

    public Rect visibleFrame; //可见区域

    public boolean keyboardShown; //是否显示键盘
    public int parentHeight = 0;
    public int editHeight = 0; //输入编辑高度

    public boolean useInsets = false;

    public int keyboardTop = 0; //键盘弹起后输入编辑位置
    public int bottomOffset = 0; //键盘未弹起时输入编辑位置

    public boolean autoHide = true; //可自动隐藏

    public int getKeyboardTop() {
        return keyboardTop;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public OnSubGlobalLayoutListener(View rootView, View inputView, View temView, boolean useInsets, InputListener listener) {
        visibleFrame = new Rect();
        //页面布局
        this.rootView = rootView;
        this.listener = listener;
        this.inputView = inputView;
        keyboardShown = false;

        this.parentHeight = rootView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        this.editHeight = rootView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        this.useInsets = useInsets;

        //键盘弹起后，可以隐藏的布局
        this.hiddenView = temView;


        //更新rect的具体数值
        rootView.getWindowVisibleDisplayFrame(visibleFrame);

        //  该逻辑只是更新了初始状态输入框的位置
        if (!this.useInsets || Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Example: a visible frame bottom of 2400 and an input height of 150 give a
            // bottomOffset of 2250.
            bottomOffset = visibleFrame.bottom - this.inputView.getHeight();
        } else {
            WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(this.rootView);

            int statusBarHeight = 0;
            if (rootInsets != null) {
                Insets statusBarInsets = rootInsets.getInsets(WindowInsetsCompat.Type.statusBars());

                int statusCutoutHeight = rootInsets.getInsets(WindowInsetsCompat.Type.displayCutout()).top;
                // 取刘海和状态栏高度中的较大值
                statusBarHeight = Math.max(statusCutoutHeight, statusBarInsets.top);
            }

            // On API 35 and above with useInsets, the taller of the status bar and the cutout is
            // also subtracted: bottom 2400, status 80, cutout 100 and input 150 give 2150. With no
            // root insets yet, that height stays 0.
            bottomOffset = visibleFrame.bottom - statusBarHeight - this.inputView.getHeight();
        }
    }

    public final void dismissKeyboard() {
        // Does nothing unless a show was recorded, so the hidden notice fires once per show; it
        // updates only this state and the listener, never the keyboard itself.
        if (inputView != null && keyboardShown) {
            keepShown();
            notifyInputHidden();
            keyboardShown = false;
        }
    }

    public final void notifyInputHidden() {
        // With autoHide false the hide is silent; onGlobalLayout sets it back to true on the next
        // show, so setAutoHide(false) covers at most the current show.
        if (autoHide && listener != null) {
            listener.onInputVisibilityChanged(false);
        }
    }

    public void hideInputIfNeeded() {
        // A bottomOffset of zero or less, for example one set through setBottomOffset(0), leaves
        // the state untouched.
        if (bottomOffset > 0) {
            dismissKeyboard();
        }
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void keepShown() {
        if (keyboardShown) {
            keyboardShown = true;
        }
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    @Override
    public void onGlobalLayout() {
        //全局监听 主要是监听键盘的弹起和关闭
        WindowInsetsCompat windowInset = ViewCompat.getRootWindowInsets(rootView);

        if (windowInset == null)
            return;

        //键盘是否弹起
        final boolean keyboardVisible = windowInset.isVisible(WindowInsetsCompat.Type.ime());
        //键盘弹起的情况
        if (keyboardVisible) {
            rootView.getWindowVisibleDisplayFrame(visibleFrame);

            if (!useInsets || Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Example: a frame bottom of 1500 with both heights at 100 gives a keyboardTop of
                // 1300.
                keyboardTop = visibleFrame.bottom - parentHeight - editHeight;
            } else {
                Insets statusBarInsets = windowInset.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets captureInsets = windowInset.getInsets(WindowInsetsCompat.Type.displayCutout());

                // 取刘海和状态栏高度中的较大值
                int statusCutoutHeight = Math.max(captureInsets.top, statusBarInsets.top);

                // Same as above, less the taller of the status bar and the cutout: with 80 px, a
                // frame bottom of 1500 gives 1220.
                keyboardTop = visibleFrame.bottom - statusCutoutHeight - parentHeight - editHeight;
            }

            //隐藏不需要的布局
            if (hiddenView != null) {
                // This runs on every layout while the keyboard is up; this listener does not make
                // the view visible again.
                hiddenView.setVisibility(View.GONE);
            }

            //显示键盘弹起后需要的布局
            if (inputView != null && !keyboardShown) {
                // Later layouts in the same show update keyboardTop, readable through
                // getKeyboardTop, but do not move the view.
                keyboardShown = true;
                // Each new show re-enables the hidden notice that setAutoHide may have turned off.
                autoHide = true;

                //设置位置
                inputView.setY(keyboardTop);

                //通知
                if (listener != null) {
                    listener.onInputVisibilityChanged(true);
                }
            }
        } else {
            //键盘隐藏时的情况
            dismissKeyboard();
        }
    }
}
