/*
 * Share and upgrade URLs built once, the first time each property is read. Each URL carries the
 * current language code. Because lazy caches the first value, a later language change is not
 * reflected until the process restarts. The share-work and share-video strings hold numbered %n$s
 * slots that callers fill with String.format.
 */
package com.altavan.community.base

import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.LanguageUtils

object Constant {

    val shareToUrl: String get() = shareToUrlLazy.value
    val shareWorkUrl: String get() = shareWorkUrlLazy.value

    val shareVideoUrl: String get() = shareVideoUrlLazy.value

    val upgradeUrl: String get() = upgradeUrlLazy.value

    private val shareWorkUrlLazy = lazy {
        buildShareWorkUrl()
    }

    private val shareToUrlLazy = lazy {
        buildShareToUrl()
    }

    private val shareVideoUrlLazy = lazy {
        buildShareVideoUrl()
    }

    private val upgradeUrlLazy = lazy {
        buildUpgradeUrl()
    }

    /**
     * 固件升级策略网址
     */
    private fun buildUpgradeUrl(): String {
        return "https://s3.amazonaws.com/vendor.example/VendorWeb/UpgradeStrategy.html?language=${LanguageUtils.toLanguageCode(LanguageUtils.getCurrentLanguage())}"
    }

    private fun buildShareWorkUrl(): String {
        // The author and work id go into slots 1 and 2.
        return "https://vendor.example/vendor/sysDict/newShare?type=1&author=%1\$s&language=${LanguageUtils.toLanguageCode(LanguageUtils.getCurrentLanguage())}&storeArea=1&workid=%2\$s#/sharework"
    }

    private fun buildShareToUrl(): String {
        return "https://vendor.example/vendor/sysDict/newShareTo?language=${LanguageUtils.toLanguageCode(LanguageUtils.getCurrentLanguage())}&storeArea=1"
    }

    private fun buildShareVideoUrl(): String {
        // storeArea is '1' when APP_FLAVOR equals either of two fixed flavor names and '0'
        // otherwise. Slots 1 to 6 take author, work id, thumbnail, width, height and video URL, in
        // that order.
        return "https://vendor.example/vendor/sysDict/newShare?type=2&author=%1\$s&language=${LanguageUtils.toLanguageCode(LanguageUtils.getCurrentLanguage())}&storeArea=${
            if (AppConfigKeeper.instance.getString("APP_FLAVOR") == "googleplay" || AppConfigKeeper.instance.getString(
                    "APP_FLAVOR"
                ) == "amazon"
            ) '1' else '0'
        }&workid=%2\$s&videothumburl=%3\$s&videow=%4\$s&videoh=%5\$s&videourl=%6\$s"
    }
}
