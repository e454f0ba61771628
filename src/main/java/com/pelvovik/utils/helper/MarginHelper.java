/*
 * Computes where a row of media buttons sits. Every button is 52dp wide and a 30dp left strip is
 * excluded; the rest of fullWidth is split between the start margin and the gaps between buttons.
 * Per-count branches use fixed edge gaps. Larger counts spread equal gaps via
 * Utils.calculateGridGap.
 */
package com.pelvovik.utils.helper;

import android.content.Context;

import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

/** 边距和间隔计算：根据媒体数量和容器宽度动态计算水平边距与按钮间距
 *
 */
public class MarginHelper {
    /** 根据媒体数和宽度分类设置 margin 和 spacing
     *
     * @param context Context
     * @param isFirst 布局方式，决定各数量下的固定边距取值
     * @param mediaCount 媒体数量
     * @param fullWidth 容器宽度
     * @return {spacing 媒体项间的间隔, margin 起始边距}
     */
    public static int[] computeMarginLayout(Context context, boolean isFirst, int mediaCount, int fullWidth) {
        int leftWidth = CoreUtils.dip2px(context, 30.0f);
        int buttonWidthDp = CoreUtils.dip2px(context, 52.0f);
        // Results are not clamped, so a width too narrow for the buttons and fixed gaps gives a
        // negative spacing.
        int marginMax = fullWidth - leftWidth;
        int margin;
        int spacing;
        int minSpacing;

        // isFirst selects the fixed edge gaps: 150dp or 120dp for two or three items, versus 90dp
        // or 70dp otherwise.
        if(isFirst){
            switch (mediaCount) {
            case 1:
                // A single item is centred in the free width. At density 1 with fullWidth 400,
                // marginMax is 370, spacing is 159 and margin is 189, so the button spans 189 to
                // 241 around the centre 215.
                spacing = (marginMax - buttonWidthDp) / 2;
                margin = leftWidth + spacing;
                break;
            case 2:
                minSpacing = CoreUtils.dip2px(context, 150.0f);
                // With two items the single gap is whatever remains after both edge gaps. At
                // density 1 with fullWidth 700 this gives 266, leaving 150 on each side.
                spacing = (marginMax - buttonWidthDp * mediaCount - mediaCount * minSpacing);
                margin = leftWidth + minSpacing;
                break;
            case 3:
                minSpacing = CoreUtils.dip2px(context, 120.0f);
                // With three items the leftover width after both edge gaps is split over two gaps,
                // with integer division dropping any remainder.
                spacing = (marginMax - buttonWidthDp * mediaCount - 2*minSpacing)/(mediaCount-1);
                margin = leftWidth + minSpacing;
                break;
            default:
                minSpacing = CoreUtils.dip2px(context, 8.0f);
                // Equal gaps counting both edges, at least 8dp. With four items and marginMax 370:
                // (370 − 208) / 5 = 32, so the margin is 62. In the isFirst table, a count of 0
                // also lands here.
                int marginGridGap=(marginMax - mediaCount * buttonWidthDp) / (mediaCount+1);
                margin = leftWidth +Math.max(minSpacing,marginGridGap);
                spacing = computeSpacing(mediaCount, buttonWidthDp, margin, Math.max(minSpacing,marginGridGap));
                break;
            }
        }else{
            // Outside the isFirst table, zero or one item takes the centred single-item layout.
            if (mediaCount > 1) {
                switch (mediaCount){
                    case 2:
                        minSpacing = CoreUtils.dip2px(context, 90.0f);
                        spacing = (marginMax - buttonWidthDp * mediaCount-2*minSpacing)/(mediaCount-1);
                        margin = leftWidth + minSpacing;
                        break;
                    case 3:
                        minSpacing = CoreUtils.dip2px(context, 70.0f);
                        spacing = (marginMax - buttonWidthDp * mediaCount - 2*minSpacing)/(mediaCount-1);
                        margin = leftWidth + minSpacing;
                        break;
                    default:
                        // Same equal-gap rule as above, with a 4dp floor instead of 8dp.
                        minSpacing = CoreUtils.dip2px(context, 4.0f);
                        int marginGridGap=(marginMax - mediaCount * buttonWidthDp) / (mediaCount+1);
                        margin = leftWidth +Math.max(minSpacing,marginGridGap);
                        spacing = computeSpacing(mediaCount, buttonWidthDp, margin, Math.max(minSpacing,marginGridGap));
                        break;
                }
            } else {
                spacing = (marginMax - buttonWidthDp) / 2;
                margin = leftWidth + spacing;
            }
        }
        return new int[]{spacing, margin};
    }

    public static int computeSpacing(int buttonCount, int buttonWidth, int margin,int spacing) {
        return Utils.calculateGridGap(buttonCount,buttonWidth,margin,spacing);
    }
}
