/*
 * Describes one gallery folder: its bucket id, name, cover image path and counts, plus an optional
 * list of its media and paging state for loading more.
 */
package com.altavan.picture.entity

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocalMediaFolder(
    var bucketId: Long,// 文件夹Id
    var name: String,
    var firstImagePath: String?,// 用于在文件夹中显示第一张图片的字段
    var imageNum: Int,
    var checkedNum: Int = 0,
    var isChecked: Boolean = false,
    var ofAllType: Int = -1,
    var isCameraFolder: Boolean = false,
    var data: ArrayList<LocalMedia>? = null,// 当前文件夹下的图片
    var currentDataPage: Int = 0,
    var isHasMore: Boolean = false,
) : Serializable, Parcelable
