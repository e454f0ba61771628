/*
 * Shows a tabbed order screen: a ViewPager2 is fed by OrderPageAdapter, with one page for each
 * entry in titles, and a TabLayoutMediator labels each tab from that same list. The back button
 * closes the activity.
 */
package com.altavan.community.ui.order

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R

class OrderActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var backButton: AlphaImageButton

    /**
     * Both the page count in OrderPageAdapter and the tab labels read this list, so adding a title
     * also adds a page.
     */
    val titles by lazy { listOf(
        getString(R.string.surprised_s_58),
        getString(R.string.surprised_s_59),
        getString(R.string.surprised_s_60)) }
    private val pageAdapter by lazy { OrderPageAdapter(this) }

    override fun initView() {
        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tab_layout)
        backButton = findViewById(R.id.btn_back)
        viewPager.adapter = pageAdapter
        // attach must come after the adapter is set, because TabLayoutMediator throws when
        // ViewPager2 has no adapter yet.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int -> tab.setText(titles[position]) }.attach()
        backButton.setOnClickListener { finish() }
    }

    override fun setListeners() {

    }
    override fun getLayoutId(): Int = R.layout.activity_order_home

    companion object
}
