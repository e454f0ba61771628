/*
 * Binds a follow notice row. convert shows the sender's avatar and one line that ellipsizeEnd
 * builds from formName and a string resource, and a tap on the row opens that sender's profile.
 * The adapter sends every non-header entry whose type is outside 1 to 4 here, because this
 * provider and those entries share view type 2.
 */
package com.altavan.community.ui.adapter.dynamicnoticeadapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.community.R
import com.altavan.community.bean.DynamicNoticeBean
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.utils.ellipsizeEnd
import com.altavan.community.utils.setImageUrlWithPlaceholder

class FollowDynamicProvider : BaseItemProvider<SectionEntity<DynamicNoticeBean>, BaseViewHolder>(){
    override fun convert(helper: BaseViewHolder, data: SectionEntity<DynamicNoticeBean>, position: Int) {
        helper.apply {
            val bean = data.t
            //头像
            setImageUrlWithPlaceholder(R.id.user_avatar,bean.headimgurl,
                com.altavan.icon.R.drawable.default_round_avatar)
            //名字，关系
                .setText(R.id.notice_content, bean.formName).getView<TextView>(R.id.notice_content).ellipsizeEnd(bean.formName,mContext.getString(R.string.s_25))
        }
    }

    override fun layout(): Int  = R.layout.item_dynamic_notice_follow

    /**
     * Must equal what DynamicNoticeAdapter.getViewType returns for types outside 1 to 4, so this provider
     * pairs with those entries.
     */
    override fun viewType(): Int  = 2

    /**
     * Header entries and a null item are skipped, so only follow rows navigate. For those rows,
     * fromUserId goes to PersonalInfoActivity.start together with the provider's context.
     */
    override fun onClick(helper: BaseViewHolder?, data: SectionEntity<DynamicNoticeBean>?, position: Int) {
        super.onClick(helper, data, position)
        //跳转
        if (data!=null&&!data.isHeader){
            PersonalInfoActivity.start(mContext, data.t.fromUserId)
        }
    }
}
