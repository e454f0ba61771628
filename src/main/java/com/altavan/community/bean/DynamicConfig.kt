/*
 * Shared constants for composing a post, read directly from this singleton object.
 */
package com.altavan.community.bean

/**
 * @description :发动态时配置
 */

object DynamicConfig{
    public const val CREATE_DYNAMIC_MAX_COUNT = 9
    /**
     * The type codes 0, 1 and 2 are distinct, so each one maps to a single kind of item.
     */
    public const val CREATE_DYNAMIC_ADD_TYPE = 0
    public const val CREATE_DYNAMIC_IMAGE_TYPE = 1
    public const val CREATE_DYNAMIC_VIDEO_TYPE = 2
}
