/*
 * Mixes an add-device tile with device rows, choosing the provider for each item by whether its
 * DeviceEx carries a device.
 */
package com.altavan.sportdv.ui.device.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.altavan.sportdv.ui.device.bean.DeviceEx

/**
 * Starts with one empty DeviceEx, so the list first shows only the add-device tile.
 */
class NewDeviceAdapter :
    MultipleItemRvAdapter<DeviceEx, BaseViewHolder>(arrayListOf<DeviceEx>(DeviceEx())) {

    companion object {

        const val ITEM_ADD_DEVICE = 1
        const val ITEM_DEVICE = 2
    }

    init {
        finishInitialize()
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(AddDeviceProvider())
        mProviderDelegate.registerProvider(DeviceProvider())
    }

    /**
     * Must match the providers' viewType values: 1 selects AddDeviceProvider and 2 selects
     * DeviceProvider.
     */
    override fun getViewType(t: DeviceEx): Int {
        return if (t.device == null) {
            ITEM_ADD_DEVICE
        } else {
            ITEM_DEVICE
        }
    }
}
