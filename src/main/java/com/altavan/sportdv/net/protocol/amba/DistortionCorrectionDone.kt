/*
 * Returns true for any reply text, so failure can only arrive as a stream error.
 */
package com.altavan.sportdv.net.protocol.amba

/**
 * 畸变矫正指令成功返回即视为设置成功。
 */
internal object DistortionCorrectionDone : (String) -> Boolean {

    override fun invoke(resp: String): Boolean {
        return true
    }
}
