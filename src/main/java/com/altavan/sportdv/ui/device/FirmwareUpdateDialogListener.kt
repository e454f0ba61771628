/*
 * Handles the two buttons of the firmware tips dialog: confirm opens the firmware update screen
 * for the stored model and version, while cancel, unless skipCallback is set, posts the model into
 * the fragment's preview flow. All three lateinit fields must be assigned before either button is
 * clicked.
 */
package com.altavan.sportdv.ui.device

import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity
import com.altavan.sportdv.widgets.DialogUpdateFirmwareTips

class FirmwareUpdateDialogListener: DialogUpdateFirmwareTips.OnClickListener {

    lateinit var deviceModel: String
    lateinit var firmwareVersion: String
    lateinit var fragment: NewDeviceFragment
    var skipCallback: Boolean = false

    override fun onConfirm() {
        UpdateFirmwareActivity.launch(fragment.context, deviceModel, firmwareVersion)
    }

    override fun onCancel() {
        if (!skipCallback) {
            fragment.postDeviceModel(deviceModel)
        }
    }
}
