/*
 * Declares a single hook that shows a reward tip inside an activity.
 */
package com.altavan.commlib

import androidx.appcompat.app.AppCompatActivity

interface RewardTipDialogManager {
    fun showRewardTip(
        activity: AppCompatActivity, rewardType: Int, reward: Any?
    )

}
