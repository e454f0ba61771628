/*
 * Shows one order's details through data binding and reports the order's load and update results
 * through a load-service view. loadData requests the order by the id from the start intent, and
 * orderState drives the success or error display. Confirming receipt sends the order to the view
 * model, and a successful updateState result writes the returned order into the current orderState
 * and posts it to the app-wide event view model. A failed result is shown as a message dialog.
 */
package com.altavan.mall.ui

import com.altavan.mall.databinding.ActivityOrderDetailBinding
import com.altavan.mall.util.ext.ActivityEx.showMessageTipsDialog
import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.mall.R
import com.altavan.mall.model.rep.Order
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.viewmodel.AppEventViewModel
import com.altavan.mall.viewmodel.OrderViewModel
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundleNonNull
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 我的商城-订单明细
 */
@AndroidEntryPoint
class OrderDetailActivity : Hilt_OrderDetailActivity<ActivityOrderDetailBinding, OrderViewModel>(R.layout.activity_order_detail) {

    @Inject
    lateinit var mAppEventViewModel: AppEventViewModel

    override fun initView() {
        // The load service wraps the root view, and the observers below switch it between success
        // and error.
        bindLoadService(binding.root)
    }

    override fun initArgs() {
        binding.apply {
            lifecycleOwner = this@OrderDetailActivity
            setViewModel(this@OrderDetailActivity.viewModel)
            setProxyClick(ProxyClick())
        }
    }

    override fun initSettings() {
        viewModel.orderState.observe(this) {
            if (it.isSuccess) {
                loadService?.showSuccess()
            } else {
                loadService?.showError(it.errorMsg)
            }
        }
        viewModel.updateState.observe(this) {
            if (it.isSuccess) {
                it.data?.let { order ->
                    viewModel.orderState.value = viewModel.orderState.value?.apply {
                        data?.order = order
                    }
                    // Broadcasts the updated order so other screens observing this event can
                    // refresh.
                    mAppEventViewModel.event.postValue(order)
                }
            } else {
                this.showMessageTipsDialog(it.errorMsg, com.pelvovik.R.string.sure, null)
            }

        }
    }

    override fun loadData() {
        viewModel.getOrderInfo(orderId)
    }

    inner class ProxyClick {

        /**
         * The result comes back through updateState, which is observed in initSettings.
         */
        fun onOrderAction(order: Order) {
            viewModel.confirmReceiveOrder(order)
        }

        fun copyOrderNo(orderNo: String) {
            ClipboardUtils.copyText(orderNo)
            ToastUtils.showLong(R.string.mall_text_116)
        }

        fun onEmptyClick() {
        }

        fun showLogistics(shipCode: String, shipCompany: String) {
            ActivityEx.showLogisticsDialog(
                this@OrderDetailActivity,
                this@OrderDetailActivity.supportFragmentManager,
                shipCode,
                shipCompany
            )
        }
    }

    companion object {
        fun start(activity: Activity, orderId: Long) {
            Bundler(Intent(activity, OrderDetailActivity::class.java)).apply {
                // This key must match the one read by bundleNonNull below.
                putExtra("EXTRA_ORDER_ID", orderId)
                startActivity(activity)
            }
        }
    }

    /**
     * The id is read lazily from the intent on first use, which is in loadData.
     */
    private val orderId by bundleNonNull<Long>("EXTRA_ORDER_ID")
    override val viewModel by viewModels<OrderViewModel>()
}
