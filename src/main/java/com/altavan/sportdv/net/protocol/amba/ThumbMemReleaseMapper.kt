/*
 * Returns true for any reply, even an empty one, without reading it.
 */
package com.altavan.sportdv.net.protocol.amba

/**
 * 释放缩略图内存的响应直接视为成功，忽略返回内容。
 */
internal object ThumbMemReleaseMapper : (String) -> Boolean {

    override fun invoke(resp: String): Boolean {
        return true
    }
}
