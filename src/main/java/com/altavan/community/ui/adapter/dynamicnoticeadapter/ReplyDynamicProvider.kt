/*
 * Binds reply, like and comment notices, which are types 1 to 4 and view type 1. Each row shows
 * the sender's avatar and the work's image, author name and title. It then shows a notice line
 * that ellipsizeEnd builds from formName and a string chosen by type. Only types 2 and 4 copy
 * bean.context into content, and content decides whether the comment view appears.
 */
package com.altavan.community.ui.adapter.dynamicnoticeadapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.community.R
import com.altavan.community.bean.DynamicNoticeBean
import com.altavan.community.utils.ellipsizeEnd
import com.altavan.community.utils.setImageUrlWithPlaceholder

/**
 *
 * 说明：回复，点赞动态
 *
 */
class ReplyDynamicProvider : BaseItemProvider<SectionEntity<DynamicNoticeBean>, BaseViewHolder>(){
    /**
     * Each bind starts content empty and sets the comment view again, so a recycled holder cannot
     * keep the previous row's comment.
     */
    override fun convert(helper: BaseViewHolder, data: SectionEntity<DynamicNoticeBean>, position: Int) {
        helper.apply {
            val bean = data.t
            //头像
            setImageUrlWithPlaceholder(R.id.user_avatar,bean.headimgurl,
                com.altavan.icon.R.drawable.default_round_avatar)
            //详情图片,用户名字
            setImageUrlWithPlaceholder(R.id.dynamic_image,bean.fromWorksImg,
                R.drawable.default_dynamic_thumb).setText(R.id.dynamic_user_name, bean.workUserName)
                //作品介绍
                .setText(R.id.dynamic_content, bean.fromWorksTitle)
            //回复内容或者动态详情
            var content = ""
            // DynamicNoticeAdapter.getViewType sends only types 1 to 4 here, so there is no else branch.
            // Each type passes a different string resource along with getFormName().
            when (bean.type) {
                1 ->    getView<TextView>(R.id.notice_content).ellipsizeEnd(bean.formName,mContext.getString(R.string.s_24))
                // For types 2 and 4, content takes bean.context. Types 1 and 3 leave content
                // empty, so the final setGone hides the comment view. With type 2 and an empty
                // context, the comment view is hidden as well.
                2 -> {
                    content = bean.context

                    getView<TextView>(R.id.notice_content).ellipsizeEnd(bean.formName,mContext.getString(R.string.s_113))
                }
                3 ->    getView<TextView>(R.id.notice_content).ellipsizeEnd(bean.formName,mContext.getString(R.string.s_115))
                4 -> {
                    content = bean.context
                    getView<TextView>(R.id.notice_content).ellipsizeEnd(bean.formName,mContext.getString(R.string.s_116))
                }
            }
            //回复内容
            setGone(R.id.comment, content.isNotEmpty()).setText(R.id.comment, content)
        }
    }

    /**
     * This layout must contain every id that convert sets, including dynamic_image and comment.
     */
    override fun layout(): Int  = R.layout.item_dynamic_notice_praise

    /**
     * Must match what DynamicNoticeAdapter.getViewType returns for types 1 to 4.
     */
    override fun viewType(): Int  = 1
}
