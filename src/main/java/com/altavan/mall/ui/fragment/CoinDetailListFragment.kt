/*
 * Shows a paged list of coin detail records, filtered by a coin type and a select type passed in
 * as fragment arguments. newInstance writes both ints into the arguments, and bundle delegates
 * read them back, defaulting to 0. Pull-to-refresh and the base class's initial load call
 * loadCoinList with true, while load-more passes false. Each coinList emission goes to
 * bindListState together with the adapter, load service, recycler view and refresh layout. Rows
 * show a localized description per record id, the record time, and a signed, colored amount.
 */
package com.altavan.mall.ui.fragment

import com.altavan.mall.binding.stateCallBack.ListDataUiState
import androidx.fragment.app.viewModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.mall.R
import com.altavan.mall.databinding.FragmentCoinDetailBinding
import com.altavan.mall.model.rep.RepCoinDetail
import com.altavan.mall.util.ext.bindListState
import com.altavan.mall.util.ext.setRefreshListener
import com.altavan.mall.util.ext.setupLoadMore
import com.altavan.mall.util.ext.setupSwipeRecyclerView
import com.altavan.mall.viewmodel.CoinDetailViewModel
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import dagger.hilt.android.AndroidEntryPoint
import android.graphics.Color

/**
 *AK币详情页面
 */
@AndroidEntryPoint
class CoinDetailListFragment :
    Hilt_CoinDetailListFragment<FragmentCoinDetailBinding, CoinDetailViewModel>(R.layout.fragment_coin_detail) {

    /**
     * Key must match the one written by newInstance; 0 when absent.
     */
    private val selectType: Int by bundle("type", 0)
    private val coinType: Int by bundle("coin_type", 0)

    companion object {
        fun newInstance(coinType: Int, selectType: Int): CoinDetailListFragment {
            val fragment = CoinDetailListFragment()
            val bundler = Bundler()
            bundler.putExtra("type" to selectType)
            bundler.putExtra("coin_type" to coinType)
            // The extras collected by Bundler become the arguments that the bundle delegates above
            // read.
            fragment.arguments = bundler.intent.extras
            return fragment
        }
    }

    override val viewModel by viewModels<CoinDetailViewModel>()
    /**
     * Created lazily on first use in setupViews or observeData, after attachment, since convert
     * reads resources and the activity.
     */
    private val mAdapter by lazy {
        object :
            BaseQuickAdapter<RepCoinDetail, BaseViewHolder>(R.layout.item_detail) {
            override fun convert(helper: BaseViewHolder, item: RepCoinDetail) {
                try {
                    // Builds a resource name from the record id: id 3 looks up
                    // "coin_detail_text_3". An unknown name yields 0, setText then fails to
                    // resolve it, and the catch shows mall_text_105 formatted with the id instead.
                    val resId = resources.getIdentifier(
                        "coin_detail_text_${item.id}",
                        "string",
                        activity?.packageName
                    )
                    helper.setText(R.id.detail_text,resId)
                } catch (e: Exception) {
                    helper.setText(R.id.detail_text, String.format(getString(R.string.mall_text_105), item.id))
                }

                helper.setText(R.id.detail_time, item.dateAdded)

                // Only positive amounts get blue text and a plus sign: 50 shows "+50". Zero and
                // negative amounts are black and shown as is, e.g. "0" or "-20".
                if (item.integrals > 0) {
                    helper.setTextColor(R.id.coin_text, Color.parseColor("#1897F2"))
                    helper.setText(R.id.coin_text, "+" + item.integrals)
                } else {
                    helper.setTextColor(R.id.coin_text, Color.parseColor("#000000"))
                    helper.setText(R.id.coin_text, item.integrals.toString())
                }
            }
        }
    }

    override fun setupBinding() {
        binding.lifecycleOwner = this
    }

    override fun observeData() {
        viewModel.coinList.observe(viewLifecycleOwner) {
            // Each emission is cast to list state of RepCoinDetail before being applied to the
            // list, load page and refresh layout.
            bindListState(
                it as ListDataUiState<RepCoinDetail>,
                mAdapter,
                loadService,
                binding.recyclerView,
                binding.refreshLayout
            )
        }
    }

    override fun setupViews() {
        // Wraps the refresh layout so loading and retry pages replace it. Doing this in setupViews
        // makes loadService non-null before the base class calls loadData.
        initLoadService(binding.refreshLayout)
        binding.recyclerView.setupSwipeRecyclerView(mAdapter).setupLoadMore {
            viewModel.loadCoinList(false, selectType, coinType)
        }
        binding.refreshLayout.setRefreshListener {
            loadData()
        }
    }

    override fun loadData() {
        viewModel.loadCoinList(true, selectType, coinType)
    }

    /**
     * Label reported through AnalyticsName.
     */
    override val name: String
        get() = "AK币详情"
}
