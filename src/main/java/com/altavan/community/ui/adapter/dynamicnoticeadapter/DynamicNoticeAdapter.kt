package com.altavan.community.ui.adapter.dynamicnoticeadapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.community.bean.DynamicNoticeBean

/**
 *
 * 说明：内容通知
 *
 */
class DynamicNoticeAdapter : MultipleItemRvAdapter<SectionEntity<DynamicNoticeBean>, BaseViewHolder>(null) {
    init {
        finishInitialize()
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(ReplyDynamicProvider())
        mProviderDelegate.registerProvider(FollowDynamicProvider())
        mProviderDelegate.registerProvider(TitileDynamicProvider())
    }

    /**
     * Returns 0 when t.isHeader is set, else 1 for types 1 to 4 and 2 for every other type. These numbers
     * match the viewType() values of the three providers.
     */
    override fun getViewType(t: SectionEntity<DynamicNoticeBean>): Int {
        if (t.isHeader) {
            return 0
        } else {
            return when (t.t.type) {
                1, 2, 3, 4 -> 1  //回复和点赞 ，评论动图或者图文
                else -> 2 //关注
            }
        }
    }

    companion object
}
