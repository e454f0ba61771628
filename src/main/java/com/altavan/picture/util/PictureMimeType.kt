package com.altavan.picture.util

import android.webkit.MimeTypeMap

/**
 * Media kinds of the picker (choose modes ofAll/ofImage/ofVideo) and checks on mime types and
 * paths.
 */
object PictureMimeType {
    private const val ALL = 0
    private const val IMAGE = 1
    private const val VIDEO = 2

    @JvmStatic
    fun ofAll(): Int = ALL

    @JvmStatic
    fun ofImage(): Int = IMAGE

    @JvmStatic
    fun ofVideo(): Int = VIDEO

    /** The picker shows images and videos unless told otherwise. */
    @JvmStatic
    fun defaultChooseMode(): Int = ALL

    /** The mime type edited pictures are saved with. */
    @JvmStatic
    fun imageMimeType(): String = "image/jpeg"

    @JvmStatic
    fun isHasVideo(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("video")

    @JvmStatic
    fun isHasImage(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("image")

    @JvmStatic
    fun isVideo(mimeType: String?): Boolean = isHasVideo(mimeType)

    @JvmStatic
    fun isGif(mimeType: String?): Boolean = mimeType != null && (mimeType == "image/gif" || mimeType == "image/GIF")

    @JvmStatic
    fun isHttp(path: String?): Boolean = path != null && (path.startsWith("http://") || path.startsWith("https://"))

    @JvmStatic
    fun isContent(path: String?): Boolean = path != null && path.startsWith("content://")

    /** The mime type of a file from its extension, "image/jpeg" when it has none that is known. */
    @JvmStatic
    fun mimeTypeFromPath(path: String?): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(path ?: "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: imageMimeType()
    }
}
