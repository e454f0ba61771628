/*
 * Records one crop result: the cropped and source image paths, the aspect ratio, the crop size and
 * the X and Y offsets, and can be passed as a Parcelable or Serializable.
 */
package com.altavan.picture.entity

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CutResultData(
    val cutPath: String,// 裁剪后的结果
    val path: String,  // 裁剪前图片
    val targetAspectRatio: Float,// 当前宽高比例
    val imageWidth: Int,// 裁剪宽度
    val imageHeight: Int,// 裁剪高度
    val offsetX: Int,// X偏移量
    val offsetY: Int,// Y偏移量
): Parcelable, Serializable
