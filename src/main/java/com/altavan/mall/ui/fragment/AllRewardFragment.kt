/*
 * Shows a list of rewards of one type, with pull-to-refresh, and lets the user claim a reward or
 * open the order behind it. setupViews wires the list and the refresh gesture, and loadData asks
 * RewardViewModel for the list by type. observeData sends list results, claim results and
 * activation-mail results to handlers that switch the load-state view or show toasts and dialogs.
 * A failed claim with error code -100 offers a verification-email dialog, and confirming it sends
 * the mail through sendEmailViewModel.
 */
package com.altavan.mall.ui.fragment

import com.altavan.mall.util.ext.FragmentEx.showVerifyEmailDialog
import com.altavan.mall.util.ext.FragmentEx.showMessageTipsDialog
import android.content.Intent
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.altavan.commlib.widget.loadsir.showEmpty
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.mall.R
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.databinding.FragmentAllRewardBinding
import com.altavan.mall.model.rep.RepReward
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
     * Read from the argument key "type" and falls back to -1 when it is absent. newInstance writes
     * the same key.
     */
    val type by bundle("type", -1)

    /**
     * Built on first use. Tapping a child view of a row opens the reward dialog, and confirming it
     * claims that reward through receiveGift.
     */
    val mAdapter by lazy {
        RewardAdapter().apply {
            setOnItemChildClickListener { _, _, position ->
                getItem(position)?.let {
                    val parent = this@AllRewardFragment
                    ActivityEx.showRewardDialog(requireContext(), parent.childFragmentManager, it) { reward ->
                        viewModel.receiveGift(requireActivity(), reward)
                    }
                }
            }
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { item ->
                    if (item.isExchange != 1) {
                        // A row tap does nothing unless isExchange is exactly 1.
                        return@setOnItemClickListener
                    }
                    // An exchanged reward with no orderId shows a tips dialog instead of opening
                    // the order detail screen.
                    if (item.orderId == null) {
                        this@AllRewardFragment.showMessageTipsDialog(getString(R.string.mall_text_108),
                            com.pelvovik.R.string.sure,
                            null
                        )
                        return@setOnItemClickListener
                    }
                    OrderDetailActivity.start(requireActivity(), item.orderId)
                }
            }
        }
    }

    override val name: String
        get() = ""

    override fun setupViews() {
        initLoadService(binding.refreshLayout)
        binding.rewardList.setupRecyclerView(mAdapter)
        // A pull gesture reruns loadData with the same type, replacing the whole list.
        binding.refreshLayout.setRefreshListener {
            loadData()
        }
    }

    override fun setupBinding() {
        binding.lifecycleOwner = this
    }

    override fun observeData() {
        sendEmailViewModel.activationState.observe(viewLifecycleOwner) { resultState: UpdateUiState<Any> ->
            onSendEmailResult(
                resultState
            )
        }
        with(viewModel) {
            // Every observer is tied to viewLifecycleOwner, so updates stop once the view is
            // destroyed and resume when it is recreated.
            getListState().observe(this@AllRewardFragment.viewLifecycleOwner) { addressList: UpdateUiState<List<RepReward>> ->
                onRewardListResult(addressList)
            }
            getGiftState().observe(this@AllRewardFragment.viewLifecycleOwner) { resultState: UpdateUiState<Any> ->
                onExchangeResult(resultState)
            }
        }
    }

    override fun loadData() {
        viewModel.getOrderList(type)
    }

    private fun onSendEmailResult(state: UpdateUiState<Any>) {
        parseState(state, { ToastUtils.showLong(R.string.mall_text_159) }, {
            this.showMessageTipsDialog(it.message, com.pelvovik.R.string.sure, null)
        })
    }

    private fun onRewardListResult(state: UpdateUiState<List<RepReward>>) {
        // The spinner is cleared before branching, so it stops whether the result is success,
        // empty or error.
        binding.refreshLayout.isRefreshing = false

        if (state.isSuccess) {
            // Both a null list and a zero-size list show the empty state, and the adapter keeps
            // its old items.
            if (state.data.isNullOrEmpty()) {
                // 加载成功，但集合数据为空，走空界面回调
                loadService?.showEmpty()
            } else {
                // 加载成功，并且集合数据不为空，走成功界面回调
                loadService?.showSuccess()
                @Suppress("UNCHECKED_CAST")
                mAdapter.setNewData(state.data)
            }
        } else {
            loadService?.showError(state.errorMsg)
        }
    }

    private fun onExchangeResult(state: UpdateUiState<Any>) {
        // On success, the host is cast to AllRewardActivity so all its fragments reload. This
        // requires the fragment to live in that activity.
        parseState(state, { ToastUtils.showLong(R.string.mall_text_107); (requireActivity() as AllRewardActivity).refreshFragments() }, {
            // Only error code -100 leads to the email dialog. Any other error shows its message in
            // a tips dialog.
            if (it.errCode == -100) {
                showVerifyEmailDialog {
                    sendEmailViewModel.sendActivationMail()
                }
            } else {
                this.showMessageTipsDialog(it.message, com.pelvovik.R.string.sure, null)
            }
        })
    }

    companion object {
        fun newInstance(type: Int): AllRewardFragment {
            val fragment = AllRewardFragment()
            val intent = Intent()
            // Arguments are built from the Intent's extras bundle, so the key must match the
            // bundle("type", -1) delegate.
            intent.putExtra("type", type)
            fragment.arguments = intent.extras
            return fragment
        }
    }
}
