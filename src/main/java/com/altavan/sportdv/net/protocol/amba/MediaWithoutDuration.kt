/*
 * Selects videos whose duration is still zero, and photos never match.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.db.entity.MediaBean

object MediaWithoutDuration : (MediaBean) -> Boolean {
    override fun invoke(t: MediaBean): Boolean {
        return t.isVideo && t.duration == 0
    }
}
