/*
 * Picks the follow-up step by mode: video modes wait for a fresh video-parameter query, while
 * other modes complete at once with true.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * 视频模式下再查询一次当前视频参数，完成后返回 true；
 * 其他模式直接返回 true。
 */
internal class WorkModeVideoCheck(
    private val mode: WorkMode,
    private val protocol: AmbaProtocol
) : (String) -> ObservableSource<out Boolean> {

    override fun invoke(resp: String): ObservableSource<out Boolean> {
        return if (mode.isVideo) {
            // Each query item maps to true, so this emits one true per item the query emits.
            protocol.getCurrentVideoParams(mode).map(WorkModeTrueDone)
        } else {
            Observable.just(true)
        }
    }
}
