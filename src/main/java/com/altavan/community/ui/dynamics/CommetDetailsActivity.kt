/*
 * Shows one parent comment with its replies in a paged, pull-to-refresh list, and lets the user
 * reply, like, translate, report or delete comments. The parent comment and its dynamic arrive as
 * intent extras and are stored on the view model, which the adapter and the header view then read.
 * initView must run first: it binds the views and those beans before the lazy adapter is created,
 * and the adapter's creation in turn inflates the header. setListeners then fills the header and
 * starts the first load. Each network call is tied to the activity's destroy event, and its result
 * updates the header or the adapter.
 */
package com.altavan.community.ui.dynamics

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.CircleViewHolder
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.params.DialogParams
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.commlib.dialog.CommonTipsDialog
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.ui.dialog.CommentInputDialog
import com.altavan.community.ui.dynamics.adapter.SubCommentAdapter
import com.altavan.community.ui.dynamics.viewmodel.CommentDetailsViewModel
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.ui.personal.ReportActivity
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.LoadMoreListObserver
import com.altavan.community.utils.ellipsizeEnd
import com.altavan.community.utils.ioToMain
import com.altavan.community.utils.loadImageWithPlaceholder
import com.altavan.community.widget.DynamicLoadMoreView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Hilt injects into this activity through the generated Hilt_CommetDetailsActivity base class,
 * which also supplies the layout hooks, checkLogin, showToast and asContext used below.
 */
@AndroidEntryPoint
class CommetDetailsActivity : Hilt_CommetDetailsActivity() {

    /**
     * One dialog instance is reused for every reply, so each showReplyInput call replaces its
     * listener to point at the current target.
     */
    private val commentInputDialog: CommentInputDialog by lazy { CommentInputDialog.newInstance() }
    /**
     * Created on first use in initView. Its constructor reads both view model beans, so it must
     * not be touched before they are set from the intent.
     */
    private val commentAdapter: SubCommentAdapter by lazy {
        SubCommentAdapter(
            viewModel.parentCommentBean,
            viewModel.dynamicBean
        ).apply {
            // Binding to the list and adding the header at creation means the first requireAdapter
            // call also builds headView, which needs rv_comment_list to be assigned already.
            bindToRecyclerView(rv_comment_list)
            setLoadMoreView(DynamicLoadMoreView())
            addHeaderView(headView)
            setOnItemClickListener { _, _, position ->
                // Own comments open the action menu, others open the reply input
                if (viewModel.isFollowed(getItem(position)?.userId ?: "null")) {
                    getItem(position)?.let {
                        showMenuDialog(it, position)
                    }
                } else {
                    showReplyInput(getItem(position))
                }
            }
            // Child clicks on a row map to actions on that row's comment. Positions with no item
            // are ignored.
            setOnItemChildClickListener { _, view, position ->
                val comment = getItem(position) ?: return@setOnItemChildClickListener
                when (view.id) {
                    R.id.iv_like -> likeComment(comment)
                    R.id.iv_comment -> showReplyInput(comment)
                    R.id.iv_avatar -> PersonalInfoActivity.start(this@CommetDetailsActivity, comment.userId)
                    R.id.tv_translation -> translateItemComment(comment, position)
                    R.id.iv_report -> openReport(comment.commentId, comment.worksId)
                }
            }
        }
    }

    /**
     * parentCommentBean and dynamicBean live here so the adapter and the activity share one
     * instance of each bean.
     */
    private val viewModel: CommentDetailsViewModel by viewModels()

    /**
     * Lazy, so the header is inflated once, when the adapter adds it or bindHeadView first touches
     * it.
     */
    private val headView: View by lazy { createHeadView() }

    /**
     * Inflates against the list without attaching it, so the list's layout params apply. It also
     * assigns the header's lateinit fields. Code that reads those fields must run after this, and
     * headView's first access is what triggers it.
     */
    private fun createHeadView(): View {
        val view = layoutInflater.inflate(
            R.layout.layout_sub_comment_head_view,
            rv_comment_list,
            false
        )
        // The avatar is looked up again in bindHeadView rather than kept in a field.
        view.findViewById<View>(R.id.iv_avatar).setOnClickListener(this::onAvatarClick)
        headTvNickname = view.findViewById<TextView>(R.id.head_tv_nickname).apply {
            setOnClickListener(this@CommetDetailsActivity::onNicknameClick)
        }
        headIvLike = view.findViewById<ImageView>(R.id.head_iv_like).apply {
            setOnClickListener(this@CommetDetailsActivity::onHeadLikeClick)
        }
        headTvLikeCount = view.findViewById(R.id.head_tv_like_count)
        headTvContent = view.findViewById(R.id.head_tv_content)
        headTvTranslation = view.findViewById<TextView>(R.id.head_tv_translation).apply {
            setOnClickListener(this@CommetDetailsActivity::onHeadTranslateClick)
        }
        view.findViewById<ImageView>(R.id.iv_comment).setOnClickListener(this::onHeadCommentClick)
        headReportIcon = view.findViewById<ImageView>(R.id.iv_report).apply {
            setOnClickListener(this@CommetDetailsActivity::onHeadReportClick)
        }
        return view
    }

    private lateinit var rv_comment_list: RecyclerView
    private lateinit var iv_back: ImageView
    private lateinit var tv_comment_input: TextView
    private lateinit var iv_send_comment: ImageView
    private lateinit var refreshlayout: SwipeRefreshLayout
    private lateinit var tv_title: TextView
    private lateinit var headIvLike: ImageView
    private lateinit var headTvLikeCount: TextView
    private lateinit var headTvTranslation: TextView
    private lateinit var headTvContent: TextView
    private lateinit var headTvNickname: TextView
    private lateinit var headReportIcon: ImageView

    override fun getLayoutId() = R.layout.activity_sub_comment_detials

    override fun initView() {
        rv_comment_list = findViewById(R.id.rv_comment_list)
        iv_back = findViewById(R.id.iv_back)
        tv_comment_input = findViewById(R.id.tv_comment_input)
        iv_send_comment = findViewById(R.id.iv_send_comment)
        refreshlayout = findViewById(R.id.refreshlayout)
        tv_title = findViewById(R.id.tv_title)

        // A missing extra throws here. Use start() to open the screen, since it supplies both
        // extras.
        viewModel.parentCommentBean = intent.getParcelableExtra(KEY_COMMENT)!!
        viewModel.dynamicBean = intent.getParcelableExtra(KEY_DYNAMIC)!!

        // This is the first access to the adapter, so it comes after both beans are set.
        rv_comment_list.adapter = requireAdapter()
        // Adds a thin divider between rows, skipping the listed view types so that those rows get
        // no divider.
        rv_comment_list.addItemDecoration(
            RecyclerViewLinearItemDecoration
                .Builder(asContext())
                .thickness(AutoSizeUtils.mm2px(asContext(), 0.5f))
                .ignoreTypes(
                    intArrayOf(
                        273,
                        546,
                        819,
                        1365
                    )
                )
                .color(
                    Color.parseColor("#ECECEC")
                )
                .create()
        )
        iv_back.setOnClickListener(this::onBackClick)
        tv_comment_input.setOnClickListener(this::onCommentInputClick)
        iv_send_comment.setOnClickListener(this::onSendCommentClick)
        refreshlayout.setOnRefreshListener(this::onRefresh)
        // The load-more callback is attached to this same list.
        requireAdapter().setOnLoadMoreListener(this::onLoadMore, rv_comment_list)
    }

    /**
     * Depends on initView having bound tv_title, refreshlayout and the beans. The spinner is
     * turned on by hand because a refresh started in code does not show it on its own.
     */
    override fun setListeners() {
        bindHeadView()
        // The title is the parent's reply count followed by a label, for example "12 " plus the
        // string.
        tv_title.text = "${viewModel.parentCommentBean.replyCommentCount} ${getString(R.string.s_129)}"
        refreshlayout.isRefreshing = true
        loadCommetListData(true)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onCommentInputClick(view: View) {
        showReplyInput()
    }

    private fun onSendCommentClick(view: View) {
        showReplyInput()
    }

    private fun onRefresh() {
        loadCommetListData(true)
    }

    /**
     * Once the view model reports no more pages, this only tells the adapter to show its end state
     * and sends no request.
     */
    private fun onLoadMore() {
        if (viewModel.loadMoreEnd) {
            requireAdapter().loadMoreEnd()
        } else {
            loadCommetListData(false)
        }
    }

    /**
     * A true isRefresh reloads from the start, and false asks for the next page. The observer
     * receives the flag, the refresh layout and the adapter, and only its error path is overridden
     * here.
     */
    private fun loadCommetListData(isRefresh: Boolean) {
        viewModel.loadComments(isRefresh)
            .ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : LoadMoreListObserver<CommentBean>(
                isRefresh,
                refreshlayout,
                requireAdapter()
            ) {
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    /**
     * Checks login and empty text first, then picks the request. With a target the reply call is
     * used. Otherwise the null branch makes the elvis fall through to a plain comment. On success
     * the new comment is put at data index 0, the top of the list under the header, and the input
     * dialog is closed. dismissAllowingStateLoss avoids a state-loss exception if the result
     * arrives after the activity has saved its state.
     */
    private fun sendComment(
        commentConent: String,
        targetRepayComment: CommentBean? = null
    ) {
        if (!checkLogin()) return
        if (commentConent.isEmpty()) {
            showToast(getString(R.string.s_143))
            return
        }
        (
            (
                if (targetRepayComment != null) {
                    viewModel.sendReplyToComment(
                        4,
                        commentConent,
                        targetRepayComment
                    )
                } else {
                    null
                }
            )
            ?: viewModel.sendComment(4, commentConent)
        ).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<BaseResponse<CommentBean>>(this) {
                override fun onNext(t: BaseResponse<CommentBean>) {
                    requireAdapter().addData(0, t.data)
                    requireCommentInputDialog().dismissAllowingStateLoss()
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }

                override fun onStart() {
                    super.onStart()
                }
            })
    }

    /**
     * Rebinds every header field from parentCommentBean, so it is also used to refresh the header
     * after a like.
     */
    private fun bindHeadView() {
        val commentBean = viewModel.parentCommentBean
        headView.findViewById<ImageView>(R.id.iv_avatar).loadImageWithPlaceholder(
            commentBean.userImg ?: "",
            com.altavan.icon.R.drawable.default_round_avatar
        )
        // When the parent comment's author is the dynamic's owner, the nickname is shown with a
        // parenthesised label as a suffix.
        if (commentBean.userId == viewModel.dynamicBean.uid) {
            headTvNickname.ellipsizeEnd(
                commentBean.userName,
                " (${getString(R.string.s_138)}) "
            )
        } else {
            headTvNickname.text = commentBean.userName
        }
        headTvLikeCount.text = viewModel.parentCommentBean.praiseNum.toString()
        // isPraise equal to 1 counts as liked, and any other value counts as not liked.
        headIvLike.isSelected = viewModel.parentCommentBean.isPraise == 1
        bindTranslation()
    }

    private fun onAvatarClick(view: View) {
        openAuthorProfile()
    }

    private fun onNicknameClick(view: View) {
        openAuthorProfile()
    }

    private fun onHeadLikeClick(view: View) {
        likeComment(viewModel.parentCommentBean)
    }

    private fun onHeadTranslateClick(view: View) {
        translateMainComment()
    }

    private fun onHeadCommentClick(view: View) {
        showReplyInput()
    }

    private fun onHeadReportClick(view: View) {
        openReport(viewModel.parentCommentBean.commentId, viewModel.parentCommentBean.worksId)
    }

    /**
     * The translation toggle is shown only when the comment's language and content differ as
     * judged by the helper. Its label follows the comment's current translation status. The
     * content text is set in every case, so it matches that status.
     */
    private fun bindTranslation() {
        val bean = viewModel.parentCommentBean
        val showTranslate = DynamicDetailsUtils.isLanguageDifferent(bean.language, bean.content)
        headTvTranslation.isVisible = showTranslate
        if (showTranslate) {
            headTvTranslation.text = DynamicDetailsUtils.getTranslationStatusText(
                headTvTranslation.context,
                bean.translationCurrentStatus,
                bean.language
            )
        }
        headTvContent.text = DynamicDetailsUtils.getDisplayContent(bean)
    }

    /**
     * Login is checked before the dialog opens. With no argument the reply goes to the parent
     * comment thread as a plain comment. With a comment, that comment's author is shown as the
     * target.
     */
    private fun showReplyInput(targetRepayComment: CommentBean? = null) {
        if (!checkLogin()) return
        requireCommentInputDialog().apply {
            targetRepayComment?.let {
                setTargetUser(targetRepayComment.userName)
            }
            setListener {
                if (targetRepayComment != null) {
                    sendComment(it, targetRepayComment)
                } else {
                    sendComment(it)
                }
            }
        }.showSafely(supportFragmentManager)
    }

    /**
     * A bottom sheet with two entries: the first asks to delete the comment at position, and the
     * second opens a reply to it. Each entry closes the sheet before going on.
     */
    private fun showMenuDialog(
        comment: CommentBean,
        position: Int
    ) {
        val builder = CircleDialog.Builder().apply {
            configDialog { params: DialogParams ->
                params.gravity = Gravity.BOTTOM
                params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
                params.yOff = CircleDimen.DIALOG_Y_OFFSET
            }
            setBodyView(R.layout.dialog_list_menu) { holder: CircleViewHolder ->
                val drawable = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this@CommetDetailsActivity, 15f)
                )
                BackgroundHelper.handleBackground(holder.dialogView, drawable)
                holder.setText(R.id.tv_1, R.string.s_101)
                holder.setText(R.id.tv_2, R.string.s_102)

                holder.findViewById<View>(R.id.tv_1).setOnClickListener {
                    this@apply.dismiss()
                    showDeleteDialog(comment, position)
                }
                holder.findViewById<View>(R.id.tv_2).setOnClickListener {
                    this@apply.dismiss()
                    showReplyInput(comment)
                }
            }
        }
        // AutoSize's density is reapplied to the global resources just before showing, so the
        // dialog's mm-based sizes use the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        builder.show(supportFragmentManager)
    }

    /**
     * Confirming dismisses the dialog and only then sends the delete request. Cancelling only
     * dismisses.
     */
    private fun showDeleteDialog(
        comment: CommentBean,
        position: Int
    ) {
        CommonTipsDialog(
            asContext(),
            Gravity.BOTTOM
        ).setMessage(
            getString(R.string.s_124)
        ).setCancelButton(
            getString(R.string.s_127)
            ) { dialogFragment, _ ->
                dialogFragment.dismiss()
            }.setConfirmButton(
                getString(R.string.s_128)
                ) { dialogFragment, _ ->
                    dialogFragment.dismiss()
                    deleteComment(comment, position)
                }.show(
                    supportFragmentManager,
                    "delelte"
                )
    }

    private fun openAuthorProfile() {
        PersonalInfoActivity.start(this, viewModel.parentCommentBean.userId)
    }

    /**
     * isLiked is read before the request, so the toast reflects the state before the toggle. For
     * example, a liked comment gets the unlike messages. A level-1 comment is the header, so the
     * header is rebound. Any other comment is a reply, and the whole list is redrawn.
     */
    private fun likeComment(comment: CommentBean) {
        if (!checkLogin()) return
        val isLiked = comment.isPraise == 1
        viewModel.submitComment(comment)
            .ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<Any>(this) {
                override fun onNext(reward: Any) {
                    if (comment.commentLevel == 1) {
                        bindHeadView()
                    } else {
                        requireAdapter().notifyDataSetChanged()
                    }
                    if (isLiked) {
                        showToast(getString(R.string.s_106))
                    } else {
                        showToast(getString(R.string.s_104))
                    }
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    if (isLiked) {
                        showToast(getString(R.string.s_145))
                    } else {
                        showToast(getString(R.string.s_105))
                    }
                }
            })
    }

    /**
     * Opens the report screen for the given target id and works id, using fixed values for the
     * other request fields.
     */
    private fun openReport(toId: String, worksid: String) {
        ReportActivity.launch(
            asContext(),
            ReqReportDynamic(
                "回复",
                null,
                toId,
                2,
                null,
                null,
                worksid
            )
        )
    }

    private fun requireCommentInputDialog(): CommentInputDialog {
        return commentInputDialog
    }

    private fun requireAdapter(): SubCommentAdapter {
        return commentAdapter
    }

    /**
     * After the helper finishes translating, the header's translation label and content are
     * rebound.
     */
    private fun translateMainComment() {
        DynamicDetailsUtils.translate(this, this, viewModel.parentCommentBean) {
            bindTranslation()
        }
    }

    /**
     * Row clicks give data positions, but notifyItemChanged needs adapter positions, so the header
     * count is added. With one header, data position 2 becomes adapter position 3. A payload is
     * passed so that only the translation part of the row is redrawn.
     */
    private fun translateItemComment(comment: CommentBean, position: Int) {
        DynamicDetailsUtils.translate(this, this, comment) {
            requireAdapter().notifyItemChanged(
                position + requireAdapter().headerLayoutCount,
                "PAYLOAD_TRANSLATION"
            )
        }
    }

    /**
     * The row is removed by the position captured when the menu opened, and only after the server
     * confirms.
     */
    private fun deleteComment(comment: CommentBean, position: Int) {
        viewModel.loadComment(comment.commentId)
            .ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<BaseResponse<String>>(this) {
                override fun onNext(t: BaseResponse<String>) {
                    requireAdapter().remove(position)
                    showToast(getString(R.string.s_125))
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    companion object {
        private const val KEY_COMMENT = "KEY_COMMENT"
        private const val KEY_DYNAMIC = "KEY_DYNAMIC"
        /**
         * The only entry point that supplies both extras, which initView reads with a non-null
         * assertion.
         */
        fun start(
            context: Context,
            dynamicBean: DynamicBean,
            commentBean: CommentBean
        ) {
            context.startActivity(
                Intent(context, CommetDetailsActivity::class.java).apply {
                    putExtra(KEY_COMMENT, commentBean)
                    putExtra(KEY_DYNAMIC, dynamicBean)
                }
            )
        }
    }
}
