/*
 * Turns any response string into the bean captured at construction, tying each result back to its
 * item.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.db.entity.MediaBean

/**
 * GO9MstarProtocol · deleteMediaFileList 用：忽略响应，返回捕获的 MediaBean。
 */
internal class FixedMediaBeanLambda(private val bean: MediaBean) :
    Function1<String, MediaBean> {
    override fun invoke(it: String): MediaBean = bean
}
