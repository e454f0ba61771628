/*
 * Shows the user's level screen: a level progress bar, an experience count, the user's name and
 * avatar, and a pager with one detail page per level above the first. The user record and the
 * grade each come from an Rx stream that is disposed with the activity lifecycle. Each grade
 * emission is stored in the grade field, which the page adapter reads to build its pages, and then
 * the bar and the pager are redrawn. The bar and the pager stay in step: tapping a bar item moves
 * the pager, and each page change selects the matching bar item.
 */
package com.altavan.community.ui.grade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.altavan.commlib.LogUtil
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R
import com.altavan.community.bean.rep.RepGrade
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.ioToMain
import com.altavan.community.widget.gradeview.Grade
import com.altavan.community.widget.gradeview.GradeView
import com.altavan.community.widget.gradeview.OnItemClickListener
import com.altavan.user.bean.UserInfo
import com.altavan.user.db.UserInfoDAO
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class GradeActivity : Hilt_GradeActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GradeActivity::class.java))
        }
    }

    private lateinit var gradeView: GradeView
    private lateinit var userNameView: TextView
    private lateinit var userAvatarView: SimpleDraweeView
    private lateinit var viewPager: ViewPager2
    private lateinit var gradeExpView: TextView
    private lateinit var backButton: AlphaImageButton
    private val viewModel: GradeViewModel by viewModels()
    /**
     * Lazy, so the adapter is built on first use in setListeners; it keeps this activity so it can
     * read grade.
     */
    private val pageAdapter: GradePageAdapter by lazy { GradePageAdapter(this) }
    private var selectedIndex = 0
    /**
     * Last grade received; while it is null the adapter has no pages. It is internal so
     * GradePageAdapter can read it.
     */
    internal var grade: RepGrade? = null
    @Inject
    lateinit var userInfoDAO: UserInfoDAO

    override fun initView() {
        gradeView = findViewById(R.id.progress_view)
        userNameView = findViewById(R.id.user_name)
        userAvatarView = findViewById(R.id.user_avatar)
        viewPager = findViewById(R.id.viewPager)
        gradeExpView = findViewById(R.id.grade_exp)
        backButton = findViewById(R.id.btn_back)
        Firebase.analytics.logEvent("等级页面_展示", Bundle())
        // selectedIndex is only read here, so the bar starts on item zero.
        gradeView.setSelectId(selectedIndex)
        gradeView.mClickListener = object : OnItemClickListener {
            override fun onItemClick(onIndex: Int, grade: Grade) {
                // The pager has no page for the first level, so indices are shifted by one
                if (onIndex > 0) {
                    val pageIndex = onIndex - 1
                    gradeView.setSelectId(pageIndex)
                    viewPager.setCurrentItem(pageIndex)
                }
            }
        }
        backButton.setOnClickListener { onBackClick(it) }
    }

    override fun getLayoutId(): Int = R.layout.activity_grade

    override fun onDestroy() {
        super.onDestroy()
        // The callback is registered in setListeners and removed here, so the pager no longer
        // calls into this activity once it is destroyed.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun setListeners() {
        userInfoDAO.observeUserInfo()
            .ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                { bindUserInfo(it) },
                { onUserInfoError(it) }
            )
        // loadGrade concatenates a cached grade and a remote one, so onNext can run twice and the
        // display is rebuilt each time.
        viewModel.loadGrade()
            .ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : HttpObserver<RepGrade>(this) {
                override fun onNext(t: RepGrade) {
                    grade = t
                    updateGradeDisplay()
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showMessageTips(msg, com.altavan.picture.R.string.picture_know, null)
                }
            })
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on each swipe.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = pageAdapter
        // The 10 is a design-size value that AutoSizeUtils turns into pixels, giving the gap
        // between pages.
        viewPager.setPageTransformer(MarginPageTransformer(AutoSizeUtils.mm2px(this, 10f)))
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Pager positions go to the bar unchanged, in the same page numbering that onItemClick
     * produces after its shift.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            gradeView.setSelectId(position)
        }
    }

    private fun bindUserInfo(info: UserInfo) {
        userNameView.text = info.firstName
        userAvatarView.setImageURI(info.avatar)
    }

    private fun onUserInfoError(e: Throwable) {
        LogUtil.logVerbose("获取用户信息失败")
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun updateGradeDisplay() {
        // Nothing is drawn until a grade has been received.
        val current = grade ?: return
        gradeExpView.text = current.integrals.toString()
        // Each level becomes a bar item holding its required integrals and a label such as "LV.3"
        // for level 3.
        gradeView.gradeList = current.list.map { Grade(it.mustIntegrals, "LV.${it.level}") }.toMutableList()
        gradeView.progress = current.integrals
        // The adapter reads its page count and page data from grade only when asked, so this call
        // rebuilds the pages for the new list.
        pageAdapter.notifyDataSetChanged()
        // Select the page two positions before the first level not yet reached
        for (index in current.list.indices) {
            if (current.list[index].mustIntegrals > current.integrals) {
                // Example: levels need 0, 100, 300 and 600 and the user has 150 integrals. The
                // first unreached level is index 2, giving page 0, which shows list[1], the
                // highest level reached. An unreached index of 1 gives -1, which is clamped to 0.
                // If every level is reached, the loop ends without changing the selection.
                val pageIndex = if (index - 2 < 0) 0 else index - 2
                gradeView.setSelectId(pageIndex)
                viewPager.setCurrentItem(pageIndex)
                break
            }
        }
    }
}
