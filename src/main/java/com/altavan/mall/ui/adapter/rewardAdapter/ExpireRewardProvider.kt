/*
 * Renders expired rewards as view type 1: image, daily-count text and a disabled row.
 */
package com.altavan.mall.ui.adapter.rewardAdapter

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.mall.R
import com.altavan.mall.model.rep.RepReward
import com.altavan.mall.util.ext.loadImage

class ExpireRewardProvider : BaseItemProvider<RepReward, BaseViewHolder>() {
    override fun viewType(): Int {
        // Must equal the value RewardAdapter.getViewType returns for expired rewards.
        return 1
    }

    override fun layout(): Int {
        return R.layout.item_all_reward_exprees
    }

    override fun convert(holder: BaseViewHolder, data: RepReward, position: Int) {
        holder.loadImage(R.id.reward_img, data.minPic)
        holder.setText(
            R.id.reward_memo,
            String.format(StringUtils.getString(R.string.mall_text_78), data.everydayCount)
        )
        // Disabling the row view stops it from taking presses.
        holder.itemView.setEnabled(false)
    }
}
