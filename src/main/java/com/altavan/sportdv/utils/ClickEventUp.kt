/*
 * Sends analytics events to the server and builds a feedback email with diagnostic attachments.
 * eventUpload stamps each event with the current time and the app language, and sends it through
 * the shared HTTP API with the shared uploadToken. The token is cleared once the request
 * completes, whether it succeeds or fails. sendFeedbackEmail needs a non-null user. It collects
 * the log file, a per-user device-info file and the newest crash file as content URIs, then opens
 * a chooser of email apps or shows a toast if there is none.
 */
package com.altavan.sportdv.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.Utils
import com.altavan.commlib.AppUtil
import com.altavan.commlib.CrashHandler
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.DateTimeUtils
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.commlib.utils.ToastUtil
import com.altavan.sportdv.R
import com.altavan.sportdv.net.HttpMethods
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.user.bean.UserInfo
import java.io.File

object ClickEventUp {
    /**
     * Any code can set this token. It goes out with the next eventUpload and is reset to empty on
     * both success and error, so a value is sent only until that request finishes.
     */
    var uploadToken = ""
    fun eventUpload(
        deviceId: String,
        entryType: String?,
        eventType: String,
        winRuleType: String?,
        page: String?
    ) {
        // The timestamp is taken when eventUpload is called, before the request is scheduled, not
        // when the server receives it.
        val time = DateTimeUtils.formatTimestamp(System.currentTimeMillis())
        val app = LanguageUtils.getLanguage(Utils.getApp())
        HttpMethods.getInstance()
            .getCnestApi()
            .reportWarrantyEvent(
                deviceId,
                entryType,
                eventType,
                time,
                winRuleType,
                page,
                app,
                uploadToken
            )
            .compose(RxUtils.handleDataResult())
            .compose(RxUtils.composeIoScheduler())
            .subscribe(object : HttpObserver<String>() {
                // Clears the token so the next report does not resend it, then logs the server
                // reply with the event parameters.
                override fun onNext(t: String) {
                    uploadToken=""
                    LogUtil.logDebug("上传结果：$t\n上传参数: $deviceId/$eventType/$page/winRuleType:$winRuleType")
                }

                // Errors also clear the token, so a failed report drops it rather than keeping it
                // for a retry.
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    uploadToken=""
                    LogUtil.logDebug("上传结果：$msg\n上传参数: $deviceId/$eventType/$page/winRuleType:$winRuleType")
                }
            })
    }

    fun sendFeedbackEmail(context: Context, userInfo: UserInfo?) {
        // A null user skips all file collection and shows the "no user info" toast in the else
        // branch instead.
        userInfo?.let {
            val file = AppUtil.writeDeviceInfoFile(
                it.userId,
                context
            )

            // This SENDTO/mailto intent is set below as the selector. The chooser then offers only
            // apps that handle mailto, while the SEND_MULTIPLE intent still carries the
            // attachments.
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.setData(Uri.parse("mailto:"))

            val logFile = File(
                LogUtil.getLogFilePath(
                    context
                )
            )

            val email = Intent(Intent.ACTION_SEND_MULTIPLE)
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
            email.putExtra(
                Intent.EXTRA_SUBJECT,
                context.getString(R.string.problem_feedback)
            ) //设置邮件标题

            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            email.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            email.selector = emailIntent

            val attachments = ArrayList<Uri?>()

            // 添加日志文件
            if (logFile.exists()) {
                val logFileUri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                        context,
                        context.packageName,
                        logFile
                    ) else Uri.fromFile(logFile)

                attachments.add(logFileUri)
            }

            // 添加设备信息文件
            file?.let {
                if (file.exists()) {
                    val deviceInfoFileUri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                            context,
                            context.packageName,
                            file
                        ) else Uri.fromFile(file)

                    attachments.add(deviceInfoFileUri)
                }
            }

            // 上次发生的崩溃信息文件
            val crashFilePaths = CrashHandler.getCrashFilePaths(context)
            crashFilePaths?.let {
                if (crashFilePaths.isNotEmpty()) {
                    // The last entry in the returned list is treated as the most recent crash.
                    val latestCrashFilePath = crashFilePaths[crashFilePaths.size - 1]
                    LogUtil.logDebug(latestCrashFilePath)
                    // Only the name after the last "/" is kept. The file is then looked up in the
                    // app's external "crash" directory, so it is attached only if a file with that
                    // name exists there.
                    val fileName = latestCrashFilePath!!.substringAfterLast("/")
                    //新建文件
                    val latestCrashFile =
                        File(
                            (context.getExternalFilesDir("crash")),
                            fileName
                        )
                    LogUtil.logDebug(
                        "异常文件路径" + latestCrashFile.absolutePath
                    )

                    if (latestCrashFile.exists()) {
                        val crashFileUri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                context,
                                context.packageName,
                                latestCrashFile
                            ) else Uri.fromFile(latestCrashFile)

                        attachments.add(crashFileUri)
                        LogUtil.logDebug(
                            "添加异常文件到 email$crashFileUri"
                        )
                    }
                }
            }

            // The list may be empty when none of the three files exist; the email is still offered
            // without attachments.
            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)

            // 确保设备上有邮件应用可以处理这个 Intent
            if (email.resolveActivity(context.packageManager) != null) {
                context.startActivity(
                    Intent.createChooser(
                        email, context.getString(
                            R.string.select_email_app
                        )
                    )
                )
            } else {
                // 处理没有邮件应用的情况
                ToastUtil.showToast(
                    context,
                    context.getString(R.string.not_install_email_app)
                )
            }
        } ?: let {
            ToastUtil.showToast(
                context,
                context.getString(R.string.not_have_userinfo)
            )
        }
    }
}
