/*
 * Builds a post from typed text, a media list, an optional talk and selected labels, then turns
 * them into upload tasks handed to UploadService. initView binds the views and click handlers, and
 * setListeners restores any draft or talk passed in the Intent, opens the media picker for a new
 * post and subscribes to label and photo-edit updates; setListeners uses the views assigned in
 * initView, so it must run after it. Picker, editor and talk screens report back through
 * onActivityResult, which replaces the media list or the talk. State shared across methods lives
 * in imageAdapterLazy.data, talk, draft and dynamicLabels. Backing out may show a one-time quit
 * dialog or a save-draft prompt.
 */
package com.altavan.community.ui.create

import android.app.Activity
import io.reactivex.Flowable
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.pelvovik.api.SdkEntry
import com.pelvovik.model.ShortVideoInfoImp
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.CircleViewHolder
import com.qing.guidetipview.GuideTipView
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.LogUtil
import com.altavan.commlib.guidetipview.GuideTipViewBuild
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.AccountUtil
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.commlib.widget.flowlayout.TagAdapter
import com.altavan.community.R
import com.altavan.community.bean.DynamicDraft
import com.altavan.community.bean.LocalMediaEx
import com.altavan.community.bean.SystemLabel
import com.altavan.community.bean.UploadTask
import com.altavan.community.bean.rep.RepTalk
import com.altavan.community.ui.adapter.DynamicCreateImageAdapter
import com.altavan.community.ui.dialog.DynamicLabelDialog
import com.altavan.community.ui.dynamics.SelectTalkListActivity
import com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel
import com.altavan.community.upload.UploadService
import com.altavan.community.utils.DynamicDraftUtil
import com.altavan.community.utils.UploadTaskUtils
import com.altavan.community.utils.ioToMain
import com.altavan.mall.viewmodel.UserTaskViewModel
import com.altavan.picture.edit.image.PictureEditActivity
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.event.PhotoEditEvent
import com.altavan.picture.helper.PictureSelector
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import javax.inject.Inject
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class DynamicCreateActivity : Hilt_DynamicCreateActivity() {

    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    /**
     * Shows the selected talk's name; written only by refreshTalk.
     */
    lateinit var labelText: AppCompatTextView

    /**
     * Container for the talk name, shown only while talk is non-null.
     */
    lateinit var talkLayout: AlphaLinearLayout

    /**
     * onBackPressed reads its task status to decide whether the quit dialog appears.
     */
    @Inject
    lateinit var taskViewModel: UserTaskViewModel

    /**
     * Holds the selected labels, the maximum label count and the system label list; the dialog,
     * both label adapters and the observers in setListeners all read and change this one instance.
     */
    private val labelViewModelLazy by viewModels<DynamicLabelViewModel>()

    /**
     * Index 0 is a title entry that the observer in setListeners keeps, because it removes only
     * non-title entries; selected labels are appended after it, so flow-layout position n is the
     * (n-1)th selected label and position 0 is the title.
     */
    private val dynamicLabels = mutableListOf(DynamicLabel(SystemLabel(-1, StringUtils.getString(R.string.s_180)), true)) //动态列表对象，标题+标签

    /**
     * Built on first use in initView; it is constructed over dynamicLabels, which the label
     * observer edits before calling notifyDataChanged.
     */
    private val tagAdapterLazy by lazy { createTagAdapter() }

    private val systemLabelAdapterLazy by lazy { createSystemLabelAdapter() }

    /**
     * Its data list is the current media selection that publish, saveDraft and the save-album row
     * all read.
     */
    private val imageAdapterLazy by lazy { createImageAdapter() }

    private lateinit var inputContent: EditText //输入内容

    private lateinit var imageList: androidx.recyclerview.widget.RecyclerView //图片列表

    private lateinit var sendButton: AlphaTextView //发送

    private lateinit var backButton: AlphaImageButton //返回

    private lateinit var labelFlowLayout: com.altavan.commlib.widget.flowlayout.TagFlowLayout //标签列表

    private lateinit var systemLabelList: androidx.recyclerview.widget.RecyclerView //默认标签列表

    private lateinit var selectLabelLayout: ConstraintLayout //选择标签入口

    private lateinit var selectTalkLayout: AlphaLinearLayout //选择话题入口

    private lateinit var saveAlbumCheck: CheckBox //保存到相册

    private lateinit var saveAlbumLayout: AlphaLinearLayout //保存到相册

    /**
     * Set from the Intent in setListeners; its id is passed to saveDraft and to the upload
     * builder, and is null for a new post.
     */
    private var draft: DynamicDraft? = null

    /**
     * Set from the Intent or the talk picker's result; a non-null talk is one of the conditions
     * for publishing without the guide.
     */
    private var talk: RepTalk? = null

    /**
     * Request codes that onActivityResult uses to tell results apart, so the four values must stay
     * distinct.
     */
    private val requestSelectMedia = 111
    private val requestEditMedia = 112
    private val requestEditDraft = 113
    private val requestSelectTalk = 114

    companion object {

        //来源埋点
        fun logSource(source: String) {
            // Every start method below calls this first, so each entry point is reported with its
            // own source value.
            AnalyticsHelper.reportEvent("点击发现页面“发布”按钮", "来源", source)
        }

        fun start(context: Context) {
            logSource("发布")
            context.startActivity(Intent(context, DynamicCreateActivity::class.java))
        }

        fun startWithTalk(context: Context, talk: RepTalk) {
            logSource("参与话题")
            val intent = Intent(context, DynamicCreateActivity::class.java)
            intent.putExtra("talk_data", talk)
            context.startActivity(intent)
        }

        /**
         * Takes an Activity rather than a Context because it uses startActivityForResult, with
         * request code 0.
         */
        fun startWithDraft(context: Activity, draft: DynamicDraft) {
            logSource("草稿")
            val intent = Intent(context, DynamicCreateActivity::class.java)
            intent.putExtra("draft_data", draft)
            context.startActivityForResult(intent, 0)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_create
    }

    override fun initView() {
        inputContent = findViewById(R.id.input_content)
        imageList = findViewById(R.id.image_list)
        sendButton = findViewById(R.id.send_btn_dynamic)
        backButton = findViewById(R.id.btn_back)
        labelFlowLayout = findViewById(R.id.id_flowlayout)
        systemLabelList = findViewById(R.id.system_label_list)
        selectLabelLayout = findViewById(R.id.select_label_layout)
        selectTalkLayout = findViewById(R.id.select_talk_layout)
        saveAlbumCheck = findViewById(R.id.save_album)
        saveAlbumLayout = findViewById(R.id.save_album_layout)
        labelText = findViewById(R.id.label_text)
        talkLayout = findViewById(R.id.talk_layout)
        imageList.adapter = imageAdapterLazy
        // Publishes at once only when text, media, a talk and at least one label are all present;
        // e.g. text plus one image but no talk goes through withCreateGuide, which may still
        // publish after the guide.
        sendButton.setOnClickListener {
            val labels = labelViewModelLazy.selectedLabels.value
            if (inputContent.text.toString().isNotEmpty() &&
                imageAdapterLazy.data.isNotEmpty() &&
                talk != null &&
                labels != null &&
                labels.isNotEmpty()
            ) {
                //内容有效时，直接发布
                publish()
            } else {
                //无效时，提示
                withCreateGuide {
                    publish()
                }
            }
        }
        backButton.setOnClickListener {
            onBackPressed()
        }
        labelFlowLayout.adapter = tagAdapterLazy
        systemLabelList.adapter = systemLabelAdapterLazy
        // Position 0 is the title chip and opens the label dialog by simulating a click on the
        // label entry; any other position removes that label, and getOrNull skips a position that
        // no longer exists.
        labelFlowLayout.setOnTagClickListener { view, position, parent ->
            //点中标题显示选择
            if (position == 0) {
                selectLabelLayout.performClick()
            } else {
                dynamicLabels.getOrNull(position)?.let {
                    labelViewModelLazy.removeLabelFromLists(it.label)
                }
            }
            true
        }
        selectTalkLayout.setOnClickListener {
            // The current talk is passed in, and the choice returns through onActivityResult under
            // requestSelectTalk.
            SelectTalkListActivity.launch(this, talk, requestSelectTalk)
        }
        selectLabelLayout.setOnClickListener {
            //标签选择
            val dialog = DynamicLabelDialog()
            dialog.viewModel = labelViewModelLazy
            dialog.showSafely(supportFragmentManager)
        }
        // Runs on every initView, anchored to the send button bound above.
        showSendGuide()
    }

    /**
     * 保存草稿
     */
    private fun saveDraft() {
        // Stores the trimmed text, the current time, the current media list and the existing draft
        // id, which is null for a new post.
        DynamicDraftUtil.saveDraft(
            DynamicDraft(
                inputContent.text.toString().trim(),
                System.currentTimeMillis(),
                imageAdapterLazy.data as java.util.ArrayList<LocalMediaEx>,
                draft?.id
            )
        )
    }

    /**
     * 刷新话题
     */
    private fun refreshTalk() {
        // When talk is null the previous name is left in labelText, but the layout is hidden
        // below, so it is not seen.
        talk?.run {
            labelText.text = name
        }
        talkLayout.visibility = if (talk == null) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 创建动态的新手引导
     */
    private fun withCreateGuide(next: () -> Unit) {
        // The flag defaults to true and is cleared before the dialog opens, so the tip appears at
        // most once; publish also clears it.
        if (AppConfigKeeper.instance.getBoolean("USER_FIRST_CREATE_DYNAMIC", true)) {
            AppConfigKeeper.instance.putBoolean("USER_FIRST_CREATE_DYNAMIC", false)
            showTipsDialog(
                getString(com.altavan.commlib.R.string.guide_30),
                R.string.s_2,
                com.pelvovik.R.string.add
            ) {
                // The right button keeps the user on the screen to keep editing; any other button
                // continues with next, which is publish.
                if (it.id == com.altavan.commlib.R.id.btn_right_text) {
                    LogUtil.logVerbose("继续添加内容")
                } else {
                    next()
                }
            }
        } else {
            next()
        }
    }

    /**
     * 显示发送动态的引导
     */
    private fun showSendGuide() {
        val content: View =
            LayoutInflater.from(this).inflate(R.layout.guide_create_dynamic, null, false)
        // close_text is given to the guide as its close view and the triangle view as its pointer,
        // both taken from the inflated guide layout.
        val build = GuideTipViewBuild(this, sendButton).customLayout(0, content) {
            content.findViewById<View>(R.id.close_text)
        }.triangleLayout {
            //三角形所在的状态区域。
            val view = it.findViewById<View>(R.id.triangle)
            view
        }
        GuideTipView.show(
            build.disableDebug(false)
                .highlightPadding(AutoSizeUtils.mm2px(asContext(), 5F))//镂空区域外四周填充
                .highlightAreaRadius(AutoSizeUtils.mm2px(asContext(), 5F))//镂空区域矩形的圆角大小。
                .showDashPath(false).tipView
        )
    }

    /**
     * 显示退出发布的对话框
     */
    private fun showQuitDialog() {
        // The flag is cleared as soon as the dialog is shown, so onBackPressed offers this dialog
        // at most once.
        AppConfigKeeper.instance.putBoolean("USER_FIRST_QUIT_CREATE_DYNAMIC", false)
        val builder = CircleDialog.Builder()
        builder
            .configDialog { params ->
                params.gravity = Gravity.BOTTOM
                // Neither outside touches nor back can close the dialog, so one of the two buttons
                // below must be used.
                params.canceledOnTouchOutside = false
                params.cancelable = false
            }.setBodyView(com.altavan.mall.R.layout.dialog_create_dynamic_quit) { holder: CircleViewHolder ->
                val spannable = SpannableStringBuilder()
                    .append(getText(com.altavan.commlib.R.string.guide_31))
                    .append(
                        StringUtils.getString(
                            com.altavan.commlib.R.string.guide_2,
                            100
                        ),
                        ForegroundColorSpan(Color.parseColor("#FD6200")),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                (holder.findViewById<View>(R.id.title) as TextView).text = spannable
                holder.findViewById<View>(com.altavan.mall.R.id.dialog_quit_button).setOnClickListener {
                    builder.dismiss()
                    // Quitting here finishes directly, so the save-draft prompt in onBackPressed
                    // is not shown on this path.
                    finish()
                }
                holder.findViewById<View>(com.altavan.mall.R.id.dialog_continue_button).setOnClickListener {
                    builder.dismiss()
                }
            }
        // Re-applies AutoSize's density adaptation to the resources before the dialog inflates its
        // layout.
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        builder.show(supportFragmentManager)
    }

    /**
     * 重新选取媒体
     */
    private fun selectMedia() {
        // The picked result comes back to onActivityResult under requestSelectMedia.
        SdkEntry.selectMediaNew(this, requestSelectMedia, 1)
    }

    //更新保存到相册
    private fun updateSaveAlbumVisibility() {
        // Called after each change to the media list, so the save-album row shows only while media
        // is present.
        saveAlbumLayout.visibility = if (imageAdapterLazy.data.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 提交动态
     */
    private fun publish() {
        AppConfigKeeper.instance.putBoolean("USER_FIRST_CREATE_DYNAMIC", false)
        val text = inputContent.text.toString()
        val save = saveAlbumCheck.isChecked
        // Only fully empty posts are refused: text with no media, or media with no text, both go
        // on to upload.
        if (text.isEmpty() && imageAdapterLazy.data.isEmpty()) {
            showToast(getString(R.string.s_141))
        } else {
            AnalyticsHelper.logEvent("点击发布页面“发布”按钮")
            // The upload work runs on the IO scheduler with results on the main thread, and
            // AutoDispose disposes it at ON_DESTROY, so a late result cannot reach a destroyed
            // activity.
            UploadTaskUtils.buildUploadObservable(
                imageAdapterLazy.data,
                text,
                draft?.id,
                save,
                talk,
                labelViewModelLazy.selectedLabels.value
            ).ioToMain().`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        /** 设置对应的销毁时机，这里是在Activity销毁时  */
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            ).subscribe(object : DisposableObserver<UploadTask>() {
                override fun onStart() {
                    super.onStart()
                    // The loading dialog cannot be cancelled while the upload tasks are being
                    // built.
                    loadingDialog?.setCancelable(false)
                    showLoading()
                }

                // On failure the loading dialog becomes cancelable again and is hidden, and the
                // screen stays open so the user can retry.
                override fun onError(e: Throwable) {
                    LogUtil.logDebugException("导出失败", e)
                    loadingDialog?.setCancelable(true)
                    hideLoading()
                }

                override fun onComplete() {
                    loadingDialog?.setCancelable(true)
                    hideLoading()
                    // The screen closes only after the stream completes, following every onNext.
                    finish()
                }

                override fun onNext(uploadTask: UploadTask) {
                    // Each emitted task starts UploadService on its own.
                    UploadService.start(asContext(), uploadTask)
                }
            })
        }
    }

    /**
     * 图片列表适配器
     */
    private fun createImageAdapter(): DynamicCreateImageAdapter {
        val imageAdapter = DynamicCreateImageAdapter()
        imageAdapter.setOnItemClickListener { adapter, view, position ->
            //0：添加按钮，2：视频草稿，其余为图片
            if (imageAdapter.getItemViewType(position) == 0) {
                selectMedia()
            } else if (imageAdapter.getItemViewType(position) == 2) {
                imageAdapter.getItem(position)?.run {
                    // Opens the SDK draft editor with this item's edit id; the result updates item
                    // 0 under requestEditDraft.
                    SdkEntry.onEditDraft(this@DynamicCreateActivity, editInfo!!.id, requestEditDraft)
                }
            } else {
                val list = imageAdapter.localMediaList
                // The editor gets the whole image list plus the tapped position, and its result
                // returns under requestEditMedia.
                PictureEditActivity.startEditForResult(
                    this@DynamicCreateActivity,
                    list as java.util.ArrayList<LocalMedia>,
                    requestEditMedia,
                    position
                )
            }
        }
        // Child clicks go to imageAdapter.remove with the position, and save-album visibility is recomputed from
        // the data afterwards.
        imageAdapter.setOnItemChildClickListener { adapter, view, position ->
            imageAdapter.remove(position)
            updateSaveAlbumVisibility()
        }
        return imageAdapter
    }

    /**
     * 系统标签适配器
     */
    private fun createSystemLabelAdapter(): BaseQuickAdapter<SystemLabel, BaseViewHolder> {
        val adapter = object :
            BaseQuickAdapter<SystemLabel, BaseViewHolder>(R.layout.item_label) {
            override fun convert(helper: BaseViewHolder, item: SystemLabel) {
                helper.setText(R.id.label_text, item.text)
                // The activated state mirrors whether the view model already holds the label, and
                // the click handler below reads that state to choose between removing and adding.
                helper.itemView.isActivated = labelViewModelLazy.containsLabel(item)
            }
        }
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val item = adapter.getItem(position)
            item?.run {
                // An activated chip is removed; an inactive one is added only while the selected
                // count is below maxLabelCount, with no list counted as 0, e.g. with a max of 3
                // and 3 selected the tap does nothing.
                if (view.isActivated) {
                    labelViewModelLazy.removeLabelFromLists(item)
                    // Rebinding all items refreshes every chip's activated state from the view
                    // model.
                    adapter.notifyDataSetChanged()
                } else if ((labelViewModelLazy.selectedLabels.value?.size
                        ?: 0) < labelViewModelLazy.maxLabelCount
                ) {
                    labelViewModelLazy.addLabel(item)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        return adapter
    }

    /**
     * 标签适配器
     */
    private fun createTagAdapter(): TagAdapter<DynamicLabel> {
        val tagAdapter = object : TagAdapter<DynamicLabel>(dynamicLabels) {
            override fun getView(
                parent: com.altavan.commlib.widget.flowlayout.FlowLayout,
                position: Int,
                t: DynamicLabel
            ): View {
                // The title entry uses its own layout with no label text; every other entry shows
                // its label's text.
                return if (t.isTitle) {
                    val textView = LayoutInflater.from(this@DynamicCreateActivity)
                        .inflate(R.layout.item_dynamic_create_label_title, parent, false)
                    textView
                } else {
                    val textView = LayoutInflater.from(this@DynamicCreateActivity)
                        .inflate(R.layout.item_select_label, parent, false)
                    textView.findViewById<TextView>(R.id.label_text).text = t.label.text
                    textView
                }
            }
        }
        return tagAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, but the save-album row is updated after any result,
        // even a cancelled one.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestSelectMedia || requestCode == requestEditMedia) {
                // A missing draft id arrives as -1; when the SDK returns a draft, the list becomes
                // a single video-draft item, otherwise the edited pictures replace the whole list.
                val draftById: ShortVideoInfoImp? = data?.getIntExtra(
                    "edit_result_draft_id",
                    -1
                )?.let { SdkEntry.getDraftById(this, it) }
                if (draftById != null) {
                    imageAdapterLazy.setNewData(mutableListOf(LocalMediaEx(null, null, draftById)))
                } else {
                    imageAdapterLazy.setNewData(PictureSelector.parseEditData(data).map {
                        LocalMediaEx(it, null)
                    })
                }
            } else if (requestCode == requestEditDraft) {
                val draftById: ShortVideoInfoImp? = data?.getIntExtra(
                    "edit_result_draft_id",
                    -1
                )?.let { SdkEntry.getDraftById(this, it) }
                // Replaces the edit info of the first media item with the reloaded draft, which is
                // null when no draft is found.
                imageAdapterLazy.getItem(0)?.run {
                    editInfo = draftById
                }
            } else if (requestCode == requestSelectTalk) {
                // The talk is replaced by the returned one and may become null if the result
                // carries none.
                talk = data?.getParcelableExtra("data_key")
                refreshTalk()
            }
        }
        updateSaveAlbumVisibility()
    }

    override fun onBackPressed() {
        // The quit dialog needs both the first-quit flag and a task status below 2; with no task
        // loaded the status counts as 4, so e.g. status 1 with the flag unset shows the dialog,
        // and no task never does.
        val lock = AppConfigKeeper.instance.getBoolean("USER_FIRST_QUIT_CREATE_DYNAMIC", true)
        val task = (taskViewModel.taskLiveData.value?.status ?: 4) < 2
        if (lock && task) {
            showQuitDialog()
        } else {
            // Only screens with non-blank text or any media prompt to save; an empty screen closes
            // at once.
            if (inputContent.text.toString().trim().isNotEmpty() || imageAdapterLazy.data.isNotEmpty()) {
                showTipsDialog(
                    getString(R.string.s_26),
                    R.string.s_27,
                    R.string.s_28
                ) {
                    if (it.id == com.altavan.commlib.R.id.btn_right_text) {
                        AnalyticsHelper.reportEvent("退出发布页面", "保存草稿箱", "保存")
                        // A logged-in user's draft is saved; otherwise the module starter is
                        // called with this activity instead, and the draft is not saved.
                        if (AccountUtil.isLoggedIn()) {
                            saveDraft()
                        } else {
                            startModuleActivityManager.startModuleFromActivity(this, "发布作品")
                        }
                    } else {
                        AnalyticsHelper.reportEvent("退出发布页面", "保存草稿箱", "不保存")
                    }
                    // Runs after either button, so the screen always closes once the prompt is
                    // answered.
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun setListeners() {
        //埋点
        Firebase.analytics.logEvent("发布_点击", Bundle())
        // The injected view model is this screen's own (unscoped), so it loads the novice task
        // itself, as the Find tab does; onBackPressed reads its status.
        taskViewModel.loadUserTask(true)
        // Both extras are optional; a draft restores the text and media below, and a talk fills
        // the talk row.
        draft = intent.getParcelableExtra("draft_data")
        talk = intent.getParcelableExtra("talk_data")
        refreshTalk()
        draft?.run {
            inputContent.setText(text)
            imageAdapterLazy.setNewData(list)
            updateSaveAlbumVisibility()
        }
        // A new post opens the media picker right away.
        if (draft == null) {
            selectMedia()
        }
        // Rebuilds the chips each time the selection changes: non-title entries are dropped, one
        // is added per label in order, and a null selection is treated as empty.
        labelViewModelLazy.selectedLabels.observe(this, { labels ->
            val label = labels ?: listOf<SystemLabel>()
            dynamicLabels.removeAll {
                !it.isTitle
            }
            label.forEach {
                dynamicLabels.add(DynamicLabel(it))
            }
            tagAdapterLazy.notifyDataChanged()
            systemLabelAdapterLazy.notifyDataSetChanged()
        })
        labelViewModelLazy.uiState.observe(this, { state ->
            if (state.isSuccess) {
                // Only successful states fill the system label list; other states leave it
                // unchanged.
                systemLabelAdapterLazy.setNewData(state.data as List<SystemLabel>?)
            }
        })
        // Starts the system label request whose result arrives through the uiState observer above.
        labelViewModelLazy.loadSystemLabels()
        (RxBus.getInstance().toFlowable(PhotoEditEvent::class.java) as Flowable<PhotoEditEvent>)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        /** 设置对应的销毁时机，这里是在Activity销毁时  */
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(
                { event ->
                    imageAdapterLazy.setNewData((event.items as List<LocalMedia>).map {
                        LocalMediaEx(it)
                    })
                },
                { it.printStackTrace() }
            )
    }
}
