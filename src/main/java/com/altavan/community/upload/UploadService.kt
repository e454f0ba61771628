/*
 * Runs a queue of post-upload tasks one at a time and saves the queue for the logged-in user so it
 * survives restarts. processQueue picks the current task and, for each of its files, chains
 * export, upload-parameter setup, file upload and thumbnail upload. It then deletes local
 * temporary files, builds the create request with a work type and a detected language, and sends
 * it through remoteDataSource. Clients bound through UploadBinder receive start, progress, error
 * and queue-empty callbacks. The fields tasks, currentTask and uploadDisposable are shared by
 * every path, and saveTasks runs after each step so a restored task can skip finished work through
 * its completion flags.
 */
package com.altavan.community.upload

import android.app.Service
import io.reactivex.Flowable
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.Parcelable
import android.provider.MediaStore
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.pelvovik.api.SdkEntry
import com.pelvovik.model.ShortVideoInfoImp
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.LogUtil
import com.altavan.commlib.exception.ApiException
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.keeper.UserConfigKeeper
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.utils.ToastUtil
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.UploadTask
import com.altavan.community.bean.req.ReqCreateDynamic
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.event.CreateDynamicEvent
import com.altavan.mall.viewmodel.UserTaskViewModel
import com.altavan.picture.entity.LocalMedia
import com.altavan.thirdplatform.CloudStoreManager
import com.altavan.thirdplatform.translation.GoogleTransation
import com.altavan.thirdplatform.translation.rep.DetectLanguageBean
import com.altavan.user.event.LoginEvent
import com.alvaza.BaseVirtual
import com.alvaza.listener.ExportListener
import com.alvaza.models.MediaObject
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import top.zibin.luban.Luban
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject

@AndroidEntryPoint
class UploadService : Hilt_UploadService() {

    /**
     * Used only in detectLanguageAndCreate, where it sends the final create request.
     */
    @Inject
    lateinit var remoteDataSource: RemoteDataSource

    /**
     * checkTaskStatus is called once after every successful publish.
     */
    @Inject
    lateinit var taskViewModel: UserTaskViewModel

    private val TAG = "UploadService"
    /**
     * The task the queue is pointed at, which may be preparing, uploading, failed or rejected;
     * null when none is selected. Listener notifications and getOverallProgress all read it.
     */
    private var currentTask: UploadTask? = null
    /**
     * Width and height bound, in pixels, for the frame that saveScaledImage decodes before
     * compression.
     */
    private val imageSize = 500
    /**
     * Lazy because applicationContext is not attached yet while field initializers run in the
     * service constructor.
     */
    val cloudStore by lazy { CloudStoreManager(applicationContext) }

    /**
     * Queue in insertion order, written as a whole under "dynamic_upload_task" by saveTasks.
     */
    private val tasks = ArrayList<UploadTask>()
    /**
     * Subscription of the running pipeline; disposed when the current task is removed and when the
     * service is destroyed.
     */
    private var uploadDisposable: Disposable? = null
    private var loginDisposable: Disposable? = null

    /**
     * One instance, returned from every onBind.
     */
    val binder by lazy { UploadBinder() }
    /**
     * A set, so adding the same listener twice keeps one entry.
     */
    private val listeners = mutableSetOf<UploadListener>()


    companion object {
        const val KEY_UPLOAD_TASK = "KEY_UPLOAD_TASK"
        // The cast to Parcelable selects the Parcelable overload of putExtra; onStartCommand reads
        // the task back under the same key.
        fun start(context: Context, uploadTask: UploadTask) {
            val starter = Intent(context, UploadService::class.java)
            starter.putExtra(KEY_UPLOAD_TASK, uploadTask as Parcelable)
            context.startService(starter)
        }
    }


    /**
     * On login, saved tasks are added to the queue and processing resumes. On logout, the
     * in-memory queue and current task are dropped, and processQueue then finds an empty list and
     * reports that all tasks are finished.
     */
    fun subscribeLoginEvents() {
        loginDisposable = (RxBus.getInstance().toFlowable(LoginEvent::class.java) as Flowable<LoginEvent>).subscribe(
            { event ->
                if (event.loggedIn) {
                    // 登录成功，恢复未完成的任务并开始上传
                    restoreTasks()
                    processQueue()
                } else {
                    // 退出登录，清空任务
                    currentTask = null
                    tasks.clear()
                    processQueue()
                }
            },
            { e -> e.printStackTrace() }
        )
    }


    fun restoreTasks() {
        if (isLoggedIn()) {
            // Any saved task not in preparing state (1) becomes failed (2), including one that was
            // uploading when the process stopped. The user must retry it through startTask.
            // Example: saved statuses [0, 1] become [2, 1]. currentTask is set to the first task,
            // but processQueue then moves it to the status-1 task.
            val savedTasks = UserConfigKeeper.getSerializable<ArrayList<UploadTask>>("dynamic_upload_task")
            savedTasks?.let { uploadTasks ->
                uploadTasks.forEach { task ->
                    // 非准备中(1)的任务恢复后标记为失败(2)
                    if (task.taskStatus != 1) {
                        task.taskStatus = 2
                    }
                }
                tasks.addAll(uploadTasks)
                if (tasks.size > 0) {
                    currentTask = tasks.first()
                }
            }
            LogUtil.e(TAG, "未完成的任务: ${tasks.size}")
        }
    }

    /**
     * Skipped when no user id is stored, so nothing is written outside a logged-in session.
     */
    private fun saveTasks() {
        if (isLoggedIn()) {
            UserConfigKeeper.putSerializable("dynamic_upload_task", tasks)
        }
    }

    /**
     * A user counts as logged in when a non-blank user_id is stored.
     */
    fun isLoggedIn(): Boolean {
        val userId = AppConfigKeeper.getStringOrDefault("user_id", "")
        return !userId.isNullOrBlank()
    }


    /**
     * The login subscription is made before restoring. Restoring does not start work; processing
     * starts from onStartCommand, a login event or a binder call.
     */
    override fun onCreate() {
        super.onCreate()
        subscribeLoginEvents()
        restoreTasks()
    }


    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    /**
     * A task arriving in the intent is forced to preparing (1) and appended. processQueue runs
     * even when there is no extra, so a plain start resumes the queue.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val parcelableExtra: Parcelable? =
                it.getParcelableExtra(KEY_UPLOAD_TASK)
            if (parcelableExtra != null) {
                val task: UploadTask = parcelableExtra as UploadTask
                // 1: 准备中
                task.taskStatus = 1
                tasks.add(task)
            }
        }
        processQueue()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun unbindService(conn: ServiceConnection) {
        super.unbindService(conn)
    }


    /**
     * API for bound clients: listener registration, retry and removal of the current task.
     */
    inner class UploadBinder : Binder() {

        /**
         * Only a listener not yet registered is told the current state: onTaskError for a failed
         * task, otherwise onTaskStart followed by the overall progress.
         */
        fun addListener(listenre: UploadListener) {
            if (!listeners.contains(listenre)) {
                currentTask?.let {
                    // 任务失败时通知失败，否则通知开始和进度
                    if (it.taskStatus == 2) {
                        listenre.onTaskError(currentTask!!)
                    } else {
                        listenre.onTaskStart(it)
                        listenre.onProgress(getOverallProgress())
                    }
                }
            }
            listeners.add(listenre)
        }

        /**
         * Sets the current task back to preparing. processQueue then starts the first preparing
         * task in list order, which is this one unless an earlier task is also preparing.
         */
        fun startTask() { // 上传失败后，重新开始上传
            currentTask?.let {
                it.taskStatus = 1
                processQueue()
            }
        }

        fun removeListener(listenre: UploadListener) {
            listeners.remove(listenre)
        }

        /**
         * Acts only when the given task is currentTask. It deletes the task's remote uploads,
         * stops the pipeline, removes the task and saves the queue. processQueue runs in every
         * case, so the next task can start.
         */
        fun removeTask(uploadTask: UploadTask) {
            if (currentTask != null && uploadTask == currentTask) {
                currentTask?.let {
                    if (it.files.isNotEmpty()) {
                        cancelUploads(it)
                    }
                    uploadDisposable?.dispose()
                    tasks.remove(it)
                    currentTask = null
                    saveTasks()
                }
            }
            processQueue()
        }
    }

    /**
     * Saves the queue whenever the last client unbinds.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        saveTasks()
        return super.onUnbind(intent)
    }

    /**
     * Stops both subscriptions and writes the queue one last time.
     */
    override fun onDestroy() {
        super.onDestroy()
        loginDisposable?.dispose()
        uploadDisposable?.dispose()
        saveTasks()
    }


    // 任务状态: 0 上传中, 1 准备中, 2 失败, 4 发布被拒
    @Synchronized
    private fun processQueue() {
        // With an empty queue, listeners are told that everything is finished and nothing else
        // runs.
        if (tasks.isEmpty()) {
            notifyQueueEmpty()
            return
        }
        // 当前没有上传中的任务时，查找准备中的任务
        if (currentTask?.taskStatus != 0) {
            // When no upload is running, the first preparing task in list order becomes current.
            // return@run leaves the run block, which ends the forEach early. If none is found,
            // currentTask keeps its old value.
            run {
                tasks.forEach { uploadTask ->
                    LogUtil.i(
                        TAG,
                        "content ${uploadTask.content}  status ${uploadTask.taskStatus} "
                    )
                    if (uploadTask.taskStatus == 1) {
                        LogUtil.i(
                            TAG,
                            "找到准备中的任务 ${uploadTask.content}  status ${uploadTask.taskStatus} "
                        )
                        currentTask = uploadTask
                        return@run
                    }
                }
            }
        }
        // A failed current task, or no current task while tasks remain, is reported as an error.
        // The queue then waits for startTask or removeTask.
        if ((currentTask?.taskStatus == 2) ||
            (currentTask == null && tasks.size > 0)
        ) {
            if (currentTask == null) {
                currentTask = tasks.first()
            }
            notifyTaskError()
            return
        }
        // Example: after a rejection the current task has status 4, the search finds no preparing
        // task, and the method returns here without notifying anyone.
        if (currentTask?.taskStatus != 1) {
            return
        }
        // Captured locally so onComplete removes this task even if currentTask has changed by
        // then.
        val task = currentTask ?: return
        // 先处理所有文件的上传，然后创建动态
        val uploadOperation = if (task.files.isEmpty()) {
            Completable.complete()
        } else {
            // flatMapCompletable subscribes to each file's chain as the file is emitted and does
            // not wait for the previous file to finish, so file chains can overlap once they
            // switch threads.
            Observable.fromIterable(task.files)
                .flatMapCompletable { file -> uploadFileSteps(file) }
        }

        // Temp-file deletion is deferred so it runs only after every file has uploaded.
        // publishDynamic is built here, but its request is created only on subscription. The
        // callbacks run on the main thread.
        uploadOperation
            .andThen(Completable.defer { deleteTempFilesStep(task) })
            .andThen(publishDynamic(task).subscribeOn(Schedulers.io()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseResponse<DynamicBean>> {
                // Setting status 0 makes later processQueue calls, for example from another
                // onStartCommand, skip both the task search and the start branch. This prevents a
                // second pipeline while one is running.
                override fun onSubscribe(d: Disposable) {
                    uploadDisposable = d
                    // 任务开始，更新状态并通知
                    currentTask?.taskStatus = 0
                    saveTasks()
                    notifyTaskStart()
                    notifyProgress()
                }

                // An ApiException with code 683 marks the task rejected (4) and shows a dedicated
                // message. Every other error marks it failed (2). processQueue then moves on.
                // Example: tasks [A failed, B preparing] lead to B starting.
                override fun onError(e: Throwable) {
                    if (e is ApiException) {
                        if (e.errorCode == 683) {
                            currentTask?.taskStatus = 4
                            ToastUtil.showToast(
                                applicationContext,
                                getString(R.string.for_exculte_email)
                            )
                        } else {
                            currentTask?.taskStatus = 2
                            ToastUtil.showToast(applicationContext, e.message)
                        }
                    } else {
                        currentTask?.taskStatus = 2
                        ToastUtil.showToast(applicationContext, e.message)
                    }
                    AnalyticsHelper.reportEvent(
                        "发布失败", "失败原因",
                        e.localizedMessage ?: "网络错误"
                    )
                    notifyTaskError()
                    saveTasks()
                    processQueue()
                }

                // Success removes the task from the queue, saves it and lets processQueue pick the
                // next task.
                override fun onComplete() {
                    tasks.remove(task)
                    currentTask = null
                    saveTasks()
                    processQueue()
                }


                // Called once with the server response. It logs analytics, refreshes the user task
                // state and posts CreateDynamicEvent with the created data.
                override fun onNext(dynamicBean: BaseResponse<DynamicBean>) {
                    AnalyticsHelper.logEvent(
                        "发布成功", hashMapOf(
                            "话题" to (dynamicBean.data.subjectName ?: ""),
                            "内容ID" to dynamicBean.data.id,
                            "标签" to dynamicBean.data.lables,
                            "内容类型" to dynamicBean.data.workTypeText
                        )
                    )
                    taskViewModel.checkTaskStatus()
                    RxBus.getInstance().post(CreateDynamicEvent(dynamicBean.data))
                }

            })
    }


    /**
     * fromCallable delays createDynamic until subscription, so the request sees the URLs, sizes
     * and thumbnails written by the earlier upload steps.
     */
    fun publishDynamic(uploadTask: UploadTask): Observable<BaseResponse<DynamicBean>> {
        return Observable.fromCallable {
            createDynamic(uploadTask)
        }.flatMap { reqCreateDynamic ->
            this.detectLanguageAndCreate(reqCreateDynamic)
        }
    }


    /**
     * 已上传的文件需手动删除
     */
    private fun cancelUploads(uploadTask: UploadTask) {
        uploadDisposable?.dispose()
        // Every file and thumbnail with a reported id is deleted remotely, whether or not its
        // upload finished.
        uploadTask.files.forEach {
            // -1 is the id passed to upload before one is reported, so such a file has nothing
            // remote to delete.
            if (it.uploadId != -1) {
                cloudStore.deleteFile(
                    it.uploadId,
                    it.remotePath,
                    it.key
                )
            }
            it.thumbMediaFile?.let { thumbMediaFile ->
                if (thumbMediaFile.uploadId != -1) {
                    cloudStore.deleteFile(
                        thumbMediaFile.uploadId,
                        thumbMediaFile.remotePath,
                        thumbMediaFile.key
                    )
                }
            }
        }
    }


    /**
     * Each file maps to an UploadFile, with the original as old* and its thumbnail as new*. Only
     * the first file's type decides the work type: 2 for image without text, 3 for video without
     * text, 4 for image with text, 5 for video with text, and 1 otherwise. Example: content "hi"
     * with a first file of type 1 gives 5.
     */
    fun createDynamic(task: UploadTask): ReqCreateDynamic {
        val listMedia =
            task.files.map { mediaFile ->
                return@map ReqCreateDynamic.UploadFile(
                    type = mediaFile.fileType,
                    size = mediaFile.size,
                    duration = mediaFile.duration,
                    oldUrl = mediaFile.url,
                    oldHeight = mediaFile.height,
                    oldWidth = mediaFile.width,

                    newUrl = mediaFile.thumbMediaFile?.url,
                    newHeight = mediaFile.thumbMediaFile?.height,
                    newWidth = mediaFile.thumbMediaFile?.width
                )
            }

        // Length counts whitespace, so content " " counts as text here, while
        // detectLanguageAndCreate treats it as blank and skips detection.
        val containTextContent = task.content.length > 0
        val hasMedia = task.files.isNotEmpty()
        // -1 matches no branch below, so a task without media keeps work type 1.
        val fileType = if (hasMedia) listMedia[0].type else -1
        var workType = 1
        if (!containTextContent && hasMedia && fileType == 0) {
            workType = 2
        } else if (!containTextContent && hasMedia && fileType == 1) {
            workType = 3
        } else if (containTextContent && hasMedia && fileType == 0) {
            workType = 4
        } else if (containTextContent && hasMedia && fileType == 1) {
            workType = 5
        }
        LogUtil.e(
            TAG,
            "hasTextContent $containTextContent hasMedia $hasMedia  fileType$fileType  workType= $workType"
        )
        // timeZone is the device's default zone id at the time of the call.
        val reqCreateDynamic = ReqCreateDynamic(
            content = task.content,
            contentLang = task.contentLang,
            location = task.location,
            workType = workType,
            labelIds = task.labelIds,
            files = listMedia,
            timeZone = TimeZone.getDefault().id,
            customerLabelNames = task.customerLabelNames,
            subjectId = task.subjectId
        )
        return reqCreateDynamic
    }

    /**
     * Only non-blank content is sent for detection. Otherwise a default-constructed
     * DetectLanguageBean is emitted so the same flatMap still runs.
     */
    private fun detectLanguageAndCreate(reqCreateDynamic: ReqCreateDynamic): Observable<BaseResponse<DynamicBean>> {
        // 有文字的情况下先探测文字语言
        val detectObservable = if (!reqCreateDynamic.content.isNullOrBlank()) {
            GoogleTransation.detectLanguage(applicationContext, reqCreateDynamic.content)
        } else {
            Observable.just(DetectLanguageBean())
        }
        return detectObservable.flatMap {
            val data = it.data
            // The first detection of the first group is used unless it is "und". In every other
            // case (no data, empty lists or "und"), contentLang is overwritten with the language
            // from LanguageUtils.
            if (data != null && data.detections.isNotEmpty() && data.detections[0].isNotEmpty()
                && data.detections[0][0].language != "und"
            ) {
                reqCreateDynamic.contentLang = data.detections[0][0].language
            } else {
                LogUtil.e("", "语言检测失败!,没有有效的语言代码")
                reqCreateDynamic.contentLang = LanguageUtils.getLanguage(this)
            }
            remoteDataSource.createDynamic(reqCreateDynamic)
        }
    }


    /**
     * A non-empty url means setup already ran, for example on a restored task, so the method
     * completes at once. Otherwise it reads duration and dimensions through MediaObject and the
     * size from the file. It then creates the object key, a remote folder by type plus an
     * eight-digit date, the URL and the thumbnail. This work runs on the io scheduler, and the
     * queue is saved afterwards.
     */
    fun initUploadParams(uploadFile: UploadTask.MediaFile): Completable {
        if (uploadFile.url.length > 0) {
            return Completable.create { emitter ->
                LogUtil.info("上传参数初始化过")
                emitter.onComplete()
            }
        }
        return Completable.create { emitter ->
            LogUtil.info("初始化上传参数")
            val mediaObject = MediaObject(uploadFile.filePath)
            val currentDate = SimpleDateFormat("yyyyMMdd").format(Date())
            uploadFile.duration = mediaObject.duration.toLong()
            uploadFile.width = mediaObject.width
            uploadFile.height = mediaObject.height
            uploadFile.size = File(uploadFile.filePath).length()
            // Takes the text after the last dot: "clip.mp4" gives "mp4". With no dot, lastIndexOf
            // returns -1 and the whole path is kept.
            val extension = uploadFile.filePath?.let { path ->
                path.substring(path.lastIndexOf(".") + 1)
            }
            uploadFile.key = CloudStoreManager.generateObjectKey(extension)
            uploadFile.remotePath =
                (if (uploadFile.fileType == 1) CloudStoreManager.videoFolder else CloudStoreManager.pictureFolder) + "/" + currentDate
            uploadFile.url = CloudStoreManager.buildObjectUrl(uploadFile.key, uploadFile.remotePath)
            // Every file gets a thumbnail, whether it is an image or a video.
            uploadFile.thumbMediaFile = compressImage(uploadFile, currentDate)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .doOnComplete {
                saveTasks()
            }
    }


    /**
     * Nullable because it is also called with a file's thumbMediaFile. A file already marked
     * uploadComplete is skipped, which is what lets a retry resume.
     */
    fun uploadMediaFile(uploadFile: UploadTask.MediaFile?): Completable {
        val fileType = uploadFile?.fileType
        // Used only in log messages.
        val provider = when (fileType) {
            0 -> CloudStoreManager.pictureFolder
            1 -> CloudStoreManager.videoFolder
            2 -> CloudStoreManager.smallPictureFolder
            else -> "未知"
        }
        if (uploadFile?.uploadComplete == true) {
            LogUtil.i(TAG, " ${uploadFile.url} 上传过,跳过")
            return Completable.complete()
        }

        return cloudStore.upload(
            uploadFile?.uploadId ?: -1,
            uploadFile?.key,
            uploadFile?.remotePath,
            File(uploadFile?.filePath)
        ) {
            // The id reported by the store is kept on the file so cancelUploads can later delete
            // the remote object.
            uploadFile?.uploadId = it
        }
            .doOnSubscribe {
                LogUtil.i(TAG, "开始上传${uploadFile?.url} ${uploadFile?.filePath}  ")
            }
            .doOnNext {
                // Each progress value is stored on the file, and the overall progress is pushed to
                // listeners.
                uploadFile?.progress = it
                notifyProgress()
            }
            .flatMapCompletable {
                Completable.complete()
            }.doOnError {
                uploadFile?.uploadComplete = false
                LogUtil.w(TAG, "$provider ${uploadFile?.filePath} 失败  ${uploadFile?.url}", it)
            }.doOnComplete {
                uploadFile?.uploadComplete = true
                saveTasks()
                LogUtil.i(TAG, "$provider ${uploadFile?.filePath} 完成 ${uploadFile?.url}")
            }
    }


    /**
     * Type 0 goes through image export, and any other type goes through video export. Files
     * already marked exportComplete are skipped in both cases.
     */
    fun exportMedia(uploadFile: UploadTask.MediaFile): Completable {
        return if (uploadFile.fileType == 0) {
            if (uploadFile.exportComplete) {
                LogUtil.i(TAG, "图片 ${uploadFile.filePath} 已导出,跳过")
                Completable.complete()
            } else {
                exportImageFile(uploadFile)
            }
        } else {
            if (uploadFile.exportComplete) {
                LogUtil.i(TAG, "视频 ${uploadFile.filePath} 已导出,跳过")
                Completable.complete()
            } else {
                exportVideoFile(uploadFile)
            }
        }.doOnComplete {
            saveTasks()
        }
    }

    fun exportImageFile(uploadFile: UploadTask.MediaFile): Completable {
        LogUtil.i(TAG, "exportImage ")
        return Completable.create { emitter ->
            // 使用图片编辑后的结果作为待上传文件
            val imageEditor: LocalMedia? = uploadFile.imageEditor
            // No encoding happens here: the edited image's path becomes the upload path, and a
            // null imageEditor sets the path to null.
            uploadFile.filePath = imageEditor?.getEditedPath()
            LogUtil.i(TAG, "图片导出完成 ${uploadFile.filePath}")
            uploadFile.exportComplete = true
            emitter.onComplete()
        }
    }

    /**
     * The draft is loaded from videoEditorDraftId and exported. On success, the content Uri
     * returned by onExportDraft becomes a filesystem path. exportPath is read in onExportEnd, so
     * that callback must fire after onExportDraft has returned.
     */
    fun exportVideoFile(uploadFile: UploadTask.MediaFile): Completable {
        LogUtil.i(TAG, "exportVideo ")
        return Completable.create { emitter ->
            val draft: ShortVideoInfoImp? = uploadFile.videoEditorDraftId?.let {
                SdkEntry.getDraftById(applicationContext, it.toInt())
            }
            // 导出文件的路径，由导出接口返回
            var exportPath = ""

            // 注册导出回调接口
            val listener = object : ExportListener {
                override fun onExportStart() {
                }

                override fun onExporting(progress: Int, max: Int): Boolean {
                    // Example: 45 of 90 gives 0.5. The same progress field is reused by the upload
                    // step once export completes.
                    uploadFile.progress = progress.toFloat() / max
                    notifyProgress()
                    return true
                }

                override fun onExportEnd(result: Int, extra: Int, info: String?) {
                    LogUtil.d("onExportEnd result $result")
                    if (result >= BaseVirtual.RESULT_SUCCESS) {
                        uploadFile.filePath = getPathFromContentUri(Uri.parse(exportPath))
                        uploadFile.exportComplete = true
                        LogUtil.i(TAG, "视频导出完成 ${uploadFile.filePath}")
                        emitter.onComplete()
                        return
                    }
                    if (!emitter.isDisposed) {
                        // The error is emitted only while the emitter is still subscribed.
                        emitter.onError(Throwable("失败导出$result"))
                    }
                }
            }
            // The cancellable is empty, so disposing the pipeline does not stop a running export.
            emitter.setCancellable { }
            LogUtil.i(TAG, "开始导出视频 ${uploadFile.filePath}")
            exportPath = SdkEntry.onExportDraft(applicationContext, draft, listener, false)
        }
    }


    /**
     * Builds the thumbnail upload file with a new jpeg key under the small-picture folder for the
     * same date. For a video, a scaled frame is saved first; an image is compressed from its own
     * path. Luban leaves inputs of 20 KB or less uncompressed, and the first output file gives the
     * path, dimensions and size. The call is blocking and runs inside initUploadParams on the io
     * scheduler.
     */
    fun compressImage(
        sourceUploadFile: UploadTask.MediaFile,
        currentDate: String
    ): UploadTask.MediaFile {
        val key = CloudStoreManager.generateObjectKey("jpeg")
        val remotePath = CloudStoreManager.smallPictureFolder + "/" + currentDate
        val url: String = CloudStoreManager.buildObjectUrl(key, remotePath)

        // 视频先截取缩放后的图片
        val scalePath = if (sourceUploadFile.fileType == 1) {
            saveScaledImage(sourceUploadFile.filePath, key)
        } else {
            sourceUploadFile.filePath
        }

        // 使用 Luban 进行压缩
        val list = Luban.with(applicationContext)
            .load(scalePath) // 传入要压缩的图片
            .ignoreBy(20)
            .get()

        val file = list[0]
        val size = ImageUtils.getSize(file)

        // 生成缩略图对应的上传文件
        return UploadTask.MediaFile(
            filePath = file.absolutePath,
            fileType = 2,
            key = key,
            remotePath = remotePath,
            url = url,
            width = size[0],
            height = size[1],
            size = file.length(),
        )

    }

    /**
     * Glide's blocking get decodes an RGB_565 bitmap bounded to imageSize on each side; for a
     * video path this is a frame. It must run off the main thread. The JPEG is written to the
     * external app cache, named by the key.
     */
    fun saveScaledImage(sourcePath: String?, key: String): String {
        val savePath = PathUtils.getExternalAppCachePath() + "/" + key
        val bitmap = Glide.with(this)
            .asBitmap()
            .load(sourcePath)
            .format(DecodeFormat.PREFER_RGB_565)
            .submit(imageSize, imageSize)
            .get()
        ImageUtils.save(bitmap, savePath, Bitmap.CompressFormat.JPEG)
        return savePath
    }


    /**
     * Averages the per-file shares over the current task's files, and returns 0 when there are
     * none. Example with two files: the first is exported (0.3), half uploaded (0.3) and its
     * thumbnail not started (0), giving 0.6. The second has not started (0). The result is 0.6 / 2
     * = 0.3.
     */
    private fun getOverallProgress(): Float {
        val fileCount: Int = currentTask?.files?.size ?: 0
        var totalProgress = 0f
        // 每个文件：导出占 30%，上传占 60%，缩略图上传占 10%
        currentTask?.files?.let { files ->
            files.forEach {
                val exportPart = 0.3f * (if (it.exportComplete) 1f else it.progress)  // 导出阶段
                // Before export completes, the upload share stays 0, because progress still holds
                // the export fraction.
                val uploadPart = 0.6f * (if (it.uploadComplete) 1f else if (it.exportComplete) it.progress else 0f) // 上传阶段
                val thumbPart = it.thumbMediaFile?.let { thumb ->
                    0.1f * (if (thumb.uploadComplete) 1f else thumb.progress)
                } ?: 0f
                totalProgress += (exportPart + uploadPart + thumbPart)
            }
        }
        return if (fileCount == 0) 0f else totalProgress / fileCount
    }

    /**
     * Nothing is sent when there is no current task.
     */
    private fun notifyTaskStart() {
        currentTask?.let {
            listeners.forEach {
                it.onTaskStart(currentTask!!)
            }
        }

    }

    private fun notifyProgress() {
        currentTask?.let {
            val progress = getOverallProgress()
            listeners.forEach {
                it.onProgress(progress)
            }
        }

    }

    private fun notifyTaskError() {
        currentTask?.let {
            listeners.forEach {
                it.onTaskError(currentTask!!)
            }
        }
    }

    /**
     * Unlike the other notifiers, this one does not check currentTask.
     */
    fun notifyQueueEmpty() {
        listeners.forEach {
            it.onAllTasksFinished()
        }
    }

    /**
     * Each step is deferred, so it is built only after the previous step has run. This matters
     * because export can replace filePath, and thumbMediaFile is created by initUploadParams, so
     * it must be read only after that step.
     */
    private fun uploadFileSteps(file: UploadTask.MediaFile): Completable {
        // 依次导出、初始化上传参数、上传文件、上传缩略图
        return Completable.defer { exportMedia(file) }
            .andThen(Completable.defer { initUploadParams(file) })
            .andThen(Completable.defer { uploadMediaFile(file) })
            .andThen(Completable.defer { uploadMediaFile(file.thumbMediaFile) })
    }

    /**
     * For images, the file can be saved to the album and the local file is then deleted.
     * Thumbnails are deleted for every file. This runs before publishing, so local files are gone
     * even if the request then fails; a retry skips export and upload through the completion
     * flags.
     */
    fun deleteTempFilesStep(task: UploadTask): Completable {
        return Completable.create { emitter ->
            task.files?.forEach {
                if (it.fileType == 0) {
                    if (task.saveAlbum) {
                        ImageUtils.save2Album(ImageUtils.getBitmap(it.filePath), Bitmap.CompressFormat.JPEG)
                    }
                    if (!it.filePath.isNullOrBlank()) {
                        File(it.filePath).delete()
                    }
                }
                it.thumbMediaFile?.let { thumbMediaFile ->
                    if (!thumbMediaFile.filePath.isNullOrBlank()) {
                        File(thumbMediaFile.filePath).delete()
                    }
                }
            }
            emitter.onComplete()
        }
    }


    /**
     * Looks up the DATA column for the Uri. Any exception returns the Uri's own path: a null
     * cursor through !!, no rows (getString fails after moveToFirst returns false), or a missing
     * column. The cursor is always closed.
     */
    private fun  getPathFromContentUri(contentUri: Uri):String? {
        var cursor: Cursor? = null
        var result: String? = null

        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(contentUri, projection, null, null, null)
            val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            result = cursor.getString(columnIndex)
        } catch (e: Exception) {
            result = contentUri.path
        } finally {
            cursor?.close()
        }

        return result
    }



}
