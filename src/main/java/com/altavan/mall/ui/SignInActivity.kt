/*
 * Shows the daily sign-in screen: it records today's sign-in, lists gift boxes with how far the
 * user has progressed toward each, and offers one-time sign-in gifts. loadData asks the view model
 * to sign in, and the sign-in list arrives through signState, which the observers in initSettings
 * handle. A type 1 entry sets signedInDay, which the adapter reads when binding rows, and may open
 * a gift dialog. Claiming that gift goes through rewardViewModel, and an error code of -100 leads
 * to the email activation flow in sendEmailViewModel, whose result has its own observer.
 */
package com.altavan.mall.ui

import com.altavan.mall.util.ext.ActivityEx.showVerifyEmailDialog
import com.altavan.mall.util.ext.ActivityEx.showMessageTipsDialog
import android.app.Activity
import android.content.Intent
import android.widget.ProgressBar
import androidx.activity.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.LogUtil
import com.altavan.commlib.RewardTipDialogManager
import com.altavan.commlib.keeper.UserConfigKeeper
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.mall.R
import com.altavan.mall.databinding.ActivitySginInBinding
import com.altavan.mall.model.SignChildBean
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.util.ext.loadImage
import com.altavan.mall.util.ext.setupRecyclerView
import com.altavan.mall.viewmodel.RewardViewModel
import com.altavan.mall.viewmodel.SendEmailViewModel
import com.altavan.mall.viewmodel.SurprisedViewModel
import com.altavan.mall.viewmodel.UserAccountViewModel
import com.altavan.mall.viewmodel.parseState
import com.skydoves.bundler.Bundler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SignInActivity : Hilt_SignInActivity<ActivitySginInBinding, SurprisedViewModel>(R.layout.activity_sgin_in) {
    private val surprisedViewModel: SurprisedViewModel by viewModels()
    private val rewardViewModel: RewardViewModel by viewModels()
    private val sendEmailViewModel by viewModels<SendEmailViewModel>()

    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    @Inject
    lateinit var rewardTipDialogManager: RewardTipDialogManager

    @Inject
    lateinit var userAccountViewModel: UserAccountViewModel

    /**
     * Days already signed in, copied from the type 1 entry of the sign list. Rows read it only
     * when they are bound, so rows that were already bound keep the value they were drawn with.
     */
    private var signedInDay = 0

    /**
     * Built lazily and set on the RecyclerView in initView. Its rows are replaced only by the type
     * 2 handling in the signState observer.
     */
    private val mAdapter: BaseQuickAdapter<SignChildBean, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<SignChildBean, BaseViewHolder>(R.layout.item_reward) {

            override fun convert(helper: BaseViewHolder, item: SignChildBean) {
                helper.setText(
                    R.id.reward_text,
                    String.format(getString(R.string.mall_text_77), item.everydayCount)
                )
                helper.loadImage(R.id.reward_img, item.minPic)

                helper.setText(
                    R.id.reward_memo,
                    String.format(getString(R.string.mall_text_78), item.everydayCount)
                )

                // Days left is everydayCount minus signedInDay. For example, a 7-day box with 3
                // days signed in shows 4 days left.
                helper.setText(
                    R.id.surplus_time,
                    String.format(
                        getString(R.string.mall_text_79),
                        item.everydayCount - signedInDay
                    )
                )
                // The bar's maximum is the box's day count and its progress is signedInDay, so 3
                // of 7 fills three sevenths of the bar.
                val dateProgressBar: ProgressBar = helper.getView(R.id.time_progress)
                dateProgressBar.max = item.everydayCount
                dateProgressBar.progress = signedInDay
            }
        }.apply {
            // getItem may return null for a position outside the data, so the event report and
            // RewardDetailActivity are reached only with a real item.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                item?.let {
                    AnalyticsHelper.reportEvent("点击惊喜礼盒", "类型", String.format(getString(R.string.mall_text_78), it.everydayCount))
                    RewardDetailActivity.start(this@SignInActivity, it)
                }
            }
        }
    }

    override fun initView() {
        binding.signList.setupRecyclerView(mAdapter, false)
    }

    /**
     * Exposes surprisedViewModel as the base class's generic view model, so viewModel and
     * surprisedViewModel refer to the same instance.
     */
    override val viewModel: SurprisedViewModel get() = surprisedViewModel

    /**
     * Setting the lifecycle owner lets LiveData bound in the layout update the views. ProxyClick
     * supplies the layout's click handlers.
     */
    override fun initArgs() = binding.run {
        lifecycleOwner = this@SignInActivity
        setViewModel(this@SignInActivity.viewModel)
        setProxyClick(ProxyClick())
    }

    override fun initSettings() {
        // Result of sendActivationMail, which is triggered from the verify-email dialog below.
        // Success shows a toast and failure shows the error message in a dialog.
        sendEmailViewModel.activationState.observe(this) {
            parseState(it, {
                ToastUtils.showLong(R.string.mall_text_159)
            }, { error ->
                this.showMessageTipsDialog(error.message, com.pelvovik.R.string.sure, null)
            })
        }

        // Result of receiveGift, called when a gift is claimed from the reward dialog.
        rewardViewModel.getGiftState().observe(this) {
            parseState(it, {
                ToastUtils.showLong(R.string.mall_text_107)
            }, { error ->
                if (error.errCode == -100) {
                    //弹窗提示开通邮箱校验
                    this@SignInActivity.showVerifyEmailDialog() {
                        sendEmailViewModel.sendActivationMail()
                    }
                } else {
                    this@SignInActivity.showMessageTipsDialog(error.message, com.pelvovik.R.string.sure, null)
                }
            })
        }

        // Walks every entry of the sign list. One entry can take both the type 1 and the type 2
        // branch only if its type matches each, which it cannot, so each entry takes at most one
        // branch.
        viewModel.signState.observe(this) {
            parseState(it, { signList ->
                LogUtil.logVerbose("获取到数据")
                for (signBeanList in signList) {
                    if (signBeanList.type == 1) {
                        signedInDay = signBeanList.signedInDay
                        viewModel.recommendState.value = signBeanList
                        //每个签到礼盒只提示一次
                        signBeanList.exitsSignGift?.let { gift ->
                            val key = String.format("IS_SHOW_REWARD_%s", gift.id)
                            // The key contains the gift id, so a gift with id 12 uses
                            // IS_SHOW_REWARD_12. The flag is stored before the dialog opens, so
                            // the dialog is not offered again even if it is dismissed without a
                            // claim.
                            if (!UserConfigKeeper.instance.getBoolean(key, false)) {
                                UserConfigKeeper.instance.putBoolean(key, true)
                                // The chosen reward goes to receiveGift, and its outcome arrives
                                // in the getGiftState observer above.
                                ActivityEx.showRewardDialog(
                                    this,
                                    supportFragmentManager,
                                    gift
                                ) { reward ->
                                    rewardViewModel.receiveGift(
                                        this,
                                        reward
                                    )
                                }
                            }
                        }
                    }

                    // A fresh list is made for each entry. When several entries have type 2, each
                    // one replaces the adapter data, so the last one's children are what stays
                    // shown.
                    val childList = ArrayList<SignChildBean>()
                    if (signBeanList.type == 2) {
                        childList.addAll(signBeanList.childList)
                        // Only type 2 entries hand the adapter their children; entries of other
                        // types leave the gift box rows as they are.
                        mAdapter.setNewData(childList)
                    }
                }
            }, { error ->
                this@SignInActivity.showMessageTipsDialog(error.message, com.pelvovik.R.string.sure, null)
            })
        }
    }

    /**
     * The callback of signToday marks the account as signed in and passes its result to
     * showRewardTip along with the value 5.
     */
    override fun loadData() {
        viewModel.signToday() {
            it.let {
                userAccountViewModel.markSignedIn()
                rewardTipDialogManager.showRewardTip(
                    this@SignInActivity,
                    5,
                    it
                )
            }
        }
    }

    inner class ProxyClick {
        fun onRulesClick() {
            AnalyticsHelper.logEvent("点击签到规则")
            // Opens the rules page in the web module, using a string resource as the title.
            startModuleActivityManager.startWebModule(
                this@SignInActivity,
                getString(R.string.mall_text_80),
                signRulesUrl
            )
        }

        fun onContinuousRewardClick() {
            AnalyticsHelper.logEvent("点击连续签到奖励")
            AllRewardActivity.start(this@SignInActivity)
        }
    }

    companion object {
        /**
         * Starts this screen for a result with request code 536, so the caller can recognise the
         * result in its own result handling.
         */
        fun start(activity: Activity) {
            Bundler(Intent(activity, SignInActivity::class.java))
                .startActivityForResult(
                    activity, 536
                )
        }

        /**
         * Computed once on first read and kept in the companion, so the language code in the URL
         * is the one that was current at that first read.
         */
        val signRulesUrl: String by lazy {
            "https://s3.amazonaws.com/mall.example/web/signinRules.html?language=${LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLanguage())}"
        }
    }
}
