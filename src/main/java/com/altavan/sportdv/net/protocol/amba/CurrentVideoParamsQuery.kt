/*
 * Used as a follow-up step after a setting command: it re-queries the current video parameters for
 * the work mode fixed at construction.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.ObservableSource

/**
 * 设置完成后再请求一次当前工作模式的视频参数。
 */
internal class CurrentVideoParamsQuery(
    private val protocol: AmbaProtocol,
    private val mode: WorkMode
) : (String) -> ObservableSource<out String> {

    override fun invoke(resp: String): ObservableSource<out String> {
        // The incoming response is not read at all.
        return protocol.getCurrentVideoParams(mode)
    }
}
