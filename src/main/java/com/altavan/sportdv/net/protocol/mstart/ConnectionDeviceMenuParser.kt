/*
 * Reads the device's menu XML and fills the protocol's settingParamListMap with the allowed values
 * for the LCD power-save and power-off-time settings. Here menus are matched by their "strid"
 * attribute rather than "command". Format and reset get a fixed two-value list whatever the reply
 * holds. The returned observable emits a single empty string, which lets the step sit in a
 * reactive chain.
 */
package com.altavan.sportdv.net.protocol.mstart

import io.reactivex.Observable
import io.reactivex.ObservableSource
import javax.xml.parsers.DocumentBuilder
import okhttp3.ResponseBody

class ConnectionDeviceMenuParser(
    private val builder: DocumentBuilder,
    private val protocol: Ek7000ProMstartProtocol
) : (ResponseBody) -> ObservableSource<out String> {

    override fun invoke(it: ResponseBody): ObservableSource<String> {
        val doc = builder.parse(it.byteStream())
        val menuNodes = doc.documentElement.getElementsByTagName("menu")

        (0..menuNodes.length).forEach { index ->
            val item = menuNodes.item(index)
            // The safe-call chain turns a missing node, attribute set or "strid" into null, so
            // such menus match neither id and are skipped.
            if (protocol.getLcdPowerSaveSettingId() == item?.attributes?.getNamedItem("strid")?.nodeValue) {
                val paramList = ArrayList<String>()
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        // Each attributed child must carry "value", or nodeValue on the null
                        // lookup throws.
                        paramList.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getLcdPowerSaveSettingId()] = paramList
            }
            if (protocol.getPowerOffTimeSettingId() == item?.attributes?.getNamedItem("strid")?.nodeValue) {
                val paramList = ArrayList<String>()
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        paramList.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getPowerOffTimeSettingId()] = paramList
            }
        }
        // Written after the loop, so these entries exist even when the reply has no matching menu.
        protocol.settingParamListMap[protocol.getFormatSettingId()] = arrayListOf("0","1")
        protocol.settingParamListMap[protocol.getResetSettingsId()] = arrayListOf("0","1")
        return Observable.just("")
    }
}
