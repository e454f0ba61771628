package com.altavan.sportdv.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.keeper.UserConfigKeeper
import com.altavan.commlib.utils.ChangeLanguageHelper
import com.altavan.commlib.widget.alpha.AlphaConstraintLayout
import com.altavan.commlib.widget.alpha.AlphaFrameLayout
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.commlib.widget.roundwidget.RoundConstraintLayout
import com.altavan.commlib.utils.RxBus
import com.altavan.community.event.NoticeUnRedCountEvent
import com.altavan.community.ui.coupon.CouponHomeActivity
import com.altavan.community.ui.grade.GradeActivity
import com.altavan.community.ui.notice.NoticeHomeActivity
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.utils.UnRedCountObserver
import com.altavan.community.utils.UnRedCountUtil
import com.altavan.mall.ui.CoinDetailedHomeActivity
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.viewmodel.UserAccountViewModel
import com.altavan.sportdv.R
import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.net.HttpMethods
import com.altavan.sportdv.net.api.CnestApi
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.user.bean.UserInfo
import com.altavan.user.db.UserInfoDAO
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import q.rorbin.badgeview.QBadgeView

/**
 * Profile tab fragment. The header is fed from the local user table, the menu depends on the
 * locale, and the profile is reloaded from the server on every resume.
 */
@AndroidEntryPoint
class NewMineFragment : Hilt_NewMineFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_mine_new
    override val name: String
        get() = "主页_我的"

    private lateinit var mineList: RecyclerView
    private lateinit var gradeLevelView: TextView
    private lateinit var superNumberView: TextView
    private lateinit var akNumberView: TextView
    private lateinit var cardNumberView: TextView

    private lateinit var verifyLayout: RoundConstraintLayout

    private lateinit var userCover: SimpleDraweeView
    private lateinit var userName: TextView
    private lateinit var sendBtn: AlphaTextView
    private lateinit var quickenTextBtn: AlphaImageButton

    private lateinit var gradeLayout: AlphaFrameLayout
    private lateinit var noticeBtn: AlphaImageButton
    private lateinit var userLayout: ConstraintLayout
    private lateinit var scanCordBtn: AlphaImageButton

    private lateinit var cardLayout: AlphaLinearLayout
    private lateinit var akLayout: AlphaConstraintLayout
    private lateinit var superLayout: AlphaConstraintLayout

    private val unRedCountObserver = object : UnRedCountObserver {}

    override fun initView() {
        mineList = requireView().findViewById(R.id.mine_list)
        gradeLevelView = requireView().findViewById(R.id.grade_level)
        superNumberView = requireView().findViewById(R.id.super_number)
        akNumberView = requireView().findViewById(R.id.ak_number)
        cardNumberView = requireView().findViewById(R.id.card_number)
        verifyLayout = requireView().findViewById(R.id.verify_layout)
        userCover = requireView().findViewById(R.id.user_cover)
        userName = requireView().findViewById(R.id.user_name)
        sendBtn = requireView().findViewById(R.id.send_btn)
        quickenTextBtn = requireView().findViewById(R.id.quicken_text)
        gradeLayout = requireView().findViewById(R.id.grade_layout)
        noticeBtn = requireView().findViewById(R.id.notice_btn)
        userLayout = requireView().findViewById(R.id.user_layout)
        scanCordBtn = requireView().findViewById(R.id.scan_cord)
        cardLayout = requireView().findViewById(R.id.card_layout)
        akLayout = requireView().findViewById(R.id.ak_layout)
        superLayout = requireView().findViewById(R.id.super_layout)
        // 检查语言，去掉 Warranty 菜单
        initLanguageMenu()
        // This first access creates the lazy adapter, which takes menuItems as it is now, so
        // initLanguageMenu() has to run before this line.
        mineList.adapter = itemAdapter
        mineList.isNestedScrollingEnabled = false
        noticeBtn.setOnClickListener {
            NoticeHomeActivity.start(requireContext())
        }
        // Tapping does nothing until a user has been loaded from the database or the server.
        userLayout.setOnClickListener {
            userInfo?.let {
                PersonalInfoActivity.start(requireContext(), it.userId)
            }
        }
        scanCordBtn.setOnClickListener {
        }
        cardLayout.setOnClickListener {
            CouponHomeActivity.start(requireContext())
        }
        akLayout.setOnClickListener {
            CoinDetailedHomeActivity.start(requireContext(), 0)
        }
        // Opens the same screen as akLayout, differing only by the index argument.
        superLayout.setOnClickListener {
           CoinDetailedHomeActivity.start(requireContext(), 1)
        }
        gradeLayout.setOnClickListener {
            GradeActivity.start(requireContext())
        }
        quickenTextBtn.setOnClickListener {
            ActivityEx.showQuickenDialog(requireContext(),childFragmentManager,"")
        }
        // Any error shows the same fixed dialog; errorCode and msg are not used.
        sendBtn.setOnClickListener {
            HttpMethods.getInstance().cnestApi.sendActivationMail().compose(RxUtils.handleDataResult())
                .compose(RxUtils.composeIoScheduler())
                .`as`(RxUtils.autoDispose(this)).subscribe(object :
                    HttpObserver<String>(this@NewMineFragment) {
                    override fun onNext(integer: String) {
                        showToast(getString(R.string.verification_email_sended_tips))
                    }

                    override fun onErrorMsg(errorCode: Int, msg: String) {
                        showLoginTips(
                            R.string.tips_title,
                            getString(com.altavan.community.R.string.s_137),
                            R.string.tips_action_i_know,
                            null
                        )
                    }
                })
        }
    }

    override fun setListeners() {
        // The badge view is created on the first emission and bound to noticeBtn again on each
        // count.
        userAccountViewModel.unreadCount.observe(this) { unreadCount ->
            // 更新徽章数量
            badgeView.bindTarget(noticeBtn).setShowShadow(false).setBadgeGravity(Gravity.END or Gravity.TOP).setBadgeNumber(unreadCount ?: 0)
        }
        // The login and the notice screens post this when the count may have changed: fetch it again.
        (RxBus.getInstance().toFlowable(NoticeUnRedCountEvent::class.java) as Flowable<NoticeUnRedCountEvent>)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(RxUtils.autoDispose<NoticeUnRedCountEvent>(this))
            .subscribe({ userAccountViewModel.loadSystemUnreadCount(true) }, { it.printStackTrace() })
        // Every change to the local user table refreshes the header, so results from
        // loadUserInfo() reach the views through this path. Errors are only printed.
        userInfoDao.observeUserInfo()
            .compose(RxUtils.composeIoScheduler())
            .`as`(RxUtils.autoDispose(this))
            .subscribe( { userInfo ->
                this.userInfo = userInfo
                updateUserViews()
            },{
                it.printStackTrace()
            })
    }

    private val badgeView by lazy { QBadgeView(requireContext()) }
    private var userInfo: UserInfo? = null
    /**
     * Stops overlapping profile requests when onResume fires again before the last one ends.
     */
    private var isLoading = false

    private val userInfoDao: UserInfoDAO by lazy {
        LocalDataBase.getInstance().userInfoDAO
    }

    /**
     * Clears only the in-memory copy; the header views keep what they show until the next database
     * emission.
     */
    fun clearUserInfo() {
        userInfo = null
    }

    private fun loadUserInfo() {
        if(isLoading) return
        isLoading = true
        HttpMethods.getInstance().cnestApi.userInfo.compose(RxUtils.handleDataResult())
            .compose(RxUtils.composeIoScheduler()).doFinally{
                // Runs on success, on error and on disposal, so a failed request never leaves
                // loading blocked.
                isLoading = false
            }
            .`as`(RxUtils.autoDispose(this)).subscribe(object :
                HttpObserver<UserInfo>() {
                override fun onErrorMsg(errorCode: Int, msg: String) {
                    // The stored flag means the event is logged only for the first failure while
                    // it is still false; it stays set after that.
                    if(!UserConfigKeeper.getBoolean("is_send_email", false)) {
                        Firebase.analytics.logEvent("发送验证信息", Bundle())
                    }
                    UserConfigKeeper.putBoolean("is_send_email", true)
                }

                override fun onNext(userInfo: UserInfo) {
                    this@NewMineFragment.userInfo = userInfo
                    // Deleting before inserting keeps this path to a single stored user row.
                    userInfoDao.deleteAll()
                    // Sets token on the same object held in userInfo, so the inserted row carries
                    // the stored "user_id" value.
                    userInfo.token =
                        AppConfigKeeper.getStringOrDefault("user_id", "")
                    userInfoDao.insert(userInfo)
                }
            })
    }

    @Inject
    lateinit var userAccountViewModel: UserAccountViewModel

    @Inject
    lateinit var cnestApi: CnestApi

    private fun updateUserViews() {
        // A null user or first name gives an empty name.
        userName.text = userInfo?.firstName
        // With no avatar the previous image is left in place. Otherwise it is cropped to a circle.
        userInfo?.avatar?.let {
            Glide.with(requireContext()).load(it).thumbnail(
                Glide.with(requireContext()).load(R.drawable.default_avatar).circleCrop()
            ).apply(
                RequestOptions.bitmapTransform(CircleCrop())
            ).into(userCover)
        }
        // Shown only when isVerify is exactly 0; a null user hides it.
        verifyLayout.visibility = if(userInfo?.isVerify == 0) View.VISIBLE else View.GONE
    }

    /**
     * This is the default menu, including Warranty. initLanguageMenu() replaces it for Chinese
     * locales.
     */
    private var menuItems: List<MineItem> = listOf(
        MineItem.DraftItem(),
        MineItem.WarrantyItem(),
        MineItem.FeedbackItem(),
        MineItem.SetItem()
    )

    // 检查语言，去掉 Warranty 菜单
    private fun initLanguageMenu(): Unit {
        val locale = ChangeLanguageHelper.getCurrentLocaleTag(requireContext())
        // This is a substring test on the locale tag. "zh-TW" and "zh-Hant-HK" match, while "zh"
        // alone or "en-CN" does not.
        val isCN =
            locale.contains("zh") && (locale.contains("CN") || locale.contains("TW") || locale.contains(
                "MO"
            ) || locale.contains("HK"))
        if (isCN) {
            menuItems = listOf(
                MineItem.DraftItem(),
                MineItem.FeedbackItem(),
                MineItem.SetItem()
            )
        }
    }

    private val itemAdapter: BaseQuickAdapter<MineItem, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<MineItem, BaseViewHolder>(R.layout.item_mine, menuItems) {
            override fun convert(helper: BaseViewHolder, item: MineItem) {
                helper.setText(R.id.item_text, item.itemText)
                helper.setImageResource(R.id.item_image, item.itemImage)
            }
        }.apply {
            // The action gets the current userInfo, which is null before any load.
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let {
                    it.next?.invoke(requireActivity(), userInfo)
                }
            }
        }
    }

    fun refreshMenu(show: Boolean) {
        itemAdapter.setNewData(menuItems)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The menu is refreshed only when request 123 returns RESULT_OK.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            refreshMenu(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        UnRedCountUtil.removeObserver(unRedCountObserver)
    }

    override fun onResume() {
        super.onResume()
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_CLASS, "NewMineFragment")
            param(FirebaseAnalytics.Param.SCREEN_NAME, "个人主页")
        }
        // Refetches the profile each time the fragment comes back to the foreground.
        loadUserInfo()
        userAccountViewModel.loadSystemUnreadCount(false)
    }

    companion object {

        @JvmStatic
        fun newInstance(): NewMineFragment {
            val args = Bundle()
            val fragment = NewMineFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
