/*
 * Watches global layout passes to detect the soft keyboard by comparing the root view height with
 * the window's visible frame. When it finds the keyboard, it lifts a content view above it and
 * shows a toggle bar. The constructor snapshots the resting Y position. onGlobalLayout moves the
 * view once for each appearance of the keyboard, and resetPosition puts it back and reports the
 * hide.
 */
package com.pelvovik.listener.Keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alvaza.base.lib.utils.CoreUtils;

/**
 * @Description: 输入键盘显示状态监听
 */
public class OnInputGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * This is the height difference in pixels above which the keyboard counts as shown. Smaller
     * gaps, such as a navigation bar, fall through to the reset branch.
     */
    public final int threshold = 300; // 键盘显示判定阈值
    public View anchorView;
    public Rect visibleGlobalRect = new Rect();
    public Rect windowVisibleFrame = new Rect();
    public boolean fullScreen = false;
    public View toggleView;
    public int extraOffset; //紧贴键盘名义偏移距离
    public int marginPixels;//文字图标距键盘顶部距离

    public boolean keyboardShown = false; //键盘显示状态
    public int originalY = 0; //初始Y轴位置
    public int rootHeight; //根布局高度
    public InputListener inputListener;
    public View contentView;

    /**
     * @param anchorView    最内部输入框布局
     * @param contentView   最外部放置的父布局
     * @param toggleView    底部文字，表情切换条
     * @param fullScreen    是否全屏
     * @param inputListener 输入键盘显示状态监听
     */
    public OnInputGlobalLayoutListener(View anchorView, View contentView, View toggleView, boolean fullScreen, InputListener inputListener) {
        this.anchorView = anchorView;
        this.inputListener = inputListener;
        this.contentView = contentView;
        anchorView.getGlobalVisibleRect(visibleGlobalRect);

        this.toggleView = toggleView;
        keyboardShown = false;
        marginPixels = CoreUtils.dpToPixel(90);

        extraOffset = 0; //缺省与键盘紧邻，增加可距键盘一定距离
        rootHeight = anchorView.getRootView().getHeight();

        anchorView.getWindowVisibleDisplayFrame(windowVisibleFrame);

        this.fullScreen = fullScreen;
        int height = contentView.getHeight();
        int windowHeight = this.fullScreen ? windowVisibleFrame.height() : windowVisibleFrame.bottom;

        // The resting Y is the visible bottom (or the frame height in full screen) minus the
        // content height. For example, a frame bottom of 1900 and a height of 600 give 1300.
        originalY = windowHeight - height;
    }

    public final void resetPosition() {
        toggleView.setVisibility(View.GONE);
        if (contentView != null) {
            // The hide callback fires only after a show was reported, so repeated layout passes
            // without a keyboard stay silent.
            if (keyboardShown && inputListener != null) {
                inputListener.onKeyboardVisibilityChanged(false);
            }
            contentView.setY(originalY);
            keyboardShown = false;
        }
    }

    public void restoreIfShown() {
        if (originalY > 0) {
            resetPosition();
        }
    }

    @Override
    public void onGlobalLayout() {
        anchorView.getWindowVisibleDisplayFrame(windowVisibleFrame);

        // 无论是键盘还是导航栏，都会通过该方法触发
        int windowHeight = fullScreen ? windowVisibleFrame.height() : windowVisibleFrame.bottom;
        int displayHeight = rootHeight;
        int heightDifference = displayHeight - windowHeight;

        if (heightDifference > threshold) { //软键盘显示
            toggleView.setVisibility(View.VISIBLE);
            int[] loc = new int[2];
            toggleView.getLocationInWindow(loc);
            // This places the content just above the keyboard. With rootHeight 2000, a visible
            // bottom of 1200 (a difference of 800) and marginPixels 270, moveTo is 2000 - 800 -
            // 270 = 930.
            int moveTo = rootHeight - heightDifference - marginPixels - extraOffset;

            // The view moves only when the toggle bar sits below the target and no move has
            // happened yet, so later layout passes while the keyboard stays up do not shift it
            // again.
            if (contentView != null && loc[1] > moveTo && !keyboardShown) {
                keyboardShown = true;
                contentView.setY(moveTo);
                if (inputListener != null) {
                    inputListener.onKeyboardVisibilityChanged(true);
                }
            }
        } else {
            resetPosition();
        }
    }

}
