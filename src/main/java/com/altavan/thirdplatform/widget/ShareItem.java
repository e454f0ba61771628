package com.altavan.thirdplatform.widget;

import com.altavan.thirdplatform.bean.PlatFormItem;

/**
 * One entry of the share dialog: its label, its icon and the platform it shares to.
 */
public class ShareItem {
    private final int nameRes;
    private final int iconRes;
    private final PlatFormItem platFormItem;

    public ShareItem(int nameRes, int iconRes, PlatFormItem platFormItem) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.platFormItem = platFormItem;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public PlatFormItem getPlatFormItem() {
        return platFormItem;
    }
}
