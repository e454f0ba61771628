package com.altavan.community.upload

import com.altavan.community.bean.UploadTask

/**
 * Per-task start and finish callbacks, plus one for the whole batch.
 */
interface UploadListener {
    fun onTaskStart(currentTask: UploadTask)

    fun onTaskFinished(currentTask: UploadTask)

    fun onAllTasksFinished()

    fun onProgress(progress: Float)
}
