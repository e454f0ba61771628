/*
 * Returns WorkMode.NORMAL_VIDEO for every Boolean input, whatever its value.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode

internal object NormalVideoModeMapperAlt : (Boolean) -> WorkMode {
    override fun invoke(result: Boolean): WorkMode {
        return WorkMode.NORMAL_VIDEO
    }
}
