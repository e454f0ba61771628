package com.pelvovik.demo.draft;

import com.pelvovik.model.ShortVideoInfoImp;

/**
 * Implemented by the host context; UploadFragment takes it in onAttach.
 */
public interface UploadListener {
    /**
     * 开始上传项目
     *
      * @param info 短视频信息
     */
    void startUpload(ShortVideoInfoImp info);

    /**
     * 关闭备份窗口
     */
    void onClose();
}
