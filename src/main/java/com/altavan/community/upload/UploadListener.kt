package com.altavan.community.upload

import com.altavan.community.bean.UploadTask

/**
 * Per-task start and error callbacks, plus one for the whole batch.
 */
interface UploadListener {
    fun onTaskStart(currentTask: UploadTask)

    fun onTaskError(currentTask: UploadTask)

    fun onAllTasksFinished()

    fun onProgress(progress: Float)
}
