package com.altavan.thirdplatform.widget;

import androidx.annotation.Nullable;

/**
 * Outcome of one share attempt; each argument may be null.
 */
public interface ShareListener {
    /**
     * 分享成功
     *
     * @param shareChat 分享到的平台名称
     */
    void onSuccess(@Nullable String shareChat);

    /**
     * 取消分享
     */
    void onCancel();

    /**
     * 分享失败
     *
     * @param throwable
     */
    void onFailed(@Nullable Throwable throwable);
}
