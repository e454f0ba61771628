/*
 * Shows a sectioned list of audit notices with pull-to-refresh and paged loading. initView binds
 * the views and attaches the lazily built adapter, and initData starts the first load.
 * loadListData asks the view model for a page and passes the result, the refresh flag, the refresh
 * layout and the adapter to a LoadMoreListObserver, which fills the list. Load-more requests from
 * the adapter fetch the next page unless the view model reports the end.
 */
package com.altavan.community.ui.notice

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R
import com.altavan.community.bean.AuditNoticeBean
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.ioToMain
import com.altavan.community.widget.DynamicLoadMoreView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint

/**
 * 审核通知列表
 */
@AndroidEntryPoint
class AuditNoticeListActivity : Hilt_AuditNoticeListActivity() {

    companion object {
        /**
         * Launches the screen with no extras, so the list always starts from its first page.
         */
        fun start(context: Context) {
            val intent = Intent(context, AuditNoticeListActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val viewModel: NoticeViewModel by viewModels()

    lateinit var noticeList: RecyclerView
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var backButton: AlphaImageButton

    override fun getLayoutId() = R.layout.activity_audit_notice_list

    override fun initView() {
        noticeList = findViewById(R.id.notice_list)
        refreshLayout = findViewById(R.id.refreshlayout)
        backButton = findViewById(R.id.btn_back)
        // Reading adapter here runs createAdapter, which registers the load-more listener on
        // noticeList, so noticeList must already be assigned above or the lateinit access would
        // throw.
        noticeList.adapter = adapter
        refreshLayout.setOnRefreshListener { onRefresh() }
        backButton.setOnClickListener { onBackClick(it) }
    }

    override fun initData() {
        // Setting isRefreshing in code does not call the refresh listener, so the spinner is shown
        // by hand and the first page is requested directly.
        refreshLayout.isRefreshing = true
        loadListData(true)
    }

    private fun onRefresh() {
        loadListData(true)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private val adapter by lazy { createAdapter() }

    /**
     * refresh is true for the first page or a pull-to-refresh, and false when the next page is
     * appended.
     */
    private fun loadListData(refresh: Boolean) {
        // The subscription is disposed at ON_DESTROY, so results arriving after the activity is
        // destroyed are not delivered.
        viewModel.getAuditNoticeList(this, refresh).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : LoadMoreListObserver<SectionEntity<AuditNoticeBean>>(refresh, refreshLayout, adapter) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    // A null message becomes an empty toast.
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * Uses the system notice row layout for items and the title layout for section headers,
     * starting with no data.
     */
    private fun createAdapter() = object : BaseSectionQuickAdapter<SectionEntity<AuditNoticeBean>, BaseViewHolder>(R.layout.item_system_notice_list, R.layout.item_notice_title, emptyList()) {
        override fun convertHead(helper: BaseViewHolder, item: SectionEntity<AuditNoticeBean>) {
            // Header rows show the section's header string in the time view.
            helper.setText(R.id.tv_time, item.header)
        }

        override fun convert(helper: BaseViewHolder, item: SectionEntity<AuditNoticeBean>) {
            // Content rows take title, content and reason from the wrapped bean in item.t.
            helper.setText(R.id.state_view, item.t.title)
                .setText(R.id.notice_text, item.t.content)
                .setText(R.id.notice_reason, item.t.reason)
        }
    }.apply {
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i -> onItemClick(adapter, view, i) };
        // Inside apply, this is the adapter, and noticeList is the RecyclerView whose scrolling
        // triggers load-more.
        setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { onLoadMoreRequested(this) }, noticeList)
        setLoadMoreView(DynamicLoadMoreView())
    }

    private fun onLoadMoreRequested(adapter: BaseQuickAdapter<*, *>) {
        // When the view model reports no more data, no request is made and adapter.loadMoreEnd() is called
        // instead.
        if (viewModel.getLoadMoreEnd()){
            adapter.loadMoreEnd()
        } else {
            loadListData(false)
        }
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // do nothing
    }

}
