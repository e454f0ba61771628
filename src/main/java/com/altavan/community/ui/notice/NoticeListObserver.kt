package com.altavan.community.ui.notice

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.commlib.utils.RxBus
import com.altavan.community.bean.DynamicNoticeBean
import com.altavan.community.event.NoticeUnRedCountEvent
import com.altavan.community.ui.adapter.dynamicnoticeadapter.DynamicNoticeAdapter
import com.altavan.community.utils.LoadMoreListObserver

class NoticeListObserver(isRefresh: Boolean, refreshLayout: SwipeRefreshLayout, adapter: DynamicNoticeAdapter) : LoadMoreListObserver<SectionEntity<DynamicNoticeBean>>(isRefresh, refreshLayout, adapter) {

    override fun onNext(it: List<SectionEntity<DynamicNoticeBean>>) {
        super.onNext(it)
        // Posted after the base class has handled the page, on every successful refresh or
        // load-more.
        RxBus.getInstance().post(NoticeUnRedCountEvent())
    }

    /**
     * List load errors show no message.
     */
    override fun onErrorMsg(errorCode: Int, msg: String?) {}


}
