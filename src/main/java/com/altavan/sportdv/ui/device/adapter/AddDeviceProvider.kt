/*
 * Supplies the fixed add-device tile for NewDeviceAdapter. View type 1 inflates item_add_device,
 * and convert binds nothing, so the layout shows unchanged.
 */
package com.altavan.sportdv.ui.device.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.sportdv.R
import com.altavan.sportdv.ui.device.bean.DeviceEx

class AddDeviceProvider : BaseItemProvider<DeviceEx, BaseViewHolder>() {

    override fun layout(): Int = R.layout.item_add_device

    override fun viewType(): Int = 1

    override fun convert(helper: BaseViewHolder, data: DeviceEx, position: Int) {

    }
}
