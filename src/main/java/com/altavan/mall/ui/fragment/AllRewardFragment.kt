package com.altavan.mall.ui.fragment

import android.content.Intent
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.altavan.commlib.widget.loadsir.showEmptyCallback
import com.altavan.commlib.widget.loadsir.showErrorCallback
import com.altavan.mall.R
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.databinding.FragmentAllRewardBinding
import com.altavan.mall.model.rep.RepReward
import com.altavan.mall.model.rep.ResultState
import com.altavan.mall.ui.AllRewardActivity
import com.altavan.mall.ui.OrderDetailActivity
import com.altavan.mall.ui.adapter.rewardAdapter.RewardAdapter
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.util.ext.FragmentEx
import com.altavan.mall.util.ext.setRefreshListener
import com.altavan.mall.util.ext.setupRecyclerView
import com.altavan.mall.viewmodel.RewardViewModel
import com.altavan.mall.viewmodel.SendEmailViewModel
import com.altavan.mall.viewmodel.parseState
import com.skydoves.bundler.bundle
import dagger.hilt.android.AndroidEntryPoint

/**
 * 奖励列表
 */
@AndroidEntryPoint
class AllRewardFragment : Hilt_AllRewardFragment<FragmentAllRewardBinding, RewardViewModel>(R.layout.fragment_all_reward) {

    override val viewModel by viewModels<RewardViewModel>()

    private val sendEmailViewModel by viewModels<SendEmailViewModel>()

    /**
     * Without arguments from newInstance this stays -1, and that value is still passed to
     * getOrderList.
     */
    val type by bundle("type", -1)

    val mAdapter by lazy {
        RewardAdapter().apply {
            setOnItemChildClickListener { _, _, position ->
                getItem(position)?.let {
                    // Inside apply, this is the adapter, so the fragment is captured here to use
                    // its child fragment manager.
                    val parent = this@AllRewardFragment
                    ActivityEx.showRewardDialog(requireContext(), parent.childFragmentManager, it) { reward ->
                        viewModel.receiveGift(requireActivity(), reward)
                    }
                }
            }
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { item ->
                    if (item.isExchange != 1) {
                        // Taps on items whose isExchange is not 1 do nothing.
                        return@setOnItemClickListener
                    }
                    // An exchanged item without an order id shows a tip dialog instead of opening
                    // the order detail.
                    if (item.orderId == null) {
                        FragmentEx.showTipDialog(
                            this@AllRewardFragment,
                            getString(R.string.mall_text_108),
                            R.string.sure,
                            null
                        )
                        return@setOnItemClickListener
                    }
                    OrderDetailActivity.go(requireActivity(), item.orderId)
                }
            }
        }
    }

    override val name: String
        get() = ""

    override fun setupViews() {
        setupRefreshLayout(binding.refreshlayout)
        binding.recyclerView.setupRecyclerView(mAdapter)
        binding.refreshlayout.setRefreshListener {
            loadData()
        }
    }

    override fun setupBinding() {
        // Without a lifecycle owner, the binding cannot observe LiveData and the views would not
        // update.
        binding.lifecycleOwner = this
    }

    override fun observeData() {
        sendEmailViewModel.activationState.observe(this) { resultState: ResultState ->
            onSendEmailResult(
                resultState
            )
        }
        with(viewModel) {
            giftList.observe(this@AllRewardFragment) { addressList: UpdateUiState ->
                onRewardListResult(addressList)
            }
            receiveResult.observe(this@AllRewardFragment) { resultState: ResultState ->
                onExchangeResult(resultState)
            }
        }
    }

    override fun loadData() {
        viewModel.getOrderList(type)
    }

    private fun onSendEmailResult(state: ResultState) {
        parseState(state, { ToastUtils.showLong(R.string.mall_text_159) }, {
            FragmentEx.showTipDialog(this, it.message, R.string.sure, null)
        })
    }

    private fun onRewardListResult(state: UpdateUiState) {
        // The refresh indicator is stopped on every result, whether it succeeded or failed.
        binding.refreshlayout.isRefreshing = false

        if (state.isSuccess) {
            // Both a null list and an empty list show the empty view.
            if ((state.listData as Collection<*>?).isNullOrEmpty()) {
                // 加载成功，但集合数据为空，走空界面回调
                loadService?.showEmptyCallback()
            } else {
                // 加载成功，并且集合数据不为空，走成功界面回调
                loadService?.showSuccess()
                @Suppress("UNCHECKED_CAST")
                mAdapter.setNewData(state.listData as List<RepReward>)
            }
        } else {
            loadService?.showErrorCallback(state.errMessage)
        }
    }

    private fun onExchangeResult(state: ResultState) {
        // This cast throws unless the host activity is AllRewardActivity. After a successful
        // receive, every fragment in the host is reloaded.
        parseState(state, { ToastUtils.showLong(R.string.mall_text_107); (requireActivity() as AllRewardActivity).refreshFragments() }, {
            // Error code -100 opens the email verification dialog, and confirming it sends the
            // activation mail.
            if (it.errCode == -100) {
                FragmentEx.showVerifyEmailDialog(this) {
                    sendEmailViewModel.sendActivationMail()
                }
            } else {
                FragmentEx.showTipDialog(this, it.message, R.string.sure, null)
            }
        })
    }

    companion object {
        fun newInstance(type: Int): AllRewardFragment {
            val fragment = AllRewardFragment()
            val intent = Intent()
            intent.putExtra("type", type)
            // The arguments are the Intent's extras, so the "type" value is stored under the same
            // key that the bundle delegate reads.
            fragment.arguments = intent.extras
            return fragment
        }
    }
}
