/*
 * Builds a Setting for the device version from a JSON reply, with the SoftVersion field as its
 * parameter and a localized label as its name.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import org.json.JSONObject

internal object DeviceInfoParser : (String) -> Setting {
    override fun invoke(json: String): Setting {
        // A missing SoftVersion field does not throw here, but text that is not valid JSON does.
        val mParam = JSONObject(json).optString("SoftVersion")
        val name = SportApplication.instance.getString(R.string.set_dvr_version)
        return Setting(
                name,
                "ATTR_VERSION_NAME",
                Params(mParam),
                103,
                204
        )
    }
}
