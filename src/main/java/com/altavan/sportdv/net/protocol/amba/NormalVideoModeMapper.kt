/*
 * Maps any Boolean result, true or false, to WorkMode.NORMAL_VIDEO unconditionally.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode

internal object NormalVideoModeMapper : (Boolean) -> WorkMode {
    override fun invoke(result: Boolean): WorkMode {
        return WorkMode.NORMAL_VIDEO
    }
}
