/*
 * Returns the given media list as the same instance, with no filtering or sorting.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.db.entity.MediaBean

internal object Ek7000ProMediaListIdentity : (List<MediaBean>) -> List<MediaBean> {
    override fun invoke(it: List<MediaBean>): List<MediaBean> {
        return it
    }
}
