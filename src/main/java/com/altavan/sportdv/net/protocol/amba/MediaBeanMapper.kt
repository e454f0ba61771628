/*
 * Replaces any reply string with the MediaBean given at construction time.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.db.entity.MediaBean

internal class MediaBeanMapper(val bean: MediaBean) : (String) -> MediaBean {
    override fun invoke(reply: String): MediaBean {
        return bean
    }
}
