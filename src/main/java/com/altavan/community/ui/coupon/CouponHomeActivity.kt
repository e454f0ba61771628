/*
 * Hosts two coupon tabs in a ViewPager2. pageTitles supplies the tab labels, pageAdapter creates
 * one CouponFragment per title, and TabLayoutMediator labels each tab from pageTitles by position.
 * The back button closes the screen, and the about button opens CouponAboutActivity.
 */
package com.altavan.community.ui.coupon

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CouponHomeActivity : Hilt_CouponHomeActivity() {
    /**
     * This list is built lazily on first use, after the activity has its resources. Its size sets
     * the page count, so adding a title adds a page.
     */
    val pageTitles: List<String> by lazy {
        listOf(
            getString(R.string.surprised_s_68),
            getString(R.string.surprised_s_69)
        )
    }
    /**
     * The adapter is built lazily with this activity as its host, so the fragments' saved state
     * belongs to this activity's FragmentManager and lifecycle.
     */
    val pageAdapter: FragmentStateAdapter by lazy {
        object : FragmentStateAdapter(this@CouponHomeActivity) {
            override fun getItemCount(): Int {
                return pageTitles.size
            }

            override fun createFragment(position: Int): Fragment {
                return CouponFragment.newInstance(position)
            }

        }
    }

    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    lateinit var backButton: AlphaImageButton
    lateinit var aboutButton: AlphaImageButton

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_home
    }

    override fun setListeners() {
    }

    override fun initView() {
        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tab_layout)
        backButton = findViewById(R.id.btn_back)
        aboutButton = findViewById(R.id.about_view)

        // The adapter must be set before attach(), because TabLayoutMediator throws when its
        // ViewPager2 has no adapter.
        viewPager.adapter = pageAdapter
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = pageTitles[position]
        }.attach()

        backButton.setOnClickListener {
            finish()
        }
        aboutButton.setOnClickListener {
            CouponAboutActivity.start(this@CouponHomeActivity)
        }

    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CouponHomeActivity::class.java))
        }
    }
}
