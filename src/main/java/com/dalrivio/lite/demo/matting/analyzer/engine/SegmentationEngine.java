package com.dalrivio.lite.demo.matting.analyzer.engine;

import android.graphics.Bitmap;

import com.dalrivio.lite.demo.matting.analyzer.listener.OnEngineSegmentationListener;

/**
 * Matting backend interface. The type passed to segment chooses whether the result comes back as a
 * raw mask buffer or as a bitmap.
 */
public abstract class SegmentationEngine {
    /**
     * 抠图
     *
     * @param bitmap
     * @param listener
     * @param type     1：返回原始蒙版数据 其它：返回蒙版位图
     */
    public abstract void segment(Bitmap bitmap, OnEngineSegmentationListener listener, int type);

    /**
     * 是否是绿幕抠图
     *
     * @param greenMatting true：绿幕抠图 false：人像抠图
     */
    public abstract void setGreenMatting(boolean greenMatting);

    /**
     * 释放资源
     */
    public abstract void release();
}
