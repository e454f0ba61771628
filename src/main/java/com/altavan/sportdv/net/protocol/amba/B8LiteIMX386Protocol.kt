/*
 * Keeps B8LiteProtocol behaviour except for setting 1006, whose option index becomes a number: "4"
 * becomes 10, and any unlisted index becomes 1. Other settings pass through unchanged.
 */
package com.altavan.sportdv.net.protocol.amba

/**
 * Brave8 Lite IMX386
 */
class B8LiteIMX386Protocol(
    deviceModel: String
) : B8LiteProtocol(deviceModel) {

    // 1006 设置项：将选项索引转换为对应数值
    override fun mapParamToValue(settingID: String, paramsKey: String): Any {
        var paramsValue: Any = paramsKey
        if (settingID.toInt() == 1006) {
            paramsValue =  when(paramsKey) {
                "2" -> 3
                "3" -> 5
                "4" -> 10
                "5" -> 30
                else -> 1
            }
        }

        return paramsValue
    }



}
