/*
 * Shows subtitle bubble styles as a horizontal category row above a ViewPager2 that holds one grid
 * page per category, and hands each picked style to a BubbleListener. newInstance stores the two
 * URLs and the minimum version as arguments, onAttach reads them back, and onCreateView builds the
 * views and starts SortModel loading with minVer. When categories arrive, showDataList builds
 * EditDataPageAdapter and links page swipes to the category row. When the visible page's items
 * load, refreshPage moves to the category in sortId and selects bubbleText. The parent fragment's
 * SubtitleTextFragmentViewModel sends selections through its snapshot and is read for the scene's
 * resource id.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.subtitle.bean.BubbleBean;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

/**
 * 用於管理字幕氣泡的主 Fragment，提供不同風格與不同圖案的選擇。
 * 此類透過 API 載入所有氣泡資源並處理使用者的選擇事件。
 */
public class SubtitleBubbleFragment extends BaseFragment {
    public String typeUrl = null;                                      // 氣泡分類的 API 路徑
    public String subUrl = null;                                       // 氣泡實際資料的 API 路徑
    public final ArrayList<ISortApi> bubbleList = new ArrayList<>();   // 氣泡清單
    public RecyclerView sortRecycler;                                  // 副類別清單
    public SortAdapter sortAdapter;                                    // 副類別 Adapter
    public ViewPager2 dataViewPager;                                   // 氣泡顯示頁面
    public EditDataPageAdapter dataPageAdapter;                        // 分頁顯示氣泡資料
    public SortModel sortModel;                                      // 資料模型
    public CustomLoadingView loadingView;                              // 載入中提示
    public BubbleListener listener;                                    // 外部監聽器
    /**
     * Set by onItemsChanged when the first style it reads is not downloaded yet; the next
     * position-0 click on the first category is then swallowed once and the flag is cleared.
     */
    public boolean loadingStyle = false;                               // 是否正在載入風格
    public int currentPage;                                            // 當前主分類
    public int minVer;                                                 // 最低版本限制
    /**
     * Last style id and position that applyStyle accepted; they are handed back to the adapter
     * when a later applyStyle returns false.
     */
    public String previousStyleId;                                     // 上一個使用的風格 ID
    public int previousIndex;                                          // 上一個氣泡位置
    public boolean isPad=false;
    /**
     * Grid columns per page: onCreateView sets 5 on pad layouts and 4 otherwise, and showDataList
     * passes the value to EditDataPageAdapter.
     */
    public int columnCount=4;
    public String selectedId;                                          // 當前選中的分類 ID
    /**
     * Requested category used by showDataList and refreshPage to pick the page, while selectedId
     * follows what is tapped or swiped.
     */
    public String sortId;
    /**
     * Resource id of the bubble to select; refreshPage picks the first item only when this is null
     * and the scene's resource id is empty.
     */
    public String bubbleText;
    public SubtitleTextFragmentViewModel viewModel;

    /**
     * 建立一個帶有參數的 SubtitleBubbleFragment。
     *
     * @param typeUrl 分類資料來源的 URL
     * @param subUrl 指定主分類下的子類別 URL
     * @param minVer 最低版本
     * @return 實例化的 Fragment
     */
    public static SubtitleBubbleFragment newInstance(String typeUrl, String subUrl, int minVer) {
        SubtitleBubbleFragment fragment = new SubtitleBubbleFragment();
        Bundle args = new Bundle();
        args.putString("param_typeUrl", typeUrl);
        args.putString("param_subUrl", subUrl);
        args.putInt("param_min_ver", minVer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without arguments the URLs stay null and minVer stays 0, and SortModel receives those
        // values.
        Bundle args = getArguments();
        if (args != null) {
            typeUrl = args.getString("param_typeUrl"); // 取得分類資料來源 URL
            subUrl = args.getString("param_subUrl");   // 取得實際的子分類資料來源 URL
            minVer = args.getInt("param_min_ver");     // 取得最低版本限制
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        isPad=SdkEntry.getSdkService().getUIConfig().isPad();
        // Scoped to the parent fragment, so this fragment shares selection state with it;
        // requireParentFragment throws if the fragment is not nested.
        viewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);
        if (isPad){
            columnCount=5;
            rootView= inflater.inflate(R.layout.fragment_edit_pad_subtitle_bubble, container, false);
        } else {
            columnCount=4;
            rootView= inflater.inflate(R.layout.fragment_edit_subtitle_bubble, container, false);
        }
        // initViews must run first because initSortViews uses sortRecycler and loadingView and
        // starts loading right away.
        initViews();
        initSortViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.getSnapshotLiveData().observe(getViewLifecycleOwner(), bean -> {
            if (bean != null) {
                // Both selectedId and sortId take the snapshot's category; refreshPage returns
                // early until the pager adapter exists, but the stored values are still used once
                // showDataList runs.
                selectedId=bean.getCategory();
                sortId=bean.getCategory();
                bubbleText=bean.getResourceId();
                refreshPage();
                if(dataPageAdapter != null){
                    int index=dataPageAdapter.findIndexOfText(sortId,bubbleText);
                    selectPage(index);
                }
            }
        });
    }

    /**
     * 初始化分類列表、分頁與載入提示元件。
     */
    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        dataViewPager = (ViewPager2) findView(R.id.vp_data);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fragment_bg));
        loadingView.setHideCancel(true);
    }

    /**
     * 初始化分類清單與分頁內容 Adapter，並處理點擊事件。
     */
    private void initSortViews() {
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        sortAdapter = new SortAdapter(Glide.with(this),getContext());
        sortRecycler.setAdapter(sortAdapter);
        // Tapping a category records its id and switches the pager by position.
        sortAdapter.setOnItemClickListener((position,id) -> {
            selectedId=(String) id;
            selectPage(position);
        });
        // 透過 SortModel 非同步取得分類與氣泡資料
        sortModel = new SortModel(getContext(), typeUrl, subUrl, "sub_title", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList sortList) {
                // An empty list is reported through the failure path, as a failed load is.
                if(sortList != null && !sortList.isEmpty()) {
                    bubbleList.clear();
                    if(sortList.size() > 0)
                        bubbleList.addAll(sortList);
                    // 取得並儲存所有氣泡資料
                    sortAdapter.setData(bubbleList, 0);
                    showDataList(bubbleList);

                } else {
                    loadingView.loadError();
                    // 若氣泡資料為空，則透過監聽器提示並顯示提示訊息
                    if(listener != null)
                        listener.onFailed();
                }
            }

            @Override
            public void onFailed(String error) {
                loadingView.loadError(error);
                // 載入失敗時，透過監聽器提示並顯示提示訊息
                if(listener != null)
                    listener.onFailed();
            }
        });

        // Starts the load; results come back through the callback above, which relies on
        // sortAdapter and loadingView being set already.
        sortModel.getApiSort(minVer);
    }
    /**
     *  API 回應後載入實際氣泡資料
     */
    private void showDataList(ArrayList list) {
        // The callback can arrive when the fragment is no longer added, and then nothing is
        // touched.
        if (!isAdded() || list == null)
            return; // 若 Fragment 尚未附加或分類清單為空，則跳過處理
        // The category row shows only with two or more categories; with one category it is hidden.
        sortRecycler.setVisibility(list.size()> 1 ? View.VISIBLE : View.GONE);
        if(dataPageAdapter != null) {
            // 若已有舊 Adapter 存在，需清除舊頁面以釋放資源
            dataPageAdapter.clearPages();
        }
        // sortId, from setSelection or the snapshot, picks the starting page; a selected position
        // below 0 falls back to page 0.
        sortAdapter.selectById(sortId);
        currentPage = sortAdapter.getSelectedPosition();
        if(currentPage < 0)
            currentPage = 0;
        dataPageAdapter = new EditDataPageAdapter(
                this,  // Fragment 容器
                list,  // 分類清單
                subUrl,  // 資料來源 URL
                "sub_title",  // 資料類型為氣泡
                false,
                columnCount,  // 每行顯示的項目數
                new DataSelectionFragment.OnSelectionListener() {
                    @Override
                    public void onItemClick(int position, Object data, ISortApi sort) {
                        // Absorbs the one click that comes after the first style was marked as
                        // loading, so it does not reach applyStyle.
                        if (loadingStyle && position==0 && sortAdapter.getItem(0).getId().equals(sort.getId())) {
                            loadingStyle = false;
                            return;
                        }
                        // 點擊氣泡後，觸發對應的回調，讓外部決定是否套用選取的氣泡
                        StyleInfo info = (StyleInfo) dataPageAdapter.getValueAt(currentPage, position);
                        if (listener != null) {
                            if (listener.applyStyle(sort.getId(), info)) {
                                // 若成功套用新的氣泡，紀錄當前選取的 ID 與位置
                                dataPageAdapter.findIndexOf(sort.getId(), position);
                                previousStyleId = selectedId=sort.getId();
                                previousIndex = position;
                            } else {
                                // 若套用失敗，還原為上一個選中的項目，並顯示提示
                                dataPageAdapter.findIndexOf(previousStyleId, previousIndex);
                                showToast2(getResources().getString(R.string.vemultitrack_wrap_text));
                            }
                        }
                    }

                    @Override
                    public void onItemsChanged(int page, ArrayList items) {
                        // Only item updates for the visible category drive selection; pages
                        // loading in the background are ignored.
                        if (page == currentPage) { // 當前分頁變更時才處理
                            StyleInfo info = (StyleInfo) dataPageAdapter.getValueAt(0, 0);
                            // 若該氣泡尚未下載，需暫停並等待下載完成
                            if (info != null && !info.isdownloaded) {
                                loadingStyle = true;
                                dataPageAdapter.setCurrentAt(0, 0);
                            }
                            // Each time the current page's items change, this fires
                            // listener.onSuccess, reapplies sortId and bubbleText through
                            // refreshPage, and hides the loading view.
                            selectedId=bubbleList.get(page).getId();
                            if (listener != null)
                                listener.onSuccess();
                            refreshPage();
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                }
        );

        dataViewPager.setAdapter(dataPageAdapter);  // 將 Adapter 指派給 ViewPager2
        dataViewPager.setCurrentItem(currentPage, false);
        // An offscreen limit equal to the category count keeps every category page alive; for
        // example, 6 categories keep all 6 pages.
        if (list.size() > 0)
            dataViewPager.setOffscreenPageLimit(list.size());
        dataViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swiping keeps currentPage, selectedId and the highlighted category in step with
                // the visible page.
                currentPage = position;
                selectedId=bubbleList.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortRecycler.scrollToPosition(position);
            }
        });

    }

    /**
     * 切換到指定分頁並記錄為當前分頁。
     */
    private void selectPage(int page) {
        // Scrolls smoothly only when the page differs; currentPage is set either way so that
        // getValueAt reads the right page.
        if (dataViewPager.getCurrentItem() != page) {
            dataViewPager.setCurrentItem(page, true);
        }
        currentPage = page;
    }

    /**
     * 由外部設定使用者初始選擇的氣泡分類與氣泡 ID。
     *
     * @param sortId 分類 ID
     * @param bubbleText 氣泡 ID
     */
    public void setSelection(String sortId, String bubbleText) {
        // Before the pager adapter exists these values are only stored, and showDataList and the
        // first onItemsChanged use them later.
        this.sortId = sortId;
        this.bubbleText = bubbleText;
        refreshPage();
    }

    /**
     * 根據氣泡 ID 更新目前選中的氣泡與分類。
     */
    public final void refreshPage() {
        if(dataPageAdapter == null)
            return;
        // A null sortId defaults to the first category's id.
        if(sortId == null)
            sortId = sortAdapter.getItem(0).getId();
        sortAdapter.selectById(sortId);
        // The adapter moves from the old current page to the position of sortId before currentPage
        // is updated.
        dataPageAdapter.movePage(currentPage, sortAdapter.getSelectedPosition());
        currentPage = sortAdapter.getSelectedPosition();            // 取得符合指定 ID 的頁面位置
        sortRecycler.scrollToPosition(currentPage);                 // 自動捲動分類列表到對應分類
        // Posted so the page switch and the item selection run after the pager has handled the
        // pending adapter and page changes.
        dataViewPager.post(() -> {
            dataViewPager.setCurrentItem(currentPage, false);             // 切換到對應分頁
            // The first-item path needs three things: no bubbleText, a scene value, and an empty
            // scene resource id; with no scene value, setTextAt runs even when bubbleText is null.
            if (bubbleText == null && viewModel.getSceneLiveData().getValue()!=null && TextUtils.isEmpty(viewModel.getSceneLiveData().getValue().getResourceId())) {                                         // 若未指定氣泡 ID，則選取該分頁第一個氣泡
                dataPageAdapter.findIndexOf(sortId, 0); // 選取預設氣泡（第一個項目）
            } else {                                            // 若已有指定氣泡 ID
                dataPageAdapter.setTextAt(currentPage, bubbleText); // 套用指定 ID 的氣泡
            }
        });
    }

    /**
     * 設定監聽器以接收氣泡選擇事件。
     *
     * @param listener 氣泡監聽器
     */
    public void setBubbleListener(BubbleListener listener) {
        this.listener = listener;
    }

    /**
     * 提供氣泡選取時的回呼介面。
     */
    public interface BubbleCallback {
        /**
         * 當使用者選取某個氣泡時呼叫。
         *
         * @param sortId  該氣泡所屬的主分類 ID
         * @param style   對應的風格資訊
         * @return 若套用成功回傳 true，否則回傳 false
         */
        boolean applyStyle(String sortId, StyleInfo style);
    }

    /** 扩展的监听者接口，新增了成功与失败的回呼方法 */
    public interface BubbleListener extends BubbleCallback {
        /** 当氣泡資料成功載入后呼叫 */
        void onSuccess();

        /** 当氣泡資料載入失敗時呼叫 */
        void onFailed();
    }
}
