/*
 * Shows a two-tab notice screen in which a ViewPager2 gets its pages from a FragmentStateAdapter
 * and a TabLayoutMediator labels the tabs. The adapter's page count and the tab labels both come
 * from the same titles list, so the number of tabs always matches the number of pages. The title
 * text opens the audit notice list, and the back button closes the screen. On each resume, a
 * banner linking to the system notification settings is shown only while notifications are
 * disabled for the app.
 */
package com.altavan.community.ui.notice

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.NotificationUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.roundwidget.RoundText
import com.altavan.community.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class NoticeHomeActivity : Hilt_NoticeHomeActivity() {

    /**
     * These views are bound in initView, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var tvTitle: TextView
    lateinit var btnBack: AlphaImageButton
    lateinit var tvOpenNotice: RoundText
    lateinit var noticeOpenLayout: ConstraintLayout
    /**
     * The ViewModel is scoped to this activity, so it is kept across configuration changes.
     */
    val noticeViewModel: NoticeViewModel by viewModels()

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, NoticeHomeActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The list is built on first access, which comes from the adapter's item count or a tab label,
     * both during initView.
     */
    private val titles by lazy { createTitles() }

    private val pageAdapter by lazy { createPageAdapter() }

    override fun getLayoutId() = R.layout.activity_notice_home

    override fun initView() {
        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tab_layout)
        tvTitle = findViewById(R.id.tv_title)
        btnBack = findViewById(R.id.btn_back)
        tvOpenNotice = findViewById(R.id.tv_open_notice)
        noticeOpenLayout = findViewById(R.id.notice_open_layout)

        // The adapter must be set before attach, because TabLayoutMediator.attach throws
        // IllegalStateException when the ViewPager2 has no adapter.
        viewPager.adapter = pageAdapter
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            configureTab(tab, position)
        }.attach()
        tvTitle.setOnClickListener { onTitleClicked(it) }
        btnBack.setOnClickListener { onBackClicked(it) }

        tvOpenNotice.setOnClickListener { onOpenNoticeClicked(it) }
    }

    /**
     * The position indexes straight into titles, which is safe because the adapter's count is
     * titles.size.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = titles[position]
    }

    private fun onTitleClicked(view: View) {
        AuditNoticeListActivity.start(this)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onOpenNoticeClicked(view: View) {
        AppUtil.openNotificationSettings(this)
    }

    /**
     * 创建页面适配器
     */
    private fun createPageAdapter(): FragmentStateAdapter {
        return object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return titles.size
            }

            override fun createFragment(position: Int): Fragment {
                // With two titles, position 0 is the system tab and position 1 is the dynamic tab.
                return if (position == 0) {
                    SystemNoticeFragment()
                } else {
                    DynamicNoticeFragment()
                }
            }
        }
    }

    private fun createTitles(): List<String> {
        return listOf(getString(R.string.s_117), getString(R.string.s_118))
    }

    /**
     * The check runs on every resume, so coming back from the settings screen hides or shows the
     * banner to match the new permission state.
     */
    override fun onResume() {
        super.onResume()
        val enable = NotificationUtils.areNotificationsEnabled()
        noticeOpenLayout.visibility = if (enable) View.GONE else View.VISIBLE
    }

    /**
     * This only logs an analytics event; the click listeners are attached in initView.
     */
    override fun setListeners() {
        AnalyticsHelper.logEvent("点击通知")
    }
}
