/*
 * Collects a delivery address and phone number, then either returns the address to the caller or
 * uses it to claim a reward. Which path runs depends on whether the "reward_data" extra is
 * present. `loadData` fills the view model, and the binding's `ProxyClick` triggers
 * `viewModel.submit`. The `submitState` observer then finishes with a result or hands the address
 * to `rewardViewModel`, whose order-state observer opens the success screen or shows an error. The
 * country dialog writes the chosen phone code back into `inputModel`.
 */
package com.altavan.mall.ui

import com.altavan.mall.util.ext.ActivityEx.showVerifyEmailDialog
import com.altavan.mall.util.ext.ActivityEx.showMessageTipsDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mylhyl.circledialog.CircleDialog
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.bean.AddressBean
import com.altavan.commlib.bean.SelectAddress
import com.altavan.mall.R
import com.altavan.mall.databinding.ActvityInputAddressBinding
import com.altavan.mall.holder.InputEditTextHolder
import com.altavan.mall.model.PayResult
import com.altavan.mall.model.rep.OrderAddress
import com.altavan.mall.model.rep.RepReward
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.util.ext.loadImage
import com.altavan.mall.viewmodel.InputAddressViewModel
import com.altavan.mall.viewmodel.RewardViewModel
import com.altavan.mall.viewmodel.SendEmailViewModel
import com.altavan.mall.viewmodel.parseState
import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.jessyan.autosize.AutoSizeCompat

@AndroidEntryPoint
class InputAddressActivity :
    Hilt_InputAddressActivity<ActvityInputAddressBinding, InputAddressViewModel>(R.layout.actvity_input_address) {

    val rewardViewModel by viewModels<RewardViewModel>()

    val sendEmailViewModel by viewModels<SendEmailViewModel>()

    private val inputAddressViewModel by viewModels<InputAddressViewModel>()

    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    /**
     * Set by the `inputModel` observer on every emission, including the first delivery when the
     * LiveData already holds a value.
     */
    var modelChanged = false

    lateinit var inputMobile: InputEditTextHolder

    /**
     * Null when the screen was started without an address, for example when `start` received null.
     */
    val addressData by bundle<OrderAddress>("address_data")

    /**
     * Present only when started through `startWithReward`; a non-null value switches submit into
     * reward mode.
     */
    val rewardData by bundle<RepReward>("reward_data")

    override fun initView() {
        inputMobile = binding.mobileInput
        // Tapping the phone field opens the country-code picker instead of editing the code as
        // text.
        inputMobile.onClick = {
            showCountryDialog()
        }
    }

    override fun initArgs() {
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.setProxyClick(ProxyClick())
        binding.setReward(rewardData)
    }

    /**
     * Returns the activity-scoped instance, so the base class, binding and observers all share one
     * view model.
     */
    override val viewModel: InputAddressViewModel get() = inputAddressViewModel

    override fun initSettings() {
        viewModel.inputModel.observe(this) {
            modelChanged = true
        }

        // Receives the outcome of `receiveGiftWithAddress`, which is only called in reward mode.
        rewardViewModel.getOrderState().observe(this) {
            parseState(it, {
                PaySuccessActivity.start(
                    this,
                    PayResult(0.0f, 0L, it.order.orderId, 2)
                )
                finish()
            }, {
                // An error code of -100 asks the user to verify their email; confirming sends an
                // activation mail, whose result arrives in the `activationState` observer.
                if (it.errCode == -100) {
                    this.showVerifyEmailDialog() {
                        sendEmailViewModel.sendActivationMail()
                    }
                } else {
                    this.showMessageTipsDialog(it.message, com.pelvovik.R.string.sure, null)
                }
            })
        }

        viewModel.submitState.observe(this) {
            parseState(it, {
                // In reward mode the submitted address goes to the server together with the
                // reward. Otherwise it is returned to the caller under the same "address_data" key
                // used for input, with RESULT_OK.
                if (rewardData != null) {
                    rewardViewModel.receiveGiftWithAddress(it, rewardData!!)
                } else {
                    val data = Intent()
                    data.putExtra("address_data", it)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }, {
                this.showMessageTipsDialog(it.message, com.pelvovik.R.string.sure, null)
            })
        }

        sendEmailViewModel.activationState.observe(this) {
            parseState(it, {
                ToastUtils.showLong(R.string.mall_text_159)
            }, {
                this.showMessageTipsDialog(it.message, com.pelvovik.R.string.sure, null)
            })
        }
    }

    fun showCountryDialog() {
        // With no country list loaded yet, the tap does nothing.
        viewModel.addressBean.value?.let {
            // The arrow is turned here and turned back by the dismiss listener, so every exit path
            // resets it.
            inputMobile.animateArrow(true)
            val builder = CircleDialog.Builder()
            builder.configDialog {
                it.gravity = Gravity.BOTTOM
                it.width = (-1).toFloat()
                it.alpha = 1.0f
            }.setBodyView(R.layout.dialog_select_country) { holder ->
                val countryList = holder.findViewById<RecyclerView>(R.id.country_code_list)
                // A null country list gives the adapter null data.
                val myAdapter = Adapter(it.list?.toMutableList())
                countryList.adapter = myAdapter

                myAdapter.setOnItemClickListener { adapter, view, position ->
                    val model = viewModel.inputModel
                    val old = viewModel.inputModel.value
                    if (old != null) {
                        // Falls back to "1" when the item or its phone code is missing.
                        old.phoneCode = myAdapter.getItem(position)?.phone_code ?: "1"
                    }
                    // Reassigning the same object makes LiveData notify observers, including the
                    // binding. If `old` was null, the model stays null.
                    model.value = old
                    builder.dismiss()
                }
            }

            builder.setOnDismissListener {
                inputMobile.animateArrow(false)
            }
            // Resets density adaptation on the global resources before the dialog is inflated, so
            // its layout scales like the rest of the screen.
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
            builder.show(supportFragmentManager)
        }
    }

    inner class Adapter(data: MutableList<AddressBean>?) :
        BaseQuickAdapter<AddressBean, BaseViewHolder>(R.layout.item_country_code, data) {
        override fun convert(helper: BaseViewHolder, item: AddressBean) {
            // A `phone_code` of "44" shows as "+44".
            helper.setText(R.id.country_code_text, "+" + item.phone_code)
            helper.setText(R.id.country_text, item.name)
            // The flag image address is built from the item's `code`.
            helper.loadImage(
                R.id.country_image,
                String.format("https://assets.example/CountryFlags/%s.png", item.code)
            )
        }
    }

    override fun loadData() {
        // Only reward mode fetches a saved address; `fillAddress` always runs, even with a null
        // address.
        if(rewardData != null) {
            viewModel.loadAddress()
        }
        viewModel.fillAddress(addressData)
    }

    inner class ProxyClick {
        /**
         * Passes the current country, phone code, city and area so the picker can start from them.
         * `selectType` is passed through unchanged, and the picker's result returns through
         * `onActivityResult`.
         */
        fun openSelectAddress(selectType: Int) {
            val inputAddressModel = viewModel.inputModel.value
            startModuleActivityManager.startSelectAddress(
                this@InputAddressActivity,
                SelectAddress().apply {
                    countryCode = inputAddressModel?.countryCode
                    country = inputAddressModel?.inputCountry
                    phone_code = inputAddressModel?.phoneCode
                    city = inputAddressModel?.inputCity
                    area = inputAddressModel?.inputArea
                },
                selectType
            )
        }

        fun clearInput() {
            // Submits the form; success or failure is reported through `submitState`.
            viewModel.submit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result, including the select-address picker's, so the view model can
        // update the inputs.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Starts for result with request code 108. Without an address the extra is omitted, so
         * `addressData` reads null.
         */
        fun start(activity: Activity, addressData: OrderAddress?) {
            activity.intentOf<InputAddressActivity> {
                addressData?.let {
                    putExtra("address_data", addressData)
                }
                startActivityForResult(activity, 108)
            }
        }

        /**
         * Started without a result: in reward mode the screen ends by opening the success screen,
         * not by returning data.
         */
        fun startWithReward(context: Context, rewardData: RepReward) {
            context.intentOf<InputAddressActivity> {
                putExtra("reward_data", rewardData)
                startActivity(context)
            }
        }
    }
}
