package com.altavan.thirdplatform

/**
 * 描述　: 推送回调
 */
interface PushBack {
    /**
     * Called with a push type; this interface puts no limits on the values.
     */
    fun onPush(type: Int)
}
