/*
 * Pulls two card time fields out of a key=value text reply and returns one of them, chosen by
 * whether the work mode is video.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.bean.device.WorkMode

class FreeSpaceInMediaMapper(
    private val mode: WorkMode?
) : (String) -> String {
    override fun invoke(it: String): String {
        // If a key is absent, substringAfter returns the whole input, so the result then carries
        // unparsed text.
        val split = it.substringAfter("Camera.Menu.CardInfo.LifeTimeTotal=")
        val remainLifeTime = it.substringAfter("Camera.Menu.CardInfo.RemainLifeTime=")
            .split("\n")[0]
        val time = split.substringBefore("Camera.Menu.CardInfo.RemainLifeTime=").replace("\n", "")
        // The mode must be non-null or !! throws; for example
        // "...LifeTimeTotal=120\nCamera.Menu.CardInfo.RemainLifeTime=45\n" gives "45" in video
        // mode and "120" otherwise.
        return if (mode!!.isVideo) {
            remainLifeTime
        } else {
            time
        }
    }
}
