/*
 * Turns the device's mode XML into Ek7000ProMstartMode objects, stored in the protocol's modeMap
 * keyed by each mode's "strid". Each "mode" element's attributes are copied onto a new object, and
 * its first attributed child becomes the sub mode. The emitted list holds that child's "menu_cfg"
 * per mode, in document order, with at most one entry per mode.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.bean.device.Ek7000ProMstartMode
import io.reactivex.Observable
import io.reactivex.ObservableSource
import javax.xml.parsers.DocumentBuilder
import okhttp3.ResponseBody

class ConnectionDeviceModeParser(
    private val builder: DocumentBuilder,
    private val protocol: Ek7000ProMstartProtocol
) : (ResponseBody) -> ObservableSource<ArrayList<String>> {

    override fun invoke(it: ResponseBody): ObservableSource<ArrayList<String>> {
        val doc = builder.parse(it.byteStream())
        val list = ArrayList<String>()
        protocol.tag
        doc.toString()
        val modelNodes = doc.documentElement.getElementsByTagName("mode")

        (0 until modelNodes.length).forEach { index ->
            val item = modelNodes.item(index)
            val mode = Ek7000ProMstartMode()
            // These attributes are optional: an absent one leaves the field null instead of
            // failing.
            mode.strid = item.attributes.getNamedItem("strid")?.nodeValue
            mode.icon = item.attributes.getNamedItem("icon")?.nodeValue
            mode.command = item.attributes.getNamedItem("command")?.nodeValue
            mode.target = item.attributes.getNamedItem("target")?.nodeValue
            mode.type = item.attributes.getNamedItem("type")?.nodeValue
            mode.value = item.attributes.getNamedItem("value")?.nodeValue

            // Only the first child carrying attributes becomes the sub mode
            for (childIndex in 0..item.childNodes.length) {
                if (item.childNodes.item(childIndex)?.attributes != null) {
                    // All four sub-mode attributes are read without null checks, so each must be
                    // present on that child, or a NullPointerException ends the parse.
                    mode.subMode = Ek7000ProMstartMode.Ek7000ProMstartSubMode(
                        item.childNodes.item(childIndex).attributes.getNamedItem("target").nodeValue,
                        item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue,
                        item.childNodes.item(childIndex).attributes.getNamedItem("menu_cfg").nodeValue,
                        item.childNodes.item(childIndex).attributes.getNamedItem("menu_target").nodeValue
                    )
                    // The list is only added to when a sub mode is found, so a mode with no
                    // attributed children contributes nothing to it.
                    list.add(item.childNodes.item(childIndex).attributes.getNamedItem("menu_cfg").nodeValue)
                    break
                }
            }
            // "strid" is read without a safe call here, so a mode lacking it throws; a repeated
            // strid replaces the earlier mode.
            protocol.modeMap[item.attributes.getNamedItem("strid").nodeValue] = mode
        }
        return Observable.just(list)
    }


}
