/*
 * Defines the entries of a profile menu: each concrete MineItem fixes a text resource, an image
 * resource and an optional action that receives the activity and possibly null user info.
 * DraftItem, FeedbackItem, SetItem and WarrantyItem pass a lambda that forwards to a function in
 * their companion, so the action is the stored next property and callers run it by invoking next.
 * The feedback action builds a multi-attachment email; the warranty action opens a web page tagged
 * with the device id and reports the tap; the draft and settings actions start screens. InviteItem
 * and OrderItem pass zeros and a null action.
 */
package com.altavan.sportdv.ui.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.ToastUtil
import com.altavan.community.R
import com.altavan.community.ui.draft.DynamicDraftActivity
import com.altavan.sportdv.utils.ClickEventUp
import com.altavan.user.bean.UserInfo
import java.io.File

/**
 * A null next means the entry has no action.
 */
internal abstract class MineItem(private val id: Int, val itemText: Int, val itemImage: Int, val next: ((activity: Activity, userInfo: UserInfo?)->Unit)?) {

    class DraftItem() : MineItem(0, R.string.s_50, com.altavan.icon.R.drawable.icon_mine_draft,
    { activity: Activity, userInfo: UserInfo? ->
        DraftItem.openDraft(activity, userInfo)
    }) {
        companion object {
            /**
             * Ignores userInfo, so drafts open whether or not user info is present.
             */
            fun openDraft(activity: Activity, userInfo: UserInfo?) {
                DynamicDraftActivity.start(activity)
            }
        }

    }

    class FeedbackItem() : MineItem(2, com.altavan.sportdv.R.string.feedback, com.altavan.icon.R.drawable.icon_notice_mine,
        { activity: Activity, userInfo: UserInfo? ->
            FeedbackItem.sendFeedback(activity, userInfo)
        }) {
        companion object {
            /**
             * Without user info it only shows a toast and no email is built.
             */
            private fun sendFeedback(activity: Activity, userInfo: UserInfo?) {

                if (userInfo != null) {
                    val path = AppUtil.writeDeviceInfoFile(userInfo.userId, activity)
                    // Used as the selector so the chooser offers only apps handling mailto, while
                    // the SEND_MULTIPLE intent carries the recipient, subject and attachments.
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    emailIntent.data = Uri.parse("mailto:")
                    val logPath: String = LogUtil.getLogFilePath(activity)
                    val fileLog = File(logPath)
                    val emailAddress = "feedback@example.com"
                    val emailSubject =
                        activity.getString(com.altavan.sportdv.R.string.problem_feedback)
                    val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                    // Lets the receiving app open the content URIs handed over in EXTRA_STREAM.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent.selector = emailIntent
                    val uriList = ArrayList<Uri>()
                    // A missing log file is skipped, so the list can be empty and the email is
                    // still offered.
                    if (fileLog.exists()) {
                        // From Android N, exposing a file URI to another app throws
                        // FileUriExposedException, so a FileProvider URI is used, with the package
                        // name as authority; that authority must match a provider declared for the
                        // app.
                        val uri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                activity,
                                activity.packageName,
                                fileLog
                            ) else Uri.fromFile(fileLog)
                        uriList.add(uri)
                    }
                    // The device info file is attached only when writeDeviceInfoFile returned a
                    // file that exists.
                    if (path != null) {
                        if (path.exists()) {
                            val uri =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                    activity,
                                    activity.packageName,
                                    path
                                ) else Uri.fromFile(
                                    path
                                )
                            uriList.add(uri)
                        }
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                    // When no app can take the intent, a toast is shown instead of the chooser.
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(
                            Intent.createChooser(
                                intent,
                                activity.getString(com.altavan.sportdv.R.string.select_email_app)
                            )
                        )
                    } else {
                        ToastUtil.showToast(
                            activity,
                            activity.getString(com.altavan.sportdv.R.string.not_install_email_app)
                        )
                    }
                } else {
                    ToastUtil.showToast(
                        activity,
                        activity.getString(com.altavan.sportdv.R.string.not_have_userinfo)
                    )
                }
            }
        }
    }

    internal class SetItem() : MineItem(3, com.pelvovik.R.string.setting, com.altavan.icon.R.drawable.icon_mine_set,
        { activity: Activity, userInfo: UserInfo? ->
            SetItem.openSettings(activity, userInfo)
        }) {
        companion object {
            /**
             * Ignores userInfo and always opens the settings screen.
             */
            private fun openSettings(activity: Activity, userInfo: UserInfo?) {
                SettingActivity.start(activity)
            }
        }
    }

    class WarrantyItem() : MineItem(5, com.altavan.sportdv.R.string.free_2_year_extra_protection, com.altavan.icon.R.drawable.extended_warranty,
        { activity: Activity, userInfo: UserInfo? ->
            WarrantyItem.openWarranty(activity, userInfo)
        }) {

        companion object {
            private fun openWarranty(activity: Activity, userInfo: UserInfo?) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW

                // The device id from getDeviceIdToUUID is placed inside braces as the d query
                // value.
                intent.data =
                    Uri.parse("https://vendor.example/survey-1?d={" + AppUtil.getDeviceIdToUUID(activity) + "}&utm_source=app&utm_medium=profile&utm_content=profile_page&utm_campaign=profile_entry")
                activity.startActivity(intent)
                val deviceId = com.altavan.commlib.AppUtil.getDeviceIdToUUID(activity)
                // Reports the tap after the page has been started, with the device id fetched a
                // second time.
                ClickEventUp.eventUpload(deviceId,"profile",
                    "entry_click","","profile_page")
            }
        }
    }
    /**
     * Passes zero for id, text and image and a null action, so it carries nothing of its own.
     */
    class InviteItem protected constructor(): MineItem(0, 0,0,
        null
     ) {

    }
    class OrderItem protected constructor() : MineItem(0, 0, 0, null) {

    }
}
