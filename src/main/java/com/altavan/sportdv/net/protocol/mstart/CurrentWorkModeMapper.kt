/*
 * Maps any Boolean reply to NORMAL_VIDEO, so the input never changes the resulting work mode.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.bean.device.WorkMode

object CurrentWorkModeMapper : (Boolean) -> WorkMode {

    override fun invoke(it: Boolean): WorkMode {
        return WorkMode.NORMAL_VIDEO
    }
}
