package com.altavan.picture.util

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap
import okio.BufferedSource
import okio.buffer
import okio.sink
import java.io.Closeable
import java.io.File

/**
 * Files the picker writes: copies of picked or edited media in the app's own pictures folder.
 */
object PictureFileUtils {
    /**
     * The path for a copy named [name] (or [customFileName] when given), with the extension of
     * [mimeType], in the app's external pictures folder (the internal files folder when there is
     * none).
     */
    @JvmStatic
    fun createFilePath(context: Context, name: String, mimeType: String, customFileName: String?): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        if (!dir.exists()) dir.mkdirs()
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"
        val fileName = if (TextUtils.isEmpty(customFileName)) "$name.$extension" else customFileName!!
        return File(dir, fileName).absolutePath
    }

    /** Writes everything [source] holds into [file]; false when there is no source or writing fails. */
    @JvmStatic
    fun bufferCopy(source: BufferedSource?, file: File): Boolean {
        if (source == null) return false
        return try {
            file.sink().buffer().use { sink -> sink.writeAll(source) }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
