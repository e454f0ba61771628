/*
 * Shows a horizontal category bar above a ViewPager2 of image pages, and hands the chosen image
 * path to the host listener. initSortList asks SortModel for the categories. Its callback fills
 * dataList, which both SortAdapter and EditDataPageAdapter read, and then builds the pager. A
 * category's bar position is one more than its page index, so the click handler, onPageSelected
 * and resetToFirstPage each translate between the two and keep currentIndex and selectedId in
 * step. An item click, or a result from the none button's picker, ends in listener.onImageSelected
 * followed by listener.onSure(false).
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;

public class BooksStyleFragment extends BaseFragment {

    /**
     * Category entries from SortModel, read as ISortApi and indexed by page number; cleared and
     * refilled on each load.
     */
    public final ArrayList dataList = new ArrayList<>();

    public CustomLoadingView loadingView;
    public VideoHandlerListener listener;
    public SortModel sortModel;

    /**
     * selectedId tracks the category of the current page or of the last clicked item; selectedId1
     * only receives a copy of it on item click.
     */
    public String selectedId, selectedId1;
    /**
     * Item position inside the current page, paired with currentIndex in confirmCurrentItem.
     */
    public int selectedIndex;
    public String typeUrl;
    public String dataUrl;
    /**
     * Read from the "param_min_ver" argument, which newInstance does not set, so Bundle.getInt
     * yields 0 unless the caller adds that key.
     */
    public int minVersion;


    public ViewPager2 viewPager;
    public RecyclerView sortRecyclerView;
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    /**
     * Index of the visible page; written by the category click handler, onPageSelected,
     * resetToFirstPage and initPageAdapter.
     */
    public int currentIndex = 0;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && pageAdapter != null) {
            // Posting defers the reset until the pager's queued work has run, and the pageAdapter
            // check means nothing happens before the pages exist.
            viewPager.post(this::resetToFirstPage);
        }
    }

    /**
     * 重置为第一个Tab
     */
    private void resetToFirstPage() {
        if (sortAdapter == null)
            return;

        // Bar position 1 corresponds to page 0, because the click handler subtracts one from the
        // position.
        sortAdapter.setSelected(1);

        sortRecyclerView.scrollToPosition(0);
        int oldIndex = currentIndex;
        viewPager.setCurrentItem(0, true);
        // movePage needs the page being left, which is read before setCurrentItem changes
        // currentIndex. currentIndex is cleared last.
        pageAdapter.movePage(oldIndex, 0);
        selectedId = sortAdapter.getSelectedId();
        // Passing -1 as the position resets the item selection, the same call the none button
        // makes.
        pageAdapter.findIndexOf(selectedId, -1);
        pageAdapter.setPageIndex(0, 0);
        currentIndex = 0;
    }

    private void initViews() {

        sortRecyclerView = findView(R.id.rv_sort);
        viewPager = findView(R.id.viewpager);

        loadingView = findView(R.id.loading);
        // reloadLoading reports true only when a retry request was actually sent, which requires
        // sortModel to exist.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });

        findView(R.id.ivNone).setOnClickListener(v -> {
            //点击无按钮，重置选中状态
            if (pageAdapter != null) {
                pageAdapter.findIndexOf(selectedId, -1);
            }
            // Request code 200 is matched in onActivityResult.
            startActivityForResult(SelectMediaActivity.createSelectIntent(getContext(), true, 2, 1), 200);
        });
    }

    private void initSortList() {

        sortAdapter = new SortAdapter(Glide.with(this), getContext());

        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecyclerView.setAdapter(sortAdapter);

        // Example: tapping bar position 3 moves to page 2, tells the adapter to move from the old
        // page to page 2, and resets page 2's index to 0.
        sortAdapter.setOnItemClickListener((position, id) -> {
            // 分类位置转换为页面索引
            int page = position - 1;

            selectedId = (String) id;

            int oldIndex = currentIndex;
            // The pager is only moved when it is on a different page, but the adapter and
            // currentIndex are updated either way.
            if (viewPager.getCurrentItem() != page)
                viewPager.setCurrentItem(page, true);

            if (pageAdapter != null) {
                // Uses the old currentIndex, read before setCurrentItem changes it.
                pageAdapter.movePage(oldIndex, page);
                pageAdapter.setPageIndex(page, 0);
            }

            currentIndex = page;
        });


        // Binds the still-empty list so the bar has data before the request returns.
        sortAdapter.setData(dataList, 1);

        // Without both URLs no request is made; the error is shown with a false flag, unlike the
        // single-argument call in onFailed.
        if (TextUtils.isEmpty(dataUrl) || TextUtils.isEmpty(typeUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        sortModel = new SortModel(getContext(), typeUrl, dataUrl, "books_style", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList data) {
                dataList.clear();
                // A null or empty result leaves dataList empty, which leads to onFailed below.
                if (data != null && data.size() > 0)
                    dataList.addAll(data);

                sortAdapter.setData(dataList, 1);

                if (dataList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                    return;
                }

                // Pages are built only when at least one category exists, so later
                // dataList.get(position) calls have data.
                initPageAdapter();
            }

            @Override
            public void onFailed(String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });

        sortModel.getApiSort(minVersion);

    }


    private void initPageAdapter() {

        // On a repeated load, the previous adapter's pages are cleared before the adapter is
        // replaced.
        if (pageAdapter != null)
            pageAdapter.clearPages();

        // reset
        currentIndex = 0;

        pageAdapter = new EditDataPageAdapter(this, dataList, dataUrl, "books_style", false, 5, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemsChanged(int page, ArrayList itemList) {
                // The loading view stays up until the page the user is on reports its items; other
                // pages reporting in the background do not hide it.
                if (page == currentIndex) {
                    loadingView.setVisibility(View.GONE);

                    selectedId = ((ISortApi) dataList.get(page)).getId();
                }
            }

            @Override
            public void onItemClick(int position, Object obj, ISortApi iSortApi) {
                pageAdapter.findIndexOf(iSortApi.getId(), position);

                selectedId = iSortApi.getId();
                selectedId1 = selectedId;
                selectedIndex = position;

                // The item is recorded first because confirmCurrentItem reads currentIndex,
                // selectedIndex and selectedId.
                confirmCurrentItem();
            }
        });

        // listener is assigned in onAttach, which runs before this.
        pageAdapter.setPlayer(listener.getEditor(), listener.getEditorVideo());

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentIndex, false);

        // Keeps every category page alive; dataList is non-empty here, and ViewPager2 rejects a
        // limit below one.
        viewPager.setOffscreenPageLimit(dataList.size());

        // Removing the old callback prevents a reload from stacking a second handler.
        if (pageChangeCallback != null)
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);

        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                selectedId = ((ISortApi) dataList.get(position)).getId();
                sortAdapter.selectById(selectedId);

                // Maps the page to the bar position to scroll to: pages 0 and 1 scroll to 0 and 1,
                // page 2 to 3, and page 5 to 6.
                if (position <= 1) {
                    sortRecyclerView.scrollToPosition(position);
                } else {
                    sortRecyclerView.scrollToPosition(position + 1);
                }

            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }


    /**
     * Stores the two URLs under the keys that onAttach reads back.
     */
    public static BooksStyleFragment newInstance(String type, String dataUrl) {
        BooksStyleFragment fragment = new BooksStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", type);
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int onBackPressed() {
        listener.onSure(false);
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<String> path = data.getStringArrayListExtra("album_result");
                    // Only the first returned path is used.
                    if (path != null && path.size() > 0) {
                        listener.onImageSelected(path.get(0));
                        listener.onSure(false);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        listener = (VideoHandlerListener) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_edit_books_style, container, false);

        ((TextView) findView(R.id.tvTitle)).setText(R.string.vemultitrack_books);
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        // initViews must run first because initSortList uses loadingView and sortRecyclerView.
        initViews();
        initSortList();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The model exists only if both URLs were present when initSortList ran.
        if (sortModel != null)
            sortModel.recycle();
    }

    /**
     * If the chosen image file is already on disk, its path goes straight to the host and the
     * panel closes. Otherwise the item is passed to the page adapter through setCurrentAt, and
     * nothing is sent to the host yet.
     */
    public final void confirmCurrentItem() {
        sortAdapter.selectById(selectedId);
        // Page items are cast to ImageBean here, so each page must hold ImageBean values.
        ImageBean bean = (ImageBean) pageAdapter.getValueAt(currentIndex, selectedIndex);
        if (FileUtils.isExist(bean.getLocalPath())) {
            listener.onImageSelected(bean.getLocalPath());
            listener.onSure(false);
        } else {
            pageAdapter.setCurrentAt(currentIndex, selectedIndex);
        }
    }
}
