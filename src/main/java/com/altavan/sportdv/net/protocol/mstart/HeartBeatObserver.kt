/*
 * Logs each heartbeat poll result and error message, and posts IJKCacheEvent through RxBus when a
 * result contains OFF.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.RxBus
import com.altavan.sportdv.event.IJKCacheEvent
import com.altavan.sportdv.rxjava.HttpObserver

/** GO9MstarProtocol · postHeartBeat 轮询观察者。 */
class HeartBeatObserver : HttpObserver<String>() {
    override fun onNext(result: String) {
        // This is a substring match, so OFF anywhere in the response triggers the event.
        if (result.contains("OFF")) {
            RxBus.getInstance().post(IJKCacheEvent())
        }
        LogUtil.logWarn("轮训检查流状态========》$result")
    }

    override fun onErrorMsg(errorCode: Int, msg: String?) {
        LogUtil.logWarn("轮训检查流状态========》$msg")
    }
}
