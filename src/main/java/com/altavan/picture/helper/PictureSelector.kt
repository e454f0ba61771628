/*
 * Moves picker media lists through Android Bundles and Intents and always returns a non-null list:
 * the stored list when present, otherwise a new empty ArrayList.
 */
package com.altavan.picture.helper

import android.content.Intent
import android.os.Bundle
import com.altavan.picture.entity.LocalMedia

object PictureSelector {
    /**
     * 恢复已选择的数据源
     */
    fun restoreSelectList(bundle: Bundle?): MutableList<LocalMedia> {
        val list: MutableList<LocalMedia>
        if (bundle != null) {
            // Reads the same "selectList" key that saveSelectList writes; a missing key yields
            // null and so an empty list.
            val selectedImages = bundle.getParcelableArrayList<LocalMedia>("selectList")
            list = if (selectedImages != null) {
                selectedImages
            } else {
                ArrayList()
            }
        } else {
            list = ArrayList()
        }
        return list
    }

    /**
     *  保持已选择的数据源
     */
    fun saveSelectList(outState: Bundle, selectedImages: MutableList<LocalMedia>) {
        // The caller must pass an ArrayList; any other MutableList makes this cast throw
        // ClassCastException.
        outState.putParcelableArrayList("selectList", selectedImages as ArrayList<LocalMedia>)
    }

    /**
     * 解析编辑后的数据源
     */
    fun parseEditData(data: Intent?): MutableList<LocalMedia> {
        val list: MutableList<LocalMedia>
        if (data != null) {
            // A null intent and a missing "editData" extra both give an empty list.
            val parcelableArrayListExtra = data.getParcelableArrayListExtra<LocalMedia>("editData")
            list = if (parcelableArrayListExtra != null) {
                parcelableArrayListExtra
            } else {
                ArrayList()
            }
        } else {
            list = ArrayList()
        }
        return list
    }
}
