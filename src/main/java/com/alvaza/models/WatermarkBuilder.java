/*
 * Base class for watermarks drawn from a view: a subclass supplies getView, and callers set
 * timing, area and placement. apply renders that view to a PNG and passes the file and this
 * builder to WatermarkFactory.create. The path is created on the first apply and reused until
 * recycle deletes the file and clears the path.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alvaza.base.lib.utils.FileUtils;

import timeline.VideoCoreUtils;
import timeline.WatermarkFactory;
import timeline.StoragePaths;

/**
 * 水印创建类
 */
public abstract class WatermarkBuilder {

    private float startTime = 0f, endTime = 0f;
    /**
     * 当前水印所在区域
     */
    private RectF showRect = new RectF();
    /**
     * isGravityMode reports false until setGravity is called; the default gravity is top-left.
     */
    private boolean gravityMode = false;
    private int gravity = Gravity.TOP | Gravity.LEFT;

    private int xAdj;
    private int yAdj = 0;
    private String filePath;

    /**
     * 应用水印
     */
    public final Watermark apply() {
        if (TextUtils.isEmpty(filePath)) {
            // A timestamped temporary path is created only when none is set, so repeated apply
            // calls pass the same file path.
            filePath = StoragePaths.getTempTimestampedPath("view_watermark", "png");
        }
        VideoCoreUtils.saveViewAsImage(getView(), filePath);
        return WatermarkFactory.create(filePath,this);
    }

    public float getEndTime() {
        return endTime;
    }

    public int getGravity() {
        return gravity;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getStartTime() {
        return startTime;
    }

    public int getXAdj() {
        return xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public abstract View getView();

    public boolean isGravityMode() {
        return gravityMode;
    }

    /**
     * 必须释放，否则会在Sdcard生成无用文件
     */
    public final void recycle(){
        if(!TextUtils.isEmpty(filePath)){
            // Because the path is cleared, the next apply generates a fresh file.
            FileUtils.deleteAll(filePath);
            filePath=null;
        }
    }

    /**
     * 设置显示结束时间
     *
     * @param endTime 结束时间
     */
    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    /**
     * 设置位置，并开启位置模式
     *
     * @param gravity 位置
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        gravityMode = true;
    }

    /**
     * 设置显示的区域
     *
     * @param showRect 显示区域
     */
    public void setShowRect(final RectF showRect) {
        // The rectangle is kept by reference, so later changes to the caller's RectF change this
        // builder's area.
        this.showRect = showRect;
    }

    /**
     * 设置起始时间
     *
     * @param startTime 起始时间
     */
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * 设置水印X轴调整，位于gravity水平的基础上
     *
     * @param xAdj 水平调整   默认0
     */
    public void setXAdj(int xAdj) {
        this.xAdj = xAdj;
    }

    /**
     * 设置水印Y轴调整，位于gravity垂直的基础上
     *
     * @param yAdj 垂直调整 默认0
     */
    public void setYAdj(int yAdj) {
        this.yAdj = yAdj;
    }

}
