/*
 * Repositions a content view above the soft keyboard, detecting the keyboard from the IME insets
 * on each global layout pass. The constructor records a resting Y. It uses the visible frame minus
 * the top inset when the app targets and runs on API 35 or later, and otherwise the view's current
 * Y. onGlobalLayout computes a target Y and moves the view once until the keyboard hides, then
 * restores the resting Y, reporting through an optional KeyboardListener.
 */
package com.pelvovik.listener.Keyboard;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;

public class OnSubGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View anchorView;
    public Rect windowFrame = new Rect();
    public final View contentView;
    public boolean moved;
    public int targetY = 0;
    public final int bottomOffset; //底部与键盘间距
    public int originalY;
    public boolean edgeToEdge;
    public final View hintView;

    public final boolean adjustEnabled;
    public KeyboardListener keyboardListener;
    public final int inputHeight;

    /**
     * @param anchorView    参照界面
     * @param contentView   需要移动界面的ContentView{@link View#setY(float)}
     * @param bottomOffset  底部预留距离,即与键盘留出距离
     * @param adjustEnabled 是否启用调整
     */
    public OnSubGlobalLayoutListener(View anchorView, View contentView, View hintView, int bottomOffset, boolean adjustEnabled) {
        this.anchorView = anchorView;
        this.adjustEnabled = adjustEnabled;
        this.contentView = contentView;
        this.hintView = hintView;
        moved = false;

        // This is the height reserved for the input layout, which is subtracted when computing
        // targetY.
        inputHeight = anchorView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);

        this.bottomOffset = bottomOffset;
        anchorView.getWindowVisibleDisplayFrame(windowFrame);
        // Edge-to-edge handling is chosen only when the app's target SDK is API 35 or later. It
        // takes effect only if the device also runs API 35.
        if (CoreUtils.getTargetSdk() >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            edgeToEdge = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && edgeToEdge) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(anchorView);
            int statusBarHeight = 0;
            if (insets != null) {
                // The top inset is the larger of the cutout top and the status bar top. If no
                // insets are available yet, it stays 0.
                statusBarHeight = Math.max(insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top,
                        insets.getInsets(WindowInsetsCompat.Type.statusBars()).top);
            }
            originalY = windowFrame.bottom - statusBarHeight - contentView.getHeight();
        } else {
            originalY = (int) contentView.getY();
            // A Y of 0 is treated as not yet placed, so the resting position falls back to the
            // visible frame height minus the content height.
            if (originalY == 0) {
                originalY = windowFrame.height() - contentView.getHeight();
            }
        }
    }

    public int getTargetY() {
        return targetY;
    }

    public int getOriginalY() {
        return originalY;
    }

    public void restorePosition() {
        // This is skipped when originalY is 0 or less, or when adjusting is off. Unlike the hide
        // path, it sends no onHide.
        if (originalY > 0 && contentView != null && adjustEnabled) {
            contentView.setY(originalY);
            moved = false;
        }
    }

    public void setOriginalY(int originalY) {
        this.originalY = originalY;
    }

    public void setKeyboardListener(KeyboardListener l) {
        keyboardListener = l;
    }

    @Override
    public void onGlobalLayout() {
        if (adjustEnabled) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(anchorView);

            // Without insets the keyboard state cannot be read, so the pass is skipped.
            if (insets == null) {
                return;
            }
            boolean visible = insets.isVisible(WindowInsetsCompat.Type.ime());

            //键盘显示时
            if (visible) {
                anchorView.getWindowVisibleDisplayFrame(windowFrame);

                // 适配输入框布局，动态调整contentView(最外层布局)位置，使其在输入框之上
                hintView.setVisibility(View.VISIBLE);
                int[] loc = new int[2];
                hintView.getLocationInWindow(loc);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && edgeToEdge) {
                    int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                    int keyboardHeightStatic = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top;
                    // For example, a frame bottom of 1200, a status bar of 80, a cutout of 60,
                    // inputHeight 150 and bottomOffset 20 give targetY 1200 - 80 - 150 - 20 = 950.
                    targetY = windowFrame.bottom - Math.max(keyboardHeightStatic, statusBarHeight) - inputHeight - bottomOffset;
                } else {
                    targetY = windowFrame.height() - inputHeight - bottomOffset;
                }
                // The view moves only if the hint view sits below the target and no move has been
                // made yet. onChange fires only on that move.
                if (loc[1] > targetY && !moved) {
                    moved = true;
                    contentView.setY(targetY);
                    if (keyboardListener != null) {
                        keyboardListener.onChange();
                    }
                }

                // onShow fires on every layout pass while the keyboard is visible, not just once.
                if (keyboardListener != null) {
                    keyboardListener.onShow();
                }
            } else {//键盘隐藏时
                // Nothing happens on hide unless a move was made, so onHide is reported once per
                // move.
                if (moved) {
                    moved = false;
                    if (keyboardListener != null) {
                        keyboardListener.onHide();
                    }
                    contentView.setY(originalY);
                }
            }
        }
    }
}
