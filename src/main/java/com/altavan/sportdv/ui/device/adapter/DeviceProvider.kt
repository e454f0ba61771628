package com.altavan.sportdv.ui.device.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.sportdv.R
import com.altavan.sportdv.ui.device.bean.DeviceEx

class DeviceProvider : BaseItemProvider<DeviceEx, BaseViewHolder>() {

    override fun b(): Int = R.layout.item_device

    /**
     * Must stay equal to NewDeviceAdapter.ITEM_DEVICE, the value given to entries whose device is
     * set.
     */
    override fun e(): Int = 2

    override fun a(helper: BaseViewHolder, data: DeviceEx, position: Int) {
        data.device?.apply {
            helper.m(R.id.device_cover, this.image)
        }
        // Shows the custom name when one is set, otherwise the SKU name; both are null when there
        // is no device.
        helper.r(R.id.device_name, data.device?.customName ?: data.device?.skuName)
        helper.b(R.id.link_btn)
        helper.b(R.id.del_device)
    }
}
