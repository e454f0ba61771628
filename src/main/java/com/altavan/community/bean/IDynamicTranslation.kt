/*
 * Contract for an item whose text can be shown in original or translated form, with
 * translationCurrentStatus tracking which form is current.
 */
package com.altavan.community.bean

interface IDynamicTranslation {

    /**
     * 获取文字内容（明文状态）
     */
    val contentText: String

    /**
     * 获取/设置翻译内容
     */
    var translatedContent: String?

    /**
     * 获取/设置当前翻译状态
     *
     * 0：原文
     * 1：翻译
     * 2：进行中
     */
    var translationCurrentStatus: Int

    /**
     * Named codes matching the 0, 1 and 2 values listed for translationCurrentStatus.
     */
    companion object {

        /**
         * 原文
         */
        const val STATUS_SOURCE = 0

        /**
         * 已翻译
         */
        const val STATUS_TRANSLATION = 1

        /**
         * 翻译中
         */
        const val STATUS_PROGRESS = 2
    }
}
