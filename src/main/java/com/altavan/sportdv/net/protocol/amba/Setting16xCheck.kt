/*
 * Reads param from a JSON reply: if it contains "16X", it emits a disabled Setting for the key
 * without contacting the device; otherwise it sends the mode's value through setClientInfo and
 * maps the result with settingTransformer.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.Observable
import io.reactivex.ObservableSource
import org.json.JSONObject

internal class Setting16xCheck(
        private val key: String,
        private val protocol: AmbaProtocol,
        private val mode: WorkMode
) : (String) -> ObservableSource<Setting> {
    override fun invoke(json: String): ObservableSource<Setting> {
        val param = JSONObject(json).optString("param")
        // The check is case-sensitive, so "16x" takes the setClientInfo path.
        return if (param.contains("16X")) {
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
