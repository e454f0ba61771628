/*
 * Shows one user's profile: a collapsing header with avatar, name, location, counts and a follow
 * or edit button, above a paged list of that user's dynamics. setListeners reads the user id from
 * the intent and stores it on the view model before anything reads viewModel.follow, then starts
 * the header load, the first list page, the event bus subscriptions and, when follow is true, the
 * stored user info. Every network, database and bus stream is tied to ON_DESTROY through
 * AutoDispose, and the network and database ones run through ioToMain. The app bar offset is kept
 * in verticalOffset and decides whether swipe-to-refresh is enabled and which top bar elements
 * show. Video playback tagged with TAG is paused, resumed and released along with this activity's
 * lifecycle.
 */
package com.altavan.community.ui.personal

import android.content.Context
import io.reactivex.Flowable
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.commlib.LogUtil
import com.altavan.commlib.dialog.CommonTipsDialog
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.widget.roundwidget.RoundText
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.HomePageInfo
import com.altavan.community.bean.ReportEvent
import com.altavan.community.bean.Talk
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.event.DynamicEvent
import com.altavan.community.event.FollowEvent
import com.altavan.community.ui.dynamics.DynamicDetailsActivity
import com.altavan.community.ui.dynamics.TalkDynamicListActivity
import com.altavan.community.ui.dynamics.adapter.DynamicListMultipleItemAdapter
import com.altavan.community.ui.personal.fans.FansOrFollowListActivity
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.RecyclerViewAutoPlayScrollListener
import com.altavan.community.utils.filterNotResumed
import com.altavan.community.utils.flatMapResponse
import com.altavan.community.utils.ioToMain
import com.altavan.community.utils.takeFirstSegment
import com.altavan.community.utils.takeTwoSegments
import com.altavan.community.widget.EmptyPlaceholderView
import com.altavan.commlib.utils.formatAddress
import com.altavan.user.bean.UserInfo
import com.altavan.user.db.UserInfoDAO
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import javax.inject.Inject
import kotlin.math.abs
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class PersonalInfoActivity : Hilt_PersonalInfoActivity() {
    /**
     * Holds the user id, the follow flag, the loaded HomePageInfo and the paging state
     * (loadMoreEnd) that the methods below read.
     */
    private val viewModel: PersonalInfoViewModel by viewModels()

    /**
     * Inflated against dynamicList without attaching, so dynamicList must already be assigned when
     * this is first read. That first read happens inside the adapter initializer, which initView
     * triggers only after findViewById has set dynamicList. The side effect assigns
     * listDynamicCountText, which loadHomePageInfo later writes to.
     */
    private val headerView: View by lazy {
        val view = layoutInflater.inflate(
            R.layout.layout_personal_medal_bar, dynamicList, false
        )
        listDynamicCountText = view.findViewById(R.id.tv_list_dynamic_count)
        view
    }

    /**
     * Built on first access at dynamicList.adapter = adapter in initView; building it also builds
     * headerView and placeholderView. The position given to both click listeners is a data index,
     * without the header offset.
     */
    private val adapter: DynamicListMultipleItemAdapter by lazy {
        val multipleItemAdapter =
            DynamicListMultipleItemAdapter(DynamicListMultipleItemAdapter.PERSONAL, TAG)

        multipleItemAdapter.setOnItemClickListener { adapter, view, position ->
            if (multipleItemAdapter.getItemViewType(position + multipleItemAdapter.headerLayoutCount) == 3) {
                this.adapter.getItem(position)?.let { item ->
                    DynamicDetailsActivity.start(
                        "个人页",
                        asContext(),
                        item,
                        GSYVideoManager.instance().playPosition
                    )

                }

            }else{
                this.adapter.getItem(position)?.let { item ->
                    DynamicDetailsActivity.start(
                        "个人页",
                        asContext(),
                        item
                    )
                }
            }

            // Runs after either branch, so playback stops whenever an item is tapped, even when
            // getItem returns null and nothing is opened.
            GSYVideoManager.releaseAllVideos()
        }
        // item is null when position falls outside the adapter data, and every branch below then
        // does nothing.
        multipleItemAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = this.adapter.getItem(position)
            when(view?.id){

                R.id.iv_menu -> {
                    // When follow is true, the menu icon opens a delete/share menu. Otherwise
                    // it goes straight to share.
                    if (viewModel.follow){
                        (this.adapter.getItem(position)as DynamicBean?)?.let { showItemMenu(it, position) }

                    }else {
                        // Shares the tapped dynamic with type 1 and the item itself; the header
                        // menu share further down uses type 0 with a user id instead.
                        item?.let { item ->
                            share(
                                ReqReportDynamic(
                                    "个人页",
                                    null,
                                    item.id,
                                    1,
                                    null,
                                    item,
                                    null
                                )
                            )
                        }
                    }
                }
                R.id.tv_translation -> item?.run { translateDynamic(this, position);}
                R.id.like_layout -> item?.run { likeDynamic(this, position) }
                // Opens the talk list only when both subjectId and subjectName are non-null; if
                // either is missing the tap is ignored.
                R.id.talk_layout -> {
                    item?.subjectId?.let { id->
                        item?.subjectName?.let { name ->
                            TalkDynamicListActivity.start(this@PersonalInfoActivity, Talk(id,name), "个人页")
                        }
                    }
                }
            }

        }
        // The header is added before the empty view is set, and placeholderView is built at this
        // point, which is what assigns emptyMessageText.
        multipleItemAdapter.addHeaderView(headerView)
        multipleItemAdapter.setEmptyView(placeholderView)
        multipleItemAdapter
    }

    /**
     * Both the empty state and the error state reload the list from the first page when tapped, so
     * a failed first load can be retried without pulling to refresh.
     */
    private val placeholderView: EmptyPlaceholderView by lazy {
        object : EmptyPlaceholderView(this) {}.apply {
            progressView.findViewById<ImageView>(com.altavan.community.R.id.iv_placeholder).setImageResource(com.altavan.icon.R.drawable.icon_dynamic_list_progress)
            emptyView.run {
                emptyMessageText = findViewById(R.id.txt_message)
                setOnClickListener {
                    loadDynamicData(true)
                }
            }
            errorView.setOnClickListener {
                loadDynamicData(true)
            }
        }
    }

    /**
     * Assigned inside the placeholderView initializer, not in initView; setListeners reads it, so
     * the adapter must have been created before setListeners runs.
     */
    lateinit var emptyMessageText: TextView
    private lateinit var dynamicList: RecyclerView
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var topBarLayout: ConstraintLayout
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var headCoverLayout: ConstraintLayout
    private lateinit var topBg: View
    private lateinit var topFollowText: TextView
    private lateinit var topMoreIcon: ImageView
    private lateinit var avatarView: ImageFilterView
    private lateinit var nicknameText: TextView
    private lateinit var fansLabel: TextView
    private lateinit var fansCountText: TextView
    private lateinit var followedCountText: TextView
    private lateinit var followedLabel: TextView
    private lateinit var dynamicCountText: TextView
    private lateinit var dynamicLabel: TextView
    private lateinit var modifyDataText: RoundText
    private lateinit var backIcon: ImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Last offset reported by the AppBarLayout: 0 when fully expanded, negative while collapsing,
     * down to minus totalScrollRange when fully collapsed.
     */
    private var verticalOffset = 0
    private lateinit var listDynamicCountText: TextView
    private lateinit var locationText: TextView
    private lateinit var bigNicknameText: TextView
    private lateinit var locationIcon: SimpleDraweeView
    private lateinit var bigAvatarView: ImageFilterView
    private lateinit var userCodeText: TextView
    /**
     * Read only in loadUserInfo, and only when follow is true.
     */
    @Inject
    lateinit var userInfoDao: UserInfoDAO

    companion object {
        private const val TAG = "PersonalInfoActivity"

        /**
         * The extra is read back under the same key in setListeners; a missing extra reaches
         * setUserId as null.
         */
        fun start(context: Context, userId: String) {
            val intent = Intent(context, PersonalInfoActivity::class.java)
            intent.putExtra("KEY_USER_ID", userId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal
    }

    override fun initView() {
        dynamicList = findViewById(R.id.rv_dynamic)
        collapsingToolbar = findViewById(R.id.collapsingtoolbarlayout)
        topBarLayout = findViewById(R.id.cl_top_bar)
        appBarLayout = findViewById(R.id.appbar_layout)
        headCoverLayout = findViewById(R.id.cl_head_cover)
        topBg = findViewById(R.id.top_bg)
        topFollowText = findViewById(R.id.tv_top_follow)
        topMoreIcon = findViewById(R.id.iv_top_more)
        avatarView = findViewById(R.id.iv_avatar)
        nicknameText = findViewById(R.id.tv_nickname)
        fansLabel = findViewById(R.id.tv_fans)
        fansCountText = findViewById(R.id.tv_fans_count)
        followedCountText = findViewById(R.id.tv_followed_count)
        followedLabel = findViewById(R.id.tv_followed)
        dynamicCountText = findViewById(R.id.tv_dynamic_count)
        dynamicLabel = findViewById(R.id.tv_dynamic)
        modifyDataText = findViewById(R.id.tv_modify_data)
        backIcon = findViewById(R.id.iv_back)
        refreshLayout = findViewById(R.id.refreshlayout)
        locationText = findViewById(R.id.tv_location)
        bigNicknameText = findViewById(R.id.tv_big_nickname)
        locationIcon = findViewById(R.id.iv_location)
        bigAvatarView=findViewById(R.id.iv_big_avatar)
        userCodeText = findViewById(R.id.tv_user_code)
        // This assignment is the first access to adapter, so headerView, placeholderView and
        // emptyMessageText are all created here.
        dynamicList.adapter = adapter
        // Adds a divider whose thickness is converted from 10 with AutoSizeUtils.mm2px; items
        // whose view type is in the ignoreTypes array get no divider.
        dynamicList.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(asContext())
                .thickness(AutoSizeUtils.mm2px(asContext(), 10f))
                .ignoreTypes(
                    intArrayOf(
                        273,
                        546,
                        819,
                        1365
                    )
                )
                .color(Color.parseColor("#F8F8F8"))
                .create()
        )
        dynamicList.addOnScrollListener(
            RecyclerViewAutoPlayScrollListener(
                this,
                TAG,
                lifecycle
            )
        )
        // Posted so that topBarLayout has been measured; the minimum height keeps the top bar
        // visible once the toolbar collapses.
        collapsingToolbar.post {
            collapsingToolbar.minimumHeight = topBarLayout.height
        }
        // Worked example with totalScrollRange 600: offset -300 gives percentage 0.5, up is true,
        // and the header cover has alpha 0.5 with the small avatar and name hidden; offset -480
        // gives 0.8, up is false, so the top background shows and the small avatar and name fade
        // in at alpha 0.8.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollRange = appBarLayout.totalScrollRange
            // Stored so updateSwipeRefreshEnabled and updateFollowButtons can use the latest
            // offset outside this callback.
            this.verticalOffset = verticalOffset
            updateSwipeRefreshEnabled()

            val percentage = abs(verticalOffset / scrollRange.toFloat())
            headCoverLayout.alpha = 1 - percentage

            // True while the header is less than 80% collapsed; updateFollowButtons uses the same
            // 0.8 threshold.
            val up = percentage < 0.8f

            topBg.visibility = if (up) View.GONE else View.VISIBLE
            topFollowText.visibility = if (up || viewModel.follow) View.GONE else View.VISIBLE
            // The more icon is shown only while expanded, and never when follow is true.
            topMoreIcon.visibility = if (up && !viewModel.follow) View.VISIBLE else View.GONE
            avatarView.alpha = if (up) 0f else percentage
            nicknameText.alpha = if (up) 0f else percentage
            topFollowText.alpha = if (up) 0f else percentage
            // The list is enabled only when the header is fully collapsed, when the offset
            // magnitude equals the whole scroll range.
            dynamicList.isEnabled = (abs(verticalOffset) == scrollRange)
        })

        // Every header view routes to onHeaderClick, which picks the action from the view id.
        fansLabel.setOnClickListener { view -> onHeaderClick(view) }
        fansCountText.setOnClickListener { view -> onHeaderClick(view) }
        followedCountText.setOnClickListener { view -> onHeaderClick(view) }
        followedLabel.setOnClickListener { view -> onHeaderClick(view) }
        dynamicCountText.setOnClickListener { view -> onHeaderClick(view) }
        dynamicLabel.setOnClickListener { view -> onHeaderClick(view) }
        modifyDataText.setOnClickListener { view -> onHeaderClick(view) }
        backIcon.setOnClickListener { view -> onHeaderClick(view) }
        topFollowText.setOnClickListener { view -> onHeaderClick(view) }
        topMoreIcon.setOnClickListener { view -> onHeaderClick(view) }
        refreshLayout.setOnRefreshListener { onRefreshRequested() }
        // Load-more requests are bound to dynamicList and go through onLoadMoreRequested, which
        // checks loadMoreEnd first.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            onLoadMoreRequested()
        }, dynamicList)
        // Any ReportEvent posted on the bus closes this screen; errors on the stream are only
        // printed.
        val flowable = (RxBus.getInstance().toFlowable(ReportEvent::class.java) as Flowable<ReportEvent>)
        flowable.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(Consumer<ReportEvent>{ report -> onReport(report) }, Consumer<Throwable>{obj: Throwable -> obj.printStackTrace() })
    }

    /**
     * The event's content is ignored; receiving it is enough to finish.
     */
    private fun onReport(report: ReportEvent) {
        finish()
    }

    private fun onLoadMoreRequested() {
        // When loadMoreEnd is true, no request is made.
        if (viewModel.loadMoreEnd) {
            // Tells the adapter there are no more pages, so the load-more footer shows its end
            // state.
            adapter.loadMoreEnd()
        } else {
            loadDynamicData(false)
        }
    }

    /**
     * Playback is released only when this screen owns it (playTag equals TAG); then both the
     * header and the first list page are reloaded.
     */
    private fun onRefreshRequested() {
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.releaseAllVideos()
        }
        loadHomePageInfo()
        loadDynamicData(true)
    }


    /**
     * Only the confirm button goes on to requestDel; cancel just dismisses.
     */
    private fun showDeleteDialog(dynamicBean: DynamicBean,position: Int){
        CommonTipsDialog(asContext(), Gravity.BOTTOM)
            .setMessage(getString(R.string.s_126))
            .setCancelButton(getString(R.string.s_127)){dialog,v->
                dialog.dismiss()
            }
            .setConfirmButton(getString(R.string.s_128)) { dialog, v ->
                dialog?.dismiss()
                requestDel(dynamicBean,position)
            }
            .show(supportFragmentManager, "delelte")
    }

    /**
     * Sends the delete request for the dynamic's id. On success the row at the data index captured
     * when the menu was opened is removed; on failure only the server message is shown.
     */
    private fun requestDel(dynamicBean: DynamicBean,position: Int){
        viewModel.fetchDynamic(dynamicBean.id)
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object:HttpObserver<BaseResponse<String>>(this){
                override fun onNext(t: BaseResponse<String>) {
                    showToast(getString(R.string.s_125))
                    adapter.remove(position)
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }

            })

    }

    /**
     * Bottom sheet with two entries: tv_1 leads to the delete confirmation and tv_2 to sharing. It
     * is reached from the item menu only when follow is true.
     */
    private fun showItemMenu(dynamicBean: DynamicBean,position: Int) {
        val circleDialogBuilder = CircleDialog.Builder()
        circleDialogBuilder.configDialog { params ->
            params.gravity = Gravity.BOTTOM
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }
            .setBodyView(R.layout.dialog_list_menu) { holder ->
                val background = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this, 15f)
                )
                // Gives the dialog body a white background with corners from mm2px(15).
                BackgroundHelper.handleBackground(holder.dialogView, background)
                holder.setText(R.id.tv_1, R.string.s_101)
                holder.setText(R.id.tv_2, R.string.s_103)
                holder.findViewById<View>(R.id.tv_1).setOnClickListener { v->
                    circleDialogBuilder.dismiss()
                    showDeleteDialog(dynamicBean, position)
                }
                holder.findViewById<View>(R.id.tv_2).setOnClickListener { v->
                    circleDialogBuilder.dismiss()
                    share(
                        ReqReportDynamic(
                            "个人页",
                            null,
                            dynamicBean.id,
                            1,
                            null,
                            dynamicBean,
                            null
                        )
                    )
                }

            }
        // Reapplies AutoSize density conversion to the activity resources right before the dialog
        // is shown.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        circleDialogBuilder.show(supportFragmentManager)
    }

    /**
     * Once DynamicDetailsUtils.translate invokes the callback, only the translation part of the
     * row is rebound through the PAYLOAD_TRANSLATION payload.
     */
    private fun translateDynamic(dynamicBean: DynamicBean, position: Int) {
        DynamicDetailsUtils.translate(this,this,dynamicBean){
            refreshItemPayload(position, "PAYLOAD_TRANSLATION")
        }
    }

    /**
     * Returns at once when checkLogin fails. On success it adds the header offset itself and
     * rebinds the row with PAYLOAD_LIKE; on failure it shows the server message.
     */
    private fun likeDynamic(dynamicBean: DynamicBean, position: Int) {
        if(!checkLogin())
            return
        viewModel.likeOrCancelDynamic(dynamicBean, "个人页")
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object : HttpObserver<Any?>(this) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }

                override fun onNext(reward: Any) {
                    adapter.notifyItemChanged(position+adapter.headerLayoutCount, "PAYLOAD_LIKE")
                }
            })

    }

    /**
     * refresh true requests the first page, and false the next one. LoadMoreListObserver receives
     * refreshLayout, adapter and placeholderView to update alongside the result.
     */
    private fun loadDynamicData(refresh: Boolean) {
        viewModel.loadList(refresh)
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object : LoadMoreListObserver<DynamicBean>(refresh,refreshLayout,adapter,placeholderView){
                override fun onNext(it: List<DynamicBean>) {
                    // On a refresh, swipe-to-refresh is re-evaluated before super.onNext handles
                    // the page.
                    if(refresh)
                        updateSwipeRefreshEnabled()
                    super.onNext(it)
                }

                // Errors only show the server message; the list keeps what it already had.
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * Pull-to-refresh is allowed only while the header is fully expanded. With verticalOffset -1
     * and no refresh running it is disabled; while a refresh is in progress it is left as is, and
     * offset 0 always re-enables it.
     */
    private fun updateSwipeRefreshEnabled() {
        if (verticalOffset < 0) {
            if (!refreshLayout.isRefreshing)
                refreshLayout.isEnabled = false
        }else{
            refreshLayout.isEnabled = true
        }
    }

    private fun updateFollowButtons() {
        // When follow is true, the button reads as modify data and the top follow text stays
        // hidden.
        val isSelf=viewModel.follow
        if (isSelf) {
            modifyDataText.visibility = View.VISIBLE
            modifyDataText.setText(R.string.modify_data)
            topFollowText.visibility = View.GONE

        }else{
            // isFollow is a string flag, and only "1" counts as following; any other value, null
            // included, shows the follow label.
            val hasFollow = viewModel.homePageInfo.isFollow=="1"
            modifyDataText.visibility = View.VISIBLE
            modifyDataText.setText(if (hasFollow) R.string.personal_followed else R.string.personal_follow)
            modifyDataText.isSelected = hasFollow

            // Example with totalScrollRange 600: offset -500 gives 500, not below 480, so the top
            // follow text is visible; offset -400 hides it.
            topFollowText.visibility = if (abs(verticalOffset) < appBarLayout.totalScrollRange * 0.8f) View.GONE else View.VISIBLE
            topFollowText.setText(if (hasFollow) R.string.personal_followed else R.string.personal_follow)
            topFollowText.isSelected = hasFollow
        }
    }

    /**
     * Binds the locally stored user's name, location, flag and avatar. The flag URL is built from
     * the first segment of locationCode even when the icon is hidden because that segment is null
     * or empty.
     */
    private fun bindUserInfo(userInfo: UserInfo) {
        nicknameText.text= userInfo.firstName
        locationText.text = userInfo.locationCode.formatAddress(userInfo.location.takeTwoSegments(),
            false
        )
        bigNicknameText.text=userInfo.firstName
        locationIcon.visibility = if (userInfo.locationCode.takeFirstSegment().isNullOrEmpty()) View.GONE else View.VISIBLE
        val pairs = String.format(
            "https://s3.amazonaws.com/akasotech.net/CountryFlags/%s.png",
            userInfo.locationCode.takeFirstSegment()
        )
        locationIcon.setImageURI(pairs)
        // One request builder is loaded into both avatar views, so the large and small avatars
        // always show the same circle-cropped image.
        val requestBuilder = Glide.with(this)
            .load(userInfo.avatar)
            .placeholder(com.altavan.icon.R.drawable.default_round_avatar)
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCrop()
                )
            )
        requestBuilder.into(bigAvatarView)
        requestBuilder.into(avatarView)
    }

    /**
     * Returns at once when checkLogin fails. On success updateFollowButtons reads
     * viewModel.homePageInfo, not the emitted HomePageInfo t.
     */
    private fun toggleFollow() {
        if(!checkLogin())
            return
        viewModel.requestFollow()
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object : HttpObserver<HomePageInfo>(this) {
                override fun onNext(t: HomePageInfo) {
                    updateFollowButtons()
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    fun loadUserInfo() {
        // The locally stored user info is bound only when follow is true. For anyone else,
        // the header comes solely from loadHomePageInfo.
        if (viewModel.follow){
            // The subscription lasts until ON_DESTROY, so every emission from observeUserInfo
            // rebinds the header.
            userInfoDao.observeUserInfo()
                .ioToMain()
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            this,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                .subscribe(Consumer<UserInfo> {
                    // The !! throws on a null emission, and that error goes to the error consumer
                    // below.
                    bindUserInfo(it!!)
                }, Consumer<Throwable> {
                    it.printStackTrace()
                })
        }
    }

    /**
     * flatMapResponse turns the response into a HomePageInfo stream. When follow is true this and
     * bindUserInfo both write the name, location and avatars, and whichever emits last wins.
     * Errors are only logged, so the header keeps its previous values.
     */
    private fun loadHomePageInfo() {
        viewModel.loadHomePageInfo()
            .ioToMain()
            .flatMapResponse()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(Consumer<HomePageInfo> {
                nicknameText.text=it.name
                fansCountText.text=it.fansCount.toString()
                followedCountText.text=it.followCount.toString()
                dynamicCountText.text=it.dynamicCount.toString()
                listDynamicCountText.text=it.dynamicCount.toString()
                bigNicknameText.text=it.name
                locationText.text= it.locationCode.formatAddress(it.location.takeTwoSegments(),false)
                // The user code is shown with an "ID:" prefix.
                userCodeText.text="ID:"+it.userCode
                locationIcon.visibility = if (it.locationCode.takeFirstSegment().isNullOrEmpty()) View.GONE else View.VISIBLE
                val pairs = String.format(
                    "https://s3.amazonaws.com/akasotech.net/CountryFlags/%s.png",
                    it.locationCode.takeFirstSegment()
                )
                locationIcon.setImageURI(pairs)
                val requestBuilder = Glide.with(this)
                    .load(it.headImg)
                    .placeholder(com.altavan.icon.R.drawable.default_round_avatar)
                    .apply(
                        RequestOptions.bitmapTransform(
                            CircleCrop()
                        )
                    )
                requestBuilder.into(bigAvatarView)
                requestBuilder.into(avatarView)
                // Called last so the follow buttons reflect the isFollow value of the page info
                // just loaded.
                updateFollowButtons()
            }, Consumer<Throwable> {
                LogUtil.logDebugWithTagAndException(TAG, it.message, it)
            })

    }

    /**
     * Delegates to startModuleActivityManager.startHomeModule.
     */
    fun openEditProfile() {
        startModuleActivityManager.startHomeModule(
            asContext()
        )
    }

    fun refreshItemPayload(position: Int, payload: String?) {
        // Takes a data index and adds adapter.headerLayoutCount itself, like likeDynamic. Callers must pass the
        // raw data position without that offset.
        adapter.notifyItemChanged(position+adapter.headerLayoutCount,payload)
    }


    /**
     * The fans views open FansOrFollowListActivity with 1, the followed views with 2, both for
     * viewModel.userId.
     */
    fun onHeaderClick(view: View) {
        when (view.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_fans, R.id.tv_fans_count -> {
                FansOrFollowListActivity.start(
                    asContext(),
                    1,
                    viewModel.userId
                )
            }
            R.id.tv_followed, R.id.tv_followed_count -> {
                FansOrFollowListActivity.start(
                    asContext(),
                    2,
                    viewModel.userId
                )
            }
            R.id.tv_dynamic, R.id.tv_dynamic_count -> {
                PersonalDynammicsActivity.start(asContext(),viewModel.userId)
            }
            // The same button opens the profile editor when follow is true and toggles follow
            // otherwise.
            R.id.tv_modify_data -> {
                if (viewModel.follow) {
                    openEditProfile()
                } else
                    toggleFollow()
            }
            R.id.tv_top_follow -> {
                toggleFollow()
            }
            // Shares the user shown on this page with type 0, using homePageInfo.uid, so it
            // depends on loadHomePageInfo having filled homePageInfo.
            R.id.iv_top_more -> {
                share(
                    ReqReportDynamic(
                        null,
                        null,
                        viewModel.homePageInfo.uid,
                        0,
                        null,
                        null,
                        null
                    )
                )

            }
        }
    }

    /**
     * Shows the refresh spinner before the first header and list loads start.
     */
    override fun setListeners() {
        val userId = intent.getStringExtra("KEY_USER_ID")
        // Set the user id before the follow checks and loads that follow.
        viewModel.setUserId(userId)
        // The per-item more menu follows the same flag that chooses between the delete/share menu
        // and direct share.
        adapter.setShowMoreMenu(viewModel.follow)
        emptyMessageText.setText( if(viewModel.follow) R.string.s_135 else R.string.s_146)
        topMoreIcon.visibility = if(viewModel.follow) View.GONE else View.VISIBLE
        refreshLayout.isRefreshing = true
        loadHomePageInfo()
        loadDynamicData(true)
        subscribeEvents()
        loadUserInfo()
    }

    /**
     * Both bus streams pass through filterNotResumed(this) and are observed on the main thread
     * until ON_DESTROY.
     */
    private fun subscribeEvents() {
        //更新dynamic
        (RxBus.getInstance().toFlowable(DynamicEvent::class.java) as Flowable<DynamicEvent>)
            .filterNotResumed(this)
        .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe({
                // findPositionById returns a data index or null; null means the dynamic is not in
                // this list and nothing changes.
                val position = adapter.findPositionById(it.dynamicBean.id)
                position?.let { position ->
                    adapter.data[position].run {
                        // Copies the like state from the event onto the adapter's own item, then
                        // refreshItemPayload adds the header offset and rebinds only the like
                        // part.
                        isLiked = it.dynamicBean.isLiked
                        likeCount = it.dynamicBean.likeCount
                        refreshItemPayload(position, "PAYLOAD_LIKE")
                    }
                }
                // Logged even when position is null.
                LogUtil.logDebug("position " + position)
            }, {
                LogUtil.logDebugException("dynamic更新事件", it)
            })
        (RxBus.getInstance().toFlowable(FollowEvent::class.java) as Flowable<FollowEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe({
                 // Only an event for the user shown here changes isFollow, but updateFollowButtons
                 // runs for every FollowEvent.
                 if (viewModel.homePageInfo.uid==it.targetUserId){
                     viewModel.homePageInfo.isFollow = if(it.isFollow) "1" else "0"
                 }
                updateFollowButtons()
            }, {
                LogUtil.logDebugException("关注 事件", it)
            })
    }

    /**
     * Releases playback only when this screen owns it, leaving other screens' videos alone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.releaseAllVideos()
        }
    }

    /**
     * Same playTag check, so pausing here never pauses playback that another screen started.
     */
    override fun onPause() {
        super.onPause()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.onPause()
        }
    }

    /**
     * Resumes only playback tagged with TAG, matching the pause in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (GSYVideoManager.instance().playTag == TAG) {
            GSYVideoManager.onResume()
        }
    }
}
