package com.altavan.sportdv.net.protocol.mstart

import java.text.SimpleDateFormat

/** GO9MstarProtocol · mediaDateFormat 的延迟初始化。 */
internal val MediaDateFormatProvider: Function0<SimpleDateFormat> = {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
}
