/*
 * Matches videos whose duration is still 0; DurationUpdater always writes at least 1, so beans it
 * has updated stop matching.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.altavan.sportdv.db.entity.MediaBean

// 没有时长的视频
private object VideoWithoutDurationFilter : (MediaBean) -> Boolean {

    override fun invoke(it: MediaBean): Boolean =
        it.isVideo && it.duration == 0
}
