/*
 * Pairs one of the TYPE_ auto-play constants below with a check flag that, unlike type, can be
 * changed later.
 */
package com.altavan.sportdv.bean

class AutoPlayVideoParams(val type: Int, var check: Boolean) {


    companion object {
        /**
         * 仅仅wifi下自动播放视频
         */
        const val TYPE_ONLY_WIFI = 0

        /**
         * 任何网络下自动播放视频
         */
        const val TYPE_4G_AND_WIFI = 1

        /**
         * 禁用自动播放
         */
        const val TYPE_UNAVAILABLE = 2

    }
}
