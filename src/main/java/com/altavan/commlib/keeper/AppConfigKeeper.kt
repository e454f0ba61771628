/*
 * App-wide keeper over the multi-process "app_config" store, opened on first use.
 */
package com.altavan.commlib.keeper

import com.tencent.mmkv.MMKV

object AppConfigKeeper : DataKeeper() {

    @JvmField
    val instance: AppConfigKeeper = this

    override fun getMmkv(): MMKV {
        // The first call in each process opens the store and writes preference_version as 1.
        if (!::mmkv.isInitialized) {
            mmkv = MMKV.mmkvWithID("app_config", MMKV.MULTI_PROCESS_MODE, "<mmkv-crypt-key>")
            mmkv.encode("preference_version", 1)
        }
        return mmkv
    }

    private lateinit var mmkv: MMKV
}
