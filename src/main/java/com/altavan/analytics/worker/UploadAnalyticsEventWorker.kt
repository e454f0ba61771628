/*
 * Uploads locally stored page-retention, login and work-read events to the analytics API and
 * deletes each row once the server replies with state 200. Every row is first saved with
 * uploadState 1, then reset to 0 on a non-200 reply or an error, so it stays for a later run.
 * Work-read rows are sent only for a logged-in user. An error reaching any subscriber turns the
 * result into a retry.
 */
package com.altavan.analytics.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.altavan.analytics.api.AnalyticsAPI
import com.altavan.analytics.db.LoginEventDAO
import com.altavan.analytics.db.PageEventDAO
import com.altavan.analytics.db.WorkTimeDAO
import com.altavan.commlib.utils.AccountUtil
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.reactivex.Observable

@HiltWorker
class UploadAnalyticsEventWorker @AssistedInject constructor(
    @Assisted val context: Context,
    @Assisted val workerParams: WorkerParameters,
    val api: AnalyticsAPI,
    val pageEventDAO: PageEventDAO,
    val loginEventDAO: LoginEventDAO,
    val workTimeDAO: WorkTimeDAO,
) :
    Worker(context, workerParams) {


    override fun doWork(): Result {
        // Stays true unless a stream's error handler runs before the return. A non-200 reply
        // resets the row but is not an error, so on its own it does not cause a retry.
        var finishUpload = true
        //上传所有数据
        Observable.fromIterable(pageEventDAO.getAll())
            .flatMap { pageEvent ->
                pageEvent.uploadState = 1
                // The in-flight mark is written before the request is created, so a failed row
                // must be reset by the handlers below.
                pageEventDAO.update(pageEvent)
                api.addPageRetentionLog(
                    pageEvent.startTime,
                    pageEvent.endTime,
                    pageEvent.stayTime,
                    pageEvent.pageType,
                    1
                ).doOnNext {
                    // Only a reply with state 200 deletes the row. A null reply or any other state
                    // keeps it with uploadState 0.
                    if (it == null || it.state != 200) {
                        pageEvent.uploadState = 0
                        pageEventDAO.update(pageEvent)
                        return@doOnNext
                    }
                    pageEventDAO.delete(pageEvent)
                }.doOnError {
                    // The row is reset, then the error passes on through flatMap, which ends the
                    // outer stream, so later rows of this table are not sent in this run.
                    pageEvent.uploadState = 0
                    pageEventDAO.update(pageEvent)
                }
            }.subscribe({
            }, {
                // Runs at most once per stream, for the first error that flatMap passes on.
                finishUpload = false
            })

        //上传所有数据
        Observable.fromIterable(loginEventDAO.getAll())
            .flatMap { loginEvent ->
                loginEvent.uploadState = 1
                loginEventDAO.update(loginEvent)
                api.addLoginLog(
                    loginEvent.type,
                    loginEvent.device,
                    loginEvent.upTime,
                    loginEvent.success,
                    loginEvent.userName,
                    loginEvent.remarks
                ).doOnNext {
                    if (it == null || it.state != 200) {
                        loginEvent.uploadState = 0
                        loginEventDAO.update(loginEvent)
                        return@doOnNext
                    }
                    loginEventDAO.delete(loginEvent)
                }.doOnError {
                    loginEvent.uploadState = 0
                    loginEventDAO.update(loginEvent)
                }
            }.subscribe({
            }, {
                finishUpload = false
            })

        //上传所有数据
        if (AccountUtil.isLoggedIn())
            Observable.fromIterable(workTimeDAO.getAll())
                .flatMap { workTimeEvent ->
                    workTimeEvent.uploadState = 1
                    workTimeDAO.update(workTimeEvent)
                    api.addUserWorkReadLog(
                        workTimeEvent.upTime,
                        workTimeEvent.worksId,
                        workTimeEvent.time
                    ).doOnNext {
                        if (it == null || it.state != 200) {
                            workTimeEvent.uploadState = 0
                            workTimeDAO.update(workTimeEvent)
                            return@doOnNext
                        }
                        workTimeDAO.delete(workTimeEvent)
                    }.doOnError {
                        workTimeEvent.uploadState = 0
                        workTimeDAO.update(workTimeEvent)
                    }
                }.subscribe({
                }, {
                    finishUpload = false
                })


        // Success ends this work. Retry has WorkManager run it again later under its backoff
        // policy.
        return when (finishUpload) {
            true -> {
                Result.success()
            }
            false -> Result.retry()
        }
    }
}
