/*
 * Discards the reply and yields true; WorkModeVideoCheck maps query results through it.
 */
package com.altavan.sportdv.net.protocol.amba

/**
 * 视频参数查询成功后直接返回 true。
 */
internal object WorkModeTrueDone : (String) -> Boolean {

    override fun invoke(resp: String): Boolean {
        return true
    }
}
