/*
 * Binds each scanned device row with its name and image, and registers the connect button as a
 * child click for the fragment's listener.
 */
package com.altavan.sportdv.ui.device.connect

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.sportdv.R

class ScanDeviceAdapter(layoutId: Int) :
    BaseQuickAdapter<AbstractScanDeviceFragment.Device, BaseViewHolder>(layoutId) {

    /**
     * Returning the helper allows the chained calls, and all three target views must exist in the
     * layout passed in.
     */
    override fun convert(helper: BaseViewHolder, item: AbstractScanDeviceFragment.Device) {
        helper.setText(R.id.tv_devices_name, item.name)
            .setImageResource(R.id.iv_logo, item.imageRes)
            .addOnClickListener(R.id.tv_connect)
    }
}
