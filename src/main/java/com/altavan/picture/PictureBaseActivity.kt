/*
 * Base picker activity that keeps the selection config, restores it after the activity is
 * recreated, and decides what to do with the user's final picks. A finished list goes through
 * onResultToAndroid, which on Android Q with transform enabled first copies content URIs to files
 * on a background task behind a loading dialog, then calls dispatchResult. dispatchResult either
 * returns the list as the activity result, checks video lists against size and duration limits, or
 * opens the image editor and relays its answer in onActivityResult. finishSelection closes the
 * screen and, for PictureSelectorActivity, releases the page loader, the thread pool and click
 * sounds.
 */
package com.altavan.picture

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.LogUtil
import com.altavan.picture.dialog.PictureCustomDialog
import com.altavan.picture.dialog.PictureLoadingDialog
import com.altavan.picture.edit.image.PictureEditActivity
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.helper.PictureSelectionConfig
import com.altavan.picture.helper.PictureSelectorModel
import com.altavan.picture.util.AndroidQTransformUtils
import com.altavan.picture.util.JumpUtils
import com.altavan.picture.util.LocalMediaPageLoader
import com.altavan.picture.util.PictureMimeType
import com.altavan.picture.util.PictureThreadUtils
import com.altavan.picture.util.PictureThreadUtils.SimpleTask
import com.altavan.picture.util.SdkVersionUtils
import com.altavan.picture.util.VoiceUtils
import com.pelvovik.model.ShortVideoInfoImp
import java.util.concurrent.ExecutorService

@Suppress("UNCHECKED_CAST")
abstract class PictureBaseActivity : PictureBaseImmersiveActivity() {
    /**
     * Created lazily on the first showLoadingDialog call and reused afterwards.
     */
    private var pictureLoadingDialog: PictureLoadingDialog? = null
    private var mainHandler: Handler? = null
    /**
     * 是否保存Instance
     */
    var isInstanceSaved: Boolean = false
        private set
    /**
     * Assigned in initConfig, which onCreate runs before super.onCreate, so subclasses can read it
     * as soon as their own onCreate calls super.
     */
    lateinit var selectionConfig: PictureSelectionConfig
    var isEditEnabled :Boolean = true
    var selectionMode :Int = 1
    /**
     * Seeded from the config's selectionMedias in initConfig, and never null after that because a
     * null source becomes an empty list.
     */
    var selectedImages: List<LocalMedia>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        mainHandler = Handler(Looper.getMainLooper())
        initConfig(savedInstanceState)
        // Reset here and set to true in onSaveInstanceState, so it is only true between a state
        // save and the next creation.
        isInstanceSaved = false
        super.onCreate(savedInstanceState)
    }

    /**
     * 初始化选择器配置文件
     */
    fun initConfig(savedInstanceState: Bundle?) {
        this.selectionConfig = PictureSelectorModel.configOrDefault
        if (savedInstanceState != null) {
            // Reads the config under the same key that onSaveInstanceState writes; if nothing is
            // stored, the shared default config is used instead.
            val savedSelectionConfig = savedInstanceState.getParcelable<Parcelable>("PictureSelectorConfig") as PictureSelectionConfig?
            this.selectionConfig = savedSelectionConfig ?: PictureSelectorModel.configOrDefault
        }
        this.selectedImages = if ((this.selectionConfig.selectionMedias == null)) ArrayList() else this.selectionConfig.selectionMedias
        if (this.selectionConfig.openClickSound) {
            // The sound helper is only initialised when click sounds are on; finishSelection
            // releases it under the same condition.
            VoiceUtils.getInstance()?.init(this.getContext())
        }
    }

    /**
     * Walks the whole list without stopping early and returns true if any item has a video MIME
     * type; an empty list gives false.
     */
    fun containsVideo(result: List<LocalMedia>): Boolean {
        var isContainsVideo = false
        var i = 0
        val size = result.size
        while (i < size) {
            result[i].let {
                if (PictureMimeType.isHasVideo(it.mimeType)) {
                    isContainsVideo = true
                }
            }
            i++
        }
        return isContainsVideo
    }

    /**
     * 处理预览完图片后的结果
     */
    fun onResultToAndroid(
        result: List<LocalMedia>
    ) {
        // The copy step only runs on Android Q or later with isAndroidQTransform set; otherwise
        // any open loading dialog is closed and the list is dispatched at once.
        if (SdkVersionUtils.checkedAndroid_Q() && this.selectionConfig.isAndroidQTransform) {
            showLoadingDialog()
            processResultAsync(result)
        } else {
            dismissLoadingDialog()
            dispatchResult(result)
        }
    }

    fun processResultAsync(result: List<LocalMedia>) {
        PictureThreadUtils.execute(object : SimpleTask<List<LocalMedia>?>() {
            // Updates the given media objects in place and returns the same list. Items with an
            // empty path, or that already have androidQToPath, are left alone, and only content
            // URIs that are not http get copied to a file.
            override fun doInBackground(): List<LocalMedia>? {
                val count = result.size
                for (i in 0 until count) {
                    val media = result[i]
                    if (TextUtils.isEmpty(media.path)) {
                        continue
                    }
                    if (TextUtils.isEmpty(media.androidQToPath)) {
                        if ((PictureMimeType.isContent(media.path)) && !PictureMimeType.isHttp(media.path)) {
                            media.androidQToPath =
                                AndroidQTransformUtils.transformUriToFile(
                                    getContext(),
                                    media.path,
                                    media.width,
                                    media.height,
                                    media.mimeType,
                                    null
                                )
                        }
                    }
                }
                return result
            }

            override fun onSuccess(resultz: List<LocalMedia>?) {
                // The task can finish after the user has left, so no dialog work or result is done
                // once the activity is finishing.
                if (isFinishing) {
                    return
                }
                dismissLoadingDialog()
                dispatchResult(resultz)
            }
        })
    }

    /**
     * Shows a one-button prompt pinned to the bottom of the screen; nothing is shown while the
     * activity is finishing.
     */
    fun showPromptDialog(content: String?) {
        if (!isFinishing) {
            val dialog = PictureCustomDialog(getContext(), R.layout.picture_prompt_dialog)
            val window = dialog.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
            }
            val btnOk = dialog.findViewById<TextView>(R.id.btnOk)
            val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
            tvContent.text = content
            btnOk.setOnClickListener {
                if (!isFinishing) {
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
    }

    /**
     * 显示加载对话框
     */
    fun showLoadingDialog() {
        // Any dialog error is printed and swallowed, so a failed loading dialog never stops the
        // result flow.
        try {
            if (!isFinishing) {
                if (pictureLoadingDialog == null) {
                    pictureLoadingDialog = PictureLoadingDialog(getContext())
                }
                // A dialog that is already visible is dismissed first, so the show call starts
                // from a hidden state.
                if (pictureLoadingDialog != null && pictureLoadingDialog!!.isShowing) {
                    pictureLoadingDialog!!.dismiss()
                }
                loadingDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 关闭加载对话框
     */
    fun dismissLoadingDialog() {
        if (!isFinishing) {
            try {
                if (loadingDialog != null && loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                }
            } catch (e: java.lang.Exception) {
                // After a failed dismiss the reference is dropped, so the dialog is not touched
                // again.
                loadingDialog = null
                e.printStackTrace()
            }
        }
    }

    /**
     * 处理单选或多选结果
     */
    fun dispatchResult(result: List<LocalMedia>?) {
        // The analytics event is reported on every call, even when the result is null and nothing
        // else happens.
        AnalyticsHelper.reportEvent("点击相册“下一步”按钮")
        result?.let {
            // Without edit mode the picks are returned to the caller as they are.
            if (!selectionConfig.isEdit) {
                setResult(RESULT_OK, JumpUtils.createMediaResultIntent(it))
                finishSelection()
            } else {
                // Lists holding any video, or any list when isOnlyExportVideo is set, are checked
                // against the export limits. Other lists are sent to the image editor with request
                // code 168, which onActivityResult handles.
                if (containsVideo(it) || selectionConfig.isOnlyExportVideo) {
                    // 校验所选文件总大小是否超出导出限制
                    var sumSize: Long = 0
                    var sumTime: Long = 0 // 校验总文件时长是否超出设定范围
                    it.indices.forEach { i ->
                        sumSize += it[i].size
                        sumTime += it[i].duration
                    }
                    // A limit of 0 means no limit. Sizes are in bytes: with a 52428800 limit, two
                    // 30 MB files (62914560 bytes) go over it and the prompt below shows 50.
                    if (selectionConfig.maxExportLength == 0L || selectionConfig.maxExportLength >= sumSize) {
                        // Durations are in milliseconds and shown as whole minutes: a limit of
                        // 180000 gives 180000/1000/60 = 3, and 90000 gives 1.5, which toInt cuts
                        // to 1.
                        if (selectionConfig.maxExportTime != 0L && selectionConfig.maxExportTime < sumTime) {
                            showPromptDialog(
                                String.format(getString(R.string.picture_s_32), ((selectionConfig.maxExportTime.toFloat()/1000.0f)/60).toInt())
                            )
                        } else {
                            setResult(RESULT_OK, JumpUtils.createMediaResultIntent(it))
                            finishSelection()
                        }
                    } else {
                        showPromptDialog(String.format(getString(R.string.picture_s_31), ((selectionConfig.maxExportLength.toFloat()/1024)/1024).toInt()))
                    }
                }  else {
                    // 如果是图片
                    PictureEditActivity.startEditForResult(
                        this,
                        it as ArrayList<LocalMedia>,
                        168
                    )
                }
            }
        }
    }

    /**
     * Empty by default; subclasses may override it. It is the result returned when request 169
     * comes back without a draft.
     */
    open fun getDefaultResult(): MutableList<LocalMedia> {
        return mutableListOf<LocalMedia>()
    }

    /**
     * 关闭选择器
     */
    fun finishSelection() {
        // The screen closes with only an exit animation. Shared resources are released only when
        // the context is PictureSelectorActivity.
        finish()
        overridePendingTransition(0, R.anim.picture_anim_exit)
        if (getContext() is PictureSelectorActivity) {
            releaseThreadPool()
            if (selectionConfig.openClickSound) {
                VoiceUtils.getInstance()!!.release()
            }
        }
    }

    // 释放图片缓存和线程池
    fun releaseThreadPool() {
        // Releases the media page loader, then shuts down the executor that
        // PictureThreadUtils.execute uses.
        LocalMediaPageLoader.release()
        val executor: ExecutorService = PictureThreadUtils.executor()!!
        PictureThreadUtils.shutdown(executor)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isInstanceSaved = true
        // Stores the current config so initConfig can restore it after the activity is recreated.
        outState.putParcelable("PictureSelectorConfig", selectionConfig)
    }

    override fun onDestroy() {
        // Closes and drops the loading dialog so it does not outlive the activity.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, and the activity stays open.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                // 图片编辑返回
                168 -> {
                    // The editor's data is passed to the caller unchanged.
                    setResult(RESULT_OK, data)
                    finishSelection()
                }
                169 -> {
                    LogUtil.logVerbose("视频剪辑返回")
                    // If the intent carries a draft under this key, the caller receives a draft
                    // intent; otherwise it receives the default media list.
                    val shortVideoInfoImp = data?.getParcelableExtra<ShortVideoInfoImp?>("SdkEntry.EDIT_DRAFT_RESULT")
                    if (shortVideoInfoImp != null) {
                        setResult(RESULT_OK, JumpUtils.createEditDraftIntent(shortVideoInfoImp))
                    } else {
                        setResult(RESULT_OK, JumpUtils.createMediaResultIntent(getDefaultResult()))
                    }
                    finishSelection()
                }
            }
        }
    }
}
