/*
 * Returns a new SimpleDateFormat on each call, for year-month-day times with 24-hour hours and
 * seconds.
 */
package com.altavan.sportdv.net.protocol.mstart

import java.text.SimpleDateFormat

internal object Ek7000ProMediaDateFormatLoader : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }
}
