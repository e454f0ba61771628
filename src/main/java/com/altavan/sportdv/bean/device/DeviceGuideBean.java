/*
 * Pairs a drawable resource id with an optional tip text; both fields are mutable.
 */
package com.altavan.sportdv.bean.device;

public class DeviceGuideBean {

    private int drawableRes;
    private String tips;

    public DeviceGuideBean(int drawableRes, String tips) {
        this.drawableRes = drawableRes;
        this.tips = tips;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getTips() {
        return tips;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Leaves tips null, so code calling getTips must allow for a missing tip.
     */
    public DeviceGuideBean(int drawableRes) {
        this.drawableRes = drawableRes;
    }
}
