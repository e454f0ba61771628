package com.altavan.sportdv.net.protocol.mstart

/** GO9MstarProtocol · formatSdcard 用：等待 5 秒后返回 true。 */
internal val FormatSdcardCheck: Function1<String, Boolean> = { _ ->
    Thread.sleep(5000); true
}
