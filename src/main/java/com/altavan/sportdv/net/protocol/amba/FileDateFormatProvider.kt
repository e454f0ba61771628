/*
 * Creates a new SimpleDateFormat with pattern yyyy-MM-dd HH:mm:ss on each call.
 */
package com.altavan.sportdv.net.protocol.amba

import java.text.SimpleDateFormat

internal object FileDateFormatProvider : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }
}
