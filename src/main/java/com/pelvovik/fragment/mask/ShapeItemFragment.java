/*
 * Shows the categories of a single sort and reports clicks to an OnShapeListener. setData and
 * setListener must be called before the view is created, because creating the view reads sortApi
 * to request that sort's categories. The view is set up first, then a SortModel is built, then the
 * request is sent; the result, with an optional local entry first, fills the adapter and the item
 * the listener reports as applied is selected. refresh reruns that selection from outside.
 */
package com.pelvovik.fragment.mask;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeItemFragment extends BaseFragment {

    public ISortApi sortApi;
    /**
     * When true, position 0 of the list is the local entry, and a click there goes to
     * onLocalSelected.
     */
    public boolean showLocal = false;
    public SortModel sortModel;
    public CategoryAdapter categoryAdapter;
    public OnShapeListener listener;
    public RecyclerView recyclerView;
    public CustomLoadingView loadingView;

    public static ShapeItemFragment newInstance() {
        return new ShapeItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_mask_shape_item, container, false);
        initViews2();
        return rootView;
    }

    public void setListener(OnShapeListener listener) {
        this.listener = listener;
    }

    private void initViews2() {
        loadingView = findView(R.id.loading);
        // The cancel control is hidden for this page.
        loadingView.setHideCancel(true);
        initRecyclerView();
        loadCategories();
        // Must follow loadCategories, which creates sortModel; sortApi must already be set through
        // setData.
        sortModel.getCategory(sortApi.getId());
    }

    private void initRecyclerView() {
        recyclerView = findView(R.id.rvShape);
        CategoryConfig categoryConfig = new CategoryConfig();
        categoryConfig.backgroundColor = Color.parseColor("#282828");
        categoryAdapter = new CategoryAdapter(getContext(),
                categoryConfig,
                Glide.with(this));
        categoryAdapter.setAllowReselect(true);
        categoryAdapter.setOnItemClickListener((position, item) -> {
            ICategoryApi apiEx = (ICategoryApi) item;
            if (apiEx != null) {
                // Position 0 is treated as the local entry only when showLocal put one there.
                if (showLocal && position == 0) {
                    if (listener != null)
                        listener.onLocalSelected();
                } else {
                    // If the file is not on disk, the adapter selects and downloads it, and this
                    // click does not call onItemSelected.
                    if (!FileUtils.isExist(apiEx.getLocalPath())) {
                        categoryAdapter.selectAndDownload(position);
                    } else if (listener != null)
                        listener.onItemSelected(sortApi, apiEx);
                }
            }
        });
        recyclerView.setAdapter(categoryAdapter);
    }

    private void loadCategories() {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        // The URLs are not checked here; in the shown flow pages are only built after
        // ShapeFragment has found both non-empty.
        sortModel = new SortModel(getContext(), uiConfiguration.mResTypeUrl, uiConfiguration.mEffectUrl,
                "mask_shape", new SortModel.DataCallBack() {
            @Override
            public void onDataLoaded(List data, String classify) {
                if (data.size() > 0) {
                    List<ICategoryApi> apis = new ArrayList<>();
                    if (showLocal) {
                        // The local entry is put first so that it matches the position 0 check in
                        // the click handler.
                        ICategoryApi localItem = new ICategoryApi("100", R.drawable.ic_mask_local);
                        apis.add(localItem);
                    }
                    apis.addAll(data);
                    // Set with no selection; scrollToSelected picks the applied item right after.
                    categoryAdapter.setItems(apis, -1);
                    loadingView.setVisibility(View.GONE);
                    scrollToSelected();
                } else
                    onFailed(getString(R.string.data_null));
            }

            @Override
            public void onFailed(String response) {
                loadingView.loadError(response);
            }
        });
    }

    /**
     * 选中已应用的项
     */
    public final void scrollToSelected() {
        // Linear search for the first item the listener calls applied; with no listener or no
        // match the selection becomes -1. Indexes count the local entry, so a match at data item 1
        // becomes position 2 when showLocal is true.
        List<ICategoryApi> list = categoryAdapter.getItems();
        int position = -1;
        for (int index = 0; index < list.size(); index++) {
            if (listener != null && listener.isSelected(sortApi, list.get(index))) {
                position = index;
                break;
            }
        }
        categoryAdapter.setSelectedPosition(position);
    }

    public void setData(ISortApi sortApi, boolean showLocal) {
        this.sortApi = sortApi;
        this.showLocal = showLocal;
    }

    /**
     * 刷新item状态
     */
    public void refresh() {
        // categoryAdapter is null until the view is created; before the data arrives the list is
        // empty and the selection becomes -1.
        if (categoryAdapter != null)
            scrollToSelected();
    }
}
