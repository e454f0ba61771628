/*
 * Chooses one of three reward row providers for each RepReward.
 */
package com.altavan.mall.ui.adapter.rewardAdapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.altavan.mall.model.rep.RepReward

class RewardAdapter : MultipleItemRvAdapter<RepReward, BaseViewHolder>(null) {

    init {
        // Registers the providers at construction, so rows can be bound.
        finishInitialize()
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(ExpireRewardProvider())
        mProviderDelegate.registerProvider(ReceivedRewardProvider())
        mProviderDelegate.registerProvider(ReceiveRewardProvider())
    }

    override fun getViewType(t: RepReward): Int {
        // Exchanged status wins over expired; for example, isExchange 1 with isExprees 1 yields 2.
        return if (t.isExchange == 1) 2 else if (t.isExprees == 1) 1 else 0
    }

    companion object
}
