/*
 * Every request runs a fresh media store query through queryMedia, which reads the image table,
 * the video table or both by choose mode, drops items that fail the config's filters and sorts the
 * rest newest first. Folders, pages and covers are all cut from that list in memory, so each page
 * costs a full query. One loader is cached for the last config passed to getInstance and holds the
 * application context, and release drops it so the next getInstance builds a new one.
 */
package com.altavan.picture.util

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.entity.LocalMediaFolder
import com.altavan.picture.helper.PictureSelectionConfig
import com.altavan.picture.listener.OnQueryDataResultListener
import com.altavan.picture.util.PictureThreadUtils.SimpleTask

/**
 * Reads the phone's images and videos from the media store: the folder list (an all-media folder
 * with bucketId -1 first), one page of a folder's media, a folder's cover and a single media item.
 * Queries run on PictureThreadUtils and results come back on the main thread.
 */
class LocalMediaPageLoader private constructor(
    private val context: Context,
    private val config: PictureSelectionConfig
) {

    /** All folders; data is the folder list, page 1, never more. */
    fun loadAllMedia(listener: OnQueryDataResultListener<LocalMediaFolder>) {
        // doInBackground runs on the shared pool and onSuccess on the main thread; a thrown query
        // goes to SimpleTask.onFail, which only prints it, so the listener is not called.
        PictureThreadUtils.execute(object : SimpleTask<List<LocalMediaFolder>>() {
            override fun doInBackground(): List<LocalMediaFolder> {
                val all = queryMedia(context, config, null)
                // Insertion order keeps buckets in the order of their newest item, because the
                // list is already sorted, and that first item's path becomes the folder cover.
                val folders = LinkedHashMap<Long, LocalMediaFolder>()
                for (media in all) {
                    val folder = folders.getOrPut(media.bucketId) {
                        LocalMediaFolder(media.bucketId, media.parentFolderName, media.path, 0)
                    }
                    // imageNum counts only the media that passed the filters, so it matches what
                    // the folder's pages can return.
                    folder.imageNum++
                }
                val result = ArrayList<LocalMediaFolder>(folders.size + 1)
                // The all-media entry goes first with the total count and the newest item as
                // cover; its cover path is null when nothing passed the filters.
                result.add(
                    LocalMediaFolder(
                        -1L, "", all.firstOrNull()?.path, all.size,
                        ofAllType = config.chooseMode, isCameraFolder = true
                    )
                )
                result.addAll(folders.values)
                return result
            }

            override fun onSuccess(result: List<LocalMediaFolder>) {
                // The whole folder list comes in one call, so the page is reported as 1 and
                // isHasMore as false.
                listener.onQueryResult(result, 1, false)
            }
        })
    }

    /**
     * Uses the page size from the config; see loadPageMediaData for how a page is cut.
     */
    fun loadPageMedia(bucketId: Long, page: Int, listener: OnQueryDataResultListener<LocalMedia>) {
        loadPageMediaData(bucketId, page, config.pageSize, listener)
    }

    /** Page numbers start at 1; isHasMore tells whether media remain after this page. */
    fun loadPageMediaData(
        bucketId: Long,
        page: Int,
        pageSize: Int,
        listener: OnQueryDataResultListener<LocalMedia>
    ) {
        PictureThreadUtils.execute(object : SimpleTask<Pair<List<LocalMedia>, Boolean>>() {
            override fun doInBackground(): Pair<List<LocalMedia>, Boolean> {
                // bucketId -1 means no bucket filter, so the all-media folder pages over every
                // accepted item.
                val all = queryMedia(context, config, if (bucketId == -1L) null else bucketId)
                // Example: page 3, pageSize 60 and 150 items give from 120 and to 150, so
                // isHasMore is false; page 0 is clamped to start at 0, and a page past the end
                // gives an empty list.
                val from = ((page - 1) * pageSize).coerceIn(0, all.size)
                val to = (from + pageSize).coerceAtMost(all.size)
                // The sub-list is copied so the page returned does not keep a view of the whole
                // query result.
                return Pair(ArrayList(all.subList(from, to)), to < all.size)
            }

            override fun onSuccess(result: Pair<List<LocalMedia>, Boolean>) {
                listener.onQueryResult(result.first, page, result.second)
            }
        })
    }

    /** Path of the newest media in the folder (any folder for -1), or null when it is empty. */
    fun getFirstCover(bucketId: Long): String? =
        queryMedia(context, config, if (bucketId == -1L) null else bucketId).firstOrNull()?.path

    companion object {
        /**
         * The last loader built, reused only while callers pass an equal config.
         */
        private var instance: LocalMediaPageLoader? = null

        /**
         * readMedia reads columns by position, so this order must stay in step with the indexes 0
         * to 11 used there.
         */
        private val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.ORIENTATION
        )

        @JvmStatic
        fun getInstance(context: Context, config: PictureSelectionConfig): LocalMediaPageLoader? {
            val loader = instance
            // Kotlin == calls equals, so a config that compares equal reuses the loader; any other
            // config replaces it.
            if (loader != null && loader.config == config) return loader
            // The application context keeps the cached loader from holding on to an activity.
            return LocalMediaPageLoader(context.applicationContext, config).also { instance = it }
        }

        @JvmStatic
        fun release() {
            // Only drops the reference; tasks already running keep their own loader.
            instance = null
        }

        /** The media item behind a content Uri, or null when the store has no row for it. */
        @JvmStatic
        fun getLocalMedia(context: Context, uri: Uri): LocalMedia? =
            context.contentResolver.query(uri, PROJECTION, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) readMedia(cursor, uri) else null
            }

        /** Newest first, filtered by the config's media type, GIF, size and video length rules. */
        private fun queryMedia(
            context: Context,
            config: PictureSelectionConfig,
            bucketId: Long?
        ): List<LocalMedia> {
            val result = ArrayList<LocalMedia>()
            // ofImage reads only images and ofVideo only videos; any other mode, ofAll included,
            // reads both tables.
            val sources = when (config.chooseMode) {
                PictureMimeType.ofImage() -> listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                PictureMimeType.ofVideo() -> listOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                else -> listOf(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                )
            }
            // With no bucket the query has no selection and returns the whole table.
            val selection = if (bucketId == null) null else "${MediaStore.MediaColumns.BUCKET_ID}=?"
            val args = if (bucketId == null) null else arrayOf(bucketId.toString())
            for (source in sources) {
                // query can return null, which simply adds nothing; use closes the cursor even if
                // reading throws.
                context.contentResolver.query(source, PROJECTION, selection, args, null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(0)
                        // Each item's path is its content Uri, built from the table Uri and its
                        // _ID.
                        val media = readMedia(cursor, ContentUris.withAppendedId(source, id))
                        if (accepts(config, media)) result.add(media)
                    }
                }
            }
            // Sorting after both tables are merged interleaves images and videos by modification
            // time.
            result.sortByDescending { it.lastModifyTime }
            return result
        }

        private fun accepts(config: PictureSelectionConfig, media: LocalMedia): Boolean {
            if (!config.isGif && PictureMimeType.isGif(media.mimeType)) return false
            if (config.queryMaxFileSize > 0 && media.size > config.queryMaxFileSize) return false
            if (PictureMimeType.isHasVideo(media.mimeType)) {
                // Duration is in milliseconds and cut to whole seconds: 15500 ms is 15 s, so a
                // minimum of 16 rejects it; a limit of 0 or less turns that check off.
                val seconds = media.duration / 1000
                if (config.videoMinSecond > 0 && seconds < config.videoMinSecond) return false
                if (config.videoMaxSecond > 0 && seconds > config.videoMaxSecond) return false
            }
            return true
        }

        private fun readMedia(cursor: Cursor, uri: Uri): LocalMedia {
            // DATA can be null, so realPath falls back to empty and the file name to the part
            // after its last slash.
            val realPath = cursor.getString(1) ?: ""
            return LocalMedia(
                id = cursor.getLong(0),
                path = uri.toString(),
                realPath = realPath,
                fileName = cursor.getString(2) ?: realPath.substringAfterLast('/'),
                parentFolderName = cursor.getString(4) ?: "",
                duration = cursor.getLong(8),
                mimeType = cursor.getString(5) ?: PictureMimeType.mimeTypeFromPath(realPath),
                width = cursor.getInt(6),
                height = cursor.getInt(7),
                size = cursor.getLong(9),
                bucketId = cursor.getLong(3),
                lastModifyTime = cursor.getLong(10),
                orientation = cursor.getInt(11)
            )
        }
    }
}
