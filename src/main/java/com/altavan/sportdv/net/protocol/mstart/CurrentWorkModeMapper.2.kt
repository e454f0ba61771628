package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.bean.device.WorkMode

/** GO9MstarProtocol · getCurrentWorkMode 用：把响应字符串映射成 WorkMode。 */
internal val CurrentWorkModeMapper: Function1<String, WorkMode> = { mode ->
    if (mode.contains("CAPTURE")) WorkMode.NORMAL_PHOTO else WorkMode.NORMAL_VIDEO
}
