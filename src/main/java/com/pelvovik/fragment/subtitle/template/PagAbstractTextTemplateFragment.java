/*
 * A base fragment that loads template categories for the fixed type held in resType, shows them as
 * a tab strip above a ViewPager2 of per-category pages, and keeps both in step. onCreateView
 * inflates the subclass layout, initViews wires the loading view, and initSortAdapter starts the
 * SortModel request, whose callback fills sortItems and builds pages in setupPages. Tab clicks
 * call selectPage, which both moves the pager and tells the page adapter which page it left.
 * Swipes update currentIndex and the tab highlight through pageChangeCallback. When the fragment
 * is shown again, subclasses refresh through refreshPage.
 */
package com.pelvovik.fragment.subtitle.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

/**
 * 文字模版通用fragment
 */
public abstract class PagAbstractTextTemplateFragment extends BaseFragment {
    public final ArrayList<ISortApi> sortItems = new ArrayList<>();
    public EditDragHandler dragHandler;
    /**
     * The category type sent to SortModel and the page adapter; initSortAdapter declares a local
     * of the same name, which is why it writes this.resType.
     */
    public String resType = "text_template_pag";
    public String selectedId;
    public int selectedPosition;
    public int currentIndex = 0;
    public RecyclerView sortList;
    public SortAdapter sortAdapter;
    public ViewPager2 viewPager;
    public EditDataPageAdapter pageAdapter;
    public VideoHandlerListener videoHandlerListener;
    public SortModel sortModel;
    public CustomLoadingView loadingView;

    public abstract int getLayoutId();

    public abstract void onTemplateSelected(WordTemplateInfo info);

    public void initViews() {
        sortList = (RecyclerView) findView(R.id.template_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);

        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Cancel exits through onBackPressed. Retry works only after sortModel has been created,
        // and returns false before that.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    private void initSortAdapter() {
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setAdapter(sortAdapter);
        sortAdapter.enableBadge();
        // Tab ids must be Strings; the id becomes selectedId before selectPage runs.
        sortAdapter.setOnItemClickListener((position, id) -> {
            selectedId = (String) id;
            selectPage(position);
        });
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        // This local holds the configured resource-type URL and shadows the field of the same
        // name.
        String resType = configuration.mResTypeUrl;
        String url = configuration.getEffectUrl();
        // With either URL empty, no request is made and the error is shown instead.
        if (!TextUtils.isEmpty(resType) && !TextUtils.isEmpty(url)) {
            sortModel = new SortModel(getContext(), resType, url, this.resType, new SortModel.SortCallBack() {
                @Override
                public void onSortLoaded(ArrayList sortList) {
                    sortItems.clear();
                    sortItems.addAll(sortList);
                    // Tabs are refreshed before the size check, so an empty result also clears
                    // stale tabs.
                    sortAdapter.setData(sortItems, 0);
                    if (sortItems.size() > 0) {
                        setupPages(url);
                    } else {
                        onFailed(getString(R.string.data_null));
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            // Hidden while loading; onFailed shows it again with the message.
            loadingView.setVisibility(View.GONE);
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * After the delay the pager keeps every category page alive; for example, 7 categories give a
     * limit of 7.
     */
    public Runnable offscreenLimitRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.setOffscreenPageLimit(sortItems.size());
        }
    };

    private void setupPages(String url) {
        // With one category or none, the tab strip is hidden.
        sortList.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            // Pages of the previous adapter are cleared before it is replaced.
            pageAdapter.clearPages();
        }
        pageAdapter = new EditDataPageAdapter(this, sortItems, url, resType, false, 4, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemsChanged(int position, ArrayList items) {
                // Only the visible page's data hides the loading view; background pages finishing
                // later change nothing.
                if (position == currentIndex) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(int position, Object data, ISortApi sort) {
                selectedPosition = position;
                // selectedId comes from tab clicks, swipes or subclasses, and is passed together
                // with the tapped position.
                pageAdapter.findIndexOf(selectedId, selectedPosition);
                if (data instanceof WordTemplateInfo) {
                    onTemplateSelected((WordTemplateInfo) data);
                }
            }
        });
        // Every rebuild returns to the first page without animation.
        currentIndex = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        // Unregister before register, so a callback is never added twice across rebuilds.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Any earlier delayed post is dropped, so only the latest rebuild sets the limit.
        sortList.removeCallbacks(offscreenLimitRunnable);
        sortList.postDelayed(offscreenLimitRunnable, 3000);
    }

    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // A swipe records the new page, then highlights and scrolls to the matching tab.
            currentIndex = position;
            selectedId = sortItems.get(position).getId();
            sortAdapter.selectById(selectedId);
            sortList.scrollToPosition(position);
        }
    };


    @Override
    public int onBackPressed() {
        // Clears the drag handler's key listener and reports onSure(false); videoHandlerListener
        // must be non-null here.
        if (dragHandler != null) {
            dragHandler.setKeyListener(null);
        }
        videoHandlerListener.onSure(false);
        return -1;
    }

    /**
     * movePage must receive the old currentIndex, so it is captured before the page changes.
     */
    public void selectPage(int position) {
        int oldIndex = currentIndex;
        // The pager moves only when the target differs, but movePage still runs whenever an
        // adapter exists; for example, currentIndex 2 and a tap on tab 5 call movePage(2, 5).
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.movePage(oldIndex, position);
        }
        currentIndex = position;
    }

    public void setDragHandler(EditDragHandler dragHandler) {
        this.dragHandler = dragHandler;
    }

    public void setVideoHandlerListener(VideoHandlerListener videoHandlerListener) {
        this.videoHandlerListener = videoHandlerListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from the host activity if it implements the interface; otherwise
        // setVideoHandlerListener must provide it.
        if (context instanceof VideoHandlerListener) {
            this.videoHandlerListener = ((VideoHandlerListener) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initViews must precede initSortAdapter, which relies on sortList and loadingView.
        initViews();
        initSortAdapter();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending offscreen-limit post once the view is destroyed.
        sortList.removeCallbacks(offscreenLimitRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again with pages built, refreshPage is posted to the pager's queue, so it
        // runs after pending view work.
        if (!hidden) {
            if (pageAdapter != null) {
                viewPager.post(() -> refreshPage());
            }
        }
    }

    public abstract void refreshPage();
}
