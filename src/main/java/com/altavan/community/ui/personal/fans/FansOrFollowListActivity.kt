/*
 * Shows a paged list of a user's fans or followed users and lets the viewer follow or unfollow
 * each entry. The activity reads the list type and target user from its intent and hands them to
 * FansOrFollowListViewModel, which tracks the page number and whether more pages exist.
 * Pull-to-refresh and the adapter's load-more both go through loadData, which subscribes to the
 * view model's paged request until the activity is destroyed. Follow changes reach rows in two
 * ways: a direct toggle on a tapped row, and FollowEvent messages from the RxBus that update every
 * loaded row with a matching userId.
 */
package com.altavan.community.ui.personal.fans

import android.content.Context
import io.reactivex.Flowable
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.RxBus
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.FansBean
import com.altavan.community.event.FollowEvent
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.filterNotResumed
import com.altavan.community.utils.ioToMain
import com.altavan.community.utils.setImageUrlWithPlaceholder
import com.altavan.community.utils.setViewSelected
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers

@AndroidEntryPoint
class FansOrFollowListActivity : Hilt_FansOrFollowListActivity() {
    val viewModel: FansOrFollowListViewModel by viewModels()

    private val adapter by lazy {
        object : BaseQuickAdapter<FansBean, BaseViewHolder>(R.layout.item_fans_list) {
            override fun convert(helper: BaseViewHolder, item: FansBean) {

                LogUtil.logVerbose(
                    TAG,
                    " state " + item.status.toInt() + " " + (item.status.toInt() == 0) + " "
                )
                // A status of "0" means not followed and shows the follow label; any other status
                // shows the followed label, while only status 1 marks the button as selected.
                val res = if (item.status.toInt() == 0) R.string.personal_follow
                else R.string.personal_followed
                helper.setText(R.id.tv_nickname, item.name)
                    .setText(R.id.tv_follow, res)
                    .setGone(R.id.tv_follow, item.followAvailable)
                    .setViewSelected(
                        R.id.tv_follow,
                        item.status.toInt() == 1
                    )
                    .setImageUrlWithPlaceholder(
                        R.id.iv_avatar,
                        item.headImg,
                        com.altavan.icon.R.drawable.default_round_avatar
                    )
                    .addOnClickListener(R.id.tv_follow, R.id.iv_avatar, R.id.tv_nickname)
            }
        }.apply {
            // The item is cast as nullable because the adapter may return null for the given
            // position, and in that case neither branch acts.
            setOnItemChildClickListener { adapter, view, position ->
                val user = adapter.getItem(position) as FansBean?
                when (view.id) {
                    R.id.tv_follow -> {
                        user?.let { toggleFollow(it) }
                    }

                    R.id.tv_nickname, R.id.iv_avatar -> {
                        user?.let { PersonalInfoActivity.start(this@FansOrFollowListActivity, it.userId) }
                    }
                }
            }
            // loadMoreEnd is set from the last page's response, so once the server reports the
            // end, further scrolling stops the load-more footer instead of requesting another
            // page.
            setOnLoadMoreListener({
                if (viewModel.loadMoreEnd) {
                    loadMoreEnd()
                } else {
                    loadData(false)
                }
            }, recyclerView)
        }
    }

    private lateinit var backButton: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var titleText: TextView

    override fun getLayoutId(): Int = R.layout.activity_fans_list

    override fun initView() {
        backButton = findViewById(R.id.iv_back)
        recyclerView = findViewById(R.id.rvFans)
        refreshLayout = findViewById(R.id.refreshlayout)
        titleText =  findViewById(R.id.tvTitle)

        backButton.setOnClickListener { finish() }
        recyclerView.adapter = adapter
        // A pull refresh reloads from the first page.
        refreshLayout.setOnRefreshListener {
            loadData(true)
        }
    }

    override fun setListeners() {
        // A missing extra defaults to 1, the fans list.
        val listType = intent.getIntExtra(LIST_TYPE, 1)
        val userId = intent.getStringExtra(KEY_USER_ID)
        // targetUserId must be set before the isSelf check below, because its setter is what
        // computes isSelf.
        viewModel.targetUserId = userId
        viewModel.listType = listType
        if(viewModel.isSelf){
            titleText.setText(if(listType==1) R.string.my_fans else R.string.s_100)
        }else{
            titleText.setText(if(listType==1) R.string.s_147 else R.string.s_144)
        }
        // The spinner is turned on by hand because this first load is not started by a pull
        // gesture.
        refreshLayout.isRefreshing = true
        loadData(true)

        (RxBus.getInstance().toFlowable(FollowEvent::class.java) as Flowable<FollowEvent>)
            .filterNotResumed(this)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(AndroidLifecycleScopeProvider.from(this,Lifecycle.Event.ON_DESTROY))
            .subscribe({ event ->
                run {
                    // Only rows already loaded are updated; every row whose userId matches gets
                    // the new status, and the whole list is then redrawn.
                    val items = adapter.data
                    for (info in items) {
                        if(info.userId ==  event.targetUserId){
                            info.status =  if(event.isFollow) "1" else "0"
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            },
            {
                LogUtil.logDebugException("关注 事件", it)
            })
    }

    /**
     * With isRefresh true the view model resets to page 1; with false it asks for the next page.
     */
    private fun loadData(isRefresh: Boolean) {
        viewModel.loadFans(isRefresh)
            .ioToMain()
            .autoDisposable(AndroidLifecycleScopeProvider.from(this,Lifecycle.Event.ON_DESTROY))
            .subscribe(object : LoadMoreListObserver<FansBean>(isRefresh,refreshLayout,adapter) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    TODO("Not yet implemented")
                }
            })
    }

    fun toggleFollow(d: FansBean) {
        // The follow request is sent only when checkLogin returns true.
        if(!checkLogin()){
            return
        }
        viewModel.followUser(d).ioToMain()
                .autoDisposable(AndroidLifecycleScopeProvider.from(this,Lifecycle.Event.ON_DESTROY))
                .subscribe(object : HttpObserver<BaseResponse<String>>(this) {
                    override fun onNext(t: BaseResponse<String>) {
                        // The status is flipped locally only after the server answers, so "0"
                        // becomes "1" and any other value becomes "0".
                        d.status = if(d.status == "0") "1" else "0"
                        // indexOf matches by equality in the current data, so the row must still
                        // be in the list for its view to be redrawn.
                        adapter.notifyItemChanged(adapter.data.indexOf(d))
                    }

                    override fun onErrorMsg(errorCode: Int, msg: String?) {
                        showToast(msg.orEmpty())
                    }

                })
    }

    companion object {
        private const val TAG = "FansOrFollowListActivity"

        private const val LIST_TYPE: String = "LIST_TYPE"
        private const val KEY_USER_ID: String = "KEY_USER_ID"

        fun start(context: Context, type: Int, userId: String?) {
            val intent  = Intent(context,FansOrFollowListActivity::class.java)
            intent.putExtra(LIST_TYPE,type)
            // When userId is null, no extra is added, so the view model's targetUserId stays null.
            userId?.let {
                intent.putExtra(KEY_USER_ID,userId)
            }
            context.startActivity(intent)
        }
    }
}
