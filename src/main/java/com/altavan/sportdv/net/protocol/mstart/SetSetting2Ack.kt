package com.altavan.sportdv.net.protocol.mstart

/** GO9MstarProtocol · setSetting 用：忽略响应，返回 true。 */
internal val SetSetting2Ack: Function1<String, Boolean> = { _ -> true }
