/*
 * Renders claimable rewards as view type 0 with a live countdown to indexInvalidTime. convert
 * works out the remaining milliseconds and stores them in the timer view's tag. startCountdown
 * reads that tag once a second, shows formatTime's text and writes back the reduced value. Because
 * the tag persists across rebinds, a recycled view keeps a single running loop.
 */
package com.altavan.mall.ui.adapter.rewardAdapter

import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.commlib.LogUtil
import com.altavan.mall.R
import com.altavan.mall.model.rep.RepReward
import com.altavan.mall.util.ext.loadImage

class ReceiveRewardProvider : BaseItemProvider<RepReward, BaseViewHolder>() {
    override fun viewType(): Int {
        // Must equal the value RewardAdapter.getViewType returns for rewards that are neither
        // exchanged nor expired.
        return 0
    }

    override fun layout(): Int {
        return R.layout.item_all_reward
    }

    override fun convert(holder: BaseViewHolder, data: RepReward, position: Int) {
        holder.loadImage(R.id.reward_img, data.minPic)
        holder.setText(
            R.id.reward_memo,
            String.format(StringUtils.getString(R.string.mall_text_78), data.everydayCount)
        )
        // Remaining time is the parsed invalid time minus now; a null time gives 0, so no
        // countdown starts.
        val countdown = if (data.indexInvalidTime != null) TimeUtils.string2Millis(data.indexInvalidTime) - System.currentTimeMillis() else 0L
        val countDownText = holder.itemView.findViewById<TextView>(R.id.timer_text)
        if (countdown > 0) {
            // A tag on the view means a loop is already running; rebinding must not start a second
            // one, so the running loop takes the new value instead.
            if (countDownText.tag == null) {
                countDownText.tag = countdown
                startCountdown(countDownText)
            } else {
                countDownText.tag = countdown
            }
        } else if (countDownText.tag != null) {
            // Setting 0 makes the running loop end on its next tick: formatTime(0) returns null, 0
            // minus 1000 is not above 0, so the tag is cleared.
            countDownText.tag = 0L
        }
        // The timer stays hidden for a null or empty invalid time.
        holder.setVisible(R.id.timer_text, !data.indexInvalidTime.isNullOrEmpty())
        holder.addOnClickListener(R.id.open_btn)
    }

    // Ticks once per second; the remaining millis are kept in the view's tag.
    fun startCountdown(timerText: TextView) {
        // Each tick runs one second after it is posted on the view's handler and reschedules
        // itself while time remains.
        timerText.postDelayed({
            var countdown = timerText.tag as Long
            val timeString = formatTime(countdown)
            LogUtil.i("礼盒倒计时：$timeString")
            timerText.text = timeString
            countdown -= 1000
            if (countdown > 0) {
                timerText.tag = countdown
                startCountdown(timerText)
            } else {
                timerText.tag = null
            }
        }, 1000)
    }

    /**
     * Returns null for exactly 0 and the day text when at least one full day remains. Otherwise it
     * splits the millis into hours, minutes and seconds. For example, 3,725,000 ms gives 1 hour,
     * 125,000 ms left, then 2 minutes, 5,000 ms left, then 5 seconds.
     */
    fun formatTime(timeMillis: Long): String? {
        if (timeMillis == 0L) return null
        val day = timeMillis / (1000 * 60 * 60 * 24)
        if (day > 0) {
            return String.format(StringUtils.getString(R.string.mall_text_154, day))
        }
        val hour = 1000 * 60 * 60
        val minute = 1000 * 60
        val second = 1000

        var leftTime = timeMillis

        val timeConfigs = intArrayOf(
            hour * 24,
            hour,
            minute,
            second
        )

        var hours = 0L
        var minutes = 0L
        var seconds = 0L

        for ((index, unitTime) in timeConfigs.withIndex()) {
            // The day slot at index 0 always counts 0 here, because whole days already returned
            // above.
            val count = leftTime / unitTime.toLong()
            leftTime -= count * unitTime

            if (count > 0) {
                when (index) {
                    1 -> hours = count
                    2 -> minutes = count
                    3 -> seconds = count
                }
            }
        }

        return StringUtils.getString(R.string.mall_text_155, hours, minutes, seconds)
    }
}
