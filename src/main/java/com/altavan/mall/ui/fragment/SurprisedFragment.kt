/*
 * Builds the mall's "surprise" home page with two goods lists, a pull-to-refresh layout, a title
 * bar that changes colour on scroll, and coin, task, sign-in and guide buttons. loadData and
 * pull-to-refresh ask SurprisedViewModel for recommended goods and UserAccountViewModel for user
 * info. observeData turns each recommendGoodsState result into adapter data and a load-service
 * state (content, blank or error). A login event from RxBus also reloads user info. setupBinding
 * hands both view models and a ProxyClick instance to the layout, which routes button taps into
 * ProxyClick.
 */
package com.altavan.mall.ui.fragment

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import com.uber.autodispose.FlowableSubscribeProxy
import com.altavan.mall.databinding.FragmentSurprisedMallBinding
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.utils.AccountUtil
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.widget.loadsir.WhiteCallback
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.mall.R
import com.altavan.mall.ui.CoinDetailedHomeActivity
import com.altavan.mall.ui.GoodsDetailActivity
import com.altavan.mall.ui.SignInActivity
import com.altavan.mall.ui.adapter.LikeGoodsAdapter
import com.altavan.mall.ui.adapter.PickedGoodsAdapter
import com.altavan.mall.ui.dialogFragment.SurprisedTaskDialogFragment
import com.altavan.mall.util.ext.setRefreshListener
import com.altavan.mall.util.ext.setupRecyclerView
import com.altavan.mall.viewmodel.SurprisedViewModel
import com.altavan.mall.viewmodel.UserAccountViewModel
import com.altavan.user.event.LoginEvent
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import me.jessyan.autosize.utils.AutoSizeUtils
import javax.inject.Inject

/**
 * 商城-惊喜主页面
 */
@AndroidEntryPoint
class SurprisedFragment : Hilt_SurprisedFragment<FragmentSurprisedMallBinding, SurprisedViewModel>(R.layout.fragment_surprised_mall) {

    /**
     * Scoped to this fragment through viewModels(), whereas userAccountViewModel comes from Hilt
     * injection.
     */
    override val viewModel: SurprisedViewModel by viewModels()
    @Inject
    lateinit var userAccountViewModel: UserAccountViewModel
    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    /**
     * 初始化 Picked Goods 适配器
     */
    private val pickedGoodsAdapter by lazy {
        // Created lazily on first use; a null item at the tapped position is ignored rather than
        // opening the detail screen.
        PickedGoodsAdapter().apply {
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    GoodsDetailActivity.start(it, requireActivity())
                }
            }
        }
    }

    /**
     * 初始化 Like Goods 适配器
     */
    private val likeGoodsAdapter by lazy {
        LikeGoodsAdapter().apply {
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    GoodsDetailActivity.start(it, requireActivity())
                }
            }
        }
    }


    override fun setupViews() {
        // Wraps contentLayout so later showSuccess, showCallback and showError calls swap only
        // that area.
        initLoadService(binding.contentLayout)
        // 配置 RecyclerView
        binding.pickedGoodsList.setupRecyclerView(pickedGoodsAdapter)
        // Unlike the picked list, this call passes false as the second setupRecyclerView argument.
        binding.likeGoodsList.setupRecyclerView(likeGoodsAdapter, false)

        // 初始化刷新控件
        binding.refreshLayout.setProgressViewEndTarget(true, AutoSizeUtils.mm2px(requireContext(), 100f))
        // Any positive scrollY makes the title bar solid, for example scrolling 1px down;
        // returning to scrollY 0 makes it transparent again.
        binding.scrollLayout.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > 0) {
                binding.titleBar.setBackgroundColor(
                    Color.parseColor("#585264")
                )
            } else {
                binding.titleBar.setBackgroundColor(
                    Color.TRANSPARENT
                )
            }
        })
        // 设置下拉刷新监听器
        binding.refreshLayout.setRefreshListener {
            // A refresh reloads both sources, and user info is requested with true, unlike the
            // initial loadUserInfo() in loadData.
            viewModel.loadRecommendGoods()
            userAccountViewModel.loadUserInfo(true)
        }
    }

    /**
     * Binds the fragment as lifecycle owner so LiveData in the layout updates, then exposes both
     * view models and the click proxy to the layout.
     */
    override fun setupBinding() {
        binding.run {
            lifecycleOwner = this@SurprisedFragment
            setViewModel(this@SurprisedFragment.viewModel)
            setUserAccountViewModel(this@SurprisedFragment.userAccountViewModel)
            setProxyClick(ProxyClick())
        }
    }

    /**
     * Observes with viewLifecycleOwner, so callbacks stop when the view is destroyed.
     */
    override fun observeData() {
        // 监听推荐商品数据状态
        viewModel.recommendGoodsState.observe(viewLifecycleOwner) { it ->
            binding.refreshLayout.isRefreshing = false
            // The spinner is stopped before branching, so it ends on success and on failure alike.
            if (it.isSuccess) {
                // 数据加载成功，更新 UI
                if (!it.data?.likeListData.isNullOrEmpty() || !it.data?.recommendListData.isNullOrEmpty()) {
                    // Content is shown when at least one list has items. For example, an empty
                    // recommend list with three liked goods shows likeGoodsGroup and hides
                    // pickedGoodsGroup.
                    loadService?.showSuccess()
                    // 检查 picked goods 是否有数据，并相应地设置可见性
                    binding.pickedGoodsGroup.setVisibility(if (!it.data?.recommendListData.isNullOrEmpty()) View.VISIBLE else View.GONE)
                    binding.likeGoodsGroup.setVisibility(if (!it.data?.likeListData.isNullOrEmpty()) View.VISIBLE else View.GONE)

                    // 更新 Picked Goods
                    pickedGoodsAdapter.setNewData(it.data?.recommendListData?.toMutableList())


                    // 更新 Like Goods
                    likeGoodsAdapter.setNewData(it.data?.likeListData?.toMutableList())
                } else {
                    // 两个列表都没有数据时显示空白页
                    binding.refreshLayout.post {
                        // Posted to the refresh layout's message queue, so the blank callback is
                        // applied after the current UI pass rather than immediately.
                        loadService?.showCallback(WhiteCallback::class.java)
                    }
                }
            } else {
                // 适配器中无数据时显示错误状态
                if (pickedGoodsAdapter.data.isNullOrEmpty() && likeGoodsAdapter.data.isNullOrEmpty()) {
                    // A failed load replaces the page with an error only when both adapters are
                    // empty; otherwise the previously loaded goods stay visible.
                    loadService?.showError(it.errorMsg)
                }
            }
        }

        // 监听用户登录事件
        (RxBus.getInstance().toFlowable(LoginEvent::class.java) as Flowable<Any>)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<FlowableSubscribeProxy<Any>>(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(Consumer<Any> {
                // Each LoginEvent reloads user info on the main thread; the subscription is
                // disposed at ON_DESTROY, and the error consumer does nothing.
                userAccountViewModel.loadUserInfo(true)
            }, Consumer<Throwable> {

            })
    }

    /**
     * Runs the first load of both goods and user info.
     */
    override fun loadData() {
        // 初始加载数据
        viewModel.loadRecommendGoods()
        userAccountViewModel.loadUserInfo()
    }

    /**
     * Chinese page label returned by this fragment's name property.
     */
    override val name: String
        get() = "主页_惊喜"

    override fun onResume() {
        super.onResume()
        // Logs a Firebase screen_view with a fixed class and screen name on every resume.
        Firebase.analytics.logEvent("screen_view", Bundle().apply {
            putString("screen_class", "NewSurprisedFragment")
            putString("screen_name", "惊喜首页")
        })
    }

    /**
     * Targets for layout click bindings; the coin, task and sign-in actions require a logged-in
     * account.
     */
    inner class ProxyClick {
        fun onCoinClick() {
            // A logged-out user is sent through startModuleFromActivity with a label for this
            // entry point, and the coin page is not opened.
            if (!AccountUtil.isLoggedIn()) {
                startModuleActivityManager.startModuleFromActivity(requireActivity(), "金币点击")
                return
            }
            CoinDetailedHomeActivity.start(requireActivity(), 0)
        }

        fun onTaskClick() {
            if (!AccountUtil.isLoggedIn()) {
                startModuleActivityManager.startModuleFromActivity(requireActivity(), "金币任务")
                return
            }
            AnalyticsHelper.logEvent("点击金币任务")
            SurprisedTaskDialogFragment().showSafely(childFragmentManager)
        }

        fun onSignInClick() {
            if (!AccountUtil.isLoggedIn()) {
                startModuleActivityManager.startModuleFromActivity(requireActivity(), "签到")
                return
            }
            AnalyticsHelper.logEvent("点击签到按钮")
            SignInActivity.start(requireActivity())
        }

        /**
         * Needs no login; opens the rules page in a web module titled with mall_text_60.
         */
        fun onCoinGuideClick() {
            AnalyticsHelper.logEvent("进入金币攻略页面")
            startModuleActivityManager.startWebModule(
                requireActivity(),
                getString(R.string.mall_text_60),
                rulesUrl
            )
        }
    }

    companion object {
        /**
         * Built once on first access and then cached for the process, so the language code is the
         * one current at that first read.
         */
        val rulesUrl: String by lazy {
            val baseUrl = StringBuilder()
            baseUrl.append("https://rules.example/web/rulesPage.html")
                .append("?language=")
                .append(
                    LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLanguage())
                )
            baseUrl.toString()
        }

    }

}
