/*
 * Describes one pending post upload: its text, language, location, album choice, labels, subject
 * and media files, with progress kept per file. Both the task and each file implement Parcelable,
 * through generated code, and Serializable, so the whole tree can be passed between components.
 */
package com.altavan.community.bean

import android.os.Parcelable
import com.altavan.picture.entity.LocalMedia
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * Only content and saveAlbum lack defaults and must be supplied. The files list is read-only, but
 * each MediaFile is mutable, so export and upload progress is updated on the entries themselves. A
 * file may carry a nested thumbnail MediaFile.
 */
@Parcelize
class UploadTask(

    var taskStatus: Int = -1,
    var totalSize: Long = 0L,
    var content: String,
    var contentLang: String? = null,
    var location: String? = null,
    var saveAlbum: Boolean,
    val files: List<MediaFile> = listOf(),
    var labelIds: String? = null,
    var subjectId: Int? = null,
    var customerLabelNames: List<String>? = null

) : Parcelable, Serializable {

    /**
     * 媒体文件
     */
    @Parcelize
    class MediaFile(
        val cover: String? = null,
        var imageEditor: LocalMedia? = null,
        var videoEditorDraftId: Int? = null,
        var exportComplete: Boolean = false,
        val fileType: Int,
        var duration: Long = 0,
        var key: String = "",
        var remotePath: String = "",
        var url: String = "",
        var height: Int? = 0,
        var width: Int? = 0,
        var uploadComplete: Boolean = false,
        var progress: Float = 0f,
        var uploadId: Int = -1,
        var filePath: String? = null,
        var size: Long = 0,
        var thumbMediaFile: MediaFile? = null) : Parcelable, Serializable
}
