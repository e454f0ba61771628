/*
 * Carries the settings of a media picker as mutable constructor properties and lets them cross
 * Android component boundaries as a Parcelable. equals and hashCode cover every one of the 23
 * properties, so two configs match only when all settings, including the selected media list, are
 * equal. writeToParcel flattens the properties in one fixed order, and CREATOR.createFromParcel
 * reads them back in exactly that order before calling the constructor positionally. Adding,
 * removing or reordering a property therefore means changing the writer, the reader and the
 * constructor call together.
 */
package com.altavan.picture.helper

import android.os.Parcel
import android.os.Parcelable
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.util.PictureMimeType

/**
 * Every property has a default, so PictureSelectionConfig() gives a complete setup; chooseMode's
 * default comes from PictureMimeType.defaultChooseMode() and is evaluated again at each
 * construction.
 */
class PictureSelectionConfig(
        var chooseMode: Int = PictureMimeType.defaultChooseMode(),//选择模式
        var isGif: Boolean = true,//是否显示GIF
        var pageSize: Int = 60,//每页数量
        var selectionMedias: MutableList<LocalMedia>? = null,//已选择的数据源
        var maxSelectNum: Int = 9,//多选状态下，允许用户选择的最大文件数
        var minSelectNum: Int = 1,//多选状态下，允许用户选择的最小文件数
        var queryMaxFileSize: Int = -1,//过滤文件大小
        var videoMinSecond: Int = 0,//过滤小于xx秒视频
        var videoMaxSecond: Int = 0,//过滤大于xx秒视频
        var openClickSound: Boolean = false,//是否开启点击声音
        var selectionMode: Int = 2,//单选或多选模式
        var checkNumMode: Boolean = true,
        var isAndroidQChangeWH: Boolean = true,
        var isAndroidQChangeVideoWH: Boolean = false,
        var maxVideoSelectNum: Int = 9,//视频最大选择数
        var zoomAnim: Boolean = true,//图片列表点击 缩放效果
        var isAndroidQTransform: Boolean = false,
        var isExport: Boolean = true,//是否允许导出
        var maxExportLength: Long = 0,
        var maxExportTime: Long = 0,
        var isOnlyExportVideo: Boolean = false,//是否只让导出视频
        var isEdit: Boolean = true,//是否让图片可编辑
        var imageSpanCount: Int = 4//每行显示个数
) : Parcelable {
    /**
     * Returns 0, declaring no special objects such as file descriptors in this object's flattened
     * form.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Identity short-circuits first, and anything that is not a PictureSelectionConfig is never
     * equal. selectionMedias uses list equality: the same elements must appear in the same order,
     * two null lists are equal, and null against an empty list is not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PictureSelectionConfig) return false

        if (chooseMode != other.chooseMode) return false
        if (isGif != other.isGif) return false
        if (pageSize != other.pageSize) return false
        if (selectionMedias != other.selectionMedias) return false
        if (maxSelectNum != other.maxSelectNum) return false
        if (minSelectNum != other.minSelectNum) return false
        if (queryMaxFileSize != other.queryMaxFileSize) return false
        if (videoMinSecond != other.videoMinSecond) return false
        if (videoMaxSecond != other.videoMaxSecond) return false
        if (openClickSound != other.openClickSound) return false
        if (selectionMode != other.selectionMode) return false
        if (checkNumMode != other.checkNumMode) return false
        if (isAndroidQChangeWH != other.isAndroidQChangeWH) return false
        if (isAndroidQChangeVideoWH != other.isAndroidQChangeVideoWH) return false
        if (maxVideoSelectNum != other.maxVideoSelectNum) return false
        if (zoomAnim != other.zoomAnim) return false
        if (isAndroidQTransform != other.isAndroidQTransform) return false
        if (isExport != other.isExport) return false
        if (maxExportLength != other.maxExportLength) return false
        if (maxExportTime != other.maxExportTime) return false
        if (isOnlyExportVideo != other.isOnlyExportVideo) return false
        if (isEdit != other.isEdit) return false
        if (imageSpanCount != other.imageSpanCount) return false

        return true
    }

    /**
     * Folds every property into the result with the usual multiply-by-31 step, over the same
     * properties equals compares, so equal configs hash alike; Int arithmetic wraps silently on
     * overflow. Because all properties are var, changing one after the config is stored as a hash
     * key leaves it in the wrong bucket.
     */
    override fun hashCode(): Int {
        var result = chooseMode
        result = 31 * result + isGif.hashCode()
        result = 31 * result + pageSize
        // A null list contributes 0, matching equals, which treats two null lists as equal.
        result = 31 * result + (selectionMedias?.hashCode() ?: 0)
        result = 31 * result + maxSelectNum
        result = 31 * result + minSelectNum
        result = 31 * result + queryMaxFileSize
        result = 31 * result + videoMinSecond
        result = 31 * result + videoMaxSecond
        result = 31 * result + openClickSound.hashCode()
        result = 31 * result + selectionMode
        result = 31 * result + checkNumMode.hashCode()
        result = 31 * result + isAndroidQChangeWH.hashCode()
        result = 31 * result + isAndroidQChangeVideoWH.hashCode()
        result = 31 * result + maxVideoSelectNum
        result = 31 * result + zoomAnim.hashCode()
        result = 31 * result + isAndroidQTransform.hashCode()
        result = 31 * result + isExport.hashCode()
        result = 31 * result + maxExportLength.hashCode()
        result = 31 * result + maxExportTime.hashCode()
        result = 31 * result + isOnlyExportVideo.hashCode()
        result = 31 * result + isEdit.hashCode()
        result = 31 * result + imageSpanCount
        return result
    }

    /**
     * Lists every property in declaration order, including the whole selectionMedias list through
     * its own toString.
     */
    override fun toString(): String {
        return "PictureSelectionConfig(chooseMode=$chooseMode, isGif=$isGif, pageSize=$pageSize, selectionMedias=$selectionMedias, maxSelectNum=$maxSelectNum, minSelectNum=$minSelectNum, queryMaxFileSize=$queryMaxFileSize, videoMinSecond=$videoMinSecond, videoMaxSecond=$videoMaxSecond, openClickSound=$openClickSound, selectionMode=$selectionMode, checkNumMode=$checkNumMode, isAndroidQChangeWH=$isAndroidQChangeWH, isAndroidQChangeVideoWH=$isAndroidQChangeVideoWH, maxVideoSelectNum=$maxVideoSelectNum, zoomAnim=$zoomAnim, isAndroidQTransform=$isAndroidQTransform, isExport=$isExport, maxExportLength=$maxExportLength, maxExportTime=$maxExportTime, isOnlyExportVideo=$isOnlyExportVideo, isEdit=$isEdit, imageSpanCount=$imageSpanCount)"
    }

    /**
     * Booleans are written as Ints through compareTo(false): true gives 1 and false gives 0, which
     * the reader turns back with != 0. The two Longs use writeLong and must be read with readLong
     * at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(chooseMode)
        dest.writeInt(isGif.compareTo(false))
        dest.writeInt(pageSize)
        // The list is framed as a presence flag, then a count, then each media: a two-item list
        // writes 1, 2 and the two items, while null writes only 0. An empty list writes 1, 0 and
        // so comes back empty, not null.
        if (selectionMedias == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The var is read once into medias so the size written and the items looped over come
            // from the same list.
            selectionMedias?.let { medias->
                dest.writeInt(medias.size)
                for (media in medias) {
                    // Each media is written inline with the same flags; the reader rebuilds them
                    // in the same order with LocalMedia's CREATOR.
                    media.writeToParcel(dest, flags)
                }
            }
        }
        dest.writeInt(maxSelectNum)
        dest.writeInt(minSelectNum)
        dest.writeInt(queryMaxFileSize)
        dest.writeInt(videoMinSecond)
        dest.writeInt(videoMaxSecond)
        dest.writeInt(openClickSound.compareTo(false))
        dest.writeInt(selectionMode)
        dest.writeInt(checkNumMode.compareTo(false))
        dest.writeInt(isAndroidQChangeWH.compareTo(false))
        dest.writeInt(isAndroidQChangeVideoWH.compareTo(false))
        dest.writeInt(maxVideoSelectNum)
        dest.writeInt(zoomAnim.compareTo(false))
        dest.writeInt(isAndroidQTransform.compareTo(false))
        dest.writeInt(isExport.compareTo(false))
        dest.writeLong(maxExportLength)
        dest.writeLong(maxExportTime)
        dest.writeInt(isOnlyExportVideo.compareTo(false))
        dest.writeInt(isEdit.compareTo(false))
        dest.writeInt(imageSpanCount)
    }

    /**
     * Named CREATOR so Android finds it as the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<PictureSelectionConfig> {
        override fun createFromParcel(parcel: Parcel): PictureSelectionConfig {

            val chooseMode = parcel.readInt()
            val isGif = parcel.readInt() != 0
            val pageSize = parcel.readInt()
            // Flag 0 restores null; any other flag builds a fresh ArrayList, so the restored
            // config never shares the sender's list object.
            val selectionMedias = if (parcel.readInt() == 0) null else ArrayList<LocalMedia>().apply {
                var listSize = parcel.readInt()
                // Post-decrement runs the loop exactly listSize times: a count of 2 checks 2 > 0,
                // then 1 > 0, and adds two items; a zero or negative count adds none.
                while (listSize-- > 0) {
                    // Kotlin source cannot name the CREATOR that @Parcelize generates; it is read as a field.
                    @Suppress("UNCHECKED_CAST")
                    add((LocalMedia::class.java.getField("CREATOR").get(null) as Parcelable.Creator<LocalMedia>).createFromParcel(parcel))
                }
            }
            val maxSelectNum = parcel.readInt()
            val minSelectNum = parcel.readInt()
            val queryMaxFileSize = parcel.readInt()
            val videoMinSecond = parcel.readInt()
            val videoMaxSecond = parcel.readInt()
            val openClickSound = parcel.readInt() != 0
            val selectionMode = parcel.readInt()
            val checkNumMode = parcel.readInt() != 0
            val isAndroidQChangeWH = parcel.readInt() != 0
            val isAndroidQChangeVideoWH = parcel.readInt() != 0
            val maxVideoSelectNum = parcel.readInt()
            val zoomAnim = parcel.readInt() != 0
            val isAndroidQTransform = parcel.readInt() != 0
            val isExport = parcel.readInt() != 0
            val maxExportLength = parcel.readLong()
            val maxExportTime = parcel.readLong()
            val isOnlyExportVideo = parcel.readInt() != 0
            val isEdit = parcel.readInt() != 0
            val imageSpanCount = parcel.readInt()

            // Arguments are positional and must follow the constructor's declaration order;
            // swapping two values of the same type, such as maxSelectNum and minSelectNum, would
            // still compile but restore the wrong settings.
            return PictureSelectionConfig(chooseMode, isGif, pageSize, selectionMedias, maxSelectNum, minSelectNum, queryMaxFileSize, videoMinSecond, videoMaxSecond, openClickSound, selectionMode, checkNumMode, isAndroidQChangeWH, isAndroidQChangeVideoWH, maxVideoSelectNum, zoomAnim, isAndroidQTransform, isExport, maxExportLength, maxExportTime, isOnlyExportVideo, isEdit, imageSpanCount)
        }

        /**
         * Fills the array with nulls, as the Creator contract allows; callers fill the slots.
         */
        override fun newArray(size: Int): Array<PictureSelectionConfig?> {
            return arrayOfNulls(size)
        }
    }
}
