package com.altavan.sportdv.net.protocol.mstart

/** GO9MstarProtocol · setWorkMode 用：忽略响应，返回 true。 */
internal val SetWorkMode1Ack: Function1<String, Boolean> = { _ -> true }
