/*
 * Reads param from a JSON reply: if it equals "1 STD" exactly, it emits a disabled Setting for the
 * key; otherwise it sends the mode's value through cmdTools.setClientInfo and maps it with
 * settingTransformer.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.Observable
import io.reactivex.ObservableSource
import org.json.JSONObject

internal class Setting1StdCheck(
        private val key: String,
        private val protocol: AmbaProtocol,
        private val mode: WorkMode
) : (String) -> ObservableSource<Setting> {

    override fun invoke(json: String): ObservableSource<Setting> {
        val param = JSONObject(json).optString("param")
        // The match is exact, so "1 STD " or "1 std" falls through to setClientInfo.
        return if ("1 STD" == param) {
            val setting = Setting(key)
            setting.isEnabled = false
            Observable.just(setting)
        } else {
            protocol
                    .cmdTools
                    .setClientInfo(key, AmbaConstant.workModeToValue(mode))
                    .compose(protocol.settingTransformer(key))
        }
    }
}
