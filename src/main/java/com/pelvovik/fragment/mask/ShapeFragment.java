/*
 * Shows a horizontal row of sort tabs above a ViewPager2 that holds one ShapeItemFragment per
 * sort. Creating the view wires the views, then asks SortModel for the sorts using the URLs from
 * the SDK UI config. A successful, non-empty result fills the tab adapter and builds the pager
 * from the same sortList, so tab index and page index match. Tab clicks and page swipes keep each
 * other in step through currentPosition. setListener must be called before the sorts arrive,
 * because setupPager hands the listener to each page as it builds them.
 */
package com.pelvovik.fragment.mask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

/**
 *Mask形状选择
 */
public class ShapeFragment extends BaseFragment {
    public ViewPager2 viewPager;
    public RecyclerView sortRecyclerView;
    public CustomLoadingView loadingView;
    /**
     * Shared by the tab adapter and ShapeStateAdapter; the pages are built from whatever it holds
     * when setupPager runs.
     */
    public final ArrayList<ISortApi> sortList = new ArrayList<>();
    public SortAdapter sortAdapter;
    public SortModel sortModel;
    /**
     * Copied into each page when setupPager runs, so a later setListener call does not reach pages
     * that already exist.
     */
    public OnShapeListener listener;
    public ShapeStateAdapter stateAdapter;
    /**
     * Updated by tab clicks and page changes, and reapplied when the pager is built again after a
     * reload.
     */
    public int currentPosition = 0;

    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    @Override
    public int onBackPressed() {
        // The confirm button and the loading view's cancel both come here, so all three paths end
        // in listener.cancel; -1 is returned whether or not a listener is set.
        if (listener != null)
            listener.cancel();
        return -1;
    }

    /**
     * 重新设置一下item状态
     */
    public void refreshItems() {
        // Null until the first successful load has built the pager, so calls before that do
        // nothing.
        if (stateAdapter != null)
            stateAdapter.refreshFragments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages restored by the system carry no data or listener; setupPager builds new ones.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : getChildFragmentManager().getFragments())
                transaction.remove(fragment);
            // Runs the removal at once rather than later, so the stale pages are gone before
            // onCreateView builds the pager.
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_mask_shape, container, false);
        // Runs on every view creation, so each new view starts a fresh sort request.
        loadData();
        return rootView;
    }

    private void initViews() {
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        sortRecyclerView = findView(R.id.rv_sort);
        viewPager = findView(R.id.viewPager);
        // Stops the pager from saving its own position and adapter state, so a restored instance
        // does not look for the pages removed in onCreate.
        viewPager.setSaveEnabled(false);
        loadingView = findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // sortModel stays null when the URL check in loadData failed, and then a retry is
                // refused by returning false.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, every page re-checks with the listener which item
        // is applied.
        if (!hidden)
            refreshItems();
    }

    private void loadData() {
        initViews();
        initSortList();
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        // If either URL is empty, no request is made and sortModel is never created.
        if (TextUtils.isEmpty(uiConfiguration.mResTypeUrl) || TextUtils.isEmpty(uiConfiguration.mEffectUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModel(getContext(), uiConfiguration.mResTypeUrl,
                uiConfiguration.mEffectUrl, "mask_shape", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList list) {
                sortList.clear();
                sortList.addAll(list);
                // The tabs are updated before the empty check, so an empty result also clears
                // them.
                sortAdapter.setData(sortList, 0);
                if (sortList.isEmpty()) {
                    onFailed(getString(R.string.data_null));
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Reached only with a non-empty sortList, which setupPager depends on.
                setupPager();
            }

            @Override
            public void onFailed(String response) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(response);
            }
        });
        sortModel.getApiSort();
    }

    private void initSortList() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, item) -> {
            // Jumps only when the tab differs from the current page; currentPosition is recorded
            // either way.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            currentPosition = position;
        });
        // The list is still empty here; the tabs fill once onSortLoaded copies the result into
        // sortList.
        sortAdapter.setData(sortList, 0);
    }

    private void setupPager() {
        // Builds every page up front from the current sortList and listener.
        stateAdapter = new ShapeStateAdapter(this, listener);
        viewPager.setAdapter(stateAdapter);
        // Restores the last page without animation, for example after a reload.
        viewPager.setCurrentItem(currentPosition, false);
        // A limit equal to the page count keeps every page alive, so each loads its categories
        // once; sortList is non-empty here, so the value is at least 1, as ViewPager2 requires.
        viewPager.setOffscreenPageLimit(stateAdapter.getItemCount());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                sortAdapter.selectById(sortList.get(position).getId());
                // The first two pages scroll their own tab into view; later pages scroll one tab
                // further, so page 3 scrolls to tab 4 and the next tab stays visible.
                if (position <= 1) {
                    sortRecyclerView.scrollToPosition(position);
                } else {
                    sortRecyclerView.scrollToPosition(position + 1);
                }
            }
        });
    }

    public void setListener(OnShapeListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the page instances it creates in its constructor and hands them out from
     * createFragment, so refreshFragments can reach each of them.
     */
    public class ShapeStateAdapter extends FragmentStateAdapter {
        public final ArrayList<ShapeItemFragment> fragments = new ArrayList<>();

        public ShapeStateAdapter(Fragment fragmentActivity, OnShapeListener listener) {
            super(fragmentActivity);
            for (ISortApi sortApi : sortList) {
                ShapeItemFragment shapeItemFragment = ShapeItemFragment.newInstance();
                shapeItemFragment.setListener(listener);
                shapeItemFragment.setData(sortApi, true);
                fragments.add(shapeItemFragment);
            }
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the pre-built instance for that position instead of creating a new one.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        public void refreshFragments() {
            for (ShapeItemFragment fragment :
                    fragments) {
                // Each page skips this until its own view has been created.
                fragment.refresh();
            }
        }
    }
}
