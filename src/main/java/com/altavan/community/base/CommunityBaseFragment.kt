/*
 * Fragment version of the community base. It does the login check and share flow of the activity
 * with a few differences. checkLogin takes the module name to open and uses requireContext. The
 * dialog opens on childFragmentManager. The report button does nothing when no item is stored.
 * Cancel and failure do not clear the stored item. The toast is also cancelled when the fragment
 * is hidden.
 */
package com.altavan.community.base

import android.widget.Toast
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseFragment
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
abstract class CommunityBaseFragment : BaseFragment() {
    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    @Inject
    lateinit var remoteDataSource: RemoteDataSource

    var toast: Toast? = null
    /**
     * Set by share and never cleared here, so it holds the last item shared from this fragment.
     */
    private var reportDynamic: ReqReportDynamic? = null

    /**
     * Built on the first share call using the fragment's context at that time, with shareListener
     * as the dialog's callback.
     */
    private val shareDialogLazy = lazy { createShareDialog(this) }
    private val shareDialog: ShareDialog get() = shareDialogLazy.value

    private val shareListenerLazy = lazy { createShareListener(this) }
    private val shareListener: ShareListener get() = shareListenerLazy.value

    fun isLoggedIn(): Boolean {
        val userId = AppConfigKeeper.instance.getStringOrDefault("user_id", "")
        return !userId.isNullOrBlank()
    }

    fun checkLogin(msg: String): Boolean {
        val isLoggedIn = isLoggedIn()
        if (!isLoggedIn) {
            // When logged out, the module named by msg is opened. requireContext throws if the
            // fragment is not attached.
            startModuleActivityManager.startModuleByName(requireContext(), msg)
        }
        return isLoggedIn
    }

    fun share(report: ReqReportDynamic) {
        reportDynamic = report
        report.sendShareAnalytics()
        shareDialog.showShareDialog(
            childFragmentManager,
            4,
            report.buildReportText(),
            report.buildReportTextWithFile()
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding a fragment does not stop it, so without this a toast would stay visible over the
        // next screen.
        if (hidden) toast?.cancel()
    }

    override fun onStop() {
        super.onStop()

        toast?.cancel()
    }

    companion object {
        private fun createShareDialog(dynamicDetailFragment: CommunityBaseFragment): ShareDialog {
            return ShareDialog(dynamicDetailFragment.context, AppConfigKeeper.instance.getString("APP_FLAVOR"), dynamicDetailFragment.shareListener).apply {
                setOnReportClickListener {
                    // With no stored item the report button does nothing.
                    val reportDynamic = dynamicDetailFragment.reportDynamic ?: return@setOnReportClickListener
                    ReportActivity.launch(
                        context = requireContext(),
                        report = reportDynamic
                    )
                }
            }
        }

        private fun createShareListener(dynamicDetailFragment: CommunityBaseFragment): ShareListener {
            return object : ShareListener {
                override fun onSuccess(name: String?) {
                    LogUtil.logVerbose("分享成功")
                    dynamicDetailFragment.reportDynamic?.sendShareSuccessAnalytics(name.orEmpty())
                }

                override fun onCancel() {
                    // If the fragment has no activity, the toast is dropped.
                    dynamicDetailFragment.activity?.runOnUiThread {
                        showCancelMessage(dynamicDetailFragment)
                    }
                }

                override fun onFailed(e: Throwable?) {
                    // Failure messages follow the same mapping as showFailureMessage below, posted
                    // to the UI thread when an activity is present.
                    dynamicDetailFragment.activity?.runOnUiThread { showFailureMessage(e, dynamicDetailFragment) }
                }
            }
        }

        private fun showCancelMessage(dynamicDetailFragment: CommunityBaseFragment) {
            dynamicDetailFragment.showToast(dynamicDetailFragment.getString(R.string.share_cancel))
        }

        private fun showFailureMessage(e: Throwable?, dynamicDetailFragment: CommunityBaseFragment) {
            // The known ban and not-exist throwables get fixed messages. Anything else shows its
            // localized message or a generic share-failed string.
            when (e) {
                is BanShareThrowable -> {
                    dynamicDetailFragment.showToast(dynamicDetailFragment.getString(R.string.unsupported_platform_share))
                }

                is NotExistThrowable -> {
                    dynamicDetailFragment.showToast(dynamicDetailFragment.getString(R.string.not_exist_platform_share))
                }

                else -> {
                    dynamicDetailFragment.showToast(
                        e?.localizedMessage ?: dynamicDetailFragment.getString(R.string.share_failed)
                    )
                }
            }
        }
    }

}
