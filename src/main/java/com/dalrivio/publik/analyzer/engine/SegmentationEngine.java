package com.dalrivio.publik.analyzer.engine;

import android.graphics.Bitmap;

import com.pelvovik.listener.OnEngineSegmentationListener;

/**
 * 分割引擎接口（请遵循此规范使用）
 */
public abstract class SegmentationEngine {

    /**
     * 初始化
     */
    public abstract void init();

    /**
     * 资源回收
     */
    public abstract void close();

    /**
     * 分割
     *
     * @param bitmap   需要分割的图片
     * @param listener 回调
     * @param format   返回数据格式 (1:ByteBuffer , !1:Bitmap ;为减少运算，请使用1)
     */
    public abstract void segment(Bitmap bitmap, OnEngineSegmentationListener listener, int format);

}
