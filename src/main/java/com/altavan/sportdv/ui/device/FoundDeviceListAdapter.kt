/*
 * Binds each found Bluetooth device row: the name text shows the BleDevice name, and the image
 * comes from the matched DeviceSpu's image resource.
 */
package com.altavan.sportdv.ui.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.sportdv.R

class FoundDeviceListAdapter(listItemLayout: Int) :
    BaseQuickAdapter<DeviceSelectActivity.BleDevice, BaseViewHolder>(listItemLayout) {
    override fun convert(helper: BaseViewHolder, item: DeviceSelectActivity.BleDevice) {
        helper.setText(R.id.tv_devices_name, item.deviceName)
            .setImageResource(R.id.iv_img, item.deviceSpu.image)
    }
}
