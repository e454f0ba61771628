package com.altavan.sportdv.net.protocol.mstart

import com.altavan.commlib.exception.ApiException

/**
 * A reset drops the device connection, so it is always reported as ApiException 2013.
 */
internal object  Ek7000ProResetSettingError : (String)  -> Boolean {
    override fun invoke(it: String): Boolean {
        // This never returns normally, so callers learn of the reset only from this exception.
        throw ApiException(2013, "重置成功断开设备连接")
    }
}
