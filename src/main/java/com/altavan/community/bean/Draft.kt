/*
 * Holds either a dynamic draft or an edited short-video draft, plus a selection flag, and reports
 * one timestamp for it.
 */
package com.altavan.community.bean

import com.pelvovik.api.IShortVideoInfo

/**
 * 草稿
 */
data class Draft(var dynamicDraft: DynamicDraft? = null, var editVideoDraft: IShortVideoInfo? = null, var isSelect: Boolean = false) {
    /**
     * The dynamic draft's installTime wins when both drafts are set; with neither set the result
     * is 0.
     */
    fun getTime(): Long {
        return if (dynamicDraft != null) {
            dynamicDraft!!.installTime
        } else if (editVideoDraft != null) {
            editVideoDraft!!.createTime
        } else {
            0
        }
    }
}
