/*
 * Builds one Setting per id in settingIds, in list order, by asking the protocol to read each id's
 * value from the given map for the fixed work mode.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode

private class SettingGroupMapper(
    private val settingIds: ArrayList<String>,
    private val protocol: Ek7000V3Protocol,
    private val mode: WorkMode
) : (HashMap<String, Int>) -> List<Setting> {

    override fun invoke(settingValueMap: HashMap<String, Int>): List<Setting> {
        val settings = ArrayList<Setting>()
        // Duplicate ids produce duplicate entries, and an empty id list produces an empty result.
        for (settingId in settingIds) {
            settings.add(protocol.buildSetting(mode, settingId, settingValueMap))
        }
        return settings
    }
}
