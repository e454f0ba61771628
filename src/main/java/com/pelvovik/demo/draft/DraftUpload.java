/*
 * Holds one draft's video info, its upload status code and last message. A draft counts as
 * succeeded when uploaded (2) or unmodified (5), and as failed only at 3.
 */
package com.pelvovik.demo.draft;

import com.pelvovik.model.ShortVideoInfoImp;

public class DraftUpload {
    public ShortVideoInfoImp videoInfo;
    // 0 等待, 1 上传中, 2 成功, 3 失败, 4 重新上传, 5 未修改
    public int status;
    public String message;

    public ShortVideoInfoImp getVideoInfo() {
        return videoInfo;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 是否失败
     */
    public boolean isFailed() {
        return status == 3;
    }

    /**
     * 是否成功
     */
    public boolean isSuccess() {
        // Because unmodified drafts (5) count here, they join the success tally alongside uploaded
        // ones.
        return status == 2 || status == 5;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
