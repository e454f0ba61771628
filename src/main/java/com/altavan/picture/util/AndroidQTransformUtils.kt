/*
 * Copies media into a file path built by PictureFileUtils and returns that path.
 * transformUriToFile reads a content Uri through the ContentResolver and okio and returns the
 * path, or null on failure. A file already present at the target path is reused without copying.
 * copyToFile copies a plain file path and falls back to the source path when the copy reports
 * failure.
 */
package com.altavan.picture.util

import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.FileUtils
import java.io.File
import okio.BufferedSource
import okio.buffer
import okio.source

object AndroidQTransformUtils {

    /**
     * Android Q版本 Uri真实转换
     *
     * @param ctx
     * @param uri
     * @return
     */
    @JvmStatic
    fun transformUriToFile(
        ctx: Context,
        uri: String?,
        width: Int,
        height: Int,
        mineType: String?,
        customFileName: String?
    ): String? {
        var source: BufferedSource? = null
        return try {
            val sourceUri = Uri.parse(uri)
            // The target name comes from the uri string and the width and height; mineType must
            // not be null, or the NullPointerException is caught below and the result is null.
            val name = StringUtils.createFileName(uri, width, height)
            val target = PictureFileUtils.createFilePath(ctx, name, mineType!!, customFileName)
            val path = target
            val file = File(target)
            // An existing target is returned as is, so a second call with the same inputs does no
            // I/O.
            if (file.exists()) {
                return path
            }
            val inputStream = ctx.contentResolver.openInputStream(sourceUri)
            // When openInputStream gives null, source stays null and is still passed to
            // bufferCopy.
            if (inputStream != null) {
                source = inputStream.source().buffer()
            }
            val bSuccess = PictureFileUtils.bufferCopy(source, file)
            // On success the source is closed and the target path is returned; on failure it is
            // closed and null is returned.
            if (bSuccess) {
                if (source != null && source.isOpen) {
                    PictureFileUtils.close(source)
                }
                return path
            }
            if (source != null && source.isOpen) {
                PictureFileUtils.close(source)
            }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            if (source != null && source.isOpen) {
                PictureFileUtils.close(source)
            }
            null
        } catch (e: Throwable) {
            if (source != null && source.isOpen) {
                PictureFileUtils.close(source)
            }
            throw e
        }
    }

    /**
     * 复制文件
     *
     * @param ctx
     * @param path
     * @return
     */
    fun copyToFile(
        ctx: Context,
        path: String,
        width: Int,
        height: Int,
        mineType: String?,
        customFileName: String?
    ): String? =
        try {
            val name = StringUtils.createFileName(path, width, height)
            val target = PictureFileUtils.createFilePath(ctx, name, mineType!!, customFileName)
            val bRet = FileUtils.copy(File(path), File(target))
            // A reported copy failure returns the original path, while a thrown exception returns
            // null.
            if (bRet) target else path
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
}
