/*
 * Parcelable multi-item list entry holding local media, a media object and edit info, any of which
 * may be null; its item type and cover depend on which of them are set.
 */
package com.altavan.community.bean

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelvovik.model.ShortVideoInfoImp
import com.altavan.picture.entity.LocalMedia
import com.alvaza.models.MediaObject
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocalMediaEx(
    var localMedia: LocalMedia? = null, var mediaObject: MediaObject? = null,
    var editInfo: ShortVideoInfoImp? = null
) : Parcelable, MultiItemEntity {
    /**
     * Type 1 when neither editInfo nor mediaObject is set, even if localMedia is also null; either
     * of them gives 2.
     */
    override fun getItemType(): Int {
        return if (editInfo == null && mediaObject == null) {
            1
        } else {
            2
        }
    }

    /**
     * Cover priority is the mediaObject path, then the edit cover, then the edited path of
     * localMedia; null if none gives one.
     */
    fun getMediaCover(): String? {
        return this.mediaObject?.mediaPath
            ?: editInfo?.cover ?: localMedia?.getEditedPath()
    }
}
