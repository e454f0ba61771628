/*
 * Computes the screen position for a popup menu so it sits above its anchor view, centred on it
 * horizontally but kept inside the screen width.
 */
package com.dalrivio.publik.utils.pop;

import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;

public class PopUtils {
    /**
     * 智能计算 PopupWindow 菜单的显示位置
     *
     * @param anchorView    点击的锚点 View
     * @param menuView   原始菜单布局 View
     * @return              计算后的显示坐标 {x, y}
     */
    public static int[] calculateMenuPosition(View anchorView, View menuView) {
        int[] location = new int[2];
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();
        // 获取屏幕尺寸
        final int screenWidth = CoreUtils.getMetrics().widthPixels;
        // 获取菜单宽高
        menuView.measure(0, 0);
        // Relies on the measure(0, 0) call above, which measures the layout at its content size
        // before it is attached.
        final int popupHeight = menuView.getMeasuredHeight();
        final int popupWidth = menuView.getMeasuredWidth();

        int anchorCenterX = anchorLoc[0] + anchorWidth / 2;
        int popupHalfWidth = popupWidth / 2;
        int minX = 20;

        // Example on a 1080 px screen with a 300 px menu: an anchor centre of 550 gives x 400, a
        // centre of 100 gives x 20, and a centre of 1000 gives x 760.
        if (anchorCenterX < popupHalfWidth) {
            // 左侧溢出，左对齐屏幕左侧
            location[0] = minX;
        } else if (screenWidth - anchorCenterX < popupHalfWidth) {
            // 右侧溢出，右对齐屏幕右侧
            location[0] = screenWidth - popupWidth - minX;
        } else {
            // 正常居中显示
            location[0] = anchorCenterX - popupHalfWidth;
        }
        location[1] = anchorLoc[1] - popupHeight - anchorHeight / 2;
        return location;
    }
}
