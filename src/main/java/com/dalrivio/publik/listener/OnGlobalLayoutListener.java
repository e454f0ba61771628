/*
 * Shows keyboardView while the soft keyboard is up and hides it otherwise. When keyboardView sits
 * below a computed line, it moves moveView up once, then restores originalY when the keyboard
 * closes. All fields are public and set by the caller; visibleFrame and keyboardView must be
 * non-null before the first layout pass.
 */
package com.dalrivio.publik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 全局的逻辑
 * 1、没有键盘弹起时
 * 1.1、moveView需要复原
 * 2、键盘弹起时：
 * 2.1、保证keyboardView可见
 * 2.2、判断moveView是否需要移动
 */
public class OnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    //键盘弹起后，要显示的布局
    public View keyboardView;
    //页面布局
    public View rootView;
    //需要移动的布局
    public View moveView;
    public int originalY; // 初始位置 Y 坐标

    public boolean moved = false;//是否发生了移动

    // 键盘出现时，moveView上移位置距可见区域底部的距离
    public int offset;

    //可见区域
    public Rect visibleFrame;

    @Override
    public void onGlobalLayout() {
        //键盘状态（弹起或关闭）改变的时候，执行该操作
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(rootView);
        // Root insets are null until the view is attached, so such a pass is skipped.
        if (windowInsets == null)
            return;

        //键盘是否弹起
        final boolean keyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());

        //键盘弹起的情况
        if (keyboardVisible) {
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            //键盘弹起后，要显示的页面布局
            keyboardView.setVisibility(View.VISIBLE);

            //必要时上移moveView
            if (moveView != null) {
                //keyboardView当前所在的位置
                int[] location = new int[2];
                keyboardView.getLocationInWindow(location);

                //moveView上移后的Y坐标
                int minTopY = visibleFrame.height() - offset;

                //当keyboardView的顶部超出该位置时，上移moveView
                if (location[1] > minTopY && !moved) {
                    // The flag keeps repeated layout passes from moving it again. With a 1200 px
                    // frame and an offset of 300, minTopY is 900, so a keyboardView at window y
                    // 1000 moves moveView to 900.
                    moved = true;
                    // 当键盘出现时，应用上移距离
                    moveView.setY(minTopY);
                }
            }
        } else {
            //键盘隐藏时的情况
            //隐藏键盘弹起后，要显示的页面布局
            keyboardView.setVisibility(View.GONE);
            // Restores only after a move, so layouts with the keyboard down leave moveView alone.
            if (moveView != null && moved) {
                moveView.setY(originalY);
                moved = false;
            }
        }
    }
}
