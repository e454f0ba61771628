/*
 * Binds a real device row (view type 2) from a DeviceEx whose device is set. It shows the device's
 * image and name and exposes the link and delete buttons as child clicks.
 */
package com.altavan.sportdv.ui.device.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.sportdv.R
import com.altavan.sportdv.ui.device.bean.DeviceEx

class DeviceProvider : BaseItemProvider<DeviceEx, BaseViewHolder>() {

    override fun layout(): Int = R.layout.item_device

    override fun viewType(): Int = 2

    override fun convert(helper: BaseViewHolder, data: DeviceEx, position: Int) {
        data.device?.apply {
            helper.setImageResource(R.id.device_cover, this.image)
        }
        // The custom name wins, and skuName is used only when customName is null.
        helper.setText(R.id.device_name, data.device?.customName ?: data.device?.skuName)
        helper.addOnClickListener(R.id.link_btn)
        helper.addOnClickListener(R.id.del_device)
    }
}
