/*
 * Checks a free-space response in order: NONE throws 2010 before any parsing, then
 * RemainLifeTime=0 or an M value at or below 600 throws 2012.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.R

import io.reactivex.Observable
import io.reactivex.ObservableSource

/** GO9MstarProtocol · getFreeSpaceInMedia 用：校验空闲空间响应并抽取空闲值。 */
internal class FreeSpaceCheck(private val protocol: GO9MstarProtocol) :
    Function1<String, ObservableSource<out String>> {
    override fun invoke(it: String): ObservableSource<out String> {
        if (it.contains("NONE")) {
            throw ApiException(2010, protocol.getStringById(R.string.sdcard_check_tips))
        }
        // Takes the value after the first '=' on the fourth line; a shorter response throws
        // IndexOutOfBoundsException.
        val sdlength = it.split("\n")[3].split("=")[1]
        if (it.contains("RemainLifeTime=0")) {
            throw ApiException(2012, protocol.getStringById(R.string.pre_tip_sd_full))
        }
        if (sdlength.contains("M")) {
            // For example, "512M" gives 512.0, so 2012 is thrown, while "800M" passes.
            if (sdlength.replace("M", "").toDouble() <= 600) {
                throw ApiException(2012, protocol.getStringById(R.string.pre_tip_sd_full))
            }
        }
        return Observable.just(sdlength)
    }
}
