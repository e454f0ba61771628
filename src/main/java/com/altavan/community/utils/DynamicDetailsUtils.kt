/*
 * Helpers for showing a post's detail: choosing between original and translated text, labelling
 * the translation state, sizing and adding a video player, and checking whether content is in a
 * language other than the device's. translate drives the translation state on an
 * IDynamicTranslation (0 original, 1 translated, 2 in progress) and reports each change through
 * the caller's callback. getDisplayContent and getTranslationStatusText read that same status
 * field, so the callback can use them to redraw.
 */
package com.altavan.community.utils

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.IDynamicTranslation
import com.altavan.community.widget.player.LiteVideoPlayer
import com.altavan.thirdplatform.translation.GoogleTransation
import com.altavan.thirdplatform.translation.rep.TranslationBean
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.util.Locale
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 动态详情工具类
 */
object DynamicDetailsUtils {
    /**
     * Only status 1 shows the translation; status 0 and status 2 both show the original text.
     */
    fun getDisplayContent(translationBean: IDynamicTranslation): String? {
        return if (translationBean.translationCurrentStatus == 1) {
            translationBean.translatedContent
        } else {
            translationBean.contentText
        }
    }

    /**
     * 获取翻译状态文本
     */
    fun getTranslationStatusText(context: Context, translationStatus: Int, language: String?): String {
        if (language.isNullOrBlank()) {
            return ""
        }
        // A tag ending in "zh-cn" in any case, such as "ZH-CN", becomes "zh" for the Locale; any
        // other value is used as the language code unchanged.
        val changeLanguage = if (language.lowercase().endsWith("zh-cn")) {
            "zh"
        } else {
            language
        }
        val locale = Locale(changeLanguage)
        // Statuses 0, 1 and 2 each map to a string resource, with status 1 also naming the
        // language; any other status gives an empty string.
        return when (translationStatus) {
            0 -> {
                context.getString(com.altavan.community.R.string.s_130)
            }
            1 -> context.getString(com.altavan.community.R.string.s_131) + " " + locale.displayName
            2 -> {
                context.getString(com.altavan.community.R.string.s_132)
            }
            else -> ""
        }
    }

    /**
     * 向容器中添加视频播放器
     */
    fun addVideoPlayer(context: Context, container: ViewGroup, fileBean: DynamicBean.FileBean): LiteVideoPlayer {
        val videoPlayer = LiteVideoPlayer(context, null)
        videoPlayer.setNeedShowWifiTip(false)

        // A missing width counts as 4 and a missing height as 3, so 1920x1080 gives about 1.78;
        // both sizes zero gives 0/0, which is NaN.
        val imageRatio = (fileBean.oldWidth?.toFloat() ?: 4f) / (fileBean.oldHeight?.toFloat() ?: 3f)
        var ratio = if (imageRatio.isNaN()) 3f / 4f else imageRatio
        // Landscape keeps the 345 mm width and derives the height (ratio 2 gives half that
        // height); portrait keeps 345 mm as the height and scales the width by the ratio.
        var playerWidth = AutoSizeUtils.mm2px(context, 345f)
        var playerHeight = (playerWidth / ratio).toInt()
        if (ratio < 1) {
            playerHeight = AutoSizeUtils.mm2px(context, 345f)
            playerWidth = (playerHeight * ratio).toInt()
        }
        // The player is added to the container at the computed pixel size before its thumbnail and
        // options are set.
        container.addView(videoPlayer, playerWidth, playerHeight)

        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.loadImage(fileBean.newUrl)

        videoPlayer.setThumbImageView(imageView)
        videoPlayer.setAutoFullWithSize(true)
        videoPlayer.setReleaseWhenLossAudio(false)
        videoPlayer.setIsTouchWiget(false)
        return videoPlayer
    }

    /**
     * 检查语言是否与系统默认语言不同
     * @param language 语言代码
     * @param content 该语言的内容文本
     * @return 如果语言与默认语言不同返回true，否则返回false
     */
    fun isLanguageDifferent(language: String?, content: String): Boolean {
        // 判断language和content是否为空
        if (language.isNullOrBlank() || content.isBlank()) {
            return false
        }
        // 获取language的Locale
        val locale = Locale(language)
        // 获取默认Locale
        val defaultLocale = Locale.getDefault()
        // 判断language的语言是否与默认语言不同,language为und时，不进行比较，直接返回false
        return if (locale.language != "und" && locale.language != defaultLocale.language) {
            // Also false when the language code begins with the default language code; true
            // otherwise.
            !locale.language.startsWith(defaultLocale.language)
        } else {
            false
        }
    }

    /**
     * A translated item (status 1) is switched back to the original, and an original with a cached
     * translation is switched to it, both without a request. Every other case, including status 2
     * or no cached text, starts a translation into the device's default language.
     */
    fun translate(context: Context,
                  lifecycleOwner: LifecycleOwner,
                  translationBean: IDynamicTranslation,
                  updateCallback: (IDynamicTranslation) -> Unit) {
        // 翻译状态：0 原文，1 已翻译，2 翻译中
        if (translationBean.translationCurrentStatus == 1) {
            translationBean.translationCurrentStatus = 0
            updateCallback.invoke(translationBean)
            return
        }
        if (translationBean.translationCurrentStatus == 0 && !translationBean.translatedContent.isNullOrBlank()) {
            translationBean.translationCurrentStatus = 1
            updateCallback.invoke(translationBean)
            return
        }
        // Results arrive on the main thread, and the subscription is disposed when the owner
        // reaches ON_DESTROY.
        GoogleTransation.translate(context, translationBean.contentText, Locale.getDefault().language)
            .ioToMain()
            .`as`(AutoDispose.autoDisposable<TranslationBean>(
                    AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<TranslationBean>() {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    translationBean.translationCurrentStatus = 0
                    updateCallback.invoke(translationBean)
                }

                override fun onNext(t: TranslationBean) {
                    // Only the first translation is used; an empty result falls back to showing
                    // the original.
                    if (t.data.translations.size > 0) {
                        val translationResult = t.data.translations[0]
                        translationBean.translatedContent = translationResult.translatedText
                        translationBean.translationCurrentStatus = 1
                    } else {
                        translationBean.translationCurrentStatus = 0
                    }
                    updateCallback.invoke(translationBean)
                }

                // No IView is passed to this observer, so super.onStart shows no loading view; the
                // status is set to 2 and reported before any result arrives.
                override fun onStart() {
                    super.onStart()
                    translationBean.translationCurrentStatus = 2
                    updateCallback.invoke(translationBean)
                }
            })
    }
}
