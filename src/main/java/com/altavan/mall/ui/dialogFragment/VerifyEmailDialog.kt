/*
 * Shows a dialog that asks the user to verify their email, choosing its title and message from the
 * fragment arguments. Tapping the button asks SendEmailViewModel to send an activation mail. The
 * dialog watches activationState for the result, opens a VerifySendEmailDialog for it and closes
 * itself. The close button only dismisses the dialog.
 */
package com.altavan.mall.ui.dialogFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.mall.R
import com.altavan.mall.viewmodel.SendEmailViewModel
import com.altavan.mall.viewmodel.parseState
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class VerifyEmailDialog : Hilt_VerifyEmailDialog() {

    /**
     * viewModels() scopes the view model to this dialog, so its state lives and ends with this
     * fragment.
     */
    private val sendEmailViewModel: SendEmailViewModel by viewModels()
    lateinit var dialog_text: TextView
    lateinit var title: AppCompatTextView
    lateinit var dialog_button: AlphaTextView
    lateinit var dialog_close: AlphaImageButton

    override fun getDialogSize(): IntArray {
        // Width is the app screen width minus 20 units converted to pixels, and the height wraps
        // the content. For example, on a 1080 px screen where 20 converts to 60 px, the width is
        // 1020.
        val width = ScreenUtils.getAppScreenWidth() - AutoSizeUtils.mm2px(requireContext(), 20f)
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        return intArrayOf(width, height)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views are looked up here because onCreateView has already inflated the layout, and
        // requireView would throw before that.
        dialog_text = requireView().findViewById(R.id.dialog_text)
        title = requireView().findViewById(com.altavan.commlib.R.id.title)
        dialog_button = requireView().findViewById(R.id.dialog_button)
        dialog_close = requireView().findViewById(R.id.dialog_close)

        // If an argument is missing it falls back to 0 and false, which selects the guide_2
        // message and the guide_11 title.
        val akNumber = arguments?.getInt("AK_NUMBER") ?: 0
        val isSendWork = arguments?.getBoolean("IS_SEND_WORK") ?: false
        dialog_text.text = if (isSendWork) {
            StringUtils.getString(com.altavan.commlib.R.string.guide_12, akNumber)
        } else {
            StringUtils.getString(com.altavan.commlib.R.string.guide_2, akNumber)
        }

        title.text = if (isSendWork) {
            getString(com.altavan.commlib.R.string.guide_10)
        } else {
            getString(com.altavan.commlib.R.string.guide_11)
        }

        // The click only starts the request, and the result arrives later through activationState.
        dialog_button.setOnClickListener {
            sendEmailViewModel.sendActivationMail()
        }

        dialog_close.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // On either outcome a VerifySendEmailDialog is shown under this dialog's tag, and on an
        // error it gets the message and code. If the host is not an AppCompatActivity, nothing new
        // is shown, but this dialog is still dismissed.
        sendEmailViewModel.activationState.observe(this) {
            parseState(it, {
                (requireActivity() as? AppCompatActivity)?.let { activity ->
                    VerifySendEmailDialog.newInstance().show(activity.supportFragmentManager, tag)
                }
                dismissAllowingStateLoss()
            }, { e ->
                (requireActivity() as? AppCompatActivity)?.let { activity ->
                    VerifySendEmailDialog.newInstance(e.errorMsg, e.errCode)
                        .show(activity.supportFragmentManager, tag)
                }
                dismissAllowingStateLoss()
            })
        }

    }

    /**
     * The layout is inflated without being attached, so the dialog host can add it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_guide_verify_email, container, false)

    companion object
}
