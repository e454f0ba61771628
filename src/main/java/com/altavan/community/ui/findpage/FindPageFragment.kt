/*
 * Hosts a two-page ViewPager2 of dynamic lists with tabs, a bottom upload status bar, and buttons
 * for posting, friends, notices and help messaging. setListeners binds UploadService and keeps its
 * binder in uploadBinder. The binder feeds uploadListener, which shows start, progress and error
 * states in the upload bar and stores currentTask for the delete button. RxBus events, scoped to
 * ON_DESTROY through AutoDispose, switch pages, reveal the help button, reload the unread notice
 * count and open the create screen after account setup. The unread count flows from
 * userAccountViewModel's LiveData into a badge on the notice button. initView must run before any
 * upload callback or event handler fires, since those read lateinit views.
 */
package com.altavan.community.ui.findpage

import android.content.ComponentName
import io.reactivex.Flowable
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.LogUtil
import com.altavan.commlib.dialog.CommonTipsDialog
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.utils.UMengUtils
import com.altavan.commlib.utils.ZendeskUtils
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R
import com.altavan.community.bean.UploadTask
import com.altavan.community.event.AccountConfigEvent
import com.altavan.community.event.AccountConfigSuccessEvent
import com.altavan.community.event.CreateDynamicEvent
import com.altavan.community.event.NoticeUnRedCountEvent
import com.altavan.community.event.SysConfigEvent
import com.altavan.community.ui.create.DynamicCreateActivity
import com.altavan.community.ui.friend.FriendHomeActivity
import com.altavan.community.ui.notice.NoticeHomeActivity
import com.altavan.community.upload.UploadListener
import com.altavan.community.upload.UploadService
import com.altavan.icon.R as IconR
import com.altavan.mall.viewmodel.UserAccountViewModel
import com.altavan.mall.viewmodel.UserTaskViewModel
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import q.rorbin.badgeview.QBadgeView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

@AndroidEntryPoint
class FindPageFragment : Hilt_FindPageFragment() {

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var ivCreateDynamic: AlphaImageButton
    private lateinit var ivCreateDynamicPost: AlphaImageButton
    private lateinit var ivAddFriend: AlphaImageButton
    private lateinit var ivRetry: ImageView
    private lateinit var ivDelete: ImageView
    private lateinit var ivNotify: AlphaImageButton
    private lateinit var pbProgress: ProgressBar
    private lateinit var ivThumb: ImageFilterView
    private lateinit var clUploadBar: ConstraintLayout
    private lateinit var tvState: TextView
    @Inject
    lateinit var userAccountViewModel: UserAccountViewModel

    /**
     * Created on first use, so requireContext() is only called once an unread count arrives; the
     * same badge instance is reused for every update.
     */
    private val badgeView by lazy { QBadgeView(requireContext()) }

    /**
     * Set when UploadService connects and null until then; every use goes through a safe call, so
     * retry, delete and listener calls do nothing while unbound.
     */
    private var uploadBinder: UploadService.UploadBinder? = null
    /**
     * Task last reported by onTaskStart or onTaskError, cleared by onAllTasksFinished; the delete
     * dialog removes this task from the service.
     */
    private var currentTask: UploadTask? = null
    private var dynamicListFragment: DynamicListFragment? = null
    @Inject
    lateinit var taskViewModel: UserTaskViewModel

    /**
     * Both branches yield two titles, so the adapter always has two pages. For example, a flavor
     * argument of yamaha makes tab 0 read find_page, while any other or missing flavor makes it
     * read tab_recommend.
     */
    val titleArray by lazy {
        val projectType = arguments?.getString("flavor")
        if (projectType != null && projectType == "yamaha") {
            arrayOf(
                getString(R.string.find_page),
                getString(R.string.tab_dynamic)
            )
        } else {
            arrayOf(
                getString(R.string.tab_recommend),
                getString(R.string.tab_dynamic)
            )
        }
    }
    /**
     * Lazy, so the adapter is only built when initView assigns it to the pager.
     */
    private val pageAdapter by lazy { FindPageAdapter(this) }

    companion object {
        @JvmStatic
        fun create(flavor: String): FindPageFragment {
            // Stores the flavor in the arguments bundle, where titleArray reads it back under the
            // same flavor key.
            val bundle = Bundle()
            val fragment = FindPageFragment()
            bundle.putString("flavor", flavor)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val uploadConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtil.d("服务连接")
            // Casts the binder to UploadBinder, so the service must return that type, then
            // registers uploadListener so upload callbacks reach this fragment.
            uploadBinder = service as UploadService.UploadBinder
            uploadBinder?.addListener(uploadListener)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtil.d("服务连接关闭")
            // Removes uploadListener from the binder held since the connection was made.
            uploadBinder?.removeListener(uploadListener)
        }
    }

    /**
     * Drives the upload bar. A start shows the progress bar and a cover thumbnail, progress
     * updates the text and the bar, an error swaps in the retry button and an error message, and
     * finishing the queue hides the bar.
     */
    private val uploadListener = object : UploadListener {
        override fun onTaskStart(currentTask: UploadTask) {
            this@FindPageFragment.currentTask = currentTask
            LogUtil.e(
                "FindPageFragment",
                " 有任务启动了  ================"
            )
            if (currentTask != null) {
                ivRetry.visibility = View.GONE
                pbProgress.visibility = View.VISIBLE
                // Uses the first file's cover with the no-media icon as placeholder; a task with
                // no files shows that icon directly.
                if (currentTask.files.isNotEmpty()) {
                    Glide
                        .with(requireContext())
                        .load(currentTask.files[0].cover)
                        .placeholder(IconR.drawable.icon_dynamic_no_media_cover)
                        .into(ivThumb)
                } else {
                    Glide
                        .with(requireContext())
                        .load(IconR.drawable.icon_dynamic_no_media_cover)
                        .into(ivThumb)
                }
                clUploadBar.visibility = View.VISIBLE
            } else {
                clUploadBar.visibility = View.GONE
            }
        }

        override fun onAllTasksFinished() {
            currentTask = null
            LogUtil.e(
                "FindPageFragment",
                "上传队列完成了  ================"
            )
            clUploadBar.visibility = View.GONE
        }

        override fun onTaskError(currentTask: UploadTask) {
            // Keeps the failed task so the delete dialog can remove it.
            this@FindPageFragment.currentTask = currentTask
            if (currentTask.files.isNotEmpty()) {
                Glide
                    .with(requireContext())
                    .load(currentTask.files[0].cover)
                    .placeholder(IconR.drawable.icon_dynamic_no_media_cover)
                    .into(ivThumb)
            } else {
                Glide
                    .with(requireContext())
                    .load(IconR.drawable.icon_dynamic_no_media_cover)
                    .into(ivThumb)
            }
            LogUtil.e(
                "FindPageFragment",
                "任务错误了  ================"
            )
            // Shows the bar even if no start was reported, and replaces the progress bar with the
            // retry button.
            clUploadBar.visibility = View.VISIBLE
            ivRetry.visibility = View.VISIBLE
            pbProgress.visibility = View.GONE
            // Status 4 picks the for_exculte_email text; any other status shows s_110.
            tvState.setText(
                if (currentTask.taskStatus == 4) {
                    R.string.for_exculte_email
                } else {
                    R.string.s_110
                }
            )
        }

        override fun onProgress(progress: Float) {
            // Multiplies by 100 and truncates toward zero, so 0.456 gives 45; the same value goes
            // into the text and the progress bar, whose default maximum is 100.
            val percent = (progress * 100).toInt()
            tvState.text = "${getString(R.string.s_111)} $percent%"
            pbProgress.progress = percent
        }
    }

    private fun onSysConfigEvent(event: SysConfigEvent) {
        // Only the arrival of the event matters; its contents are not read.
        ivCreateDynamic.visibility = View.VISIBLE
    }

    private fun onCreateDynamicEvent(event: CreateDynamicEvent) {
        // Jumps to page 1, the DYNAMIC list, without a scroll animation.
        viewPager.setCurrentItem(1, false)
    }

    override fun setListeners() {
        taskViewModel.loadUserTask(true)
        // Sets enable-accurate-seek to 1 in the player option category on the shared
        // GSYVideoManager instance.
        GSYVideoManager.instance().setOptionModelList(arrayListOf(VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1)))
        // Observed with the fragment itself as lifecycle owner, not its view.
        userAccountViewModel.unreadCount.observe(this) { count ->
            onUnreadCountChanged(count)
        }
        // The login and the notice screens post this when the count may have changed.
        (RxBus.getInstance().toFlowable(NoticeUnRedCountEvent::class.java) as Flowable<NoticeUnRedCountEvent>)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<NoticeUnRedCountEvent>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ userAccountViewModel.loadSystemUnreadCount(true) }, { e -> printAccountError(e) })
        // The initial load passes false, while reloads triggered by the event stream pass true.
        userAccountViewModel.loadSystemUnreadCount(false)
        (RxBus.getInstance().toFlowable(CreateDynamicEvent::class.java) as Flowable<CreateDynamicEvent>)
            .`as`(AutoDispose.autoDisposable<CreateDynamicEvent>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ event -> onCreateDynamicEvent(event) }, { e -> ignoreCreateError(e) })
        IjkPlayerManager.setLogLevel(8) //设置输出日志
        // Binds through the activity with BIND_AUTO_CREATE, so the service is created if it is not
        // running; onDestroyView unbinds the same connection object.
        requireActivity().bindService(Intent(requireContext(), UploadService::class.java), uploadConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener before unbinding so upload callbacks stop touching this view's
        // widgets.
        uploadBinder?.removeListener(uploadListener)
        requireActivity().unbindService(uploadConnection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only acts when a binder is already held from an earlier connection, reattaching the
        // listener that onDestroyView removed; on a first connection, onServiceConnected registers
        // it instead.
        uploadBinder?.addListener(uploadListener)
    }

    override fun getLayoutId(): Int = R.layout.fragment_find_page

    override val name: String get() = ""

    override fun initView() {
        // Looks up every widget first, because the upload callbacks and event handlers read these
        // lateinit fields.
        viewPager = requireView().findViewById(R.id.viewPager)
        tabLayout = requireView().findViewById(R.id.tablayout)
        ivCreateDynamic = requireView().findViewById(R.id.iv_create_dynamic)
        ivCreateDynamicPost = requireView().findViewById(R.id.iv_create_dynamic_post)
        ivAddFriend = requireView().findViewById(R.id.iv_add_friend)
        ivRetry = requireView().findViewById(R.id.iv_retry)
        ivDelete = requireView().findViewById(R.id.iv_delete)
        ivNotify = requireView().findViewById(R.id.iv_notify)
        pbProgress = requireView().findViewById(R.id.pb_progress)
        ivThumb = requireView().findViewById(R.id.iv_thumb)
        clUploadBar = requireView().findViewById(R.id.cl_upload_bar)
        tvState = requireView().findViewById(R.id.tv_state)
        viewPager.adapter = pageAdapter
        // Tab text comes from titleArray by position, and tapping a tab still changes the page
        // even though swiping is turned off below.
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            bindTabTitle(tab, position)
        }).attach()

        // Reports each later page change; the starting tab is reported separately at the end of
        // initView.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                trackTabSelected(position)
            }
        })
        // 禁用滑动
        viewPager.isUserInputEnabled = false

        (RxBus.getInstance().toFlowable(AccountConfigSuccessEvent::class.java) as Flowable<AccountConfigSuccessEvent>)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<AccountConfigSuccessEvent>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ event -> onAccountConfigSuccess(event) }, { e -> printAccountError(e) })
        (RxBus.getInstance().toFlowable(SysConfigEvent::class.java) as Flowable<SysConfigEvent>)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<SysConfigEvent>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ event -> onSysConfigEvent(event) }, { e -> printSysConfigError(e) })

        ivCreateDynamic.setOnClickListener(::onCreateDynamicClick)
        ivCreateDynamicPost.setOnClickListener(::onCreatePostClick)
        ivAddFriend.setOnClickListener(::onAddFriendClick)
        ivRetry.setOnClickListener(::onRetryClick)
        ivDelete.setOnClickListener(::onDeleteClick)
        ivNotify.setOnClickListener(::onNotifyClick)

        // 埋点：默认选中tab=推荐
        trackTabSelected(0)
    }

    private fun trackTabSelected(position: Int) {
        // Position 0 reports the recommend label, and any other position reports the dynamic
        // label.
        AnalyticsHelper.reportEvent("点击发现页TAB", "区域分类", if (position == 0) "推荐" else "动态")
    }

    fun refreshDynamicList() {
        // Does nothing while dynamicListFragment is null.
        dynamicListFragment?.scrollToTop()
    }

    private fun onAccountConfigSuccess(event: AccountConfigSuccessEvent) {
        // Second half of the post flow: after onCreatePostClick posts AccountConfigEvent for a
        // missing key, this success event opens the create screen.
        DynamicCreateActivity.start(requireContext())
    }

    private fun onCreateDynamicClick(view: View) {
        // Reports a helper click and opens help messaging rather than the create screen.
        UMengUtils.reportEvent(requireContext(), UMengUtils.discoverButtonClickEvent, UMengUtils.buttonNameKey, "helper")
        ZendeskUtils.showMessaging(requireContext())
    }

    private fun onAddFriendClick(view: View) {
        FriendHomeActivity.start(requireContext())
    }

    private fun onCreatePostClick(view: View) {
        // Returns early when checkLogin reports no login.
        if (!checkLogin("发布作品")) return
        // A missing or empty AWS_KEY triggers account configuration first, and
        // onAccountConfigSuccess opens the create screen once that succeeds; with a key present,
        // the screen opens at once.
        if (AppConfigKeeper.getString("AWS_KEY").isNullOrEmpty()) {
            RxBus.getInstance().post(AccountConfigEvent())
        } else {
            DynamicCreateActivity.start(requireContext())
        }
    }

    private fun onRetryClick(view: View) {
        // Asks the service to start uploading again; this is a no-op while unbound.
        uploadBinder?.startTask()
    }

    private fun onDeleteClick(view: View) {
        // Cancel only dismisses the dialog; confirm removes the current task, logs a cancel event
        // and dismisses.
        CommonTipsDialog(context)
            .setTitle(getString(R.string.s_139))
            .setMessage(getString(R.string.s_140))
            .setCancelButton(getString(R.string.s_127)) { dialog: DialogFragment?, vi: View? -> dismissDialog(dialog, vi) }
            .setConfirmButton(getString(R.string.s_128)) { dialog, vi -> confirmDeleteTask(dialog, vi) }
            .show(childFragmentManager, "deleteTask")
    }


    private fun dismissDialog(dialog: DialogFragment?, vi: View?) {
        dialog?.dismiss()
    }

    private fun confirmDeleteTask(dialog: DialogFragment?, vi: View?) {
        // Skips removal when there is no current task or no binder, but still logs the event and
        // dismisses the dialog.
        currentTask?.let { uploadBinder?.removeTask(it) }
        Firebase.analytics.logEvent("发布_发布取消", Bundle())
        dialog?.dismiss()
    }

    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        // The mediator creates one tab per adapter item, and the item count is titleArray's size,
        // so the index stays in range.
        tab.text = (titleArray[position])
    }

    private fun onNotifyClick(view: View?) {
        // The click is reported even when the login check then fails, since the report comes
        // first.
        UMengUtils.reportEvent(requireContext(), UMengUtils.discoverButtonClickEvent, UMengUtils.buttonNameKey, "notice")
        if (!checkLogin("通知")) return
        NoticeHomeActivity.start(requireContext())
    }

    private fun printSysConfigError(obj: Throwable) {
        obj.printStackTrace()
    }

    private fun printAccountError(obj: Throwable) {
        obj.printStackTrace()
    }

    /**
     * Errors from the CreateDynamicEvent stream are dropped without logging.
     */
    private fun ignoreCreateError(obj: Throwable) {}

    private fun onUnreadCountChanged(count: Int?) {
        // A null count from the LiveData is shown as 0.
        showUnreadBadge(count ?: 0)
    }

    private fun showUnreadBadge(count: Int) {
        // Rebinding on every update reuses the single lazy badge, anchored at the top end of the
        // notice button without a shadow.
        badgeView.bindTarget(ivNotify)
            .setShowShadow(false)
            .setBadgeGravity(Gravity.TOP or Gravity.END)
            .setBadgeNumber(count)
    }
}
