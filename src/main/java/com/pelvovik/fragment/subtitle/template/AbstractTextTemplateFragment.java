/*
 * A base fragment that loads template categories from the service set in the SDK UI configuration,
 * shows them as a horizontal tab strip above a ViewPager2 with one page per category, and keeps
 * the two in step. onCreateView inflates the subclass layout, then initViews finds the views and
 * wires the loading view, then initSortAdapter builds the tab adapter and starts the SortModel
 * request. The load callback fills sortItems and calls setupPages, which rebuilds the page
 * adapter. Tab clicks go through selectPage and swipes go through pageChangeCallback, and both
 * keep currentIndex and selectedId current. A tap on an item inside a page reaches the subclass
 * through onTemplateSelected.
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
public abstract class AbstractTextTemplateFragment extends BaseFragment {
    /**
     * One list backs both the tab adapter and the page adapter, so it is cleared and refilled in
     * place on each load rather than replaced.
     */
    public final ArrayList<ISortApi> sortItems = new ArrayList<>();
    public EditDragHandler dragHandler;
    public String type;
    public String selectedId;
    public int selectedPosition;
    /**
     * The page the user is on; onItemsChanged compares against it so that only the visible page's
     * data hides the loading view.
     */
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
        // Cancel leaves the panel through onBackPressed. Retry reissues the category request only
        // once sortModel exists, and returns false before that so the loading view knows no retry
        // started.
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
        // The tab id is cast to String, so the tab adapter must report String ids; it also becomes
        // selectedId before the pager moves.
        sortAdapter.setOnItemClickListener((position, id) -> {
            selectedId = (String) id;
            selectPage(position);
        });
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        String resType = configuration.mResTypeUrl;
        String url = configuration.getEffectUrl();
        // Both the resource-type URL and the effect URL must be non-empty, otherwise no request is
        // made and only an error is shown.
        if (!TextUtils.isEmpty(resType) && !TextUtils.isEmpty(url)) {
            sortModel = new SortModel(getContext(), resType, url, type, new SortModel.SortCallBack() {
                @Override
                public void onSortLoaded(ArrayList sortList) {
                    sortItems.clear();
                    sortItems.addAll(sortList);
                    // The tabs are refreshed before the empty check, so an empty result also
                    // clears tabs left from an earlier load.
                    sortAdapter.setData(sortItems, 0);
                    if (sortItems.isEmpty()) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        setupPages(url);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            // The loading view is hidden while the request runs and comes back only through
            // onFailed.
            loadingView.setVisibility(View.GONE);
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Raises the offscreen limit to the category count so every page stays alive once built; for
     * example, 5 categories give a limit of 5.
     */
    public Runnable offscreenLimitRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.setOffscreenPageLimit(sortItems.size());
        }
    };

    public final void setupPages(String url) {
        // The tab strip is hidden for zero or one category, since there is nothing to switch
        // between.
        sortList.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            // The old adapter's pages are cleared before a new adapter replaces it.
            pageAdapter.clearPages();
        }
        pageAdapter = new EditDataPageAdapter(this, sortItems, url, type, false, 4, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemsChanged(int position, ArrayList items) {
                // Pages load in the background, so only the current page's data hides the loading
                // view and sets selectedId.
                if (position == currentIndex) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = sortItems.get(position).getId();
                }
            }

            @Override
            public void onItemClick(int position, Object data, ISortApi sort) {
                selectedPosition = position;
                pageAdapter.findIndexOf(selectedId, selectedPosition);
                if (data instanceof WordTemplateInfo) {
                    onTemplateSelected((WordTemplateInfo) data);
                }
            }
        });
        // Each rebuild starts again on the first page.
        currentIndex = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        // Unregistering first keeps repeated setupPages calls from stacking duplicate callbacks.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Only the newest delayed post survives, so the limit is set 3 seconds after the last
        // rebuild.
        sortList.removeCallbacks(offscreenLimitRunnable);
        sortList.postDelayed(offscreenLimitRunnable, 3000);
    }

    /**
     * Swipes move the tab highlight and scroll the strip to match; sortItems must hold the
     * position, which holds while the adapter is built from it.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            selectedId = sortItems.get(position).getId();
            sortAdapter.selectById(selectedId);
            sortList.scrollToPosition(position);
        }
    };


    @Override
    public int onBackPressed() {
        if (dragHandler != null) {
            dragHandler.setKeyListener(null);
        }
        videoHandlerListener.onSure(false);
        return -1;
    }

    public void selectPage(int position) {
        // The pager moves only for a non-negative position that differs from the current page; the
        // animated move then fires pageChangeCallback.
        if (viewPager.getCurrentItem() != position && position >= 0) {
            viewPager.setCurrentItem(position, true);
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
        // The listener comes from the host activity when it implements the interface; otherwise
        // setVideoHandlerListener must supply it.
        if (context instanceof VideoHandlerListener) {
            this.videoHandlerListener = ((VideoHandlerListener) context);
        }
        Bundle bundle = getArguments();
        // Arguments must be set before attach, since the bundle is read without a null check.
        type = bundle.getString("_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initViews must run first, because initSortAdapter uses sortList and loadingView.
        initViews();
        initSortAdapter();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending offscreen-limit post so it does not run after the view is gone.
        sortList.removeCallbacks(offscreenLimitRunnable);
    }
}
