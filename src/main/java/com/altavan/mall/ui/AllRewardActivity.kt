/*
 * Shows a tabbed reward screen built from a ViewPager2 and a TabLayout. The FragmentStateAdapter
 * creates one AllRewardFragment per page index, and TabLayoutMediator labels each tab from the
 * same title list, so the tab count and the page count stay equal. initView assigns the lateinit
 * views, so nothing may touch them before it runs. refreshFragments asks the existing page
 * fragments to reload, and start launches the screen.
 */
package com.altavan.mall.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.mall.R
import com.altavan.mall.ui.fragment.AllRewardFragment
import com.skydoves.bundler.Bundler
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AllRewardActivity : Hilt_AllRewardActivity() {

    private lateinit var viewpager: ViewPager2
    private lateinit var tab_layout: TabLayout

    private lateinit var btn_back: AlphaImageButton
    /**
     * List order fixes positions: index 0 shows mall_text_74 and index 1 shows mall_text_75, and
     * the same index is passed to AllRewardFragment.newInstance.
     */
    private val tabTitles by lazy {
        listOf(
            getString(R.string.mall_text_74),
            getString(R.string.mall_text_75)
        )
    }

    private val mPageAdapter by lazy {
        object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return AllRewardFragment.newInstance(position)
            }

            /**
             * The page count comes from tabTitles, so adding a title adds a page and keeps the
             * mediator's tab indices in range.
             */
            override fun getItemCount() = tabTitles.size
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_all_reward

    override fun initView() {

        viewpager = findViewById(R.id.viewpager)
        tab_layout = findViewById(R.id.tab_layout)

        btn_back = findViewById(R.id.btn_back)

        // The adapter has to be set before TabLayoutMediator.attach, because attach fails on a
        // ViewPager2 that has no adapter.
        viewpager.adapter = mPageAdapter

        TabLayoutMediator(
            tab_layout,
            viewpager
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        btn_back.setOnClickListener {
            finish()
        }
    }

    override fun setListeners() {
    }

    /**
     * 让所有已创建的子Fragment重新加载数据
     */
    fun refreshFragments() {
        // Only fragments the fragment manager holds, restored ones included, are reloaded; pages
        // never shown are not touched.
        supportFragmentManager.fragments.filterIsInstance<AllRewardFragment>().forEach { it.loadData() }
    }

    companion object {
        /**
         * Builds an explicit intent with no extras; each page learns its index only from the
         * adapter position.
         */
        fun start(context: Context) {
            val intent = Intent(context, AllRewardActivity::class.java)
            Bundler(intent).startActivity(context)
        }
    }
}
