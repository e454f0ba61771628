/*
 * Base activity that checks whether a user is logged in and runs the share flow. share stores the
 * item, sends share analytics and opens a ShareDialog that is created lazily. The dialog reports
 * results to a lazily created listener. That listener sends success analytics, or clears the
 * stored item and shows a cancel or failure toast on the UI thread. The dialog's report button
 * opens ReportActivity with the stored item. onStop cancels any toast held in the toast field.
 */
package com.altavan.community.base

import android.widget.Toast
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.ui.personal.ReportActivity
import com.altavan.community.utils.buildReportText
import com.altavan.community.utils.buildReportTextWithFile
import com.altavan.thirdplatform.R
import com.altavan.thirdplatform.throwable.BanShareThrowable
import com.altavan.thirdplatform.throwable.NotExistThrowable
import com.altavan.thirdplatform.widget.ShareDialog
import com.altavan.thirdplatform.widget.ShareListener
import javax.inject.Inject

@Suppress("MemberVisibilityCanBePrivate")
abstract class CommunityBaseActivity : BaseActivity() {
    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    @Inject
    lateinit var remoteDataSource: RemoteDataSource

    var toast: Toast? = null
    /**
     * Set by share and cleared on cancel or failure but kept on success. The report button reads
     * it and may get null.
     */
    private var reportDynamic: ReqReportDynamic? = null

    /**
     * Built on first use of shareDialog, with this activity as context and shareListener as its
     * callback.
     */
    private val shareDialogLazy = lazy { createShareDialog(this) }
    val shareDialog: ShareDialog get() = shareDialogLazy.value

    private val shareListenerLazy = lazy {
        // 分享回调监听
        object : ShareListener {
            override fun onSuccess(platform: String?) {
                LogUtil.logVerbose("分享成功")
                reportDynamic?.sendShareSuccessAnalytics(platform.orEmpty())
            }

            override fun onCancel() {
                reportDynamic = null
                // Results may arrive off the main thread, so the toasts are posted with
                // runOnUiThread.
                runOnUiThread { showCancelMessage(this@CommunityBaseActivity) }
            }

            override fun onFailed(e: Throwable?) {
                reportDynamic = null
                runOnUiThread { showFailureMessage(e, this@CommunityBaseActivity) }
            }
        }
    }

    val shareListener: ShareListener get() = shareListenerLazy.value

    fun isLoggedIn(): Boolean {
        // A missing or blank user_id counts as logged out.
        val userId = AppConfigKeeper.instance.getStringOrDefault("user_id", "")
        return !userId.isNullOrBlank()
    }

    fun checkLogin(): Boolean {
        val isLoggedIn = isLoggedIn()
        if (!isLoggedIn) {
            // When logged out, a module is opened by a fixed name and false is returned so the
            // caller can stop.
            startModuleActivityManager.startModuleByName(this, "评论")
        }
        return isLoggedIn
    }

    fun share(dynamic: ReqReportDynamic) {
        reportDynamic = dynamic
        dynamic.sendShareAnalytics()
        shareDialog.showShareDialog(
            supportFragmentManager,
            4,
            dynamic.buildReportText(),
            dynamic.buildReportTextWithFile()
        )
    }

    override fun onStop() {
        super.onStop()

        // Only the toast stored in the toast field is cancelled here.
        toast?.cancel()
    }

    companion object {

        private fun createShareDialog(dynamicDetailActivity: CommunityBaseActivity): ShareDialog {
            // The app flavor read from AppConfigKeeper is passed on to the dialog.
            return ShareDialog(dynamicDetailActivity.asContext(), AppConfigKeeper.instance.getString("APP_FLAVOR"), dynamicDetailActivity.shareListener).apply {
                setOnReportClickListener {
                    // The stored item is passed as is, so it is null after a cancelled or failed
                    // share.
                    ReportActivity.launch(
                        context = (requireContext()),
                        report = dynamicDetailActivity.reportDynamic
                    )
                }
            }
        }

        private fun showCancelMessage(dynamicDetailActivity: CommunityBaseActivity) {
            dynamicDetailActivity.showToast(dynamicDetailActivity.getString(R.string.share_cancel))
        }

        private fun showFailureMessage(e: Throwable?, dynamicDetailActivity: CommunityBaseActivity) {
            // The two known throwable types get their own messages. Any other error shows its
            // localized message, or a generic share-failed string when there is none or e is null.
            when (e) {
                is BanShareThrowable -> {
                    dynamicDetailActivity.showToast(dynamicDetailActivity.getString(R.string.unsupported_platform_share))
                }

                is NotExistThrowable -> {
                    dynamicDetailActivity.showToast(dynamicDetailActivity.getString(R.string.not_exist_platform_share))
                }

                else -> {
                    dynamicDetailActivity.showToast(
                        e?.localizedMessage ?: dynamicDetailActivity.getString(R.string.share_failed)
                    )
                }
            }
        }
    }

}
