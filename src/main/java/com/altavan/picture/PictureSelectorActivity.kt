/*
 * Shows device media as a paged grid grouped by folders, lets the user pick items, preview them
 * and hand the picks back through onResultToAndroid. Loading starts in requestPermission: once
 * media permissions are granted, startLoadingMedia fetches the folder list, onFoldersLoaded binds
 * it into folderWindow and loads page 1 of the first folder, and the preload view then calls
 * loadNextPage as the user scrolls. The steps share bucketId (the folder being paged),
 * selectionMode (used as the current page number) and isEditEnabled (whether the loader reported
 * more pages). Switching folders parks this state in the folder objects and restores it later.
 * Selection lives in imageAdapter; onSelectionChanged mirrors it into the bottom strip, and
 * preview screens send an updated selection back through onActivityResult.
 */
package com.altavan.picture

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.qing.guidetipview.GuideTipView
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.guidetipview.GuideTipViewBuild
import com.altavan.commlib.utils.ToastUtil
import com.altavan.commlib.widget.alpha.AlphaButton
import com.altavan.picture.adapter.PictureImageGridAdapter
import com.altavan.picture.adapter.SelectPictureAdapter
import com.altavan.picture.dialog.PictureCustomDialog
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.entity.LocalMediaFolder
import com.altavan.picture.helper.GridSpacingItemDecoration
import com.altavan.picture.helper.PictureSelector
import com.altavan.picture.listener.OnAlbumItemClickListener
import com.altavan.picture.listener.OnPhotoSelectChangedListener
import com.altavan.picture.listener.OnRecyclerViewPreloadMoreListener
import com.altavan.picture.popup.FolderPopWindow
import com.altavan.picture.util.AnimUtils
import com.altavan.picture.util.ImagesObservable
import com.altavan.picture.util.JumpUtils
import com.altavan.picture.util.LocalMediaPageLoader
import com.altavan.picture.util.PictureMimeType
import com.altavan.picture.util.PictureThreadUtils
import com.altavan.picture.util.ScreenUtils
import com.altavan.picture.util.autoDispose
import com.altavan.picture.widget.RecyclerPreloadView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Acts as its own listener for three sources: folder picks from the popup, selection changes and
 * item taps from the grid adapter, and preload requests from the grid view.
 */
class PictureSelectorActivity : PictureBaseActivity(), OnAlbumItemClickListener,
    OnPhotoSelectChangedListener<LocalMedia>, OnRecyclerViewPreloadMoreListener {

    /**
     * Request code used for both image preview launches; onActivityResult reacts only to this code
     * combined with RESULT_CANCELED.
     */
    val previewRequestCode = 100
    /**
     * Set when the permission dialog sends the user to the app's settings page; onResume then asks
     * for permissions again and clears it, so the request runs once per visit.
     */
    var returnedFromSettings = false
    /**
     * Restored from the saved state; in onFoldersLoaded it is grown by the adapter size before
     * being compared with the size of the newly loaded page.
     */
    var oldListSize = 0
    /**
     * -1 until a folder is picked in the popup; getPageSize only applies pendingOffset while it is
     * -1, and loadNextPage uses it to choose between the two empty messages.
     */
    var bucketId: Long = -1
    /**
     * Page counter used only by loadPinnedFolderMedia, advanced each time the pinned folder
     * reports more pages; the grid's own paging uses selectionMode instead.
     */
    var page: Int = 1
    /**
     * Subtracted once from the next page size while bucketId is -1, then reset to 0 by
     * getPageSize.
     */
    var pendingOffset = 0

    override fun getLayoutId(): Int = R.layout.picture_select_activity

    /**
     * Index in folderWindow of the folder shown in the grid; saveCurrentFolderState writes the
     * grid's state back into that folder.
     */
    var folderIndex = 0

    /**
     * Item count of the shown folder as reported by the folder object, or 0 when unknown; passed
     * to the image preview as "count".
     */
    var folderTotalCount: Int = 0
    /**
     * Folder whose name equals the hard-coded pinned name, found in startLoadingMedia. When it is
     * set, loadPinnedFolderMedia moves its media to the top of the grid, newest first.
     */
    var pinnedFolder: LocalMediaFolder? = null

    /**
     * Grid adapter holding both the loaded media list and the current selection. Registering this
     * activity as its listener routes selection changes to onSelectionChanged and item taps to
     * onItemChanged.
     */
    val imageAdapter by lazy {
        PictureImageGridAdapter(
            context,
            selectionConfig
        ).also {
            it.setOnPhotoSelectChangedListener(this@PictureSelectorActivity)
        }

    }

    /**
     * Adapter for the strip of selected items under the grid, fed by onSelectionChanged.
     */
    val selectAdapter: SelectPictureAdapter by lazy {
        SelectPictureAdapter().apply {
            // Removing an item here does not reach the grid by itself. The strip's remaining list
            // is therefore pushed back as the grid's selection, and the whole grid is redrawn so
            // its check marks match.
            setOnItemChildClickListener { adapter, view, position ->
                this@PictureSelectorActivity.selectAdapter.removeSelect(position)
                this@PictureSelectorActivity.imageAdapter.bindSelectData(this@PictureSelectorActivity.selectAdapter.data!!)
                this@PictureSelectorActivity.imageAdapter.notifyDataSetChanged()
            }


            // A tap opens the preview of the selected items at that position in the strip.
            setOnItemClickListener { adapter, view, position ->
                openPreview(position)
            }
        }
    }

    /**
     * Popup listing the media folders, created on first use. It reads arrowView, so it must not be
     * touched before onCreate has assigned that view, or the lateinit access throws.
     */
    val folderWindow: FolderPopWindow by lazy {

        // 目录弹窗
        FolderPopWindow(this).apply {
            this.arrowView = this@PictureSelectorActivity.arrowView // 设置箭头指示器显示在标题区域
            setOnAlbumItemClickListener(this@PictureSelectorActivity) // 设置相册项点击监听器
        }
    }

    lateinit var arrowView: ImageView
    lateinit var titleView: TextView
    lateinit var recyclerView: RecyclerPreloadView

    lateinit var selectRecyclerView: RecyclerView
    lateinit var nextButton: AlphaButton
    lateinit var selectLayout: LinearLayout
    lateinit var selectCountView: TextView
    lateinit var emptyView: TextView

    /**
     * Binds the views. On recreation it also restores the previous list size and the selected
     * media, and pushes that selection into the grid adapter before any media are loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // 目录标题
        arrowView = findViewById(R.id.ivArrow) // 标题右侧箭头

        titleView = findViewById(R.id.picture_title)

        // 媒体网格列表
        recyclerView = findViewById(R.id.picture_recycler)
        selectRecyclerView = findViewById(R.id.select_image_list)
        nextButton = findViewById(R.id.next_btn)
        selectLayout = findViewById(R.id.select_layout)
        selectCountView = findViewById(R.id.select_view_pic) // 已选数量文本
        emptyView = findViewById(R.id.tv_empty)


        // Non-null only when the activity is recreated, for instance after a configuration change.
        if (savedInstanceState != null) {
            oldListSize = savedInstanceState.getInt(
                "oldCurrentListSize",
                0
            ) // 上次列表大小

            // 恢复之前已选择的媒体列表（处理配置变更）
            selectedImages = PictureSelector.restoreSelectList(savedInstanceState)
            val restoredList = selectedImages
            if (restoredList != null) {
                imageAdapter.bindSelectData(restoredList)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running expand or collapse animation of the selection strip.
        selectLayout.clearAnimation()
    }

    /**
     * Called by the grid view when scrolling nears the end of the list. It is also called directly
     * when a loaded page comes back empty, to skip ahead to the next one.
     */
    override fun onRecyclerViewPreloadMore() {
        loadNextPage()
    }

    override fun onResume() {
        super.onResume()

        // 处理从应用设置页返回情况
        if (returnedFromSettings) {
            requestPermission() // 重新请求权限
            returnedFromSettings = false
        }
    }


    /**
     * Stores the grid size and the selected items so onCreate can restore them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // 保存当前列表大小，用于恢复状态
        outState.putInt("oldCurrentListSize", imageAdapter.getSize())

        // 保存已选择的媒体列表
        val selectedList = imageAdapter.getSelectedData()
        PictureSelector.saveSelectList(outState, selectedList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 预览页返回
        if (requestCode == previewRequestCode && resultCode == RESULT_CANCELED) {
            // The preview screen reports its outcome with RESULT_CANCELED; its extras carry the
            // updated selection and whether to finish.
            handleSelectResult(data)
        }
    }

    /**
     * Besides setting the title picked from chooseMode, wires up the grid (spacing, column count,
     * preload, adapter), the selection strip and the click handlers. It therefore needs the views
     * found in onCreate.
     */
    override fun updateTitle() {
        @StringRes val titleRes =
            when (selectionConfig.chooseMode) {
                PictureMimeType.ofVideo() -> R.string.picture_camera_video
                PictureMimeType.ofImage() -> R.string.picture_camera_image
                else -> R.string.picture_camera_roll
            }
        titleView.setText(titleRes) // 设置初始标题

        // 配置网格视图
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                selectionConfig.imageSpanCount, ScreenUtils.dip2px(this, 2f), false
            )
        )
        // 设置RecyclerView布局管理（根据配置的网格列数）
        recyclerView.setLayoutManager(GridLayoutManager(context, selectionConfig.imageSpanCount))

        // Configures the preload threshold of the custom grid view and registers this activity to
        // receive onRecyclerViewPreloadMore.
        recyclerView.setReachBottomRow(2)
        recyclerView.setOnRecyclerViewPreloadListener(this@PictureSelectorActivity)
        recyclerView.setAdapter(imageAdapter) // 设置适配器

        selectRecyclerView.setAdapter(selectAdapter)
        // 目录标题点击事件（切换目录弹窗）
        titleView.setOnClickListener { view ->
            if (folderWindow.isShowing) {
                // The title toggles the folder popup. It only opens when folders are bound, and
                // after opening it is told which folders hold selected items.
                folderWindow.dismiss()
            } else {
                if (!folderWindow.isFoldersEmpty) {
                    folderWindow.showAsDropDown(titleView)
                    val selectedImages = imageAdapter.getSelectedData()
                    folderWindow.markSelectedFolders(selectedImages)
                }
            }
        }
        // The next button goes through confirmSelection, which enforces the minimum count before
        // returning.
        nextButton.setOnClickListener {
            confirmSelection()
        }
    }

    /**
     * 当前目录每页加载数量
     */
    fun getPageSize(): Int {
        // Example with bucketId -1, pageSize 60 and pendingOffset 12: the call returns 48 and
        // clears the offset, so the next call returns 60. For any other bucket it returns pageSize
        // and leaves pendingOffset untouched.
        if (bucketId == -1L) {
            val size =
                if (pendingOffset > 0) selectionConfig.pageSize - pendingOffset else selectionConfig.pageSize
            pendingOffset = 0
            return size
        }
        return selectionConfig.pageSize
    }

    override fun getDefaultResult(): MutableList<LocalMedia> = imageAdapter.getSelectedData()


    /**
     * A non-empty selection shows the tip on the next button and expands the strip to 107 mm
     * converted to pixels; an empty or null one collapses it. The strip is then given the same
     * list.
     */
    override fun onSelectionChanged(selectData: MutableList<LocalMedia>?) {

        if (!selectData.isNullOrEmpty()) {
            showNextGuideTip()
            AnimUtils.expand(selectLayout, AutoSizeUtils.mm2px(context, 107f))
        } else {
            AnimUtils.collapse(selectLayout)
        }
        selectAdapter.setSelectList(selectData)
        // Items that are neither video nor image count toward neither number; with 2 videos and 3
        // images the format string gets (2, 3).
        var videoNum = 0
        var imageNum = 0
        selectData?.forEach { media ->
            if (PictureMimeType.isHasVideo(media.mimeType)) {
                videoNum++
            } else if (PictureMimeType.isHasImage(media.mimeType)) {
                imageNum++
            }
        }
        selectCountView.text = String.format(
            getString(R.string.picture_select_video_pic),
            videoNum,
            imageNum
        )

    }

    /**
     * Also schedules the selection guide tip, so every call that reaches here, including each
     * loaded page, asks for it.
     */
    fun hideEmptyView() {
        if (emptyView.visibility == View.VISIBLE) {
            emptyView.visibility = View.GONE
        }
        scheduleGuideTip()
    }

    /**
     * 目录加载完成后绑定目录并加载第一个目录的第一页
     */
    fun onFoldersLoaded(folders: List<LocalMediaFolder>?) {
        // A null list shows the data-error message. Otherwise the folders are bound, the page
        // counter and folderIndex are reset, and page 1 of the first folder (bucket -1 if there is
        // none) is loaded. bucketId itself is not changed here.
        if (folders != null) {
            folderWindow.bindFolders(folders)
            selectionMode = 1
            folderIndex = 0
            val folder = folderWindow.getFolder(0)
            val firstBucketId = folder?.bucketId ?: -1L
            folderTotalCount = folder?.imageNum ?: 0
            recyclerView.setEnabledLoadMore(true)
            LocalMediaPageLoader.getInstance(context, selectionConfig)
                ?.loadPageMedia(firstBucketId, selectionMode) { result, currentPage, isHasMore ->
                    if (this@PictureSelectorActivity.isFinishing) {
                        return@loadPageMedia
                    }
                    // isEditEnabled carries the loader's has-more flag and gates loadNextPage.
                    isEditEnabled = isHasMore
                    dismissLoadingDialog()
                    // An empty page that still has more behind it is skipped by asking for the
                    // next page instead of showing the empty view.
                    if (isHasMore && result.isNullOrEmpty()) {
                        onRecyclerViewPreloadMore()
                        return@loadPageMedia
                    }
                    // Merge rule, applied only when the new page is at least as large as the grid:
                    // if the grid holds 1 to newSize-1 items and the running total differs from
                    // newSize, the grid is replaced when its first item is the same file and
                    // appended to otherwise; every other case appends. Example on first load: grid
                    // 0, page 50, so it appends 50 and then loads the pinned folder. A page
                    // smaller than the grid is not merged.
                    val currentSize = imageAdapter.getSize()
                    val newSize = result.size
                    oldListSize += currentSize
                    val totalSize = oldListSize
                    if (newSize >= currentSize) {
                        if (currentSize in 1 until newSize && totalSize != newSize) {
                            if (isSameFile(result[0])) {
                                imageAdapter.bindData(result)
                            } else {
                                imageAdapter.data.addAll(result!!)
                            }
                        } else {
                            imageAdapter.data.addAll(result!!)
                            // loadPinnedFolderMedia ends in notifyDataSetChanged on each of its
                            // paths, which is what redraws the grid after this append.
                            loadPinnedFolderMedia()
                        }
                    }
                    // If nothing ended up in the grid, the empty message is shown and the guide
                    // tip is not scheduled.
                    if (imageAdapter.isDataEmpty()) {
                        showEmptyMessage(getString(R.string.picture_empty), R.drawable.picture_icon_no_data)
                        return@loadPageMedia
                    }
                    hideEmptyView()
                }
            return
        }
        showEmptyMessage(getString(R.string.picture_data_exception), R.drawable.picture_icon_data_error)
        dismissLoadingDialog()
    }

    /**
     * 根据文件路径判断是否与列表第一项为同一文件
     */
    fun isSameFile(newMedia: LocalMedia?): Boolean {
        val firstMedia = imageAdapter.getItem(0)
        if (firstMedia == null || newMedia == null) {
            return false
        }
        if (firstMedia.path == newMedia.path) {
            return true
        }
        if (PictureMimeType.isContent(newMedia.path) && PictureMimeType.isContent(firstMedia.path)) {
            if (!TextUtils.isEmpty(newMedia.path) && !TextUtils.isEmpty(firstMedia.path)) {
                val newFile = newMedia.path.substring(newMedia.path.lastIndexOf("/") + 1)
                val oldFile = firstMedia.path.substring(firstMedia.path.lastIndexOf("/") + 1)
                return newFile == oldFile
            }
        }
        return false
    }

    /**
     * With the config's selectionMode 1 (distinct from this activity's selectionMode page
     * counter), the tapped item is returned at once as a one-item result. Otherwise it is
     * previewed from the grid's full list.
     */
    override fun onItemChanged(media: LocalMedia?, position: Int) {
        if (media == null) return
        if (selectionConfig.selectionMode == 1) {
            val result: MutableList<LocalMedia> = ArrayList()
            result.add(media)
            onResultToAndroid(result)
        } else {
            previewMedia(imageAdapter.data, position)
        }
    }

    /**
     * 处理预览页面返回的结果
     */
    fun handleSelectResult(data: Intent?) {
        // Does nothing without an intent or a "selectList" extra. When "isCompleteOrSelected" is
        // true the list is returned first; in either case the grid's selection is rebound and
        // redrawn.
        data ?: return
        val newSelectedList =
            data.getParcelableArrayListExtra<LocalMedia>("selectList")
                ?: return
        if (data.getBooleanExtra(
                "isCompleteOrSelected",
                false
            )
        ) {
            onResultToAndroid(newSelectedList)
        }
        imageAdapter.bindSelectData(newSelectedList)
        imageAdapter.notifyDataSetChanged()
    }


    // 开始加载媒体文件
    fun startLoadingMedia() {
        // The loading dialog shown here is dismissed in the first page callback of
        // onFoldersLoaded. The loader returns every folder, and the last one whose name equals the
        // pinned name becomes pinnedFolder before onFoldersLoaded runs; covers are loaded
        // afterwards.
        showLoadingDialog()
        LocalMediaPageLoader.getInstance(context, selectionConfig)?.loadAllMedia { data, currentPage, isHasMore ->
            if (this@PictureSelectorActivity.isFinishing) return@loadAllMedia
            // 首次可以点击加载跟多
            isEditEnabled = true
            for (localMediaFolder in data!!) {
                if (localMediaFolder.name == "AKASO") {
                    pinnedFolder = localMediaFolder
                }
            }
            this@PictureSelectorActivity.onFoldersLoaded(data)

            // 加载文件夹封面
            loadFolderCovers()
        }
    }


    /**
     * Stores the grid's list, page counter and has-more flag in the current folder, so
     * selectFolder can restore them later without reloading. The cast stores the adapter's list
     * object itself, not a copy.
     */
    fun saveCurrentFolderState() {
        val folder = folderWindow.getFolder(folderIndex)
        folder?.data = imageAdapter.data as ArrayList<LocalMedia>
        folder?.currentDataPage = selectionMode
        folder?.isHasMore = isEditEnabled
    }

    /**
     * 显示空数据提示
     *
     * @param msg            提示消息
     * @param topErrorResId  顶部图标资源ID
     */
    fun showEmptyMessage(msg: String, @DrawableRes topErrorResId: Int) {
        // Only acts while the view is hidden, so a message already shown stays until hideEmptyView
        // hides it.
        if (emptyView.visibility == View.GONE || emptyView.visibility == View.INVISIBLE) {
            emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                topErrorResId,
                0,
                0
            )
            emptyView.text = msg
            emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * Skipped when only video export is configured. Anchors a custom tip layout to the next
     * button, using close_text and triangle from that layout and a 5 mm highlight padding and
     * corner radius. It runs on every non-empty selection change.
     */
    fun showNextGuideTip() {
        if (selectionConfig.isOnlyExportVideo) {
            return
        }
        GuideTipViewBuild(this, nextButton).let {
            GuideTipView.show(
                it.customLayout(
                    AutoSizeUtils.mm2px(this, 20f),
                    LayoutInflater.from(this)
                        .inflate(R.layout.picture_tip_next_media_view, null, false)
                ) { contentView -> contentView.findViewById<View>(R.id.close_text) }
                    .triangleLayout { contentView -> contentView.findViewById<View>(R.id.triangle) }
                    .disableDebug(false)
                    .highlightPadding(AutoSizeUtils.mm2px(context, 5f))
                    .highlightAreaRadius(AutoSizeUtils.mm2px(context, 5f))
                    .showDashPath(false)
                    .tipView
            )
        }
    }

    /**
     * Shows a non-cancellable dialog at the bottom of the screen. Cancel ends the selection
     * through finishSelection. The commit button opens this app's details settings and sets
     * returnedFromSettings, so onResume requests permissions again.
     */
    fun showPermissionDialog(errorMsg: String) {
        if (this@PictureSelectorActivity.isFinishing) {
            return
        }
        val dialog = PictureCustomDialog(
            context,
            R.layout.picture_wind_base_dialog
        )

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM) // 底部对齐
        }


        val btnCancel: Button =
            dialog.findViewById(R.id.btn_cancel)
        val btnCommit: Button =
            dialog.findViewById(R.id.btn_commit)
        btnCommit.text = getString(R.string.picture_go_setting)
        val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
        val tvContent: TextView = dialog.findViewById(R.id.tv_content)

        tvTitle.text = getString(R.string.picture_prompt)
        tvContent.text = errorMsg

        btnCancel.setOnClickListener { v: View? ->

            if (!this@PictureSelectorActivity.isFinishing) {
                dialog.dismiss()
            }
            this@PictureSelectorActivity.finishSelection()
        }
        btnCommit.setOnClickListener { v: View? ->

            if (!this@PictureSelectorActivity.isFinishing) {
                dialog.dismiss()
            }
            AppUtils.launchAppDetailsSettings()

            returnedFromSettings = true // 标记从设置页返回,准备重新请求权限
        }
        dialog.show()
    }

    /**
     * Posted to the grid so it runs after layout, when the first cell exists. The tip anchors to
     * that cell's tvCheck view, and nothing is shown if either is missing. Skipped for video-only
     * export.
     */
    fun scheduleGuideTip() {
        if (selectionConfig.isOnlyExportVideo) {
            return
        }

        recyclerView.post {
            recyclerView.getChildAt(0)?.let {
                val checkView = it.findViewById<View>(R.id.tvCheck)
                checkView?.let {
                    GuideTipView.show(GuideTipViewBuild(this, checkView).let {
                        it.customLayout(
                            1,
                            LayoutInflater.from(this)
                                .inflate(R.layout.picture_tip_select_media_view, null, false)
                        ) { contentView -> contentView.findViewById<View>(R.id.close_text) }
                            .triangleLayout { contentView -> contentView.findViewById<View>(R.id.triangle) }
                            .disableDebug(false)
                            .highlightPadding(AutoSizeUtils.mm2px(checkView.context, 5f))
                            .highlightAreaRadius(AutoSizeUtils.mm2px(checkView.context, 5f))
                            .showDashPath(false).tipView
                    })
                }
            }
        }

    }


    /**
     * 相册文件夹选择回调
     */
    override fun onAlbumItemClick(
        position: Int,
        bucketId: Long,
        folderName: String,
        data: MutableList<LocalMedia>
    ) {

        // Updates the title and count. Only when the bucket differs from the current one does it
        // save the current folder and then restore the picked one from its cache or load page 1 of
        // it. bucketId is updated and the popup closed in every case.
        titleView.text = folderName // 更新标题
        folderTotalCount = folderWindow.getFolder(position)?.imageNum ?: 0
        val isSameFolderId = this.bucketId == bucketId
        // 切换时如果不是同一个文件夹, 需要重置分页条件
        if (!isSameFolderId) {
            saveCurrentFolderState()
            val isSelectedFolder = selectFolder(position)
            if (!isSelectedFolder) {
                selectionMode = 1
                showLoadingDialog()
                LocalMediaPageLoader.getInstance(context, selectionConfig)?.let {
                    it.loadPageMedia(
                        bucketId,
                        this@PictureSelectorActivity.selectionMode
                    ) { result, currentPage, isHasMore ->
                        isEditEnabled = isHasMore
                        if (this@PictureSelectorActivity.isFinishing) {
                            return@loadPageMedia
                        }
                        // An empty result clears the grid. Folder 0 appends the page and then
                        // merges the pinned folder, which also redraws. The folder with the pinned
                        // name is sorted newest first (modify times 5, 9, 7 become 9, 7, 5) and,
                        // like any other folder, replaces the grid through bindData.
                        if (result != null && result.isEmpty()) {
                            imageAdapter.clear()
                        }
                        if (position == 0) {
                            imageAdapter.data.addAll(result!!)
                            loadPinnedFolderMedia()
                        } else {
                            if (folderName == "AKASO") {
                                result!!.sortWith { o1, o2 ->
                                    o2.lastModifyTime.compareTo(o1.lastModifyTime)
                                }
                            }
                            imageAdapter.bindData(result)
                        }
                        recyclerView.onScrolled(0, 0)
                        // Each newly loaded folder starts from the top of the grid.
                        recyclerView.smoothScrollToPosition(0)
                        dismissLoadingDialog()
                    }

                }
            }
        }
        this.bucketId = bucketId
        folderWindow.dismiss()
    }

    /**
     * Runs only while the last load reported more pages. The page counter advances before the
     * request, so it always names the last page asked for, and getPageSize may consume
     * pendingOffset here.
     */
    private fun loadNextPage() {
        if (isEditEnabled) {
            selectionMode++
            LocalMediaPageLoader.getInstance(context, selectionConfig)?.loadPageMediaData(
                bucketId,
                selectionMode,
                getPageSize()
            ) { result, currentPage, isHasMore ->
                if (this@PictureSelectorActivity.isFinishing) {
                    return@loadPageMediaData
                }
                isEditEnabled = isHasMore
                if (isHasMore) {
                    // have data
                    hideEmptyView()
                    val size = result.size
                    if (size > 0) {
                        val startIndex = imageAdapter.getSize()
                        // Items already in the grid by id are skipped. Example: the grid holds ids
                        // 1 to 60 and the page brings 58 to 70, so 61 to 70 are added and the
                        // range from index 60 is refreshed.
                        efg@ for (media in result!!) {
                            val existing =
                                imageAdapter.data.find { it.id == media.id }
                            if (existing != null) {
                                continue@efg
                            } else {
                                imageAdapter.data.add(media)
                            }

                        }
                        val itemCount = imageAdapter.itemCount
                        imageAdapter.notifyItemRangeChanged(startIndex, itemCount)
                    } else {
                        // 本页无数据时继续加载下一页
                        onRecyclerViewPreloadMore()
                    }
                    // For a page of fewer than 10 items, a scroll callback at the current offsets
                    // is fired by hand.
                    if (size < 10) {
                        recyclerView.onScrolled(
                            recyclerView.getScrollX(),
                            recyclerView.getScrollY()
                        )
                    }
                } else {
                    // When the loader reports no further pages, only the empty case is handled:
                    // bucket -1 gets picture_empty, any other folder picture_data_null.
                    if (imageAdapter.isDataEmpty()) {
                        val msg =
                            getString(if (this@PictureSelectorActivity.bucketId == -1L) R.string.picture_empty else R.string.picture_data_null)
                        showEmptyMessage(msg, R.drawable.picture_icon_no_data)
                    }
                }
            }
        }
    }

    /**
     * Unlike onSelectionChanged, every non-video item counts as an image here, and only the total
     * matters. In multi-select (config selectionMode 2) with minSelectNum 3 and 2 items picked, a
     * prompt is shown and nothing is returned; otherwise the selection is returned.
     */
    private fun confirmSelection() {
        val selectedList = imageAdapter.getSelectedData()
        var imageNum = 0
        var videoNum = 0
        for (i in selectedList.indices) {
            val media = selectedList[i]
            if (PictureMimeType.isHasVideo(media.mimeType)) {
                videoNum++
            } else {
                imageNum++
            }
        }

        // 多选模式下，检查是否达到最少选择数量
        if (selectionConfig.selectionMode == 2 && selectionConfig.minSelectNum > 0 && imageNum + videoNum < selectionConfig.minSelectNum) {
            showPromptDialog(
                getString(
                    R.string.picture_min_select_num,
                    selectionConfig.minSelectNum, selectionConfig.minSelectNum
                )
            )
            return
        }
        onResultToAndroid(selectedList)
    }

    // 处理选择的文件夹
    fun selectFolder(position: Int): Boolean {
        // folderIndex is set even when nothing is cached. A folder with cached items is rebound
        // with its saved page counter and has-more flag, and true is returned. False tells
        // onAlbumItemClick to load page 1 instead.
        folderIndex = position
        val folder = folderWindow.getFolder(position)
        val data = folder?.data
        val size = if (folder == null || data == null) 0 else data.size
        if (size > 0) {
            imageAdapter.bindData(folder?.data)
            selectionMode = folder?.currentDataPage ?: 0
            isEditEnabled = folder?.isHasMore ?: true
            recyclerView.smoothScrollToPosition(0)
            return true
        }
        return false
    }

    /**
     * 加载文件夹封面图片
     */
    fun loadFolderCovers() {
        // Runs only when chooseMode is ofAll, on a background task whose callbacks do nothing.
        // Folder 0 and the pinned-name folder take the cover of the bucket of the grid's first
        // item, and are skipped while the grid is empty; every other folder takes its own bucket's
        // first cover. Results are written into the folder objects only.
        if (selectionConfig.chooseMode == PictureMimeType.ofAll()) {
            PictureThreadUtils.execute(object : PictureThreadUtils.Task<Boolean>() {
                override fun onCancel() {}

                override fun onFail(t: Throwable) {}

                override fun doInBackground(): Boolean {
                    val length: Int = folderWindow.getFolders().size
                    var i: Int = 0
                    while (i < length) {
                        val folder: LocalMediaFolder? = folderWindow.getFolder(i)
                        if (folder == null) {
                            i++
                            continue
                        }
                        if (i == 0 || folder.name == "AKASO") {
                            val data: List<LocalMedia?>? = imageAdapter.data
                            if (data == null || data.isEmpty()) {
                                i++
                                continue
                            }
                            folder.firstImagePath =
                                LocalMediaPageLoader.getInstance(context, selectionConfig)
                                    ?.getFirstCover(imageAdapter.data[0].bucketId)
                        } else {
                            folder.firstImagePath =
                                LocalMediaPageLoader.getInstance(context, selectionConfig)
                                    ?.getFirstCover(folder.bucketId)
                        }
                        i++
                    }
                    return true
                }

                override fun onSuccess(result: Boolean) {}
            })
        }
    }

    /**
     * Rebinds any restored selection to the grid first, then requests the media permissions, with
     * the subscription tied to this activity through autoDispose. Granted starts loading, denied
     * shows the settings dialog, and an error shows a toast.
     */
    @SuppressLint("CheckResult")
    override fun requestPermission() {
        // 恢复已选择的媒体
        val restoredList = selectedImages
        if (restoredList != null) {
            imageAdapter.bindSelectData(restoredList)
        }

        val rxPermissions: RxPermissions = RxPermissions(this)
        rxPermissions.request(*AppUtil.getMediaPermissions())
            .`as`(autoDispose(this))
            .subscribe(Consumer { aBoolean ->
                if (aBoolean) {
                    LogUtil.logVerbose("异步线程初始化完成")

                    // 开始加载媒体数据
                    startLoadingMedia()
                } else {
                    // 显示权限被拒绝对话框
                    showPermissionDialog(getString(R.string.picture_jurisdiction))
                }
            }, Consumer { throwable: Throwable? ->
                // 处理权限请求异常
                ToastUtil.showToast(this, "发生异常")
            })
    }


    /**
     * 分页加载置顶目录的媒体文件，并按修改时间倒序放到列表开头
     */
    fun loadPinnedFolderMedia() {
        // Without a pinned folder it only redraws the grid. Otherwise it loads the pinned folder
        // page by page: each page's items are removed from the grid and reinserted at index 0, and
        // the method recurses with page advanced while more pages remain.
        val pinned = pinnedFolder ?: run {
            imageAdapter.notifyDataSetChanged()
            return
        }
        LocalMediaPageLoader.getInstance(context, selectionConfig)?.let {
            it.loadPageMedia(
                pinned.bucketId, this@PictureSelectorActivity.page
            ) { data, currentPage, isHasMore ->
                data!!.let { list ->
                    if (isHasMore) {
                        // 还有分页数据时继续加载
                        this@PictureSelectorActivity.page++
                        imageAdapter.data.removeAll(list)
                        imageAdapter.data.addAll(0, list)
                        loadPinnedFolderMedia()
                        return@loadPageMedia
                    }
                    // 移除现有数据并添加到列表开头
                    imageAdapter.data.removeAll(list)
                    imageAdapter.data.addAll(0, list)

                    // 收集属于置顶目录的媒体
                    val regionMediaList = mutableListOf<LocalMedia>()
                    // Collects every item tagged with the pinned folder name, including ones
                    // already in the grid from the first folder's pages, so they all move
                    // together.
                    imageAdapter.data.forEach { media ->
                        if (media.parentFolderName == "AKASO") {
                            regionMediaList.add(media)
                        }
                    }

                    // 移除并重新排序
                    imageAdapter.data.removeAll(regionMediaList)
                    // Descending by lastModifyTime, so the newest pinned items lead the grid.
                    // Because each page was inserted at index 0, later pages had landed ahead of
                    // earlier ones before this sort.
                    regionMediaList.sortWith { o1, o2 ->
                        o2.lastModifyTime.compareTo(o1.lastModifyTime)
                    }

                    // 重新添加排序后的数据
                    imageAdapter.data.addAll(0, regionMediaList)
                    imageAdapter.notifyDataSetChanged()
                }
            }

        }


    }

    /**
     * 预览选中媒体
     */
    fun openPreview(position: Int) {
        // The selection is copied into a new list for "previewSelectList", while the list from
        // getSelectedData itself goes as "selectList". The position refers to the strip, and the
        // result comes back through onActivityResult.
        val selectedImages: List<LocalMedia> = imageAdapter.getSelectedData()
        val selectedMedia = ArrayList<LocalMedia>()

        run {
            selectedImages.forEach { media ->
                selectedMedia.add(media)
            }
        }
        val bundle = Bundle().apply {
            putParcelableArrayList("previewSelectList", selectedMedia)
            putParcelableArrayList("selectList", selectedImages as ArrayList<out Parcelable>)
            putBoolean("bottom_preview", true)
            putInt("position", position)
            putString("currentDirectory", titleView.text.toString())
        }
        JumpUtils.jumpToPreview(context, bundle, previewRequestCode)
        overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in)

    }


    /**
     * 媒体预览逻辑
     */
    fun previewMedia(previewData: List<LocalMedia>, mediaIndex: Int) {
        // Videos are returned at once in single-select mode, or otherwise opened in the player
        // with request code 166. Images open the preview over the whole list, which is handed over
        // through ImagesObservable rather than the bundle. The bundle carries the bucket id, page
        // counter, folder count and title.
        val currentMedia = previewData[mediaIndex]
        val mimeType = currentMedia.mimeType
        val bundle = Bundle()

        if (PictureMimeType.isHasVideo(mimeType)) {
            // 处理视频点击事件
            val videoList = ArrayList<LocalMedia>()
            if (selectionConfig.selectionMode == 1) {
                // 单选模式直接返回结果
                videoList.add(currentMedia)
                onResultToAndroid(videoList)
            } else {
                // 跳转视频播放页
                bundle.putParcelable("mediaKey", currentMedia)
                JumpUtils.jumpToVideoPlay(context, bundle, 166)
            }
        } else {
            val selectedList = imageAdapter.getSelectedData()

            ImagesObservable.instance?.images = previewData.toMutableList()

            bundle.run {
                putParcelableArrayList("selectList", selectedList as ArrayList<out Parcelable>)
                putInt("position", mediaIndex)
                putLong("bucket_id", bucketId)
                putInt("page", selectionMode)
                putInt("count", folderTotalCount)
                putString("currentDirectory", titleView.text.toString())
            }

            JumpUtils.jumpToPreview(context, bundle, previewRequestCode)
            overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in)


        }
    }
}
