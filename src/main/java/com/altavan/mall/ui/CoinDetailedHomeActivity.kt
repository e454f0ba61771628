/*
 * Shows a two-page screen where a ViewPager2 holds one CoinDetailTypeFragment per page and two
 * header tabs mirror the current page. The field type is the shared state: the start intent seeds
 * it, tab clicks set it and move the pager, and swipes write it back through the page-change
 * callback. refreshTabs then derives the tabs' activated look from type. For example,
 * start(context, 1) puts 1 under "type_data", initView reads it, and showCurrentPage selects page
 * 1 and activates the coin tab.
 */
package com.altavan.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.mall.R
import com.altavan.mall.ui.fragment.CoinDetailTypeFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CoinDetailedHomeActivity : Hilt_CoinDetailedHomeActivity() {

    private lateinit var pager: ViewPager2
    private lateinit var akTab: TextView
    private lateinit var coinTab: TextView
    private lateinit var backButton: AlphaImageButton

    // 当前展示的类型：0 ak, 1 金币
    private var type = 0

    companion object {
        /**
         *  @param position 打开的页面类型
         */
        fun start(context: Context, position: Int) {
            val intent = Intent(context, CoinDetailedHomeActivity::class.java)
            // The "type_data" key must match the key read in initView.
            intent.putExtra("type_data", position)
            context.startActivity(intent)
        }
    }
    /**
     * Page position is passed straight to the fragment factory, so page 0 is the ak list and page
     * 1 the coin list, matching type.
     */
    private class PageAdapter(activity: CoinDetailedHomeActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int = 2
        override fun createFragment(position: Int): Fragment {
            return CoinDetailTypeFragment.newInstance(position)
        }
    }

    /**
     * The adapter is built on first access, which is the assignment in initView, so the activity
     * is already attached when FragmentStateAdapter takes it.
     */
    private val pageAdapterLazy: Lazy<PageAdapter> = lazy { PageAdapter(this) }
    private val pageAdapter by pageAdapterLazy

    /**
     * Keeps type in step when the user swipes rather than taps, so the tab highlight follows the
     * visible page.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            type = position
            refreshTabs()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_detailed_home

    override fun initView() {

        pager = findViewById(R.id.pager)
        akTab = findViewById(R.id.ak_tab)
        coinTab = findViewById(R.id.coin_tab)
        backButton = findViewById(R.id.btn_back)

        Firebase.analytics.logEvent("明细页面_展示", Bundle())

        // A missing extra falls back to 0, which opens the ak page.
        type = intent.getIntExtra("type_data", 0)

        pager.adapter = pageAdapter
        pager.registerOnPageChangeCallback(pageChangeCallback)

        // 头部 Tab 点击切换
        akTab.setOnClickListener { onAkTabClick(it) }
        coinTab.setOnClickListener { onCoinTabClick(it) }

        // 返回
        backButton.setOnClickListener { onBackClick(it) }

        showCurrentPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback registered in initView so the pager holds no reference to this
        // activity after it is destroyed.
        pager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun setListeners() {
        // 根据当前类型刷新 Tab 视觉状态
        refreshTabs()
    }

    /**
     * 根据当前 type 切换到对应页面，并更新 Tab UI
     */
    private fun showCurrentPage() {
        // Any type other than 0 selects page 1.
        pager.setCurrentItem(if (type == 0) 0 else 1)
        refreshTabs()
    }

    /**
     * 刷新头部 Tab 样式
     */
    private fun refreshTabs() {
        // Exactly one tab is activated when type is 0 or 1.
        akTab.isActivated = (type == 0)
        coinTab.isActivated = (type == 1)
    }

    // region 点击事件

    private fun onAkTabClick(view: View) {
        type = 0
        showCurrentPage()
    }

    private fun onCoinTabClick(view: View) {
        type = 1
        showCurrentPage()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    // endregion
}
