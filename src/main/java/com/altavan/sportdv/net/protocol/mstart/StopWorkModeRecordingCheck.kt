/*
 * For each device status, re-sends the record command while the status still reports recording,
 * clearing the poller's running flag once recording stops or attempts run out.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.commlib.LogUtil
import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class StopWorkModeRecordingCheck(
    private val protocol: GO9MstarProtocol,
    private val attempts: Ref.IntRef,
    private val running: Ref.BooleanRef
) : (String) -> Unit {
    override fun invoke(status: String) {
        if (status.contains("Recording")) {
            LogUtil.logDebug("还在录像")

            // Still recording: send the record command again to stop it
            protocol.api.startRecording()
                .observeOn(Schedulers.io())
                .blockingSubscribe(StopRecordingLogger)

            // The poller increments attempts before each status read, so a still-recording status
            // in the fifth round clears running and throws preview_set_fail.
            if (attempts.element == 5) {
                running.element = false
                throw ApiException(
                    -1,
                    protocol.getStringById(R.string.preview_set_fail)
                )
            }
            // Gives the device three seconds before the poller's next status read.
            Thread.sleep(3000L)
        } else {
            running.element = false
        }
    }
}
