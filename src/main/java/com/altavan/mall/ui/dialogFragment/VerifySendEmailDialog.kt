/*
 * Drives a dialog in which the user first asks for an activation email and then checks whether the
 * account is verified. A click on send_text calls sendActivationMail, and the result arrives
 * through activationState in handleSendState. A click on verify_success calls loadUserInfo, and
 * the result arrives through userInfoState in handleVerifyState. Both success and error paths only
 * rewrite title and title_text, apart from the verified case, which stores the user and closes the
 * dialog. An optional error passed to newInstance is shown once when the dialog opens.
 */
package com.altavan.mall.ui.dialogFragment

import com.altavan.mall.binding.stateCallBack.UpdateUiState
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.ScreenUtils
import com.altavan.commlib.R
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.viewmodel.SendEmailViewModel
import com.altavan.mall.viewmodel.UserTaskViewModel
import com.altavan.mall.viewmodel.parseState
import com.altavan.user.bean.UserInfo
import com.altavan.user.db.UserInfoDAO
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.utils.AutoSizeUtils
import javax.inject.Inject

@AndroidEntryPoint
class VerifySendEmailDialog : Hilt_VerifySendEmailDialog() {

    private val sendEmailViewModel: SendEmailViewModel by viewModels()


    @Inject
    lateinit var mUserTaskViewModel: UserTaskViewModel

    @Inject
    lateinit var userInfoDao: UserInfoDAO

    /**
     * These views are assigned only in onActivityCreated, so any handler that touches them before
     * that point would throw because they are lateinit.
     */
    lateinit var send_text: AlphaTextView
    lateinit var title: TextView
    lateinit var verify_success: AlphaTextView
    lateinit var dialog_close: AlphaImageButton
    lateinit var title_text: TextView

    companion object {
        /**
         * Each argument is stored only when it is non-null, so a missing text skips the startup
         * tip and a missing code reads back as 0.
         */
        fun newInstance(errorText: String? = null, errorCode: Int? = null): VerifySendEmailDialog {
            val bundle = Bundle().apply {
                errorText?.let { putString("error_text", it) }
                errorCode?.let { putInt("error_code", it) }
            }
            val dialog = VerifySendEmailDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val errorText = arguments?.getString("error_text")
        // With no stored code this yields 0, and showErrorTip then takes its else branch and
        // ignores errorText. For example, newInstance("Timeout") displays guide_21 rather than
        // "Timeout".
        val errorCode = arguments?.getInt("error_code", 0)
        send_text = requireView().findViewById(com.altavan.mall.R.id.send_text)
        title = requireView().findViewById(com.altavan.mall.R.id.title)
        verify_success = requireView().findViewById(com.altavan.mall.R.id.verify_success)
        dialog_close = requireView().findViewById(com.altavan.mall.R.id.dialog_close)
        title_text = requireView().findViewById(com.altavan.mall.R.id.title_text)
        // The view lookups above must run first, because showErrorTip writes to title and
        // title_text.
        if (!TextUtils.isEmpty(errorText)) {
            showErrorTip(errorCode, errorText)
        }
        dialog_close.setOnClickListener(::onCloseClick)
        send_text.setOnClickListener(::onSendClick)
        verify_success.setOnClickListener(::onVerifyClick)
        // Observers are registered last so that every handler finds its views already assigned.
        // They use the dialog itself as their lifecycle owner.
        observeViewModels()
    }

    private fun handleSendState(state: UpdateUiState<Any>) {
        parseState(
            resultState = state,
            onSuccess = {
                showSendSuccess(it)
            },
            onError = {
                handleSendError(it)
            }
        )
    }

    private fun showSendSuccess(it: Any) {
        title_text.visibility = View.GONE
        title.setText(R.string.guide_22)
    }

    private fun handleSendError(it: AppException) {
        showErrorTip(it.errCode, it.errorMsg)
    }

    private fun handleVerifyState(state: UpdateUiState<UserInfo>) {
        parseState(resultState = state,
            onSuccess = {
                onVerifyResult(it)
            },
            onError = {
                showVerifyError(it)
            })
    }

    /**
     * When isVerify is 1, the stored user rows are cleared and replaced by this single fresh
     * record before user tasks are reloaded. Any other value keeps the dialog open and shows the
     * guide_19 and guide_23 texts instead.
     */
    private fun onVerifyResult(isVerified: UserInfo) {
        if (isVerified.isVerify == 1) {
            userInfoDao.deleteAll()
            userInfoDao.insert(isVerified)
            mUserTaskViewModel.loadUserTask(true)
            dismissAllowingStateLoss()
        } else {
            title_text.visibility = View.VISIBLE
            title_text.setText(R.string.guide_19)
            title.setText(R.string.guide_23)
        }
    }

    private fun showVerifyError(it: AppException) {
        title_text.visibility = View.VISIBLE
        title_text.setText(R.string.guide_19)
        title.text = it.errorMsg
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onSendClick(view: View) {
        sendEmailViewModel.sendActivationMail()
    }

    private fun onVerifyClick(view: View) {
        sendEmailViewModel.loadUserInfo()
    }

    private fun observeViewModels() {
        sendEmailViewModel.activationState.observe(this){
            handleSendState(it)
        }
        sendEmailViewModel.userInfoState.observe(this){
            handleVerifyState(it)
        }
    }

    /**
     * The width is the app screen width minus 20 mm converted to pixels, so a 1080 px screen with
     * a 60 px margin gives 1020 px. The height wraps the content.
     */
    override fun getDialogSize(): IntArray {
        return intArrayOf(
            ScreenUtils.getAppScreenWidth() - AutoSizeUtils.mm2px(
                requireContext(),
                20f
            ), ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun showErrorTip(errorCode: Int?, errorText: String?) {
        title_text.visibility = View.VISIBLE
        title_text.setText(com.pelvovik.R.string.dialog_tips)
        // Only code 631 lets the caller's text become the title, and a null text still falls back
        // to guide_21. Every other code, including 0 and null, shows guide_21.
        when (errorCode) {
            631 -> {
                title.text = errorText ?: getString(R.string.guide_21)
            }

            else -> {
                title.setText(R.string.guide_21)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is not attached to the container here, and the view returned is what
        // requireView() gives back in onActivityCreated.
        return inflater.inflate(com.altavan.mall.R.layout.dialog_send_email, container, false)
    }
}
