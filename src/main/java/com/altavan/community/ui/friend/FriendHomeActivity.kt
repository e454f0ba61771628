/*
 * Hosts a two-page ViewPager2 with friends on page 0 and contacts on page 1, switched only by two
 * tab views because swiping is turned off. Each tab click sets the page and then calls updateTabs,
 * which marks the tab for the current page as activated; that activated state is also how a click
 * on the tab already showing is ignored. The invite button puts the current user id into
 * inviteUrlFormat and opens a lazily built ShareDialog, whose listener callbacks do nothing.
 */
package com.altavan.community.ui.friend

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.AccountUtil
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.community.R
import com.altavan.thirdplatform.widget.ShareDialog
import com.altavan.thirdplatform.widget.ShareListener
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FriendHomeActivity : Hilt_FriendHomeActivity() {

    /**
     * Passed to ShareDialog as the text to share, together with the APP_FLAVOR config value.
     */
    private val shareText: String = "我是分享内容"

    /**
     * Built on the first invite click, not when the activity is created.
     */
    private val shareDialog by lazy {

        ShareDialog(
            this.asContext(),
            AppConfigKeeper.getString("APP_FLAVOR"),
            shareText,
            object : ShareListener {
                override fun onCancel() {
                }

                override fun onFailed(throwable: Throwable?) {
                }

                override fun onSuccess(name: String?) {
                }

            }

        )
    }

    private val pageAdapter by lazy {
        object : FragmentStateAdapter(this@FriendHomeActivity) {
            /**
             * Must match the page indices used in updateTabs, 0 and 1.
             */
            override fun getItemCount(): Int {
                return 2
            }

            override fun createFragment(position: Int): Fragment {
                return if (position == 0) {
                    FriendFragment.newInstance()
                } else {
                    ContactFragment.newInstance()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_friend_home
    }

    override fun initView() {
        // Views are looked up before the adapter and listeners are attached, because those steps
        // use the lateinit fields.
        pageLayout = findViewById(R.id.pageLayout)
        friendTab = findViewById(R.id.friend_tab)
        contactTab = findViewById(R.id.contact_tab)
        invitation = findViewById(R.id.invitation)


        // With swiping off, the tab handlers are the only way pages change, which keeps the tab
        // state in step with the page.
        pageLayout.isUserInputEnabled = false
        pageLayout.adapter = pageAdapter

        friendTab.setOnClickListener(this::onFriendTabClick)
        contactTab.setOnClickListener(this::onContactTabClick)
        invitation.setOnClickListener(this::onInviteClick)

        // Sets the starting tab state: page 0 is current, so the friend tab is activated and the
        // contact tab is not.
        updateTabs()
    }

    override fun setListeners() {
    }


    private lateinit var pageLayout: ViewPager2
    private lateinit var friendTab: AlphaLinearLayout
    private lateinit var contactTab: AlphaLinearLayout
    private lateinit var invitation: AlphaTextView

    private fun onFriendTabClick(view: View) {
        // An already activated tab means its page is showing, so the click is ignored.
        if (friendTab.isActivated) {
            return
        }
        pageLayout.currentItem = 0

        // updateTabs reads currentItem, so it runs after the page is set.
        this.updateTabs()
    }

    private fun onContactTabClick(view: View) {
        if (contactTab.isActivated) {
            return
        }
        pageLayout.currentItem = 1

        this.updateTabs()
    }

    private fun updateTabs() {
        friendTab.isActivated = pageLayout.currentItem == 0
        contactTab.isActivated = pageLayout.currentItem == 1
    }

    private fun onInviteClick(view: View) {
        // Each %s in the format is filled with AccountUtil.userId, for example id 42 fills uid=42.
        val shareUrl = String.format(inviteUrlFormat, AccountUtil.userId)
        shareDialog.showShareDialog(supportFragmentManager, 4, shareUrl, null)
    }

    companion object {

        // Invite page address; %s is replaced by the current user's id.
        const val inviteUrlFormat = "https://invite.example/AppH5/index.html?storeArea=0&uid=%s#invite"


        /**
         * Opens the activity with no extras, so it always starts on page 0.
         */
        fun start(context: Context) {
            val starter = Intent(context, FriendHomeActivity::class.java)
            context.startActivity(starter)
        }
    }
}
