package com.altavan.sportdv.net.protocol.mstart

import java.util.HashMap

/**
 * GO9MstarProtocol · settingParamListMap 的延迟初始化：新建空 HashMap。
 */
internal val SettingParamListMapProvider: Function0<HashMap<String, List<String>>> = {
    HashMap()
}
