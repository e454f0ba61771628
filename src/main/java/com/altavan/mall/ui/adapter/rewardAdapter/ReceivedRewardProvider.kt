/*
 * Renders exchanged rewards as view type 2, showing coins or the product.
 */
package com.altavan.mall.ui.adapter.rewardAdapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.mall.R
import com.altavan.mall.model.rep.RepReward
import com.altavan.mall.util.ext.loadImage

class ReceivedRewardProvider : BaseItemProvider<RepReward, BaseViewHolder>() {
    override fun viewType(): Int {
        // Must equal the value RewardAdapter.getViewType returns for exchanged rewards.
        return 2
    }

    override fun layout(): Int {
        return R.layout.item_all_reward_receive
    }

    override fun convert(holder: BaseViewHolder, data: RepReward, position: Int) {
        // giftType 1 shows the coin icon and the akGold amount; any other type shows the product
        // picture and name.
        if (data.giftType == 1) {
            holder.loadImage(R.id.reward_img, com.altavan.icon.R.drawable.icon_ak_coin)
            holder.setText(R.id.reward_memo, data.akGold.toString())
        } else {
            holder.loadImage(R.id.reward_img, data.productPic)
            holder.setText(R.id.reward_memo, data.name)
        }
    }

    companion object
}
