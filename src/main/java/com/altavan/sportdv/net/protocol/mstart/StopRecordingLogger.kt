/*
 * Ignores the given string and writes one fixed debug log line per call.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.commlib.LogUtil

internal object StopRecordingLogger : (String) -> Unit {
    override fun invoke(obj: String) {
        LogUtil.logDebug("轮训停止录像")
    }
}
