package com.pelvovik.demo.splice;

import com.pelvovik.demo.splice.bean.SpliceModeInfo;

/**
 * Handler for the splice view covering spacing, scale, mode selection and the start/stop
 * lifecycle.
 */
public interface ISpliceHandler {

    //设置间距
    void setOffset(float offset);

    void release();

    //设置缩放
    void setScale(float scale);

    void setMode(int index, SpliceModeInfo mode);

    //开始
    void start2();

    void stop();

    void reset();

    int getCount();

    float getOffset();

    float getScale();
}
