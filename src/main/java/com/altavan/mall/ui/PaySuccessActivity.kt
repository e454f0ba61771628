/*
 * Shows the payment-success screen for the PayResult passed in the launching Intent, with two
 * lists of goods below it. The companion start puts the PayResult into the Intent under
 * EXTRA_PAY_RESULT, and payResult reads it back from the extras, so the activity expects to be
 * opened with that extra. The view model's recommendState LiveData drives onUiStateChanged, which
 * switches the load service between empty, success and error views and fills the two adapters.
 * ProxyClick is bound into the layout for the two buttons, and tapping a goods item opens its
 * detail screen and closes this one.
 */
package com.altavan.mall.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.widget.loadsir.showEmpty
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.mall.R
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.databinding.ActivityPaySuccessBinding
import com.altavan.mall.model.PayResult
import com.altavan.mall.model.RecommendGoodsModel
import com.altavan.mall.ui.adapter.LikeGoodsAdapter
import com.altavan.mall.ui.adapter.PickedGoodsAdapter
import com.altavan.mall.util.ext.setupRecyclerView
import com.altavan.mall.viewmodel.PaySuccessViewModel
import com.altavan.mall.viewmodel.UserAccountViewModel
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundleNonNull
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PaySuccessActivity : Hilt_PaySuccessActivity<ActivityPaySuccessBinding, PaySuccessViewModel>(R.layout.activity_pay_success) {

    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    @Inject
    lateinit var userAccountViewModel: UserAccountViewModel

    override val viewModel: PaySuccessViewModel by viewModels()

    /**
     * Read lazily from the Intent extras on first access and declared non-null, so the extra must
     * be present by then.
     */
    private val payResult: PayResult by bundleNonNull(EXTRA_PAY_RESULT)

    /**
     * Assigned in initView by findViewById, so reading any of these lateinit views before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var picked_goods_group: Group
    lateinit var like_goods_group: Group
    lateinit var picked_goods_list: RecyclerView
    lateinit var like_goods_list: RecyclerView

    lateinit var content_layout: ConstraintLayout

    /**
     * Built on first access, which in this code is the setupRecyclerView call in initView, so each
     * click listener is attached before data arrives.
     */
    val pickedGoodsAdapter: PickedGoodsAdapter by lazy {
        createPickedGoodsAdapter()
    }
    val likeGoodsAdapter: LikeGoodsAdapter by lazy {
        createLikeGoodsAdapter()
    }

    override fun initArgs(): Unit = with(binding) {
        // The lifecycle owner lets LiveData expressions in the layout refresh while the activity
        // is active.
        lifecycleOwner = this@PaySuccessActivity
        setViewModel(this@PaySuccessActivity.viewModel)
        setProxyClick(ProxyClick())
        setPayResult(this@PaySuccessActivity.payResult)
    }

    override fun initSettings() {
        userAccountViewModel.loadUserInfo(true)
        // Observed with the activity as owner, so state changes are delivered only while it is
        // started and stop when it is destroyed.
        viewModel.recommendState.observe(this) { onUiStateChanged(it) }
    }

    override fun loadData() {
        viewModel.getRecommendGoodsList()
    }

    override fun initView() {
        picked_goods_group = findViewById(R.id.picked_goods_group)
        like_goods_group = findViewById(R.id.like_goods_group)
        picked_goods_list = findViewById(R.id.picked_goods_list)
        like_goods_list = findViewById(R.id.like_goods_list)
        content_layout = findViewById(R.id.content_layout)

        picked_goods_list.setupRecyclerView(pickedGoodsAdapter)
        like_goods_list.setupRecyclerView(likeGoodsAdapter, false)

        // Wraps content_layout so loadService can swap it for empty or error views;
        // onUiStateChanged calls loadService with ?., so a state that arrives before this binding
        // changes no view state.
        bindLoadService(content_layout)
    }

    private fun createPickedGoodsAdapter(): PickedGoodsAdapter {
        return PickedGoodsAdapter().apply {
            // A null item is ignored; otherwise the detail screen opens and this activity
            // finishes, so Back does not return here.
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let {
                    GoodsDetailActivity.start(it, this@PaySuccessActivity)
                    finish()
                }
            }
        }
    }

    private fun createLikeGoodsAdapter(): LikeGoodsAdapter {
        return LikeGoodsAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let {
                    GoodsDetailActivity.start(it, this@PaySuccessActivity)
                    finish()
                }
            }
        }
    }

    private fun onUiStateChanged(updateUiState: UpdateUiState<RecommendGoodsModel>) {
        if (updateUiState.isSuccess) {
            // 显示内容布局
            if (updateUiState.data?.likeListData.isNullOrEmpty() && updateUiState.data?.recommendListData.isNullOrEmpty()) {
                loadService?.showEmpty()
            } else {
                loadService?.showSuccess()
                picked_goods_group.isVisible = updateUiState.data?.recommendListData.isNullOrEmpty().not()
                like_goods_group.isVisible = updateUiState.data?.likeListData.isNullOrEmpty().not()
                // A null list passes null to setNewData; otherwise a mutable copy is handed to the
                // adapter.
                pickedGoodsAdapter.setNewData(updateUiState.data?.recommendListData?.toMutableList())
                likeGoodsAdapter.setNewData(updateUiState.data?.likeListData?.toMutableList())
            }
        } else {
            // 显示错误布局
            loadService?.showError(updateUiState.errorMsg)
        }
    }

    inner class ProxyClick {
        fun onViewOrderClick() {
            // Opens the order for this payment's orderNo and leaves this activity on the back
            // stack.
            OrderDetailActivity.start(this@PaySuccessActivity, payResult.orderNo)
        }

        fun onBackToHomeClick() {
            startModuleActivityManager.startModule(this@PaySuccessActivity, 3)
            finish()
        }
    }

    companion object {
        private const val EXTRA_PAY_RESULT = "EXTRA_PAY_RESULT"

        fun start(
            activity: Activity,
            payResult: PayResult
        ) {
            // Bundler wraps the Intent, adds the PayResult as an extra and starts the activity
            // from the caller.
            Bundler(
                Intent(activity, PaySuccessActivity::class.java)
            ).apply {
                putExtra(EXTRA_PAY_RESULT, payResult)
                startActivity(activity)
            }
        }
    }
}
