/*
 * Supplies the shared AmbaCmdSocketClient object on every invoke call.
 */
package com.altavan.sportdv.net.protocol.amba

internal object CmdToolsProvider : () -> AmbaCmdSocketClient {
    override fun invoke(): AmbaCmdSocketClient = AmbaCmdSocketClient
}
