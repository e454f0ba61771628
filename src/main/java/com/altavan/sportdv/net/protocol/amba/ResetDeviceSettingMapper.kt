/*
 * Never returns normally: any reply turns into an ApiException with code 2013, which the caller
 * must handle.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.commlib.exception.ApiException

/**
 * 重置成功后抛出错误码为 2013 的异常，以断开设备连接。
 */
internal object ResetDeviceSettingMapper : (String) -> Boolean {

    override fun invoke(resp: String): Boolean {
        throw ApiException(2013, "重置成功断开设备连接")
    }
}
