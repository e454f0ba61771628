/*
 * Describes one selectable splice template: the asset names of its normal and pressed thumbnails,
 * its cell list and its outer border value. The cell list stays null until setLayout runs, and
 * setLayout assigns the list and the border together.
 */
package com.pelvovik.demo.splice.bean;

import java.util.List;

/**
 * 拼接模板的模板信息
 */
public class SpliceModeInfo {
    /**
     * 普通背景
     */
    public String normalBg;
    /**
     * 选中背景
     */
    public String pressedBg;
    /**
     * 边框信息
     */
    public float outerBorder;

    /**
     * Raw list of the template's cells, assigned only through setLayout.
     */
    public List gridInfoList;

    /**
     * @param bg_n 默认图片
     * @param bg_p 选中图
     */
    public SpliceModeInfo(String bg_n, String bg_p) {
        this.normalBg = bg_n;
        this.pressedBg = bg_p;
    }


    public String getNormalBg() {
        return normalBg;
    }

    public String getPressedBg() {
        return pressedBg;
    }

    public List getGridInfoList() {
        return gridInfoList;
    }

    public float getOuterBorder() {
        return outerBorder;
    }

    public void setLayout(List gridInfoList, float outerBorder) {
        this.gridInfoList = gridInfoList;
        this.outerBorder = outerBorder;
    }

    @Override
    public String toString() {
        return "SpliceModeInfo{" +
                "bg_n='" + normalBg + '\'' +
                ", bg_p='" + pressedBg + '\'' +
                ", outerBorder=" + outerBorder +
                ", mGridInfoList=" + gridInfoList +
                '}';
    }
}
