/*
 * Shows a material library as a horizontal category strip above a pager of item pages, with a
 * search layer that can cover both. initView builds the search helper, loading view and strip,
 * then starts a category request through SortModel. When categories arrive, setupPages builds the
 * page adapter. Strip clicks and pager swipes both write currentPosition and keep the strip and
 * pager on the same category. Picking an item passes its download media path to the listener. The
 * URLs come from the arguments read in onAttach, which runs before initView.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.material.SearchHelper;
import com.pelvovik.listener.SearchCallback;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class MaterialLibraryFragment extends BaseFragment {

    public String dataUrl;
    public String typeUrl;
    public RecyclerView sortRecyclerView;
    public ViewPager2 viewPager;
    public SortModel sortModel;
    /**
     * Raw list of category entries that the strip adapter and page adapter both use; it is cleared
     * and refilled on each category load.
     */
    public final ArrayList sortItems = new ArrayList();
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    public SearchHelper searchHelper;
    public CustomLoadingView loadingView;
    /**
     * Index of the selected category, shared by the strip click handler, the page callback and the
     * loading check in onItemsChanged.
     */
    public int currentPosition = 0;
    public OnMaterialLibraryListener libraryListener;

    public static MaterialLibraryFragment newInstance(String dataUrl, String typeUrl) {
        MaterialLibraryFragment fragment = new MaterialLibraryFragment();
        Bundle args = new Bundle();
        args.putString("data_url", dataUrl);
        args.putString("type_url", typeUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_material_library; }

    @Override
    public void initView(View view) {
        ClearEditText etSearch = (ClearEditText) view.findViewById(R.id.etSearch);
        searchHelper = new SearchHelper(this, etSearch, dataUrl, new SearchCallback() {
            @Override public void onSearch() {
                findViewById(R.id.searchDataLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.contentLayout).setVisibility(View.GONE);
            }
            @Override public int getSearchCount() { return R.id.searchDataLayout; }
        });
        // The helper gets the listener's value at this moment, so setLibraryListener must be
        // called before initView for search results to reach it.
        searchHelper.setLibraryListener(libraryListener);
        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override public boolean reloadLoading() {
                // Retry works only once a model exists; when a URL was empty no model was built,
                // so this returns false.
                if(sortModel!=null){ sortModel.getApiSort(); return true; }
                return false;
            }
            @Override public void onCancel() {}
        });
        viewPager = (ViewPager2) findViewById(R.id.viewpager);
        setupSortList();
        loadSortData();
    }

    @Override
    public int getDefaultLayoutId() {
        // While the search layer is visible, the first call resets the search, switches back to
        // the content layout and returns 0 instead of the base value.
        if(rootView!=null && rootView.findViewById(R.id.searchDataLayout).getVisibility() == View.VISIBLE){
            searchHelper.reset();
            findViewById(R.id.searchDataLayout).setVisibility(View.GONE);
            findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
            return 0;
        }
        return super.getDefaultLayoutId();
    }

    public final void setupSortList() {
        sortRecyclerView = (RecyclerView) findViewById(R.id.rv_data);
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), false, false);
        sortAdapter.setOnItemClickListener((position, model) -> {
            // Moving the pager only when it is elsewhere avoids a redundant page change;
            // onPageSelected then updates the strip as well.
            if(viewPager.getCurrentItem()!=position) viewPager.setCurrentItem(position, true);
            // The adapter is told about the move from the old position before the new page's index
            // is reset to 0.
            if(pageAdapter!=null){ pageAdapter.movePage(currentPosition, position); pageAdapter.setPageIndex(position, 0); }
            currentPosition = position;
        });
        sortRecyclerView.setAdapter(sortAdapter);
    }

    private void loadSortData() {
        // Either URL null or empty stops here with a url_null error, and no model is created,
        // which leaves retry disabled.
        if(TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModel(getContext(), typeUrl, dataUrl, "cloud_video", new SortModel.SortCallBack() {
            @Override public void onSortLoaded(ArrayList sortList) {
                sortItems.clear();
                // A null list and an empty list both leave sortItems empty and end in the
                // data_null error below.
                if(sortList!=null && sortList.size()>0) sortItems.addAll(sortList);
                // The strip opens with index 0 selected, matching the pager's initial position.
                if(sortItems.size()>0){ sortAdapter.setData(sortItems, 0); setupPages(); }
                else onFailed(getString(R.string.data_null));
            }
            @Override public void onFailed(String err) { loadingView.setVisibility(View.VISIBLE); loadingView.loadError(err); }
        });
        sortModel.getApiSort();
    }

    private void setupPages() {
        // The strip is hidden when there is only one category, for example a single item gives
        // GONE.
        sortRecyclerView.setVisibility(sortItems.size()<=1 ? View.GONE : View.VISIBLE);
        if(pageAdapter!=null) pageAdapter.clearPages();
        if(currentPosition<0) currentPosition = 0;
        // Without an activity this returns after the old pages were cleared, so no new adapter is
        // attached.
        if(getActivity()==null) return;
        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "cloud_video", false, 3, new DataSelectionFragment.OnSelectionListener() {
            @Override public void onItemClick(int sortPos, Object item, ISortApi api) {
                // The clicked item is used as delivered by the page.
                MaterialLibrary lib = (MaterialLibrary) item;
                if (libraryListener != null && lib != null) {
                    libraryListener.onLibrarySelected(PathUtils.getDownloadMediaPath(lib.getUrl()));
                }
            }
            @Override public void onItemsChanged(int sortPos, ArrayList data) {
                // The loading view is hidden only when the page for the currently selected
                // category reports its data.
                if(sortPos==currentPosition) loadingView.setVisibility(View.GONE);
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) {
                currentPosition = position;
                // Entries are cast to ISortApi so the strip can select by id rather than by index.
                sortAdapter.selectById(((ISortApi)sortItems.get(position)).getId());
                sortRecyclerView.smoothScrollToPosition(position);
            }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model is released only if loadSortData created one.
        if(sortModel!=null) sortModel.recycle();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // Missing arguments leave both URLs null, which loadSortData reports as the url_null
        // error.
        if(args!=null){ dataUrl = args.getString("data_url"); typeUrl = args.getString("type_url"); }
    }

    /**
     * 设置素材库监听器
     * @param listener 监听器
     */
    public void setLibraryListener(OnMaterialLibraryListener listener) {
        this.libraryListener = listener;
    }

    /**
     * 素材库监听器
     */
    public interface OnMaterialLibraryListener {
        /**
         * 素材库选择回调
         * @param path 选择的文件路径
         */
        void onLibrarySelected(String path);
    }
}
