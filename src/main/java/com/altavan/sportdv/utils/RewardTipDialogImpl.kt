/*
 * Implements RewardTipDialogManager by showing a toast after a reward is granted. Only rewards of
 * type DynamicReward are handled; any other reward object, including null, produces no output. The
 * numeric reward type then picks the toast text in showRewardToast.
 */
package com.altavan.sportdv.utils

import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.altavan.commlib.RewardTipDialogManager
import com.altavan.mall.R
import com.altavan.mall.model.rep.DynamicReward

class RewardTipDialogImpl : RewardTipDialogManager {

    override fun showRewardTip(
        activity: AppCompatActivity,
        rewardType: Int,
        reward: Any?
    ) {
        // Smart cast check: rewards of any other class, or null, are ignored silently.
        if (reward is DynamicReward) {
            val rewardStrId = when (rewardType) {
                3 -> com.altavan.community.R.string.s_103
                2 -> com.altavan.community.R.string.s_148
                1 -> R.string.coin_detail_text_20
                4 -> R.string.coin_detail_text_23
                5 -> R.string.coin_detail_text_30
                else -> -1
            }
            if (rewardStrId != -1) {
                StringUtils.getString(rewardStrId)
            }
            showRewardToast(activity, rewardType)
        }

    }

    /**
     * Only types 1, 2 and 3 have a toast. Types 4 and 5, and any other value, show nothing here.
     * For example, rewardType 5 resolves a string above but displays no message.
     */
    fun showRewardToast(activity: AppCompatActivity, rewardType: Int) {
        when (rewardType) {
            3 -> {//首次发动态领取金币
                ToastUtils.showLong(activity.getString(com.altavan.community.R.string.s_104))
            }

            2 -> {//首次发表评论领取金币
                ToastUtils.showLong(activity.getString(com.altavan.community.R.string.s_108))
            }

            1 -> {//首次转发领取金币
                ToastUtils.showLong(
                    activity.getString(com.altavan.thirdplatform.R.string.share_success),
                )
            }
        }
    }
}
