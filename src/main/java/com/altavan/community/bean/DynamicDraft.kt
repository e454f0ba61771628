package com.altavan.community.bean

import android.os.Parcelable
import com.altavan.community.R
import kotlinx.parcelize.Parcelize

/**
 * @description :草稿实体
 */
@Parcelize
data class DynamicDraft(
    val text: String?,
    val installTime: Long,
    val list: ArrayList<LocalMediaEx>,
    var id: String? = null,
    var draftId: Int = -1,
    var cover: String? = null,
    var loginId: String? = null,
) : Parcelable{


    // The cover wins; otherwise the first media's path, else a placeholder drawable
    fun getFirstPath(): Any {
        // An empty list gives null here, so the placeholder is used.
        val first = list.firstOrNull()
        // The result is either a String path or an Int drawable id; callers must handle both.
        return cover ?: first?.localMedia?.getEditedPath() ?: R.drawable.icon_not_image
    }

}
