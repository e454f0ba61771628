/*
 * Setters SwitchUtil.optionPlayer uses to give a player its URL and cache flag.
 */
package com.altavan.community.widget.player

interface VideoSwitch {
    fun setSwitchUrl(url: String?)
    fun setSwitchCache(cache: Boolean)
    fun setSwitchTitle(title: String?)
}
