/*
 * Base class for the sticker panel of the video editor. It loads sticker categories through the
 * view model, shows them in a horizontal category strip, and shows one pager page of items per
 * category; pageIndex is the shared index that keeps the strip and the pager in step. Picking an
 * item goes through onItemClick to applyStyle, or to importStyle for local files, and both end in
 * applyStyleInfo, which creates or updates stickerInfo and exports it into the editor video once
 * its style is downloaded. A download broadcast re-enters applyStyle, and onBackPressed commits or
 * discards the sticker using the flags isEditing, applied, pendingAdd and paramsApplied. In cover
 * mode the editor listener is not taken from the context, so setEditorListener must supply it
 * before any pick is handled.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.database.LocalStickerData;
import com.pelvovik.fragment.edit.vm.StickerViewModel;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.BindCallback;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.Log;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief 此 Fragment 为编辑页面的贴纸
 * 负责展示贴纸列表以及设置贴纸的各种属性
 */
public abstract class StickerBaseFragment extends BaseFragment {

    public VideoHandlerListener editorListener; // 编辑监听器，用于处理编辑操作
    public EditDragHandler dragHandler; // 拖拽处理器，用于处理贴纸的拖拽操作
    public boolean bottomMenuHidden = false; // 底部菜单是否隐藏

    public RecyclerView sortRecycler; // 贴纸分类列表
    public SortAdapter sortAdapter; // 贴纸分类适配器

    public EditDataPageAdapter pageAdapter; // 贴纸页面适配器

    public ViewPager2 viewPager; // 贴纸视图

    /**
     * Starts at 1 because findDefaultIndex returns 1 unless both the history and the collect
     * categories lead the list.
     */
    public int pageIndex = 1; // 当前页面索引
    public int spanCount = 4; // 列表每行显示的列数
    public boolean isEditing = false; // 是否正在编辑
    public boolean applied = false; // 是否已应用
    /**
     * Set by selectSticker and cleared by onBackPressed. While it is true, applyStyleInfo edits
     * the existing sticker instead of creating one, and onBackPressed on a phone does not add the
     * sticker again.
     */
    public boolean pendingAdd = false; // 是否有待添加的项
    public StickerInfo stickerInfo; // 贴纸信息
    public CustomLoadingView loadingView; // 加载视图，用于显示加载进度和错误信息
    public boolean isPad = false; // 是否为平板设备
    public boolean isCoverMode = false; // 是否为封面编辑模式
    public boolean paramsApplied = false; // 是否已应用参数
    /**
     * Guards restoreSelection so that selectSticker and onHiddenChanged restore the selection only
     * once per panel session. onBackPressed clears it.
     */
    public boolean isSelecting = false; // 是否正在选择
    public StickerViewModel viewModel; // 数据传递和处理的视图模型

    public String resTypeUrl; // 资源类型URL
    public String stickerUrl; // 贴纸URL
    public String category; // 类别
    public String selectedId; // 选中的ID
    /**
     * An index into the items of the current page; -1 means no item is selected.
     */
    public int selectedPosition; // 选中项的位置

    /**
     * 定义一个选择监听器，用于处理选择事件
     */
    @NonNull
    private final DataSelectionFragment.OnSelectionListener icons = new DataSelectionFragment.OnSelectionListener() {
        @Override
        public void onItemClick(int position, @Nullable Object value, @NonNull ISortApi sortApi) {
            // A negative position with no value is a deselect notice. It is only handled for the
            // collect category, where the edited sticker's icon, or the category id, is marked
            // again.
            if (position < 0 && value == null) {
                if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                    pageAdapter.setSelectedAt(pageIndex, stickerInfo != null ? stickerInfo.getIcon() : sortAdapter.getSelectedItem().getId());
                }
            } else {
                // An existing sticker is checked at its own start time, and a new one at the
                // playhead.
                int start = stickerInfo == null ? editorListener.getCurrentPosition() : stickerInfo.getStart();
                if (!editorListener.canAddAt(start)) // 检查当前位置是否可以编辑
                    return;
                // When the category changes, the previous category is passed to selectMatching
                // before it is overwritten below.
                if (category != null && !TextUtils.equals(category, sortApi.getId())) {
                    pageAdapter.selectMatching(category);
                }
                selectedId = sortApi.getId();
                category = selectedId;
                selectedPosition = position; // 更新选中的位置
                StyleInfo iValue = (StyleInfo) value;
                // Local styles are rebuilt from their file through importStyle. Remote styles are
                // read back from the page by applyStyle, using selectedId and selectedPosition set
                // just above.
                if (iValue.isLocal()) {// 如果是本地资源，直接导入
                    importStyle(((StyleInfo) value).mlocalpath);
                } else
                    applyStyle();
            }
        }

        @Override
        public void onItemsChanged(int iPage, ArrayList items) {
            // Only the page now shown reacts, because each page loads its items on its own. The
            // loading view is hidden and, if the edited sticker belongs to this category, its page
            // and resource are marked.
            if (iPage == pageIndex) {
                loadingView.setVisibility(View.GONE);
                selectedId = sortAdapter.getItem(iPage).getId();
                if (stickerInfo != null && stickerInfo.getCategory().equals(selectedId)) {
                    category = stickerInfo.getCategory();
                    sortAdapter.selectById(stickerInfo.getCategory());
                    // 默认选中该分类
                    int index = sortAdapter.getSelectedPosition();
                    if (index >= 0) {
                        // movePage receives the old pageIndex before the field is overwritten, so
                        // this order must be kept.
                        pageAdapter.movePage(pageIndex, index);
                        pageIndex = index;
                        sortRecycler.smoothScrollToPosition(index);// 滚动到选中的位置
                    }
                    viewPager.setCurrentItem(pageIndex, false);// 切换到对应的页面
                    pageAdapter.setTextAt(pageIndex, stickerInfo.getResourceId());// 设置贴纸资源ID
                    selectedPosition = pageAdapter.indexOfAt(pageIndex, stickerInfo.getResourceId());// 获取贴纸资源ID在页面中的位置
                }
            }
        }
    };

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the panel is not visible, so a download finishing in
            // the background does not apply a sticker.
            if (visible) {
                if (TextUtils.equals("Sticker_download_success", action)) {
                    // Falls back to -1 when the broadcast has no position; applyStyle then reads
                    // the value at -1 from the current page.
                    selectedPosition = intent.getIntExtra("downloaded_item_position", -1);
                    selectedId = sortAdapter.getSelectedItem().getId();
                    category = selectedId;
                    pageAdapter.findIndexOf(selectedId, selectedPosition);
                    applyStyle();
                }
            }
        }
    };
    public ActivityResultLauncher<String> clipLauncher;// 裁剪图片的结果启动器
    public ActivityResultLauncher<SelectMediaContract.IParam> mediaLauncher; // 媒体启动器

    public abstract boolean isEnglish(); // 是否使用英语界面，子类必须实现此方法

    public abstract int[] getTimeRange(); // 贴纸在视频中的起始和结束时间，子类必须实现此方法

    public abstract ArrayList getDefaultItems(); // 默认的贴纸项列表，子类必须实现此方法

    public abstract int getLayoutId(); // 布局ID，子类必须实现此方法

    // 获取贴纸调用方
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The URLs are read only when arguments exist. Without a bundle both stay null, and
            // initSortList then shows the url_null error instead of loading.
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            resTypeUrl = uiConfig.mResTypeUrl;
            stickerUrl = uiConfig.stickerUrl;
            isCoverMode = bundle.getBoolean("mode_cover");
            // In cover mode the host context is not cast, so the listener must be supplied through
            // setEditorListener.
            if (!isCoverMode) {
                editorListener = (VideoHandlerListener) context;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so its LiveData lasts as long as the fragment
        // and not just its view.
        viewModel = new ViewModelProvider(this).get(StickerViewModel.class);
        // isPad must be read before getLayoutId, because StickerFragment's getLayoutId uses it to
        // choose the layout and to set spanCount to 4 or 5, which setupPageAdapter later passes to
        // the page adapter.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = inflater.inflate(getLayoutId(), container, false); // 加载布局
        clipLauncher = registerForActivityResult(new ClipImageContract(), path -> { // 图像裁剪
            // The import runs 100 ms after the crop result arrives. The new style is added to the
            // collection only when the first category is the collect one, and the collect page is
            // refreshed only when it is the page shown (pageIndex 0).
            rootView.postDelayed(() -> {
                StyleInfo info = importStyle(path);
                if (sortAdapter.getItemCount() > 0) {
                    String id = sortAdapter.getItem(0).getId();
                    if ("_collect_id".equals(id)) {
                        if (info != null) {
                            CollectUtils.addCollect(info);
                        }
                        if (pageIndex == 0) {
                            pageAdapter.setSelectedAt(pageIndex, stickerInfo != null ? stickerInfo.getIcon() : id);
                        }
                    }
                }
            }, 100);
        });
        mediaLauncher = registerForActivityResult(new SelectMediaContract(), list -> { // 导入多媒体
            // Only the first picked path is used. An empty or null result does nothing.
            if (list != null && list.size() > 0) {
                String path = list.get(0);
                try {
                    MediaObject object = new MediaObject(path);
                    // Motion images and videos are imported directly after 100 ms. Any other image
                    // goes to the cropper first, whose result handler above performs the import.
                    if (object.isMotionImage() || object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) { // 检查文件类型
                        rootView.postDelayed(() -> {
                            importStyle(path);
                        }, 100);
                    } else {
                        clipLauncher.launch(path);
                    }
                } catch (InvalidArgumentException e) {
                    // A path that MediaObject rejects is only logged, and nothing is imported.
                    e.printStackTrace();
                }

            }
        });

        findView(R.id.sort_none).setOnClickListener((v) -> {
            pickMedia();
        });
        findView(R.id.btnSure).setOnClickListener((v) -> {
            onBackPressed();
        });
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_sticker);
        // 观察贴纸列表数据的变化
        viewModel.getStickerListLiveData().observe(getViewLifecycleOwner(), items -> {
            if (null != items) {
                // The subclass defaults come first, and their count is passed to setData. For
                // example, StickerFragment supplies one collect entry, so with five loaded
                // categories the list has six entries and index is 1.
                ArrayList list = getDefaultItems();
                int index = list.size();
                list.addAll(items); // 将新数据添加到列表中 返回一个完整的数据列表
                sortAdapter.setData(list, index); // 设置数据到适配器中
                // An empty result still shows the default categories but posts an error and builds
                // no pages.
                if (items.isEmpty()) {
                    viewModel.getErrorLiveData().postValue(getString(R.string.data_null)); // 如果数据为空，显示错误信息
                    return;
                }
                pageIndex = findDefaultIndex(sortAdapter.getItems());
                setupPageAdapter(); // 设置页面适配器
            }
        });
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), errorMessage -> {
            // Empty or null messages are ignored, so posting an empty string does not show the
            // error view.
            if (!TextUtils.isEmpty(errorMessage)) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(errorMessage);
            }
        });
        // initViews must run before initSortList, because initSortList uses loadingView and the
        // view model.
        initViews(); // 初始化视图
        initSortList(); // 初始化排序列表
        // hideBottomMenu only has an effect if it is called before this view is created, and only
        // on a pad.
        if (isPad && bottomMenuHidden) // 如果底部菜单隐藏，则不显示
            findView(R.id.menu_bottom).setVisibility(View.GONE);
        return rootView;
    }

    /**
     * @brief 初始化视图
     * @discussion 获取贴纸分类列表、分页视图和加载视图
     */
    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.sticker_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Returning false tells the loading view that no reload was started, which happens
                // once onDestroy has cleared the view model.
                if (viewModel != null) {
                    viewModel.loadStickers(getContext(), resTypeUrl); // 重新加载贴纸数据
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initSortList. The later fields are nulled so that any
        // callback running after destruction finds no adapter or listener.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);// 注销广播接收器
        downloadReceiver = null;
        editorListener = null;
        dragHandler = null;
        pageAdapter = null;
        sortRecycler = null;
        sortAdapter = null;
        viewModel = null;
        loadingView = null;
    }

    /**
     * @brief 初始化排序列表
     * @discussion 设置排序列表的适配器和点击事件
     */
    private void initSortList() {
        // The receiver is registered whenever the view is created and is unregistered only in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);// 注册广播接收器
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, isPad); // 居中布局管理器
        sortRecycler.setLayoutManager(layoutManager);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), true, false);
        sortAdapter.setIconMode(isEnglish());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.enableBadge();
        // 设置点击事件监听器
        sortAdapter.setOnItemClickListener((position, item) -> {
            selectedId = (String) item;
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            if (pageAdapter != null) {
                // pageAdapter is null until the first category list arrives, so clicks made before
                // then only move the pager and update pageIndex.
                pageAdapter.setPageIndex(position, 0); // 设置当前页面索引
            }
            pageIndex = position;
            if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                pageAdapter.setSelectedAt(pageIndex, stickerInfo != null ? stickerInfo.getIcon() : sortAdapter.getSelectedItem().getId());
            }
        });
        // Both URLs are needed: resTypeUrl loads the categories and stickerUrl is passed to the
        // page adapter for the items.
        if (!TextUtils.isEmpty(resTypeUrl) && !TextUtils.isEmpty(stickerUrl)) {
            viewModel.loadStickers(getContext(), resTypeUrl);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }

    }

    /**
     * @brief 找到默认的索引位置 如果前两项依次为 "_history_id" 和 "_collect_id" 则返回索引 2，否则返回索引 1
     */
    public final int findDefaultIndex(@NonNull final List items) {
        // With StickerFragment's defaults the first id is the collect entry and not history, so
        // this returns 1, the first network category. A history entry followed by collect gives 2.
        if (items.size() >= 2
                && "_history_id".equals(((ISortApi) items.get(0)).getId())
                && "_collect_id".equals(((ISortApi) items.get(1)).getId())) {
            return 2;
        }
        return 1;
    }

    /**
     * @brief 设置页面适配器
     */
    private void setupPageAdapter() {
        // The strip is hidden when there are no categories.
        sortRecycler.setVisibility(sortAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        if (pageAdapter != null) {
            // Pages of the old adapter are cleared before a new adapter replaces it.
            pageAdapter.clearPages();
        }
        // 选中指定的项
        if (stickerInfo != null) {
            sortAdapter.selectById(stickerInfo.getCategory()); // 根据贴纸分类选中对应的项
            // getSelectedPosition can be negative when the sticker's category is not in the list,
            // and the check below then falls back to page 0.
            pageIndex = sortAdapter.getSelectedPosition();
        }
        if (pageIndex < 0)
            pageIndex = 0;
        // 创建并设置新的适配器
        pageAdapter = new EditDataPageAdapter(this, sortAdapter.getItems(), stickerUrl, "stickers", false, spanCount, icons);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(pageIndex, false);// 设置当前页面索引
        // Page swipes update pageIndex and selectedId and select and scroll the matching strip
        // entry, so the strip always follows the pager.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            public void onPageSelected(int position) {
                pageIndex = position;
                selectedId = sortAdapter.getItem(position).getId();
                sortAdapter.selectById(selectedId); // 选中对应的项
                sortRecycler.smoothScrollToPosition(position);// 滚动到选中的位置
                if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                    pageAdapter.setSelectedAt(pageIndex, stickerInfo != null ? stickerInfo.getIcon() : sortAdapter.getSelectedItem().getId());
                }
            }
        });
    }

    /**
     * @brief 恢复选中状态：有贴纸时选中其分类和资源，否则选中默认分类
     */
    private void restoreSelection() {
        // With a sticker, its category page is moved into place, shown without animation, and its
        // resource is marked, so selectedPosition points at that resource.
        if (this.stickerInfo != null) {
            this.category = stickerInfo.getCategory();
            this.sortAdapter.selectById(stickerInfo.getCategory());
            int index = sortAdapter.getSelectedPosition();
            if (index >= 0) {
                pageAdapter.movePage(pageIndex, index);
                pageIndex = index;
                sortRecycler.smoothScrollToPosition(index);
            }
            this.viewPager.setCurrentItem(pageIndex, false);
            this.pageAdapter.setTextAt(pageIndex, stickerInfo.getResourceId());
            this.selectedPosition = this.pageAdapter.indexOfAt(pageIndex, stickerInfo.getResourceId());
        } else {
            // Without a sticker, the default category is selected. findIndexOf with -1 clears the
            // item selection before the page index is stored.
            int index = findDefaultIndex(sortAdapter.getItems());
            sortAdapter.setSelected(index);
            sortRecycler.smoothScrollToPosition(index);
            this.viewPager.setCurrentItem(index, true);
            pageAdapter.movePage(pageIndex, index);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findIndexOf(selectedId, -1);
            pageAdapter.setPageIndex(index, 1);
            pageIndex = index;
        }
    }

    /**
     * @brief 应用贴纸时进行导出处理
     * @discussion 如果贴纸信息存在且已下载，则调用导出方法
     */
    private void applyStickerIfDownloaded() {
        if (null != stickerInfo) {
            // The style is looked up by the sticker's style id and resource id. Export happens
            // only when that style is known and downloaded; otherwise only an error is logged.
            int stylelId = stickerInfo.getStyleId();
            StyleInfo info = StickerUtils.getInstance().getStyleInfo(stylelId, stickerInfo.getResourceId()); // 获取贴纸信息
            if (info != null && info.isdownloaded)
                exportSticker(stickerInfo);// 处理贴纸导出
            else
                Log.e(tag, "onSaveListener : error");
        }
    }

    /**
     * @param stickerInfo 贴纸信息
     * @brief 导出贴纸信息
     * @discussion 根据贴纸信息和预览容器尺寸，创建导出处理并应用到视频中
     */
    private void exportSticker(StickerInfo stickerInfo) {
        if (null == stickerInfo)
            return;
        View container = editorListener.getContainer();
        // The sticker is sized against the container's current pixel size, so this must run after
        // layout.
        int width = container.getWidth(); // 获取渲染视图的宽度
        int height = container.getHeight(); // 获取渲染视图的高度
        stickerInfo.setPreviewAsp((float) width / height);// 设置预览图的宽高比
        stickerInfo.setParent(width, height); // 设置贴纸的父级尺寸
        VirtualVideo editorVideo = editorListener.getEditorVideo();
        // The sticker's previous objects are removed from the editor video first, and the export
        // handler then applies it again.
        stickerInfo.removeListLiteObject(editorVideo); // 移除轻量级对象
        new StickerExportHandler(getContext(), stickerInfo, width, height).applyToVideo(editorVideo); // 应用导出处理
    }

    /**
     * @param stickerInfo 贴纸信息
     * @brief 选择贴纸
     * @discussion 更新编辑状态并应用选中的贴纸
     */
    public void selectSticker(StickerInfo stickerInfo) {
        // Marks the sticker as edited. pendingAdd stops applyStyleInfo from creating a new
        // sticker, and on a phone it stops onBackPressed from adding it again.
        this.stickerInfo = stickerInfo;
        isEditing = true;
        pendingAdd = true;
        // On a pad the selection is restored right away, and only once while isSelecting stays
        // true.
        if (isPad && stickerInfo != null && !isSelecting) {
            applied = false;
            isSelecting = true;
            restoreSelection();
            visible = true;
        }
    }

    public void removeSticker() {
        // The drag selection is cleared even when there is no sticker, and the editor is refreshed
        // in both cases.
        dragHandler.clearSelection();
        if (null != stickerInfo) {
            // The sticker is removed from the parameter handler and the draft is saved and
            // announced before its objects are removed from the video.
            editorListener.getParamHandler().removeSticker(stickerInfo);
            editorListener.getParamHandler().saveDraft(31);
            editorListener.getParamHandler().onDataChanged(3, true);
            stickerInfo.removeListLiteObject(editorListener.getEditorVideo());
        }
        editorListener.getEditor().refresh();
        stickerInfo = null;
    }

    /**
     * @brief 选择媒体文件
     */
    public void pickMedia() {
        mediaLauncher.launch(new SelectMediaContract.IParam(2, false));
    }

    /**
     * @param path 图片路径
     * @return StyleInfo
     * @brief 导入贴纸
     */
    public StyleInfo importStyle(String path) {
        StyleInfo styleInfo = null;
        try {
            // The style is built from the file under the special directory, gets the source path
            // as its icon, and is registered with StickerUtils and LocalStickerData before it is
            // applied.
            MediaObject mediaObject = new MediaObject(getContext(), path);
            styleInfo = StickerUtils.getInstance().createLocalStyle(getContext(), mediaObject, new File(PathUtils.getSpecialDir()));
            styleInfo.icon = path;
            StickerUtils.getInstance().addStyle(styleInfo);
            LocalStickerData.getInstance().insert(styleInfo);
            editorListener.onVideoPause();
            applyStyleInfo(styleInfo);
            // The inline assignment sets selectedPosition to -1 before findIndexOf reads it, so no
            // page item is left marked for the imported style.
            pageAdapter.findIndexOf(selectedId, selectedPosition = -1);
            if (dragHandler != null) {
                dragHandler.onGetPosition(editorListener.getCurrentPosition());
            }
            // 将贴纸选中
            if (dragHandler != null && stickerInfo != null) {
                dragHandler.selectById(stickerInfo.getId());
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // Returns null when MediaObject rejects the path. Callers such as the crop result
            // handler then skip adding the style to the collection.
            return null;
        }
        return styleInfo;
    }

    /**
     * @brief 应用样式
     */
    public void applyStyle() {
        sortAdapter.selectById(selectedId);
        // The value may be null, for example when selectedPosition is -1, and applyStyleInfo then
        // does nothing.
        StyleInfo data = (StyleInfo) pageAdapter.getValueAt(pageIndex, selectedPosition);
        editorListener.onVideoPause(); // 暂停视频播放
        applyStyleInfo(data);
        if (dragHandler != null) {
            dragHandler.onGetPosition(editorListener.getCurrentPosition());
        }
        // 将贴纸选中
        if (dragHandler != null && stickerInfo != null) {
            dragHandler.selectById(stickerInfo.getId());
        }
        // Only StickerFragment plays a preview, looping from the sticker's start to 100 ms before
        // its end.
        if (this instanceof StickerFragment && stickerInfo != null) {
            editorListener.playRange(stickerInfo.getStart(), stickerInfo.getStart(), stickerInfo.getEnd() - 100);
        }
    }

    @Override
    public int onBackPressed() {
        isSelecting = false;
        // A sticker created on a phone is added to the parameter handler with undo only here, when
        // the panel closes. On a pad it was added in applyStyleInfo.
        if (stickerInfo != null && !isPad && !pendingAdd) {
            editorListener.getParamHandler().addStickerWithUndo(stickerInfo, true);
        }
        // A new sticker that was never applied, because its style was not downloaded, is removed,
        // and the draft is saved only if the removal succeeded.
        if (!isEditing && !applied && stickerInfo != null && editorListener.getParamHandler().removeSticker(stickerInfo)) {
            editorListener.getParamHandler().saveDraft(31);
        }
        editorListener.onSure(false);
        // An edited sticker whose style was changed saves the draft after onSure.
        if (isEditing && applied && stickerInfo != null) {
            editorListener.getParamHandler().saveDraft(31);
        }
        if (stickerInfo != null && !isPad) {
            editorListener.selectDataById(stickerInfo.getId());
        }
        // The per-session flags are reset so that the next panel session starts clean. isEditing
        // and applied are set again by selectSticker and applyStyleInfo.
        stickerInfo = null;
        visible = false;
        pendingAdd = false;
        paramsApplied = false;
        return -1;
    }

    /**
     * @param info 贴纸样式信息
     * @brief 应用贴纸样式信息
     * @discussion 根据提供的贴纸样式信息更新当前编辑的贴纸信息
     */
    public final void applyStyleInfo(StyleInfo info) {
        if (info != null) {
            int index = 0;
            // A new sticker is created when none is being edited, or on every pick on a pad,
            // unless selectSticker has set pendingAdd.
            if ((stickerInfo == null || isPad) && !pendingAdd) {
                isEditing = false;
                int[] start_end = getTimeRange();
                int start = start_end[0];
                int end = start_end[1];
                // For StickerFragment at playhead 9980 in a 10000 ms video with no ending, the
                // range is 9930 to 10000, which is 70 ms, so the add is refused.
                if (end - start < 100) {
                    showToast2(getString(R.string.add_failed));
                    return;
                }
                stickerInfo = new StickerInfo();
                // In a bound scene the sticker spans the current scene instead. The length check
                // above still uses getTimeRange.
                if (editorListener.isBindScene()) { // 使用绑定的时间范围
                    if (requireActivity() instanceof BindCallback) {
                        BindCallback callback = (BindCallback) requireActivity();
                        stickerInfo.setIdentifierScene(callback.getText());
                    }
                    start_end = editorListener.getCurrentSceneRange();
                    stickerInfo.setTimelineRange(start_end[0], start_end[1]);
                } else {
                    stickerInfo.setTimelineRange(start, end); // 设置贴纸的时间范围
                }
                stickerInfo.setId(Utils.getMillisSuffix());

                // On a pad the sticker is added with undo right away. The returned index is later
                // used by editByType in cover mode, and it stays 0 on a phone.
                if (isPad) {
                    index = editorListener.getParamHandler().addStickerWithUndo(stickerInfo, !isEditing);
                    editorListener.selectDataById(stickerInfo.getId());
                }
                editorListener.updateIcon(stickerInfo.getId(), info.icon);
            } else {
                // An undo step is recorded once per editing session. paramsApplied is reset by
                // onBackPressed.
                if (isEditing && !paramsApplied) { // 如果正在编辑但没有应用参数
                    paramsApplied = true;
                    editorListener.getParamHandler().recordAdjustUndo(31);
                }

                editorListener.updateIcon(stickerInfo.getId(), info.icon); // 更新图标
            }
            // A style that is not downloaded only marks its page item and returns with applied
            // unchanged. The download broadcast later re-enters applyStyle to finish it.
            if (!info.isdownloaded) {
                pageAdapter.setCurrentAt(pageIndex, selectedPosition); // 设置当前页的状态
                return;
            }

            applied = true;

            // 更新贴纸信息
            stickerInfo.removeListLiteObject(editorListener.getEditorVideo());
            stickerInfo.setStyleId(info.pid);
            stickerInfo.setCategory(info.category, info.icon);
            stickerInfo.setResourceId(info.resourceId);
            StickerExportHandler.fitRectToAspect(stickerInfo, info);
            // Only new stickers get a size: the style's own size when it is set, otherwise 0.7.
            // Edited stickers keep theirs.
            if (!isEditing) {
                if (info.isSetSizeW())
                    stickerInfo.setDisf(info.disf);
                else
                    stickerInfo.setDisf(0.7f);
            }
            applyStickerIfDownloaded();
            if (isCoverMode)
                dragHandler.editByType(index, 31);
        }
    }

    public void setDragHandler(EditDragHandler drag_layout) {
        dragHandler = drag_layout;
    }

    public void setEditorListener(VideoHandlerListener editorListener) {
        this.editorListener = editorListener;
    }

    /**
     * @brief 隐藏贴纸的底部菜单
     * @discussion 平板模式下创建视图时隐藏底部菜单
     */
    public void hideBottomMenu() {
        bottomMenuHidden = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restoration is posted to the pager so that it runs after the panel is laid out, and it
        // is skipped before the pages exist or while a selection session is already active.
        if (!hidden && pageAdapter != null && !isSelecting) {
            viewPager.post(() -> {
                isSelecting = true;
                applied = false;
                restoreSelection();
                visible = true;
            });
        }
    }
}
