/*
 * Error callback that only prints the throwable's stack trace; it neither rethrows it nor returns
 * a value.
 */
package com.altavan.sportdv.net.protocol.xdvv3

private object ThrowablePrinter : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
