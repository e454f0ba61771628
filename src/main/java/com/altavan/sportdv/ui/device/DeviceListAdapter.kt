/*
 * Binds each DeviceSpu to a list row: the row's name text gets the item's skuName and its image
 * view gets the item's image resource.
 */
package com.altavan.sportdv.ui.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceSpu

class DeviceListAdapter(listItemLayout: Int) :
    BaseQuickAdapter<DeviceSpu, BaseViewHolder>(listItemLayout) {
    override fun convert(helper: BaseViewHolder, item: DeviceSpu) {
        helper.setText(R.id.tv_devices_name, item.skuName)
            .setImageResource(R.id.iv_device_img, item.image)
    }
}
