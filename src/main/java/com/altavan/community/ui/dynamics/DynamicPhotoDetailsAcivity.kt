/*
 * Shows a post's images in a swipeable full-screen pager, with the author, text, like count and
 * action buttons below. Callers open it through start, which logs an analytics event and puts the
 * post, a start index and a talk-visibility flag into the intent. initView binds the views, builds
 * the image adapter and wires the clicks; initData then reads the intent, gives the post to the
 * view model and fills the views. After initData the dynamicBean field and viewModel.dynamicBean
 * refer to the same object, and the click handlers read the view model's reference.
 */
package com.altavan.community.ui.dynamics

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.picture.widget.photoview.PhotoView
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.bean.Talk
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.ui.dynamics.viewmodel.DynamicsViewModel
import com.altavan.community.ui.personal.PersonalInfoActivity
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.ioToMain
import com.altavan.community.utils.loadImageWithPlaceholder
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DynamicPhotoDetailsAcivity : Hilt_DynamicPhotoDetailsAcivity() {
    /**
     * Post taken from the launch intent in initData; the page callback reads its file count to
     * build the title.
     */
    lateinit var dynamicBean: DynamicBean

    lateinit var viewPager: ViewPager2
    lateinit var adapter: BaseQuickAdapter<DynamicBean.FileBean, BaseViewHolder>
    lateinit var backIcon: ImageView
    lateinit var likeIcon: ImageView
    lateinit var avatarView: ImageFilterView
    lateinit var nicknameText: TextView
    lateinit var commentIcon: ImageView
    lateinit var shareIcon: ImageView
    lateinit var talkLayout: AlphaLinearLayout
    lateinit var titleText: TextView
    lateinit var likeCountText: TextView
    lateinit var contentText: TextView
    lateinit var labelText: AppCompatTextView
    private val viewModel: DynamicsViewModel by viewModels()
    /**
     * Defaults to true, matching start's default and the intent fallback; the talk row is shown
     * only when this and the post's showDynamicTalk() both hold.
     */
    private var showTalk = true
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Position is zero-based, so the first page of three images reads "1/3".
            titleText.text = "${position + 1}/${dynamicBean.files.size}"
        }
    }
    companion object {
        @JvmStatic
        fun start(context: Context, dynamicBean: DynamicBean, position: Int? = null, showTalk: Boolean = true) {
            // 埋点信息
            val map = hashMapOf<String, Any>().apply {
                put("内容ID", dynamicBean.id)
                put("内容用户ID", dynamicBean.uid)
            }
            AnalyticsHelper.logEvent("点击图片", map)

            val intent = Intent(context, DynamicPhotoDetailsAcivity::class.java)
            intent.putExtra("KEY_DYNAMIC", dynamicBean)
            intent.putExtra("KEY_SHOW_TALK", showTalk)
            // The index is put only when given; initData falls back to 0, so the pager then opens
            // on the first image.
            position?.let {
                intent.putExtra("KEY_IMAGE_POSITION", position)
            }
            context.startActivity(intent)
        }
    }
    /**
     * Pads the view on all four sides by the navigation bar insets and returns the insets
     * unchanged, so they still reach the children.
     */
    private fun applyNavigationInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        v.setPadding(
            navigationBars.left,
            navigationBars.top,
            navigationBars.right,
            navigationBars.bottom
        )
        return insets
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_photo_details
    }

    override fun initView() {
        // The listener is set on the root layout, so the whole screen content sits inside the
        // navigation bar area.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cl_dynamic_photo_details)) { v, windowInsetsCompat ->
            // 使用 Type.navigationBars() 来获取导航栏的 insets
            applyNavigationInsets(v, windowInsetsCompat)
        }
        viewPager = findViewById(R.id.viewpager)
        backIcon = findViewById(R.id.iv_back)
        likeIcon = findViewById(R.id.iv_like)
        avatarView = findViewById(R.id.iv_avatar)
        nicknameText = findViewById(R.id.tv_nickname)
        commentIcon = findViewById(R.id.iv_comment)
        shareIcon = findViewById(R.id.iv_share)
        talkLayout = findViewById(R.id.talk_layout)
        titleText = findViewById(R.id.title_text)
        likeCountText = findViewById(R.id.tv_like_count)
        contentText = findViewById(R.id.tv_content)
        labelText = findViewById(R.id.label_text)

        // Each page loads oldUrl as the main image and uses a newUrl request as its thumbnail,
        // which shows until the main image arrives; tapping the image closes the screen, as the
        // back icon does.
        adapter = object : BaseQuickAdapter<DynamicBean.FileBean, BaseViewHolder>(R.layout.item_dynamic_img_detais) {
            override fun convert(helper: BaseViewHolder, item: DynamicBean.FileBean) {
                Glide.with(asContext())
                    .load(item.oldUrl)
                    .thumbnail(
                        Glide.with(asContext())
                            .load(item.newUrl)
                            .dontAnimate()
                    )
                    .into(helper.getView(R.id.iv_multi_img_item))
                val imgView = helper.getView<PhotoView>(R.id.iv_multi_img_item)
                imgView.setOnClickListener {
                    finish()
                }
            }

        }
        viewPager.adapter = adapter

        backIcon.setOnClickListener {
            finish()
        }

        likeIcon.setOnClickListener {
            toggleLike()
        }

        avatarView.setOnClickListener {
            openAuthorProfile()
        }
        nicknameText.setOnClickListener {
            openAuthorProfile()
        }

        // After logging, this opens the full detail page and finishes, so going back from there
        // skips this viewer.
        commentIcon.setOnClickListener {
            // 3.埋点,点击评论时,
            val map = HashMap<String, Any>().apply {
                put("来源", "图片作品详情页")
                put("内容用户ID", viewModel.dynamicBean.uid)
                put("内容ID", viewModel.dynamicBean.id)
                put("内容类型", viewModel.dynamicBean.workTypeText)
            }
            AnalyticsHelper.logEvent("点击评论", map)
            DynamicDetailsActivity.start("图片作品详情页", asContext(), viewModel.dynamicBean)
            finish()
        }

        shareIcon.setOnClickListener {
            share(ReqReportDynamic("图片作品详情页", toId = viewModel.dynamicBean.id, toType = 1,
                dynamic = viewModel.dynamicBean))
        }

        // The talk list is built from the post's subjectId and subjectName; the row can only be
        // tapped when initData has made it visible.
        talkLayout.setOnClickListener {
            TalkDynamicListActivity.start(this,Talk(id = viewModel.dynamicBean.subjectId!!,
                name = viewModel.dynamicBean.subjectName!!),"详情页")
        }

        // 注册 ViewPager2 页面切换监听器
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * The callback was registered in initView; unregistering it here drops the pager's reference
     * to this activity's callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 移除 ViewPager2 页面切换监听器
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun openAuthorProfile() {
        PersonalInfoActivity.start(this, viewModel.dynamicBean.uid)
    }

    /**
     * Stops without a request if checkLogin() fails. The liked state is read before the request,
     * so each toast is chosen by the state before toggling: if isLiked is "1", like is true and
     * success shows s_106. AutoDispose ends the subscription at ON_DESTROY, so no callback runs
     * after the screen is gone.
     */
    private fun toggleLike() {
        if (!checkLogin()) {
            return
        }
        val like = viewModel.dynamicBean.isLiked == "1"
        viewModel.likeOrCancelDynamic(viewModel.dynamicBean, "图片作品详情页").ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object :
            HttpObserver<Any>(this) {
            override fun onErrorMsg(errorCode: Int, msg: String?) {
                if (like) {
                    showToast(getString(R.string.s_145))
                } else {
                    showToast(getString(R.string.s_105))
                }
            }

            override fun onNext(reward: Any) {
                // Redraws the icon and count from viewModel.dynamicBean once the request succeeds;
                // failures leave the views as they were.
                refreshLikeState()
                if (like) {
                    showToast(getString(R.string.s_106))
                } else {
                    showToast(getString(R.string.s_104))
                }
            }
        })
    }
    private fun refreshLikeState(){
        // Only the string "1" counts as liked; any other value, null included, shows the icon
        // unselected.
        likeIcon.isSelected = viewModel.dynamicBean.isLiked == "1"
        likeCountText.text = viewModel.dynamicBean.likeCount.toString()
    }

    override fun initData() {
        // Must run after initView, because it uses the adapter, the pager and the text views that
        // initView assigns.
        showTalk = intent.getBooleanExtra("KEY_SHOW_TALK", true)
        dynamicBean = intent.getParcelableExtra("KEY_DYNAMIC")!!
        // 1.埋点，自动上报返回时长，上报内容id，用户id
        val map = HashMap<String, Any>().apply {
            put("内容ID", dynamicBean.id)
            put("内容用户ID", dynamicBean.uid)
        }
        // Both observers take the activity lifecycle, so the page timing runs until this screen is
        // destroyed.
        AnalyticsHelper.observeVideoPage(lifecycle, dynamicBean.id, dynamicBean.uid)
        AnalyticsHelper.observePageWithParams(lifecycle, "自动播放图片时长", map)

        // Handlers for comment, share, talk, like and profile read the view model's post, so it is
        // set before any of them can fire.
        viewModel.dynamicBean = dynamicBean
        adapter.setNewData(dynamicBean.files)
        val position = intent.getIntExtra("KEY_IMAGE_POSITION", 0)

        // Jumps without animation; the title is also set below, so it is correct even if no
        // page-selected event fires for this jump.
        viewPager.setCurrentItem(position, false)
        // Each label is added as " #name" and the whole string is parsed as HTML, so content "hi"
        // with labels a and b becomes "hi #a #b", and markup in the content is rendered.
        val stringBuilder = StringBuilder(dynamicBean.content)
        dynamicBean.labels?.forEach {
            stringBuilder.append(" #${it.name}")
        }
        contentText.text = Html.fromHtml(stringBuilder.toString())
        refreshLikeState()
        avatarView.loadImageWithPlaceholder(dynamicBean.headImg, R.drawable.default_round_avatar)
        nicknameText.text= dynamicBean.userName
        likeIcon.isSelected = dynamicBean.isLiked == "1"
        titleText.text = "${position + 1}/${dynamicBean.files.size}"
        // Both conditions are needed: the post must report a talk via showDynamicTalk(), and the
        // caller must not have passed showTalk = false.
        talkLayout.visibility = if (dynamicBean.showDynamicTalk() && showTalk) {
            View.VISIBLE
        } else {
            View.GONE
        }
        labelText.text = dynamicBean.subjectName
    }
}
