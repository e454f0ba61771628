package com.altavan.sportdv.net.protocol.mstart

import com.altavan.commlib.exception.ApiException

/** GO9MstarProtocol · resetDeviceSetting 用：总是抛出 ApiException(2013)。 */
internal val ResetSettingUnsupported: Function1<String, Boolean> = {
    throw ApiException(2013, "恢复出厂设置需要断开连接")
}
