/*
 * Builds result Intents carrying selected media or an edit draft, and starts the video player or
 * preview screens. Both jumps drop a tap that DoubleUtils judges too fast. They start the screen
 * for a result from an Activity, or in a new task from any other Context.
 */
package com.altavan.picture.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.altavan.picture.PicturePreviewActivity
import com.altavan.picture.PictureVideoPlayActivity
import com.altavan.picture.entity.LocalMedia
import com.pelvovik.model.ShortVideoInfoImp

object JumpUtils {

    /**
     * 返回结果
     *
     * @param data
     */
    fun createMediaResultIntent(data: List<LocalMedia>): Intent {
        // The list passed in must be an ArrayList at runtime, or this cast throws
        // ClassCastException.
        val selectedList = data as ArrayList<LocalMedia>

        // realPath values are gathered in the same order as the media list, so both extras line up
        // index by index.
        val selectedListPath = ArrayList<String>(data.size)
        for (media in data) {
            selectedListPath.add(media.realPath)
        }

        return Intent().apply {
            putParcelableArrayListExtra(
                "extra_result_media",
                selectedList
            )
            putStringArrayListExtra(
                "data",
                selectedListPath
            )
        }
    }

    /**
     * 返回结果
     *
     * @param data
     */
    fun createEditDraftIntent(data: ShortVideoInfoImp): Intent {
        return Intent().apply {
            // Puts the draft under the key "SdkEntry.EDIT_DRAFT_RESULT" for the caller to read
            // back.
            putExtra("SdkEntry.EDIT_DRAFT_RESULT", data)
        }
    }

    /**
     * 跳转视频播放页
     *
     * @param context
     * @param bundle
     * @param requestCode
     */
    fun jumpToVideoPlay(
        context: Context,
        bundle: Bundle,
        requestCode: Int
    ) {
        // The timer is shared with every other isFastClick caller, so a jump within 800 ms of any
        // accepted tap is dropped without notice.
        if (DoubleUtils.isFastClick()) return

        Intent().apply {
            setClass(context, PictureVideoPlayActivity::class.java)
            putExtras(bundle)
            // Only an Activity can receive a result; other contexts need FLAG_ACTIVITY_NEW_TASK to
            // start an activity, and requestCode is not used then.
            if (context is Activity)
                context.startActivityForResult(this, requestCode)
            else {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }


    /**
     * 跳转预览页
     *
     * @param context
     * @param bundle
     * @param requestCode
     */
    fun jumpToPreview(
        context: Context,
        bundle: Bundle,
        requestCode: Int
    ) {
        // Uses the same shared fast-tap guard as jumpToVideoPlay, so calling one right after the
        // other within 800 ms drops the second.
        if (DoubleUtils.isFastClick()) return

        Intent().apply {
            setClass(context, PicturePreviewActivity::class.java)
            putExtras(bundle)
            if (context is Activity)
                context.startActivityForResult(this, requestCode)
            else {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }
}
