/*
 * Shows a horizontal category strip and a pager of filter pages for the recorder, loads both from
 * typeUrl and dataUrl, and reports the chosen filter through OnFilterListener. Strip position 0 is
 * a fixed "none" entry, so strip position n matches pager page n - 1, and most index arithmetic
 * here converts between the two. Tapping a strip entry moves the pager, swiping the pager selects
 * the strip entry, and tapping an item in a page applies or fetches it. filterInfo holds the live
 * filter, with null meaning none, and the seek bar edits its strength. onAttach reads the URLs, so
 * arguments must be set before the view is built.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.utils.helper.FilterHelper;
import com.dalrivio.publik.utils.ModeDataUtils;

import java.util.ArrayList;

public class RecorderFilterFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public ViewPager2 viewPager;
    public CustomLoadingView loadingView;
    public SortAdapter sortAdapter;
    public EditDataPageAdapter pageAdapter;
    public ExtSeekBar2 seekBar;
    /**
     * Strip entries: the "none" placeholder at index 0 followed by the loaded categories.
     */
    public final ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Loaded categories without the placeholder, one pager page per entry.
     */
    public final ArrayList<ISortApi> pageItems = new ArrayList<>();
    /**
     * Pager page shown, which is the strip position minus one.
     */
    public int currentPage = 0;
    /**
     * Id last chosen by tapping an item in a page; selected in the strip again when categories
     * arrive.
     */
    public String selectedId;
    /**
     * Active filter, or null when none is chosen; passed as is to onFilterChanged.
     */
    public FilterInfo filterInfo;
    public SortModel sortModel;
    public OnFilterListener filterListener;
    /**
     * currentId is the id of the category in view; typeUrl and dataUrl come from the "type_url"
     * and "data_url" arguments.
     */
    public String currentId, typeUrl, dataUrl;
    public OnRecorderFragmentListener listener;
    /**
     * Position of the chosen item inside the current page, used with currentPage to look up its
     * WebFilterInfo.
     */
    public int itemIndex;

    /**
     * Callbacks to the host for filter changes, seek bar drags and the adjust button.
     */
    public interface OnFilterListener {
        void onFilterChanged(FilterInfo info);

        void onSeekStart();

        void onSeekStop();

        void onAdjustClick();

    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_live_fragment_recorder_filter;
    }


    @Override
    public void initView(View view) {
        // An empty listener makes the root clickable, so taps on its empty space are consumed
        // here.
        findViewById(R.id.rl_root).setOnClickListener(it -> {
        });
        // The confirm and close buttons both go through getDefaultLayoutId, which only calls
        // listener.onSure.
        findViewById(R.id.iv_sure).setOnClickListener(it -> getDefaultLayoutId());
        findViewById(R.id.btnTempClose).setOnClickListener(it -> getDefaultLayoutId());

        // Inside LiveRoomActivity the confirm button is hidden, leaving only the close button.
        if (requireActivity() instanceof LiveRoomActivity) {
            findViewById(R.id.iv_sure).setVisibility(View.GONE);
        }

        seekBar = (ExtSeekBar2) findViewById(R.id.seekbar);
        seekBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.filter_sort);
        viewPager = (ViewPager2) findViewById(R.id.viewpager);
        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (filterInfo != null) {
                    VisualFilterConfig config = filterInfo.getLookupConfig();
                    // Progress maps to a strength of progress / max, and the stored value changes
                    // only when it differs by more than 0.1: with max 100, moving from 50 to 55
                    // keeps 0.5, yet notifyFilterChanged still fires on every progress event.
                    float change = progress * 1f;
                    // only apply noticeable changes of the filter strength
                    if (Math.abs((config.getDefaultValue() - (change / seekBar.getMax()))) > 0.1)
                        config.setDefaultValue(change / seekBar.getMax());
                    notifyFilterChanged();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (filterListener != null) {
                    filterListener.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (filterListener != null) {
                    filterListener.onSeekStop();
                }
            }
        });
        // Cancel closes the fragment like the close button; reload asks sortModel to fetch again
        // and returns false when no model exists because a URL was missing.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                getDefaultLayoutId();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                } else {
                    return false;
                }
                return true;
            }
        });
        findViewById(R.id.tv_adjust).setOnClickListener(it -> {
            filterListener.onAdjustClick();
        });
        setupSortList();
    }

    private void setupSortList() {
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(sortAdapter);
        sortItems.clear();
        pageItems.clear();
        // first entry stands for "no filter"
        sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));

        // Shows the placeholder alone until the categories load.
        sortAdapter.setData(sortItems, 1);
        sortAdapter.setFirstItemFixed(true);
        // Index 0 clears filterInfo and checks the "none" entry; any other index opens page index
        // - 1, e.g. strip entry 3 opens page 2 and sets that page's index to 0.
        sortAdapter.setOnItemClickListener((index, id) -> {
            if (index == 0) {
                if (pageAdapter != null)
                    pageAdapter.findIndexOf(currentId, -1);
                filterInfo = null;
                notifyFilterChanged();
                sortAdapter.setFirstItemChecked(true);
            } else {
                currentId = (String) id;

                if (viewPager.getCurrentItem() != index - 1) {
                    viewPager.setCurrentItem(index - 1, true);
                }
                if (pageAdapter != null) {
                    pageAdapter.movePage(currentPage, index - 1);
                    pageAdapter.setPageIndex(index - 1, 0);
                }
                currentPage = index - 1;
            }

        });
        // Without both URLs nothing is fetched and the loading view shows an error with no model
        // to reload.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModel(getContext(), typeUrl, dataUrl, ModeDataUtils.getModeConfig(), new SortModel.SortCallBack() {
                @Override
                public void onSortLoaded(ArrayList items) {
                    sortItems.clear();
                    pageItems.clear();
                    if (items != null && items.size() > 0) {
                        sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
                        sortItems.addAll(items);
                        sortAdapter.selectById(selectedId);
                        pageItems.addAll(items);
                    }
                    sortAdapter.setData(sortItems, 1);
                    if (pageItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    setupPages();
                }

                @Override
                public void onFailed(String error) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });
            sortModel.getApiSort();
        }

    }

    @Override
    public int getDefaultLayoutId() {
        if (listener != null) {
            listener.onSure();
        }
        return 0;
    }

    /**
     * Builds the pager; the start page is the category of filterInfo when it has a resource id,
     * converted from strip position to page index and clamped so a position of 0 or less gives
     * page 0.
     */
    private void setupPages() {
        if (pageAdapter != null)
            pageAdapter.clearPages();
        currentPage = 0;
        if (null != filterInfo && !TextUtils.isEmpty(filterInfo.getResourceId())) {
            sortAdapter.selectById(filterInfo.getCategory());
            currentPage = sortAdapter.getSelectedPosition() - 1;
        }
        if (currentPage < 0) {
            currentPage = 0;
        }
        // Item taps record the id and position and apply the filter; when the current page's items
        // arrive, the loading view is hidden and the selection restored, so a saved filter is
        // marked once its page is filled.
        pageAdapter = new EditDataPageAdapter(this, pageItems, dataUrl, ModeDataUtils.getModeConfig(), true, 1, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object object, ISortApi api) {
                pageAdapter.findIndexOf(api.getId(), position);
                currentId = api.getId();

                selectedId = currentId;
                itemIndex = position;
                applySelectedFilter();
            }

            @Override
            public void onItemsChanged(int index, ArrayList items) {
                if (index == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    currentId = pageItems.get(index).getId();
                    restoreSelection();
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeps every page attached rather than recreating pages while swiping.
        viewPager.setOffscreenPageLimit(pageItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
                currentPage = position;
                currentId = pageItems.get(position).getId();
                sortAdapter.selectById(currentId);
                if (position <= 1) {
                    recyclerView.scrollToPosition(position);
                } else {
                    recyclerView.scrollToPosition(position + 1);
                }
                // resetPage is called for the page before and selectPage for the page after.
                pageAdapter.resetPage(position - 1);
                pageAdapter.selectPage(position + 1);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRecorderFragmentListener) {
            listener = (OnRecorderFragmentListener) context;
        }
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            restoreSelection();
        }
    }

    /**
     * Brings the sort list and pages in line with the current filter.
     */
    private void restoreSelection() {
        // A filter with an empty resource id is treated the same as no filter.
        if (null != filterInfo) {
            if (TextUtils.isEmpty(filterInfo.getResourceId())) {
                resetToNone();
            } else {
                // Selects the filter's category, moves to its page and marks its item by resource
                // id; itemIndex is read back from the page so later calls act on the same item.
                sortAdapter.selectById(filterInfo.getCategory());
                sortAdapter.setFirstItemChecked(false);
                if (sortAdapter.getSelectedPosition() >= 0) {
                    // movePage gets the old page before currentPage is overwritten, since it needs
                    // both indexes.
                    pageAdapter.movePage(currentPage, Math.max(0, sortAdapter.getSelectedPosition() - 1));
                    currentPage = sortAdapter.getSelectedPosition() - 1;
                    if (currentPage < 0) {
                        currentPage = 0;
                    }
                    recyclerView.scrollToPosition(currentPage);
                }
                viewPager.setCurrentItem(currentPage, false);
                pageAdapter.setTextAt(currentPage, filterInfo.getResourceId());
                itemIndex = pageAdapter.indexOfAt(currentPage, filterInfo.getResourceId());
                seekBar.setEnabled(true);
            }
        } else {
            resetToNone();
        }
    }

    public void setListener(OnRecorderFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the chosen filter if it is downloaded, otherwise starts the download.
     */
    public final void applySelectedFilter() {
        sortAdapter.selectById(currentId);
        // The item is looked up by currentPage and itemIndex; a null result leaves filterInfo and
        // the views unchanged.
        WebFilterInfo webFilterInfo = (WebFilterInfo) pageAdapter.getValueAt(currentPage, itemIndex);
        if (webFilterInfo == null) return;
        // A downloaded filter takes the seek bar's current strength, e.g. progress 70 of max 100
        // gives 0.7, and replaces filterInfo.
        if (FileUtils.isExist(webFilterInfo.getLocalPath())) {
            VisualFilterConfig config = FilterHelper.createConfig(webFilterInfo);
            config.setDefaultValue((seekBar.getProgress() * 1.0f) / seekBar.getMax());
            seekBar.setEnabled(true);
            sortAdapter.setFirstItemChecked(false);
            filterInfo = new FilterInfo(config);
            filterInfo.setNetworkId(webFilterInfo.getNetworkCategoryId(), webFilterInfo.getNetworkId());
            notifyFilterChanged();
        } else {
            // With no network a dialog asks to open wifi; otherwise setCurrentAt passes the item
            // to the page adapter.
            if (CoreUtils.checkNetworkInfo(getActivity()) == 0) {
                SysAlertDialog.showMessageDialog(getContext(), "", getString(R.string.please_open_wifi), 0);
            } else {
                pageAdapter.setCurrentAt(currentPage, itemIndex);
            }
        }
    }

    public final void notifyFilterChanged() {
        // A null filter disables the seek bar, a non-null one leaves it as is, and the listener
        // receives the current value, null included.
        if (filterInfo == null) {
            seekBar.setEnabled(false);
        }
        if (filterListener != null) {
            filterListener.onFilterChanged(filterInfo);
        }
    }

    /**
     * Selects the "no filter" entry and rewinds the pages.
     */
    public final void resetToNone() {
        // Does nothing until initView has created the adapter and seek bar.
        if (sortAdapter != null && seekBar != null) {
            seekBar.setEnabled(false);
            sortAdapter.setFirstItemChecked(true);
            sortAdapter.setSelected(1);
            recyclerView.scrollToPosition(0);
            viewPager.setCurrentItem(0, true);
            if (pageAdapter != null)
                pageAdapter.movePage(currentPage, 0);
            // currentId becomes whatever the strip reports as selected after the reset.
            currentId = sortAdapter.getSelectedId();
            if (pageAdapter != null) {
                pageAdapter.findIndexOf(currentId, -1);
                pageAdapter.setPageIndex(0, 0);
            }
            currentPage = 0;
        }

    }

    public void setFilterListener(OnFilterListener filterListener) {
        this.filterListener = filterListener;
    }

}
