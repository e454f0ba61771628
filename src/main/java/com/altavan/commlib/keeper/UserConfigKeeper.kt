/*
 * Per-user keeper whose single-process store is named after the user_id held in AppConfigKeeper.
 * The store is opened once and cached until close releases it.
 */
package com.altavan.commlib.keeper

import com.tencent.mmkv.MMKV

/**
 * 用户相关
 */
object UserConfigKeeper : DataKeeper() {

    @JvmField
    val instance: UserConfigKeeper = this

    /**
     * 获取MMKV
     */
    override fun getMmkv(): MMKV {
        // A missing or empty user id falls back to "unfind", so all such users share one store.
        val userId = (AppConfigKeeper.getStringOrDefault("user_id", "unfind") ?: "unfind")
            .ifEmpty { "unfind" }
        // Once cached, the store is returned even if user_id has changed since; call close first.
        return mmkv ?: synchronized(UserConfigKeeper::class) {
            MMKV.mmkvWithID(userId, MMKV.SINGLE_PROCESS_MODE, "<mmkv-crypt-key>").also {
                mmkv = it
            }
        }
    }

    /**
     * 关闭
     */
    fun close() {
        // Trims and clears memory before closing, then drops the reference so getMmkv reopens for
        // the current user.
        mmkv?.let {
            synchronized(UserConfigKeeper::class) {
                it.trim()
                it.clearMemoryCache()
                it.close()
                mmkv = null
            }
        }
    }

    private var mmkv: MMKV? = null
}
