/*
 * Shows the user's orders in a swipe RecyclerView with pull-to-refresh and paging, driven by
 * OrderViewModel. initView wires up the list and the refresh gesture, initSettings attaches the
 * observers, and loadData requests the first page. A successful result on updateState is written
 * into orderState and posted on AppEventViewModel's event. This activity's own event observer then
 * replaces the row with the same orderId and redraws it. Tapping a row opens the order detail
 * screen, and the row's child buttons either confirm receipt or show logistics.
 */
package com.altavan.mall.ui

import com.altavan.mall.util.ext.setupSwipeRecyclerView
import com.altavan.mall.model.rep.OrderListInfo
import androidx.activity.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvovik.R.string
import com.altavan.mall.R
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.databinding.ActivityOrderListBinding
import com.altavan.mall.model.rep.Order
import com.altavan.mall.ui.adapter.OrderListAdapter
import com.altavan.mall.util.ext.ActivityEx.showLogisticsDialog
import com.altavan.mall.util.ext.ActivityEx.showMessageTipsDialog
import com.altavan.mall.util.ext.bindListState
import com.altavan.mall.util.ext.setRefreshListener
import com.altavan.mall.util.ext.setupLoadMore
import com.altavan.mall.util.ext.setupRecyclerView
import com.altavan.mall.viewmodel.AppEventViewModel
import com.altavan.mall.viewmodel.OrderViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 我的订单列表页面
 */
@AndroidEntryPoint
class OrderListActivity : Hilt_OrderListActivity<ActivityOrderListBinding, OrderViewModel>(R.layout.activity_order_list) {

    lateinit var recyclerView: SwipeRecyclerView
    lateinit var swipeRefresh: SwipeRefreshLayout

    @Inject
    lateinit var mAppEventViewModel: AppEventViewModel

    /**
     * Lazy, so the adapter and its click listeners are built on first use in initView, when the
     * activity already exists.
     */
    val adapter: OrderListAdapter by lazy { createAdapter() }

    override val viewModel: OrderViewModel by viewModels()

    override fun initView() {
        // Both lateinit views must be assigned here before any list-state or load-more callback
        // touches them.
        recyclerView = findViewById(R.id.recyclerView)
        swipeRefresh = findViewById(R.id.swipeRefresh)

        // 配置加载服务（统一 LoadSir 样式）
        bindLoadService(swipeRefresh)
        // RecyclerView
        recyclerView.setupSwipeRecyclerView(adapter).setupLoadMore {
            // Passing false asks for the next page instead of restarting from the first.
            loadMoreOrders()
        }

        // 下拉刷新
        swipeRefresh.setRefreshListener { onSwipeRefresh() }
    }

    override fun initArgs() {
        // Lets data-bound views in the layout observe LiveData against this activity's lifecycle.
        binding.lifecycleOwner = this
    }

    override fun initSettings() {
        // 列表状态监听
        viewModel.listState.observe(this) { state ->
            handleListState(state)
        }

        // 后续用户修改订单状态监听
        mAppEventViewModel.event.observeEvent(this) { order ->
            if (order == null){
                return@observeEvent
            }
            order as Order
            val data = adapter.data
            data.forEachIndexed { index, orderListInfo ->
                if (orderListInfo.order.orderId == order.orderId){
                    // Only the first row with a matching orderId is replaced, and returning from
                    // the observer stops the scan there.
                    orderListInfo.order = order
                    adapter.notifyItemChanged(index)
                    return@observeEvent
                }
            }
        }

        viewModel.updateState.observe(this){
            if (it.isSuccess){
                (it.data as Order?)?.let { order ->
                    viewModel.orderState.value = viewModel.orderState.value?.apply {
                        // apply changes the current value in place, and assigning it back notifies
                        // orderState observers. When the value is null, null is simply set again.
                        data?.order = order
                    }
                    // The broadcast order also reaches the event observer above, which updates the
                    // matching row in this list.
                    mAppEventViewModel.event.postValue(order)
                }

            }else {
                // On failure, errorMsg is shown in a tip dialog with the sure button text and no
                // callback.
                showMessageTipsDialog(it.errorMsg,  string.sure, null)
            }
        }
    }

    override fun loadData() {
        // Passing true restarts paging from the first page, and pull-to-refresh reuses this call.
        viewModel.getOrderList(true)
    }

    private fun handleListState(state: ListDataUiState<OrderListInfo>) {
        // One helper updates the adapter, load service, list and refresh layout together from the
        // state.
        bindListState(state, adapter, loadService, recyclerView, swipeRefresh)
    }

    /**
     * 加载更多：滚动到底部分页
     */
    private fun loadMoreOrders() {
        viewModel.getOrderList(false)
    }

    /**
     * 下拉刷新
     */
    private fun onSwipeRefresh() {
        loadData()
    }

    /**
     * 创建订单列表适配器
     */
    private fun createAdapter(): OrderListAdapter {
        return OrderListAdapter().apply {
            // 列表项点击，跳转到订单详情
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                // Opens the detail screen by orderId. A null item for the position is skipped
                // above.
                OrderDetailActivity.start(this@OrderListActivity, item.order.orderId)
            }
            setOnItemChildClickListener { adapter, view, position ->
                val item = getItem(position) ?: return@setOnItemChildClickListener
                // Child clicks are dispatched by the clicked view's id, and any other id does
                // nothing.
                if (view.id == R.id.sure_take_goods){
                    viewModel.confirmReceiveOrder(item.order)
                }else if (view.id == R.id.look_logistics){
                    showLogisticsDialog(this@OrderListActivity, supportFragmentManager, item.order.shipCode, item.order.shipCompany)
                }
            }
        }
    }

    companion object
}
