/*
 * Stores a whole-second duration on the captured MediaBean, saves the bean through the DAO, and
 * returns that same bean.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.db.entity.MediaBean

private class DurationUpdater(private val bean: MediaBean) : (Int) -> MediaBean {

    override fun invoke(integer: Int): MediaBean {
        // Any input under 1000, including zero or negative values, becomes 1, so the stored
        // duration is never 0; an input of 2500 becomes 2 by integer division.
        if (integer < 1000) {
            bean.duration = 1
        } else {
            bean.duration = integer / 1000
        }
        LocalDataBase.getInstance().mediaBeanDao().update(bean)
        return bean
    }
}
