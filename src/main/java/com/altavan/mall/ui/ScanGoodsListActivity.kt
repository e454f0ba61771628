/*
 * Shows a paged, pull-to-refresh list of goods for a promoter code taken from the launching
 * intent, with an image banner above the list. initView stores the code in the view model and
 * routes retry, load-more and swipe refresh to loadGoods. initSettings observes goodsList and
 * passes each state to bindListState together with the adapter, the load service and the refresh
 * views. loadData starts the first load. loadsir is lateinit, so initView must run before the
 * goodsList observer first fires, or reading it throws.
 */
package com.altavan.mall.ui

import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.databinding.ActivityGoodsListBinding
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.widget.loadsir.LoadingCallback
import com.altavan.commlib.widget.loadsir.register2
import com.altavan.commlib.widget.loadsir.showLoading
import com.altavan.mall.R
import com.altavan.mall.model.rep.RepMallGoods
import com.altavan.mall.ui.adapter.GoodsAdapter
import com.altavan.mall.util.ext.bindListState
import com.altavan.mall.util.ext.loadImage
import com.altavan.mall.util.ext.setRefreshListener
import com.altavan.mall.util.ext.setupLoadMore
import com.altavan.mall.util.ext.setupSwipeRecyclerView
import com.altavan.mall.viewmodel.GoodsViewModel
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ScanGoodsListActivity :
    Hilt_ScanGoodsListActivity<ActivityGoodsListBinding, GoodsViewModel>(R.layout.activity_goods_list) {

    /**
     * Wraps swipeRefresh so that loading and other state pages can replace the list; it is
     * assigned in initView and also handed to bindListState.
     */
    private lateinit var loadsir: LoadService<*>

    /**
     * viewModels scopes the GoodsViewModel to this activity, so promoterId and the list state
     * outlive configuration changes.
     */
    override val viewModel by viewModels<GoodsViewModel>()


    // The banner header and the item click handler are attached when the adapter is first created
    private val mAdapter by lazy {
        GoodsAdapter().apply {
            addHeaderView(LayoutInflater.from(this@ScanGoodsListActivity).inflate(R.layout.header_mall, null).apply {
                findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner).apply {
                    addBannerLifecycleObserver(this@ScanGoodsListActivity)
                    setAdapter(object : BannerImageAdapter<String>(
                        listOf(
                            "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=1369634064,652964048&fm=26&gp=0.jpg",
                            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F01d56b5542d8bc0000019ae98da289.jpg%401280w_1l_2o_100sh.png&refer=http%3A%2F%2Fimg.zcool.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1625127008&t=d77cd3b703c15d9bf4cdd30d6641ad0c",
                            "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F01e2d558417e53a8012060c8cbbebf.jpg&refer=http%3A%2F%2Fimg.zcool.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1625127008&t=35ceca2ebf8de8a3ccb584d9304c170a"
                        )
                    ) {
                        // Runs for each banner page; data is one of the three listed URLs and is
                        // drawn into that page's image view.
                        override fun onBindView(
                            holder: BannerImageHolder,
                            data: String,
                            position: Int,
                            size: Int
                        ) {
                            holder.imageView.loadImage(data)
                        }
                    })
                        .addBannerLifecycleObserver(this@ScanGoodsListActivity)
                        .setIndicator(CircleIndicator(this@ScanGoodsListActivity))
                }
            })
            // A null item from getItem makes the click do nothing; otherwise the item's own
            // promoterId is passed to the detail screen.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                GoodsDetailActivity.start(item, this@ScanGoodsListActivity, item.promoterId)
            }
        }
    }

    override fun initView() {
        // A missing "code_key" extra gives an empty promoter id rather than null.
        viewModel.promoterId = intent.getStringExtra("code_key") ?: ""
        // The retry callback shows the loading page again and reloads from the first page; the
        // service starts out showing LoadingCallback.
        loadsir = binding.swipeRefresh.register2(callback = {
            loadsir.showLoading()
            viewModel.loadGoods(true)
        }, initCallback = LoadingCallback::class.java)

        // Reaching the end of the list asks for the next page, so loadGoods(false) continues from
        // the current data.
        binding.recyclerView.setupSwipeRecyclerView(
            mAdapter, false
        ).setupLoadMore(loadMore = {
            viewModel.loadGoods(false)
        })

        binding.swipeRefresh.setRefreshListener {
            viewModel.loadGoods(true)
        }
    }

    override fun initArgs() {
        // Lets data-bound views in the layout follow LiveData on this activity's lifecycle.
        binding.lifecycleOwner = this
    }

    override fun initSettings() {
        viewModel.goodsList.observe(this) {
            // The cast only restates the element type for bindListState.
            bindListState(
                it as ListDataUiState<RepMallGoods>,
                mAdapter,
                loadsir,
                binding.recyclerView, binding.swipeRefresh
            )
        }
    }

    override fun loadData() {
        // The first load starts from the beginning.
        viewModel.loadGoods(true)
    }

    companion object
}
