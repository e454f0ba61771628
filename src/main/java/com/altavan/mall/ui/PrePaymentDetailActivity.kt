/*
 * Shows the details of a pre-order built from the CreatePreOrderParameter passed in at launch, and
 * lets the user choose a delivery address and submit the order. Clicks reach the ProxyClick
 * handlers through data binding, and those handlers call PrePaymentViewModel. Results come back
 * through LiveData that initSettings observes. paymentState switches the load service between
 * content and error. orderResult sends the user to web payment or to the success screen, or shows
 * an error. Address picks and the closing result come back through onActivityResult.
 */
package com.altavan.mall.ui

import com.altavan.mall.util.ext.ActivityEx.showVerifyEmailDialog
import com.altavan.mall.util.ext.ActivityEx.showMessageTipsDialog
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.mall.R
import com.altavan.mall.databinding.ActivityPrePaymentDetailBinding
import com.altavan.mall.model.CreatePreOrderParameter
import com.altavan.mall.model.PayResult
import com.altavan.mall.model.rep.OrderAddress
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.viewmodel.PrePaymentViewModel
import com.altavan.mall.viewmodel.SendEmailViewModel
import com.altavan.mall.viewmodel.parseState
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PrePaymentDetailActivity :
    Hilt_PrePaymentDetailActivity<ActivityPrePaymentDetailBinding, PrePaymentViewModel>(R.layout.activity_pre_payment_detail) {
    companion object {
        /**
         * Puts the parameter under "EXTRA_DATA", the same key the parameter delegate reads, so the
         * two keys must stay identical.
         */
        fun start(activity: Activity, parameter: CreatePreOrderParameter) {
            activity.intentOf<PrePaymentDetailActivity> {
                putExtra("EXTRA_DATA", parameter)
                startActivity(activity)
            }
        }
    }

    private val prePaymentViewModel: PrePaymentViewModel by viewModels()
    private val sendEmailViewModel: SendEmailViewModel by viewModels()
    private lateinit var layout_content: ConstraintLayout

    private lateinit var policies: TextView
    private val parameter by bundleNonNull<CreatePreOrderParameter>("EXTRA_DATA")

    override fun initView() {
        layout_content = binding.contentLayout
        policies = binding.addressText
        // Wraps the content layout so that loadService can later show success or error states for
        // it in initSettings.
        bindLoadService(layout_content)

        // Builds the text from the first string, a space and the second string, and makes only the
        // second string a blue, underlined link that opens the notice dialog.
        val ownerLink = SpannableStringBuilder()
            .append(getText(R.string.mall_text_56))
            .append(" ")
            .append(getString(R.string.mall_text_57), object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showNotice()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#4582D6")
                    ds.isUnderlineText = true
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        policies.text = ownerLink
        // Without LinkMovementMethod the ClickableSpan would be drawn but taps on it would never
        // reach onClick.
        policies.movementMethod = LinkMovementMethod.getInstance()

    }

    override val viewModel: PrePaymentViewModel get() = prePaymentViewModel

    private fun showNotice() {
        this.showMessageTipsDialog(getString(R.string.mall_text_166),
            com.pelvovik.R.string.sure,
            null
        )
    }

    override fun initArgs() {
        binding.let {
            it.lifecycleOwner = this
            it.setViewModel(prePaymentViewModel)
            it.setProxyClick(ProxyClick())
        }
        prePaymentViewModel.parameter = parameter
    }

    override fun initSettings() {
        // Shows the content when the state succeeds; in any other case the load service shows the
        // state's error message.
        prePaymentViewModel.paymentState.observe(this) { state ->
            if (state.isSuccess) {
                loadService?.showSuccess()
            } else {
                val errorMessage = state.errorMsg
                loadService?.showError(errorMessage)
            }
        }
        prePaymentViewModel.orderResult.observe(this) { uiState ->

            parseState(
                uiState,
                { result ->
                    if (result.order.payAmount > 0) {
                        val payOrderId = result.payOrderId ?: ""

                        WebPayActivity.start(
                            this@PrePaymentDetailActivity,
                            PayResult(
                                result.order.payAmount,
                                result.order.usedIntegrals,
                                result.order.orderId,
                                1
                            ),
                            payOrderId
                        )
                    } else {

                        PaySuccessActivity.start(this@PrePaymentDetailActivity, PayResult(
                            0F,
                            result.order.usedIntegrals,
                            result.order.orderId,
                            1
                        ))
                        // Only this branch closes the screen. In the web-payment branch it stays
                        // open until a RESULT_OK for request code 203 arrives in onActivityResult.
                        finish()
                    }
                },
                {
                    // -100: the account's e-mail address has not been verified yet
                    if (it.errCode == -100) {
                        // The dialog's callback asks for an activation mail, and the outcome
                        // arrives through the activationState observer below.
                        this@PrePaymentDetailActivity.showVerifyEmailDialog() {
                            sendEmailViewModel.sendActivationMail()
                        }
                    } else {
                        this@PrePaymentDetailActivity.showMessageTipsDialog(it.message,
                            com.pelvovik.R.string.sure,
                            null
                        )
                    }
                }
            )
        }
        // On success a toast confirms that the activation mail was sent; on failure the error
        // message is shown in a dialog.
        sendEmailViewModel.activationState.observe(this) { uiState ->
            parseState(
                uiState,
                { result ->
                    ToastUtils.showLong(R.string.mall_text_159)
                },
                {
                    this@PrePaymentDetailActivity.showMessageTipsDialog(it.message,
                        com.pelvovik.R.string.sure,
                        null
                    )
                }
            )


        }
    }

    override fun loadData() {
        prePaymentViewModel.getOrderInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 108 returns a chosen address. The existing state object is changed in place so
        // that its address list holds only that address, and it is then assigned back so that
        // observers run again. If the state value is null, nothing changes.
        if (requestCode == 108) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val result = data?.getParcelableExtra<OrderAddress>("address_data")
                    if (result != null) {
                        prePaymentViewModel.paymentState.value =
                            prePaymentViewModel.paymentState.value?.apply {
                                this.data?.orderAddressDtoList = listOf(result)
                            }
                    }
                }
            }
        }
        // A RESULT_OK for request 203 closes this screen; any other result code leaves it open.
        if (requestCode == 203
            && resultCode == Activity.RESULT_OK
        ) {
            finish()
        }
    }

    inner class ProxyClick {
        /**
         * The current address may be null, and it is passed to the address input screen as it is.
         */
        fun onAddressClick() {
            val address =
                prePaymentViewModel.paymentState.value?.data?.getOrderAddress()
            InputAddressActivity.start(this@PrePaymentDetailActivity,address)
        }

        fun onSubmitClick() {
            val address =
                prePaymentViewModel.paymentState.value?.data?.getOrderAddress()
            // Without an address no order request is sent, and the user only sees a toast.
            if (address==null){
                ToastUtils.showLong(R.string.mall_text_111)

                return
            }
            // The order is created from the chosen address ID and the qrCode taken from the launch
            // parameter, and its result is handled by the orderResult observer.
            prePaymentViewModel.generateOrder(
                address.addressId,parameter.qrCode
            )

        }
    }
}
