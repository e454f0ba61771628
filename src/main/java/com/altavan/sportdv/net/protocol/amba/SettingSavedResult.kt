/*
 * Discards the reply text and returns true, so only a stream error can signal failure.
 */
package com.altavan.sportdv.net.protocol.amba

/**
 * 设置指令成功返回即视为设置成功。
 */
internal object SettingSavedResult : (String) -> Boolean {

    override fun invoke(resp: String): Boolean {
        return true
    }
}
