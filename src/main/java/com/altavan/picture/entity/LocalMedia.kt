/*
 * Describes one gallery media file, with its selection state, sort order and optional edit info;
 * it is Parcelable and Serializable, so it can travel in intents, as the video edit screen
 * receives it.
 */
package com.altavan.picture.entity

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocalMedia(
    var id: Long = 0,
    var path: String,
    var realPath: String,
    var fileName: String,
    var parentFolderName: String,
    var duration: Long,
    var mimeType: String,
    var width: Int,
    var height: Int,
    var size: Long,
    var bucketId: Long,
    var lastModifyTime: Long,
    var position: Int = 0,// 标记排序
    var isChecked: Boolean = false,// 是否选中
    var num: Int = 0,// 选择的顺序
    var isLongImage: Boolean = false,// 是否是长图
    var androidQToPath: String? = null,// Android Q版本特有返回的字段
    var orientation: Int = 0,
    var picEditInfo: PictureEditEntity? = null,// 图片编辑相关信息
    var isMaxSelectEnabledMask: Boolean = false,// 选择数量达到最大值时是否遮罩
): Parcelable, Serializable {
    /**
     * Returns the edit path, falling back to realPath (not path) when picEditInfo or its editPath
     * is null.
     */
    fun getEditedPath():String {
        return picEditInfo?.editPath?:realPath
    }
}
