/*
 * Ignores its input and calls the protocol's api to start recording or capture; for video it
 * stores a new interval in the protocol's shared work-mode disposable and emits true.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.commlib.utils.RxBus
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.event.Go9DeviceRecordEvent
import com.altavan.sportdv.rxjava.RxUtils

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.util.concurrent.TimeUnit

/**
 * GO9MstarProtocol · startWorkMode 用：按模式发起请求；录像模式下随后
 * 每 3 秒发送一次 Go9DeviceRecordEvent，共 6 次。捕获 mode 与协议，故为类。
 */
internal class WorkModeStarter(
    private val mode: WorkMode,
    private val protocol: GO9MstarProtocol
) : Function1<String, ObservableSource<out Any>> {

    override fun invoke(it: String): ObservableSource<out Any> {
        return if (mode.isVideo()) {
            protocol.getApi().startRecording().map {
                // Blocks the mapping thread for two seconds before the interval starts.
                Thread.sleep(2000)
                var time = 0
                val disposable = protocol.getWorkModeDisposable()
                // Disposes any earlier interval first, so the old poll stops before the new one is
                // stored.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose()
                }
                protocol.setWorkModeDisposable(
                    Observable.interval(3, 3, TimeUnit.SECONDS)
                        .compose(RxUtils.composeIoScheduler())
                        .subscribe {
                            time += 1
                            RxBus.getInstance().post(Go9DeviceRecordEvent())
                            // After the sixth tick, about 18 seconds in, the interval disposes
                            // itself and clears the protocol's reference.
                            if (time == 6) {
                                protocol.getWorkModeDisposable()?.dispose()
                                protocol.setWorkModeDisposable(null)
                            }
                        })
                true
            }
        } else {
            // Non-video modes return the capture response unchanged.
            protocol.getApi().captureVideo()
        }
    }
}
