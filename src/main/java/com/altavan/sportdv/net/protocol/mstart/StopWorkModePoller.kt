/*
 * Waits two seconds, then repeatedly reads the device status stream, handing each status to
 * StopWorkModeRecordingCheck until that check clears the shared running flag; the incoming
 * response is ignored and true is returned.
 */
package com.altavan.sportdv.net.protocol.mstart

import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class StopWorkModePoller(
    private val protocol: GO9MstarProtocol
) : (String) -> Boolean {
    override fun invoke(response: String): Boolean {
        Thread.sleep(2000L)
        // Ref holders let the check object clear this loop's flag and read its attempt counter.
        val running = Ref.BooleanRef().apply { element = true }
        val attempts = Ref.IntRef()

        // Poll the device status until it no longer reports recording
        while (running.element) {
            attempts.element += 1
            protocol.devStatus
                .observeOn(Schedulers.io())
                .blockingForEach(
                    StopWorkModeRecordingCheck(
                        protocol = protocol,
                        attempts = attempts,
                        running = running
                    )
                )
        }
        return true
    }
}
