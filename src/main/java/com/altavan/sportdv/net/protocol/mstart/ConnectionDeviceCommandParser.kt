/*
 * Parses the device's XML menu reply and records the allowed values for a set of recording and
 * photo settings in the protocol's shared settingParamListMap. Each "menu" element's "command"
 * attribute is compared against the setting ids the protocol returns. On a match, the "value"
 * attribute of every child element is collected into a list, and that list is stored under the id.
 * Later readers of the protocol see these lists, and a repeated id replaces the earlier entry.
 */
package com.altavan.sportdv.net.protocol.mstart

import javax.xml.parsers.DocumentBuilder
import okhttp3.ResponseBody

/**
 * Implements the function type so an instance can be passed directly as a mapping step over a
 * response body; the same builder and protocol serve every call.
 */
class ConnectionDeviceCommandParser(
    private val builder: DocumentBuilder,
    private val protocol: Ek7000ProMstartProtocol
) : (ResponseBody) -> Boolean {
    override fun invoke(it: ResponseBody): Boolean {
        // The whole body is parsed into a DOM before any map write, so a malformed reply throws
        // here and leaves the map untouched.
        val doc = builder.parse(it.byteStream())
        // getElementsByTagName searches every descendant of the root, so nested "menu" elements
        // are visited too.
        val menuNodes = doc.documentElement.getElementsByTagName("menu")
        (0..menuNodes.length).forEach { index ->
            val item = menuNodes.item(index)
            // A fresh list is made per menu element and becomes the map value for whichever id
            // matched that element.
            val list = arrayListOf<String>()
            // A menu without a "command" attribute yields null through the safe call, so it
            // matches no non-null id string.
            if (item?.attributes != null && protocol.getRecResSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        // In a DOM only element children have non-null attributes, so whitespace
                        // text between tags is skipped; each element child needs a "value"
                        // attribute, or getNamedItem returns null and nodeValue throws.
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                // For example, a menu whose command equals this id, with children value="0" and
                // value="1", stores ["0","1"] under the id.
                protocol.settingParamListMap[protocol.getRecResSettingId()] = list
            }

            if (item?.attributes != null && protocol.getRecEisSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                // The same collection pattern repeats for each setting id below; only the id being
                // compared and stored changes.
                protocol.settingParamListMap[protocol.getRecEisSettingId()] = list
            }

            if (item?.attributes != null && protocol.getLoopRecTimeSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getLoopRecTimeSettingId()] = list
            }

            if (item?.attributes != null && protocol.getTimelapseResSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getTimelapseResSettingId()] = list
            }

            if (item?.attributes != null && protocol.getTimelapseIntervalSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getTimelapseIntervalSettingId()] = list
            }

            if (item?.attributes != null && protocol.getWatermarkSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getWatermarkSettingId()] = list
            }

            if (item?.attributes != null && protocol.getPhotoResSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getPhotoResSettingId()] = list
            }

            if (item?.attributes != null && protocol.getBurstSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getBurstSettingId()] = list
            }

            if (item?.attributes != null && protocol.getDelaySettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getDelaySettingId()] = list
            }

            if (item?.attributes != null && protocol.getPhotoAutoSettingId() == item.attributes.getNamedItem(
                    "command"
                )?.nodeValue
            ) {
                (0..item.childNodes.length).forEach { childIndex ->
                    if (item.childNodes.item(childIndex)?.attributes != null)
                        list.add(item.childNodes.item(childIndex).attributes.getNamedItem("value").nodeValue)
                }
                protocol.settingParamListMap[protocol.getPhotoAutoSettingId()] = list
            }
        }

        protocol.tag
        protocol.settingParamListMap.toString()
        // Always returns true, so callers get no parse status; failures reach them only as
        // exceptions from parsing or attribute lookups.
        return true
    }
}
