/*
 * Handles the result of a time-lapse start request. Success tells the protocol it started, while
 * any error posts a Brave8StopEvent and shows a toast. When the error message is JSON with rval
 * -17, the toast uses the sdcard_low_speed string; otherwise, or when parsing fails, the raw
 * message is shown.
 */
package com.altavan.sportdv.net.protocol.amba

import com.blankj.utilcode.util.ToastUtils
import com.altavan.commlib.utils.RxBus
import com.altavan.sportdv.R
import com.altavan.sportdv.event.Brave8StopEvent
import com.altavan.sportdv.rxjava.HttpObserver
import org.json.JSONObject

// 延时摄影启动调用
class TimeLapseStartObserver(private val protocol: AmbaProtocol) : HttpObserver<String>() {
    override fun onNext(t: String) {
        protocol.onTimeLapseStarted(true)
    }

    override fun onErrorMsg(errorCode: Int, msg: String?) {
        RxBus.getInstance().post(Brave8StopEvent())
        try {
            val jsonObject = JSONObject(msg)

            if (jsonObject.optInt("rval") == -17) {
                ToastUtils.showShort(protocol.getString(R.string.sdcard_low_speed))
            } else {
                ToastUtils.showShort(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(msg)
        }

    }
}
