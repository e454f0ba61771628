package com.pelvovik.demo.splice;

import com.pelvovik.demo.splice.bean.SpliceModeInfo;

/**
 * Handler for the splice view covering spacing, scale, mode selection and replacing, rotating
 * and flipping the selected cell.
 */
public interface ISpliceHandler {

    //设置间距
    void setOffset(float offset);

    void replaceMedia();

    //设置缩放
    void setScale(float scale);

    void setMode(int index, SpliceModeInfo mode);

    void flipHorizontal();

    void flipVertical();

    void rotate();

    int getCount();

    float getOffset();

    float getScale();
}
