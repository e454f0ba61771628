package com.altavan.picture.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the picker's background work (media queries, file copies) on one shared pool and hands the
 * result to the main thread.
 */
object PictureThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var pool: ExecutorService? = null

    /** The shared pool, made again after [shutdown]. */
    @JvmStatic
    @Synchronized
    fun executor(): ExecutorService? {
        if (pool == null || pool!!.isShutdown) {
            pool = Executors.newFixedThreadPool(2)
        }
        return pool
    }

    @JvmStatic
    fun <T> execute(task: Task<T>) {
        executor()!!.execute {
            try {
                val result = task.doInBackground()
                mainHandler.post {
                    if (task.isCanceled) task.onCancel() else task.onSuccess(result)
                }
            } catch (t: Throwable) {
                mainHandler.post { task.onFail(t) }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun shutdown(executor: ExecutorService) {
        executor.shutdownNow()
        if (executor === pool) pool = null
    }

    /** Work for the pool: doInBackground off the main thread, then one of the callbacks on it. */
    abstract class Task<T> {
        @Volatile
        var isCanceled = false
            private set

        abstract fun doInBackground(): T

        abstract fun onSuccess(result: T)

        abstract fun onCancel()

        abstract fun onFail(t: Throwable)

        fun cancel() {
            isCanceled = true
        }
    }

    /** A task that needs only doInBackground and onSuccess. */
    abstract class SimpleTask<T> : Task<T>() {
        override fun onCancel() {}

        override fun onFail(t: Throwable) {
            t.printStackTrace()
        }
    }
}
