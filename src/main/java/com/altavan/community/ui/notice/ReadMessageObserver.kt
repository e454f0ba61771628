/*
 * Marks a notice as read in two stages: onStart clears its unread dot at once, before the request
 * is answered, and a successful response posts an event so unread counts elsewhere refresh; a
 * failure keeps the local change.
 */
package com.altavan.community.ui.notice

import com.altavan.commlib.utils.RxBus
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.SystemNoticeBean
import com.altavan.community.event.NoticeUnRedCountEvent
import com.altavan.community.utils.HttpObserver

class ReadMessageObserver(private val bean: SystemNoticeBean,
                          private val fragment: SystemNoticeFragment,
                          private val position: Int) : HttpObserver<BaseResponse<String>>(){
    override fun onNext(t: BaseResponse<String>) {
        // 通知未读消息数量更新，消除红点
        RxBus.getInstance().post(NoticeUnRedCountEvent())
    }

    override fun onErrorMsg(errorCode: Int, msg: String?) {
    }

    override fun onStart() {
        super.onStart()
        // 本地消除红点
        bean.state = "1"
        // The adapter's positions include header rows, so the data index is shifted by the header
        // count, and the payload limits the redraw to the dot.
        fragment.adapter.notifyItemChanged(position + fragment.adapter.headerLayoutCount,
            "PLY_LOAD_RED_DOT"
        )
    }
}
