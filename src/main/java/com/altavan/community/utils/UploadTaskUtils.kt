/*
 * Turns selected media into one UploadTask through an RxJava chain. buildUploadObservable emits
 * each LocalMediaEx and converts it to a video or image MediaFile through a deferred callable. It
 * then gathers the results into a list and builds the task, which also deletes the given draft.
 * Nothing runs until the returned Observable is subscribed. An item with neither media source
 * fails the whole chain with an error.
 */
package com.altavan.community.utils

import com.pelvovik.model.ShortVideoInfoImp
import com.altavan.community.bean.Label
import com.altavan.community.bean.LocalMediaEx
import com.altavan.community.bean.SystemLabel
import com.altavan.community.bean.UploadTask
import com.altavan.community.bean.rep.RepTalk
import com.altavan.picture.entity.LocalMedia
import io.reactivex.Observable
import io.reactivex.ObservableSource

object UploadTaskUtils {

    //图片和视频单独处理成上传单元
    fun createMediaFileObservable(localMedia: LocalMedia): Observable<UploadTask.MediaFile> {
        // fromCallable defers the conversion until subscription and sends any exception thrown
        // during it to onError.
        return Observable.fromCallable {
            return@fromCallable localMedia.toMediaFile()
        }
    }

    fun createVideoFileObservable(editInfo: ShortVideoInfoImp): Observable<UploadTask.MediaFile> {
        return Observable.fromCallable {
            return@fromCallable editInfo.toVideoMediaFile()
        }
    }

    private fun LocalMedia.toMediaFile(): UploadTask.MediaFile {
        // fileType 0 marks an image entry that carries the LocalMedia itself; its cover is the
        // edited path.
        return UploadTask.MediaFile(
            cover = getEditedPath(),
            imageEditor = this,
            fileType = 0
        )
    }

    private fun ShortVideoInfoImp.toVideoMediaFile(): UploadTask.MediaFile {
        // fileType 1 marks a video entry, identified by the editor draft id instead of a
        // LocalMedia.
        return UploadTask.MediaFile(
            cover = this.cover,
            videoEditorDraftId = this.id,
            fileType = 1
        )
    }

    //批量上传的类需要图片视频分类
    private fun LocalMediaEx.toUploadSource(): ObservableSource<UploadTask.MediaFile> {
        // Video edit info wins when both are set. If neither is set, the result is an error
        // instead of a file, and that aborts the whole upload chain.
        return when {
            editInfo != null -> createVideoFileObservable(editInfo!!)
            localMedia != null -> createMediaFileObservable(localMedia!!)
            else -> Observable.error(IllegalArgumentException("LocalMediaEx 的图片和视频都为空"))
        }
    }

    // 将上传列表结果转换成上传类
    fun List<UploadTask.MediaFile>.buildUploadTask(
        draftId: String?,
        labels: List<Label>?,
        talk: RepTalk?,
        dynamicContent: String,
        isSaveAlbum: Boolean
    ): UploadTask {
        // In buildUploadObservable this runs only after every file converted, so a failed
        // conversion leaves the draft in place.
        DynamicDraftUtil.deleteDraft(draftId)
        val sb = StringBuilder()
        val labelList: MutableList<String> = mutableListOf()
        // System labels are joined as comma-separated ids, and other labels are kept by text. For
        // [system 3, custom "a", system 7] this gives labelIds "3,7" and names ["a"]. Null labels
        // give "" and an empty list.
        labels?.forEach {
            if (it is SystemLabel) {
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(it.id)
            } else {
                labelList.add(it.text)
            }
        }
        return UploadTask(
            content = dynamicContent,
            saveAlbum = isSaveAlbum,
            files = this,
            labelIds = sb.toString(),
            subjectId = talk?.id,
            customerLabelNames = labelList
        )
    }

    fun buildUploadObservable(
        mediaList: List<LocalMediaEx>,
        dynamicContent: String,
        draftId: String?,
        isSaveAlbum: Boolean,
        selectTalk: RepTalk?,
        labels: List<Label>?
    ): Observable<UploadTask> {
        // The inner sources complete synchronously on subscription, so flatMap keeps the order of
        // mediaList. toList waits for all of them, and an empty mediaList still yields a task with
        // no files.
        return Observable.fromIterable(mediaList)
            .flatMap { it.toUploadSource() }// 这里转换成图片和视频 的上传实体类
            .toList()// 将所有列队变成集合
            .map { fileList /*上传的所有内容 */ ->
                return@map fileList.buildUploadTask(
                    draftId = draftId,
                    labels = labels,
                    talk = selectTalk,
                    dynamicContent = dynamicContent,
                    isSaveAlbum = isSaveAlbum
                )
            }.toObservable()

    }
}
