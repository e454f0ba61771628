package com.pelvovik.fragment.cover;

import com.pelvovik.model.MediaCoverInfo;

/**
 * 封面操作回调接口
 */
public interface CoverCallback {

    /**
     * 请求从相册选择媒体
     */
    void onPickMedia();

    /**
     * 封面模板已选中并应用
     */
    void onCoverSelected(MediaCoverInfo info);
}
