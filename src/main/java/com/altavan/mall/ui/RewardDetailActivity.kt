/*
 * Shows the list of rewards for the sign-in entry passed in the launching intent. The entry
 * arrives as a SignChildBean extra under "EXTRA_REWARD" and is bound to the layout in initArgs.
 * Its everydayCount picks a bundled JSON asset, which loadRewardList parses with Gson into
 * RewardBean items. loadData hands that list to the adapter, which shows each item's icon and
 * formatted text. The start helper writes the extra that the bean property requires.
 */
package com.altavan.mall.ui

import com.altavan.mall.util.ext.setupRecyclerView
import android.app.Activity
import androidx.activity.viewModels
import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altavan.mall.R
import com.altavan.mall.databinding.ActivityRewardDetailBinding
import com.altavan.mall.model.RewardBean
import com.altavan.mall.model.SignChildBean
import com.altavan.mall.model.rep.BaseListWrap
import com.altavan.mall.util.ext.loadImage
import com.altavan.mall.util.ext.setupSwipeRecyclerView
import com.altavan.mall.viewmodel.RewardViewModel
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

@AndroidEntryPoint
class RewardDetailActivity : Hilt_RewardDetailActivity<ActivityRewardDetailBinding, RewardViewModel>(
    R.layout.activity_reward_detail
) {
    override val viewModel: RewardViewModel by viewModels()

    /**
     * Read lazily from the intent extras under the key that start writes; the extra must be
     * present.
     */
    private val bean: SignChildBean by bundleNonNull("EXTRA_REWARD")

    private val adapter: BaseQuickAdapter<RewardBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<RewardBean, BaseViewHolder>(R.layout.item_reward_detail) {
            override fun convert(helper: BaseViewHolder, item: RewardBean) {
                helper.loadImage(R.id.reward_img, item.coverIcon)
                // If the name matches no string resource, getIdentifier returns 0, getString
                // throws, and the exception is swallowed, so that row's text view is left
                // unchanged.
                try {
                    // The reward text is a string resource looked up by its name.
                    val resId: Int = resources.getIdentifier(
                        item.text,
                        "string",
                        packageName
                    )
                    // The looked-up string is used as a format pattern filled with item.value,
                    // e.g. a pattern "%s coins" with value 5 gives "5 coins".
                    helper.setText(R.id.reward_text, getString(resId).format(item.value))

                } catch (ignore: Exception) {
                }
            }
        }
    }

    override fun initView() {
        binding.rewardList.setupRecyclerView(adapter)
        // The 10 mm margin is converted to pixels for the current screen.
        binding.rewardList.addItemDecoration(
            RecyclerViewGridSpaceItemDecoration.Builder(this)
                .margin(AutoSizeUtils.mm2px(this, 10f))
                .create()
        )
    }

    override fun initArgs() {
        binding {
            lifecycleOwner = this@RewardDetailActivity
            setSignChild(bean)
        }
    }

    override fun initSettings() {
    }

    override fun loadData() {
        adapter.setNewData(loadRewardList(bean.everydayCount))
    }

    private fun loadRewardList(everydayCount: Int): List<RewardBean> {
        // For example, everydayCount 7 gives "giftdetail_7day/giftdetail_7_day.json".
        val filePath = "giftdetail_${everydayCount}day/giftdetail_${everydayCount}_day.json"
        val stringBuilder = StringBuilder()
        try {
            val inputStream = assets.open(filePath)
            BufferedReader(InputStreamReader(inputStream)).use { bufferedReader ->
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    // Lines are joined without separators, which JSON accepts because newlines
                    // between tokens are only whitespace.
                    stringBuilder.append(line)
                }
            }
            // The TypeToken keeps the generic argument, so Gson builds RewardBean elements.
            val type = object : TypeToken<BaseListWrap<RewardBean>>() {}.type
            val itemType: BaseListWrap<RewardBean> = Gson().fromJson(stringBuilder.toString(), type)
            return itemType.list
        } catch (e: IOException) {
            e.printStackTrace()
            return emptyList()
        }
    }

    companion object {
        fun start(activity: Activity, bean: SignChildBean) {
            activity.intentOf<RewardDetailActivity> {
                putExtra("EXTRA_REWARD", bean)
                startActivity(activity)
            }
        }
    }
}
