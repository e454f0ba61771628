/*
 * Returns the V3RxMsg singleton, fetched from getInstance on every call.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.altavan.xdvlib.V3RxMsg

private object V3RxMsgSupplier : () -> V3RxMsg {

    override fun invoke(): V3RxMsg = V3RxMsg.getInstance()
}
