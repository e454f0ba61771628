package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.listener.OnMultiClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.filter.FilterHelper;
import com.pelvovik.utils.helper.filter.FilterKFHelper;
import com.pelvovik.utils.helper.filter.ToningKFHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BaseVisualFilterConfig;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.WebFilterInfo;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement VideoHandlerListener, because onAttach casts the context to it;
 * FilterKFCallback is optional. All fields are public and are changed from view listeners and
 * posted runnables.
 */
public class FilterFragment extends BaseFragment {
    /**
     * These three values are copied from the arguments bundle in onAttach. typeUrl and dataUrl
     * must both be non-empty, or initSort shows an error instead of loading categories.
     */
    public String typeUrl;
    public String dataUrl;
    public int minVersion;
    public SortModel sortModel;
    public CustomLoadingView loadingView;
    public ViewPager2 viewPager;
    /**
     * sortItems and pageItems are rebuilt together with the same order, so the category at index i
     * in the strip is always shown on page i of the pager.
     */
    public final ArrayList<ISortApi> sortItems = new ArrayList<>();
    public final ArrayList<ISortApi> pageItems = new ArrayList<>();
    public EditDataPageAdapter pageAdapter;
    public VideoHandlerListener videoHandler;
    public RecyclerView sortRecyclerView;
    public SortAdapter sortAdapter;
    /**
     * selectedCategory is the category of the filter that is actually applied. selectedCategoryId
     * is the category whose page is on screen; the two differ while the user browses other pages.
     */
    public String selectedCategory;
    public String selectedCategoryId;
    /**
     * selectedPosition is the page index and selectedItemIndex is the item inside that page, with
     * -1 meaning no item is picked. Both are passed together to pageAdapter.getValueAt.
     */
    public int selectedPosition = 0;
    public int selectedItemIndex = -1;
    public TextView applyAllView;
    public IMediaParamImp mediaParam;
    public ImageView sortNoneView;
    public TextView stripView;
    public ExtSeekBar2 seekBar;
    public WebFilterInfo selectedWebFilter;
    public FilterInfo filterInfo;
    /**
     * Makes sure an undo entry is recorded only once per showing of the fragment; onHiddenChanged
     * clears it when the fragment is shown again.
     */
    public boolean promptShown = false;
    public Scene scene;
    public MediaObject mediaObject;
    /**
     * noFilterSelected is decided by restoreSelection in mode 7. filterChanged turns true the
     * first time an already existing effect gets a different filter in applyEffectFilter.
     */
    public boolean noFilterSelected = true;
    public boolean filterChanged = false;
    /**
     * Category type key passed to both SortModel and EditDataPageAdapter, so both ask for the same
     * kind of data.
     */
    public final String filterType = "filter_cube";
    public FilterKFCallback keyFrameCallback;
    /**
     * Limits keyFrameCallback.onKeyFrameChanged to a single call until onCreateView or
     * restoreSelection sets this back to false.
     */
    public boolean keyFrameRequested = false;
    public boolean isPad = false;
    public OnClickFASwitch faSwitchListener;
    //首次加载完数据后恢复选中状态
    public boolean needRestore = true;
    /**
     * hasKeyFrames is computed by checkKeyFrames, editFilterInfo and findKeyFrameValue. It chooses
     * between patching lookup filters in place and replacing the filter set.
     */
    public boolean hasKeyFrames = false;
    /**
     * Set by editFilterInfo when the edited effect already has effect entries and cleared by
     * onBackPressed. In mode 7 it gates undo recording.
     */
    public boolean hasEffects = false;
    public boolean progressChanged = false;

    /**
     * Stores the arguments under the keys that onAttach reads back: "type_url", "data_url" and
     * "param_min_ver".
     */
    public static FilterFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        bundle.putInt("param_min_ver", minVersion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // tag is assigned before super.onAttach, so the base class already sees this fragment's
        // tag during attach.
        tag = "FilterFragment";
        super.onAttach(context);
        // This unchecked cast throws ClassCastException when the host does not implement
        // VideoHandlerListener.
        videoHandler = (VideoHandlerListener) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
        // The keyframe callback is optional; when it is null, notifyKeyFrameChanged does nothing.
        if (context instanceof FilterKFCallback)
            keyFrameCallback = (FilterKFCallback) context;
        else
            keyFrameCallback = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad layout provides btnRest and btnContrast, which initView wires up. The phone
        // layout provides tv_adjust, which initAdjustView wires up, and also needs the top menu
        // height applied.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_edit_filter, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_filter, container, false);
            applyTopMenuHeight();
        }
        // Lets the first keyframe-affecting change of this view instance notify keyFrameCallback
        // again.
        keyFrameRequested = false;
        initView();
        initSort();
        if (!isPad) {
            initAdjustView();
        }
        // When setFilterInfo or editFilterInfo ran before the view existed, the stored fraction is
        // applied after layout. For example, defaultProgress 0.6 with a max of 100 gives progress
        // 60. A value of -1 means no stored fraction and is skipped.
        if (seekBar != null && filterInfo != null) {
            updateSeekBarVisibility();
            if (defaultProgress >= 0)
                seekBar.post(() -> seekBar.setProgress((int) (defaultProgress * seekBar.getMax())));
        }
        return rootView;
    }

    private void initView() {
        // Confirm runs the same commit and cleanup path as the back key.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        findView(R.id.tvTitle).setVisibility(View.GONE);

        sortNoneView = (ImageView) findView(R.id.sort_none);
        sortNoneView.setOnClickListener(v -> onNoneFilterClick());
        sortRecyclerView = (RecyclerView) findView(R.id.filter_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        stripView = (TextView) findView(R.id.btnStrip);
        // Toggles the strip flag, but only when the active config is a Pixelate. The media param
        // is checked first (modes 1 and 5), otherwise the effect's lookup config (mode 7). Each
        // branch then re-renders its own target.
        stripView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                VisualFilterConfig config;
                VisualFilterConfig.Pixelate strip;
                if (mediaParam != null) {
                    config = mediaParam.getConfig();
                    if (config instanceof VisualFilterConfig.Pixelate) {
                        strip = (VisualFilterConfig.Pixelate) config;
                        strip.setStrip(!strip.isStrip());
                        stripView.setSelected(strip.isStrip());
                        // Mode 1 re-renders the first media of the scene and then reapplies
                        // background blur. Mode 5 re-renders only the stored media object.
                        if (videoHandler.getParamHandler().getDisplayMode() == 1) {
                            refreshMediaFilter(scene.getAllMedia().get(0));
                            Utils.applyBackgroundBlur(scene);
                        } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
                            refreshMediaFilter(mediaObject);
                        }
                    }
                } else if (filterInfo != null) {
                    config = filterInfo.getLookupConfig();
                    if (config instanceof VisualFilterConfig.Pixelate) {
                        strip = (VisualFilterConfig.Pixelate) config;
                        strip.setStrip(!strip.isStrip());
                        stripView.setSelected(strip.isStrip());
                        updateFilterPip();
                    }
                }
            }
        });

        // The seek bar stays disabled until a filter config exists; createConfig and
        // restoreSelection enable it.
        seekBar = (ExtSeekBar2) findView(R.id.sb_bar);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned into a 0..1 strength. For example, progress 75 with a max of
                // 100 gives 0.75.
                float value = progress * 1.0f / seekBar.getMax();
                progressChanged = true;
                int type = videoHandler.getParamHandler().getDisplayMode();
                if (type == 1) {
                    // The scene is loaded lazily. initSceneParam also fills mediaParam, which the
                    // next lines read.
                    if (scene == null) {
                        initSceneParam();
                    }
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    if (mediaParam.getConfig() != null) {
                        // With keyframes, a new value is written and the keyframes re-applied only
                        // when it differs from the stored value by more than 0.1. For example,
                        // stored 0.50 and new 0.55 is skipped, while 0.65 is written. Without
                        // keyframes, every change is written.
                        if (Math.abs(mediaParam.getConfig().getDefaultValue() - value) > 0.1 || !hasKeyFrames) {
                            // The keyframe callback is notified before the config is changed.
                            notifyKeyFrameChanged();
                            mediaParam.getConfig().setDefaultValue(value);
                            if (hasKeyFrames) {
                                // The scene range comes in milliseconds and is converted before it
                                // is used as the keyframe span.
                                int[] times = videoHandler.getCurrentSceneRange();
                                FilterKFHelper.applyFilterKeyFrame(mediaObject, videoHandler, mediaParam.getConfig(), Utils.intMillisToSeconds(times[0]), Utils.intMillisToSeconds(times[1]));
                            }
                        }
                        // The media is redrawn even when the threshold skipped the write, so the
                        // preview follows the drag.
                        refreshMediaFilter(mediaObject);
                        Utils.applyBackgroundBlur(scene);
                    }
                } else if (type == 7) {
                    if (filterInfo != null) {
                        BaseVisualFilterConfig filterConfig = filterInfo.getLookupConfig();
                        // Mode 7 uses the same 0.1 threshold whether or not keyframes exist;
                        // onStopTrackingTouch writes the exact final value.
                        if (filterConfig != null && Math.abs(filterConfig.getDefaultValue() - value) > 0.1) {
                            FilterKFHelper.updateEffectKeyFrame(filterInfo, videoHandler, value);
                            updateFilterPip();
                        }
                    }
                } else if (type == 5) {
                    // Mode 5 uses the media's own timeline span as the keyframe range, where mode
                    // 1 uses the scene range.
                    if (mediaObject != null) {
                        if (mediaParam.getConfig() != null) {
                            if (Math.abs(mediaParam.getConfig().getDefaultValue() - value) > 0.1 || !hasKeyFrames) {
                                notifyKeyFrameChanged();
                                mediaParam.getConfig().setDefaultValue(value);
                                if (hasKeyFrames) {
                                    FilterKFHelper.applyFilterKeyFrame(mediaObject, videoHandler, mediaParam.getConfig(),
                                            mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
                                }
                            }
                            refreshMediaFilter(mediaObject);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records one undo entry at the start of the first drag in each showing. In mode 7
                // this happens only when an effect with existing effect entries is being edited.
                if (!promptShown) {
                    promptShown = true;
                    int type = videoHandler.getParamHandler().getDisplayMode();
                    if (type == 1) {
                        videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_filter), 1);
                    } else if (type == 5) {
                        videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_filter), 5);
                    } else if (type == 7) {
                        if (filterInfo != null && hasEffects) {
                            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_filter), 7);
                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the exact final value is written or redrawn. This covers small moves
                // that the 0.1 threshold in onProgressChanged skipped.
                int type = videoHandler.getParamHandler().getDisplayMode();
                if (type == 7) {
                    if (filterInfo != null) {
                        VisualFilterConfig config = filterInfo.getLookupConfig();
                        config.setDefaultValue((seekBar.getProgress() * 1.0f) / seekBar.getMax());
                        updateFilterPip();
                    }
                } else if (type == 5) {
                    if (mediaObject != null) {
                        refreshMediaFilter(mediaObject);
                    }
                } else if (type == 1) {
                    if (scene == null) {
                        initSceneParam();
                    }
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    refreshMediaFilter(mediaObject);
                    Utils.applyBackgroundBlur(scene);
                }
            }
        });
        if (filterInfo != null) {
            if (filterInfo.getLookupConfig() != null) {
                // A stored defaultProgress wins only when it is above 0; 0 or -1 fall back to the
                // config's own default value.
                seekBar.setProgress((int) ((defaultProgress > 0 ? defaultProgress : filterInfo.getLookupConfig().getDefaultValue()) * seekBar.getMax()));
            }
        } else if (mediaParam != null && mediaParam.getConfig() != null) {
            seekBar.setProgress((int) ((defaultProgress > 0 ? defaultProgress : mediaParam.getConfig().getDefaultValue()) * seekBar.getMax()));
        }

        // Cancel on the loading view leaves the screen like confirm does. Retry asks for
        // categories again, and reports false when no SortModel was created because a URL was
        // missing.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (null != sortModel) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });

        applyAllView = (TextView) findView(R.id.btnApplyAll);
        // Only toggles the flag; the copy to every scene happens in onBackPressed through
        // applyToAll.
        applyAllView.setOnClickListener(v -> applyAllView.setSelected(!applyAllView.isSelected()));

        if (isPad) {
            // The pad reset clears the item highlight, sets the seek bar to its max, removes the
            // current effect from the param handler and moves the page to index -1. It then clears
            // the mode 7 effect or the media filter and notifies the handler with data type 7.
            findView(R.id.btnRest).setOnClickListener(v -> {
                if (null != pageAdapter) {
                    pageAdapter.findIndexOf(selectedCategoryId, -1);
                }
                seekBar.setProgress(seekBar.getMax());
                if (null != filterInfo) {
                    videoHandler.getParamHandler().removeFilterItem(filterInfo);
                    filterInfo = null;
                }
                pageAdapter.movePage(selectedPosition, -1);
                selectedItemIndex = -1;
                if (videoHandler.getParamHandler().getDisplayMode() == 7) {
                    // With filterInfo now null, createConfig(null) disables the controls and
                    // updateFilterPip returns at once.
                    createConfig(null);
                    updateFilterPip();
                } else {
                    onSelectFilter(null);
                }
                videoHandler.getParamHandler().onDataChanged(7, true);
            });
            //按下时显示原图，抬起时恢复滤镜
            findView(R.id.btnContrast).setOnTouchListener((v, event) -> {
                // Press shows the picture without the filter and release puts the same filter
                // back. The pressed filter is kept in selectedWebFilter so that ACTION_UP can
                // restore it.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        if (selectedItemIndex >= 0)
                            selectedWebFilter = (WebFilterInfo) pageAdapter.getValueAt(selectedPosition, selectedItemIndex);
                        else
                            selectedWebFilter = null;
                        if (selectedWebFilter != null) {
                            applyFilter(null);
                        } else {
                            showToast2(getString(R.string.toning_diff_msg));
                        }
                        // Returning true on ACTION_DOWN keeps the gesture, so ACTION_UP or
                        // ACTION_CANCEL reaches this listener.
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (selectedWebFilter != null)
                            applyFilter(selectedWebFilter);
                        return false;
                    default:
                        return true;
                }
            });
        }
    }

    /**
     * Fixed to true, so seek bar visibility depends only on the checks around its callers, such as
     * whether a page has items.
     */
    public final boolean isShowSeekBar() {
        return true;
    }

    /**
     * Clears the item highlight in the visible category and then removes the filter through the
     * normal undo-recording path.
     */
    private void onNoneFilterClick() {
        if (null != pageAdapter) {
            pageAdapter.findIndexOf(selectedCategoryId, -1);
        }
        onSelectFilter(null);
    }

    /**
     * A null argument removes the filter from the current target. The undo entry is recorded
     * before applyFilter changes anything.
     */
    public final void onSelectFilter(WebFilterInfo filterInfo) {
        if (!promptShown) {
            promptShown = true;
            if (videoHandler.getParamHandler().getDisplayMode() == 1) {
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_filter), 1);
            } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_filter), 5);
            } else if (videoHandler.getParamHandler().getDisplayMode() == 7) {
                if (this.filterInfo != null && hasEffects) {
                    videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_filter), 7);
                }
            }
        }
        applyFilter(filterInfo);
    }

    private void initSort() {
        // The strip uses a horizontal CenterLayoutManager; clicks on it scroll the strip smoothly
        // and sync the pager.
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setAdapter(sortAdapter);
        sortItems.clear();
        pageItems.clear();
        sortAdapter.setData(sortItems, 1);
        // A category tap moves the pager to the same index and records the position. On the
        // collection page, it marks the item matching the current filter's URL, or the collect id
        // when no filter is set.
        sortAdapter.setOnItemClickListener((index, id) -> {
            sortRecyclerView.smoothScrollToPosition(index);
            selectedCategoryId = (String) id;
            if (viewPager.getCurrentItem() != index)
                viewPager.setCurrentItem(index, true);
            selectedPosition = index;
            ISortApi api = sortAdapter.getSelectedItem();
            if ("_collect_id".equals(api.getId()))
                pageAdapter.setSelectedAt(selectedPosition, selectedWebFilter != null ? "" + selectedWebFilter.getUrl() : api.getId());
        });

        // With a missing URL, the error is shown and no SortModel is created, so retry later has
        // nothing to reload.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModel(getContext(), typeUrl, dataUrl, filterType, new SortModel.SortCallBack() {
                @Override
                public void onSortLoaded(ArrayList dataList) {
                    // Both lists are rebuilt with the collection entry at index 0, followed by the
                    // loaded categories in order. An empty or null result goes to onFailed with
                    // the "no data" message, and no pages are built.
                    sortItems.clear();
                    pageItems.clear();
                    if (dataList != null && !dataList.isEmpty()) {
                        //收藏分类放在最前面
                        ISortApi collect = new ISortApi();
                        collect.setName(getResources().getString(R.string.vemultitrack_collect));
                        collect.setId("_collect_id");
                        sortItems.add(collect);
                        sortItems.addAll(dataList);
                        sortAdapter.selectById(selectedCategory);
                        pageItems.add(collect);
                        pageItems.addAll(dataList);
                    }
                    sortAdapter.setData(sortItems, 1);
                    if (pageItems.isEmpty()) {
                        onFailed(getString(R.string.data_null));
                    } else
                        initPageAdapter();
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            // Starts the asynchronous category request; its result arrives in onSortLoaded.
            sortModel.getApiSort(minVersion);
        }
        // Apply-all is shown only in mode 1 when the project has more than one scene.
        updateApplyAllView();
    }

    private void initPageAdapter() {
        // A category result that arrives after the fragment has detached is ignored.
        if (getActivity() == null)
            return;

        if (pageAdapter != null) {
            pageAdapter.clearPages();
        }
        // The starting page is the category of the current filter when one can be found. Otherwise
        // it is page 1, the first real category after the collection page. For example, no stored
        // filter gives page 1.
        selectedPosition = -1;
        int type = videoHandler.getParamHandler().getDisplayMode();
        if (type == 7) {
            if (filterInfo != null) {
                sortAdapter.selectById(filterInfo.getCategory());
                selectedPosition = sortAdapter.getSelectedPosition();
            }
        } else if (type == 1) {
            // In mode 1, this reloads the scene and mediaParam before the category ids are
            // checked, so mediaParam is non-null here.
            initSceneParam();
            if (!TextUtils.isEmpty(mediaParam.getResourceId()) && !TextUtils.isEmpty(mediaParam.getTypeId())) {
                sortAdapter.selectById(mediaParam.getTypeId());
                selectedPosition = sortAdapter.getSelectedPosition();
            }
        } else if (type == 5) {
            if (mediaParam != null && !TextUtils.isEmpty(mediaParam.getResourceId()) && !TextUtils.isEmpty(mediaParam.getTypeId())) {
                sortAdapter.selectById(mediaParam.getTypeId());
                selectedPosition = sortAdapter.getSelectedPosition();
            }
        }
        if (selectedPosition < 0)
            selectedPosition = 1;

        // The pad and phone page adapters take different constructor values. Only the phone
        // listener handles the (-1, null) click and sets seek bar visibility from the page
        // contents.
        if (isPad) {
            pageAdapter = new EditDataPageAdapter(this, pageItems, dataUrl, filterType, false, 5, new DataSelectionFragment.OnSelectionListener() {
                @Override
                public void onItemClick(int index, Object item, ISortApi api) {
                    // A click counts only when the handler allows adding at the current playback
                    // position; otherwise nothing changes.
                    if (videoHandler.canAddAt(videoHandler.getCurrentPosition())) {
                        pageAdapter.findIndexOf(api.getId(), index);
                        selectedCategory = selectedCategoryId = api.getId();
                        // The item index is stored before onFilterItemSelected, which reads it
                        // through getValueAt.
                        selectedItemIndex = index;
                        onFilterItemSelected(selectedCategoryId);
                    }
                }

                @Override
                public void onItemsChanged(int position, ArrayList items) {
                    // Only the visible page's load is acted on. Selection is restored on the first
                    // load, or when the loaded page is the category of the applied filter.
                    if (position == selectedPosition) {
                        loadingView.setVisibility(View.GONE);
                        selectedCategoryId = pageItems.get(position).getId();
                        if (needRestore || TextUtils.equals(selectedCategory, selectedCategoryId)) {
                            needRestore = false;
                            restoreSelection();
                        }
                    }
                }
            });
        } else {
            pageAdapter = new EditDataPageAdapter(this, pageItems, dataUrl, filterType, true, 1, new DataSelectionFragment.OnSelectionListener() {
                @Override
                public void onItemClick(int index, Object item, ISortApi api) {
                    // This callback with index -1 and no item only re-marks the collection page's
                    // selection; it does not apply anything.
                    if (index < 0 && item == null) {
                        ISortApi selectedApi = sortAdapter.getSelectedItem();
                        if ("_collect_id".equals(selectedApi.getId()))
                            pageAdapter.setSelectedAt(selectedPosition, selectedWebFilter != null ? "" + selectedWebFilter.getUrl() : selectedApi.getId());
                        return;
                    }
                    if (videoHandler.canAddAt(videoHandler.getCurrentPosition())) {
                        pageAdapter.findIndexOf(api.getId(), index);
                        selectedCategory = selectedCategoryId = api.getId();
                        selectedItemIndex = index;
                        onFilterItemSelected(selectedCategoryId);
                    }
                }

                @Override
                public void onItemsChanged(int position, ArrayList items) {
                    if (position == selectedPosition) {
                        loadingView.setVisibility(View.GONE);
                        selectedCategoryId = pageItems.get(position).getId();
                        // An empty page hides the seek bar, so a strength can't be changed when
                        // there is nothing to pick.
                        seekBar.setVisibility(!items.isEmpty() && isShowSeekBar() ? View.VISIBLE : View.GONE);
                        if (needRestore || TextUtils.equals(selectedCategory, selectedCategoryId)) {
                            needRestore = false;
                            restoreSelection();
                        }
                    }
                }
            });
        }
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(selectedPosition, true);
        // Unregistering first keeps one registration when the adapter is rebuilt after a reload.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Keeps the strip, the category id and the neighbouring pages in step when the user swipes.
     * resetPage and selectPage get the indexes on either side of the new page.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            selectedCategoryId = pageItems.get(position).getId();
            sortAdapter.selectById(selectedCategoryId);
            sortRecyclerView.smoothScrollToPosition(position);
            pageAdapter.resetPage(position - 1);
            pageAdapter.selectPage(position + 1);
            // Page 0 is the collection page, and its highlight is set by URL because its items
            // come from several categories.
            if (selectedPosition == 0) {
                ISortApi item = sortAdapter.getSelectedItem();
                if ("_collect_id".equals(item.getId()))
                    pageAdapter.setSelectedAt(selectedPosition, selectedWebFilter != null ? "" + selectedWebFilter.getUrl() : item.getId());
            }
        }
    };

    public final void onFilterItemSelected(String selected) {
        sortAdapter.selectById(selected);
        // Reads the tapped item; nothing happens if the slot is empty or the fragment is not
        // visible.
        WebFilterInfo webFilter = (WebFilterInfo) pageAdapter.getValueAt(selectedPosition, selectedItemIndex);
        if (webFilter == null || !visible)
            return;
        //未下载的滤镜先下载
        if (!(FileUtils.isExist(webFilter.getLocalPath()) || TextUtils.isEmpty(webFilter.getUrl()))) {
            int netType = CoreUtils.checkNetworkInfo(getContext());
            if (netType == 0) {
                showToast2(getString(R.string.please_open_wifi));
            } else
                pageAdapter.setCurrentAt(selectedPosition, selectedItemIndex);
        } else {
            onSelectFilter(webFilter);
        }
    }

    public final void notifyKeyFrameChanged() {
        // The callback fires only when keyframes exist, the callback is set and it has not fired
        // since the last reset.
        if (hasKeyFrames && !keyFrameRequested && keyFrameCallback != null) {
            keyFrameRequested = true;
            keyFrameCallback.onKeyFrameChanged();
        }
    }

    /**
     * Rebuilds the UI selection from the model for the current mode. resetSelection is used
     * whenever no usable filter is found, and the strip button is shown again only for Pixelate
     * configs.
     */
    private void restoreSelection() {
        if (stripView != null)
            stripView.setVisibility(View.GONE);

        keyFrameRequested = false;
        int type = videoHandler.getParamHandler().getDisplayMode();
        if (type == 7) {
            if (filterInfo == null) {
                noFilterSelected = true;
                resetSelection();
                return;
            }
            // Mode 7 marks that a filter was present when the screen opened; applyEffectFilter
            // uses this to set filterChanged.
            noFilterSelected = false;
            String category = filterInfo.getCategory();
            if (TextUtils.isEmpty(category)) {
                resetSelection();
                return;
            }

            sortNoneView.setEnabled(true);
            sortAdapter.selectById(category);
            selectedCategory = category;

            String filterId = filterInfo.getResourceId();
            // In mode 7 an unknown category falls back to page 0. For example, getSelectedPosition
            // returning -1 gives page 0.
            selectedPosition = Math.max(0, sortAdapter.getSelectedPosition());
            sortRecyclerView.scrollToPosition(selectedPosition);
            viewPager.setCurrentItem(selectedPosition, false);
            pageAdapter.findIndexOfText(category, filterId);
            // The item index is looked up by resource id inside the chosen page, so the contrast
            // button and other page callbacks read the right item.
            selectedItemIndex = pageAdapter.indexOfAt(selectedPosition, filterId);
            updateSeekBarVisibility();
            seekBar.setEnabled(true);

            VisualFilterConfig cfg = filterInfo.getLookupConfig();
            if (cfg instanceof VisualFilterConfig.Pixelate) {
                if(stripView!=null) {
                    stripView.setVisibility(View.VISIBLE);
                    stripView.setSelected(((VisualFilterConfig.Pixelate) cfg).isStrip());
                }
            }
        } else if (type == 1) {
            // In mode 1 the scene may have been cleared by onBackPressed or refreshView, so it is
            // reloaded first.
            if (scene == null) {
                initSceneParam();
            }
            if (TextUtils.isEmpty(mediaParam.getResourceId()) || TextUtils.isEmpty(mediaParam.getTypeId())) {
                resetSelection();
                return;
            }

            updateSeekBarVisibility();
            seekBar.setEnabled(true);

            selectedCategory = mediaParam.getTypeId();
            sortAdapter.selectById(selectedCategory);
            // Modes 1 and 5 clamp to page 1 or higher, so the collection page is never chosen
            // here. If the category is not found, selectedPosition keeps its earlier value.
            if (sortAdapter.getSelectedPosition() >= 0) {
                pageAdapter.findIndexOfText(mediaParam.getTypeId(), mediaParam.getResourceId());
                selectedPosition = Math.max(1, sortAdapter.getSelectedPosition());
            }
            viewPager.setCurrentItem(selectedPosition, false);
            selectedItemIndex = pageAdapter.indexOfAt(selectedPosition, mediaParam.getResourceId());
            sortNoneView.setEnabled(true);

            if (mediaParam.getConfig() instanceof VisualFilterConfig.Pixelate) {
                if(stripView!=null){
                    stripView.setVisibility(View.VISIBLE);
                    stripView.setSelected(((VisualFilterConfig.Pixelate) mediaParam.getConfig()).isStrip());
                }
            }
        } else if (type == 5) {
            // The seek bar is disabled first, so a missing media param leaves it disabled.
            seekBar.setEnabled(false);
            if (mediaParam == null)
                return;
            if (TextUtils.isEmpty(mediaParam.getResourceId()) || TextUtils.isEmpty(mediaParam.getTypeId())) {
                resetSelection();
                return;
            }

            updateSeekBarVisibility();
            seekBar.setEnabled(true);

            selectedCategory = mediaParam.getTypeId();
            sortAdapter.selectById(selectedCategory);
            if (sortAdapter.getSelectedPosition() >= 0) {
                pageAdapter.findIndexOfText(mediaParam.getTypeId(), mediaParam.getResourceId());
                selectedPosition = Math.max(1, sortAdapter.getSelectedPosition());
            }
            viewPager.setCurrentItem(selectedPosition, false);
            selectedItemIndex = pageAdapter.indexOfAt(selectedPosition, mediaParam.getResourceId());
            sortNoneView.setEnabled(true);

            if (mediaParam.getConfig() instanceof VisualFilterConfig.Pixelate) {
                if(stripView!=null){
                    stripView.setVisibility(View.VISIBLE);
                    stripView.setSelected(((VisualFilterConfig.Pixelate) mediaParam.getConfig()).isStrip());
                }
            }
        }
    }

    private void resetSelection() {
        // The applied category is cleared even when the views are not built yet.
        selectedCategory = null;
        if (sortAdapter == null || seekBar == null)
            return;

        // The current page is shown with no item highlighted and page index 0. The none button and
        // seek bar are disabled until a filter is chosen.
        seekBar.setEnabled(false);
        sortAdapter.setSelected(selectedPosition);
        sortRecyclerView.scrollToPosition(selectedPosition);
        viewPager.setCurrentItem(selectedPosition, true);
        pageAdapter.movePage(selectedPosition, 0);
        selectedCategoryId = sortAdapter.getSelectedId();
        pageAdapter.findIndexOf(selectedCategoryId, -1);
        pageAdapter.setPageIndex(selectedPosition, 0);
        sortNoneView.setEnabled(false);
    }

    public final VisualFilterConfig createConfig(WebFilterInfo filterInfo) {
        // The strip button is hidden first and shown again only when the new config is a Pixelate.
        stripView.setVisibility(View.GONE);
        if (filterInfo != null) {
            // The new config's strength is taken from the current seek bar position. For example,
            // progress 80 with a max of 100 gives 0.8, so swapping filters keeps the strength.
            VisualFilterConfig cfg = com.dalrivio.camera.utils.helper.FilterHelper.createConfig(filterInfo);
            if (cfg instanceof VisualFilterConfig.Pixelate) {
                stripView.setVisibility(View.VISIBLE);
                stripView.setSelected(true);
            }
            updateSeekBarVisibility();
            seekBar.setEnabled(true);
            cfg.setDefaultValue((seekBar.getProgress() * 1.0f) / seekBar.getMax());
            return cfg;
        }
        // A null filter means removal, so the none button and the seek bar are disabled and null
        // is returned to callers.
        sortNoneView.setEnabled(false);
        seekBar.setEnabled(false);
        return null;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        // -1 means no stored strength: onCreateView skips the posted update and initView uses the
        // config's default.
        defaultProgress = -1;
        this.filterInfo = filterInfo;
    }

    public void editFilterInfo(FilterInfo filterInfo, int currentPos) {
        this.filterInfo = filterInfo;
        // Starts at full strength (1.0), then takes the lookup config's default, then a keyframe
        // value. Each later source replaces the earlier one.
        defaultProgress = 1.0F;
        if (filterInfo != null) {
            BaseVisualFilterConfig config = filterInfo.getLookupConfig();
            if (config != null)
                defaultProgress = config.getDefaultValue();
        }
        hasKeyFrames = false;
        if (filterInfo != null) {
            EffectMultiple pip = filterInfo.getEffectMultiple();
            if (pip != null) {
                List<EffectInfo> list = pip.getList();
                if (list != null && !list.isEmpty()) {
                    hasEffects = true;
                    // The keyframe lookup time is currentPos minus the filter start, passed
                    // through MiscUtils.ms2s. For example, 5000 and 2000 give 3000 before
                    // conversion.
                    float time = MiscUtils.ms2s(currentPos - filterInfo.getStart());
                    for (EffectInfo info : list) {
                        VisualFilterConfig config = info.getFilterConfig();
                        findKeyFrameValue(config, time);
                    }
                    // The progress is posted, so it is applied after any pending layout of the
                    // seek bar.
                    if (seekBar != null)
                        seekBar.post(() -> seekBar.setProgress((int) (defaultProgress * seekBar.getMax())));
                }
            }
        }
    }

    @Override
    public int onBackPressed() {
        // The apply-all copy runs before onSure, so the other scenes change inside the same
        // commit.
        if (applyAllView.isSelected()) {
            applyToAll();
        }
        if (videoHandler != null) {
            videoHandler.onSure(false);

            if (videoHandler.getParamHandler().getDisplayMode() == 7 && filterInfo != null) {
                // An effect that has neither a resource id nor a media param has nothing in it, so
                // it is removed and the handler is notified.
                if (TextUtils.isEmpty(filterInfo.getResourceId()) && filterInfo.getMediaParamImp() == null) {
                    videoHandler.getParamHandler().removeFilterItem(filterInfo);
                    videoHandler.getParamHandler().onDataChanged(7, true);
                } else {
                    // An effect without a resource id loses its name. On phone the effect then
                    // stays selected in the host.
                    if (TextUtils.isEmpty(filterInfo.getResourceId()))
                        filterInfo.setName(null);
                    if (!isPad) {
                        videoHandler.selectDataById(filterInfo.getId());
                    }
                }
            }
        }
        // Per-edit state is cleared so the next setMediaObject, setFilterInfo or editFilterInfo
        // starts fresh. The categories and pages stay loaded.
        scene = null;
        filterInfo = null;
        selectedWebFilter = null;
        mediaObject = null;
        selectedItemIndex = -1;
        mediaParam = null;
        filterChanged = false;
        hasEffects = false;
        return -1;
    }

    public void setOnClickFASwitch(OnClickFASwitch listener) {
        faSwitchListener = listener;
    }

    public void setMediaObject(MediaObject mediaObject, int currentPos) {
        // Keyframe state is reset and the media param is loaded. The strength is taken from the
        // config, or 0 when there is none, and then overridden by the keyframe nearest the
        // playhead.
        hasKeyFrames = false;
        defaultProgress = -1;
        this.mediaObject = mediaObject;
        initMediaParam();
        defaultProgress = 0;
        if (mediaParam != null && mediaParam.getConfig() != null) {
            defaultProgress = mediaParam.getConfig().getDefaultValue();
        }
        // true makes checkKeyFrames measure the playhead against this media's own timeline start
        // instead of the scene range.
        checkKeyFrames(mediaObject, true, currentPos);
        if (seekBar != null) {
            seekBar.setProgress((int) (defaultProgress * seekBar.getMax()));
        }
    }

    public void resetFilter() {
        // Only the pad layout reacts; it notifies the handler and clears the selection without
        // removing the effect.
        if (isPad) {
            if (filterInfo != null) {
                videoHandler.getParamHandler().onDataChanged(7, true);
                filterInfo = null;
            }
            resetSelection();
        }
    }

    private void applyToAll() {
        // applyToAll can record the mode 1 undo entry itself when no earlier change did.
        if (!promptShown) {
            promptShown = true;
            if (videoHandler.getParamHandler().getDisplayMode() == 1)
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_filter), 1);
        }
        List<Scene> sceneList = videoHandler.getSceneList();
        // Every scene except the current one gets a new VideoOb tag holding its own copy of
        // mediaParam. Later edits to one scene then do not change the others.
        for (Scene scene : sceneList) {
            if (scene.equals(this.scene))
                continue;
            MediaObject object = scene.getAllMedia().get(0);
            VideoOb ob = new VideoOb(object);
            ob.setMediaParamImp(mediaParam.copy());
            object.setTag(ob);
            refreshMediaFilter(object);
        }
    }

    public final void applyFilter(WebFilterInfo filterInfo) {
        // The config is built before branching, so every mode receives the same strength taken
        // from the seek bar. The none button is enabled only for a config whose id is not 0.
        VisualFilterConfig config = createConfig(filterInfo);
        selectedWebFilter = filterInfo;
        sortNoneView.setEnabled(config != null && config.getId() != 0);
        if (videoHandler.getParamHandler().getDisplayMode() == 1) {
            if (scene == null) {
                initSceneParam();
            }
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // Modes 1 and 5 share the same steps: notify keyframes, update the param, re-apply
            // keyframes over the relevant range, then redraw.
            notifyKeyFrameChanged();
            updateMediaParam(config, filterInfo);
            if (hasKeyFrames) {
                int[] times = videoHandler.getCurrentSceneRange();
                FilterKFHelper.applyFilterKeyFrame(mediaObject, videoHandler, mediaParam.getConfig(), Utils.intMillisToSeconds(times[0]), Utils.intMillisToSeconds(times[1]));
            }
            refreshMediaFilter(mediaObject);
            Utils.applyBackgroundBlur(scene);
        } else if (videoHandler.getParamHandler().getDisplayMode() == 7) {
            applyEffectFilter(config, filterInfo);
            ISortApi item = sortAdapter.getSelectedItem();
            // This category name is matched literally. For it, message 100 is posted so the
            // handler writes the seek bar value into the config and updates the effect a moment
            // later.
            if(item.getName().equals("闪光")) {
                //延时10毫秒设置滤镜参数
                delayHandler.sendEmptyMessageDelayed(100, 10);
            }
        } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
            if (mediaObject == null)
                return;
            notifyKeyFrameChanged();
            updateMediaParam(config, filterInfo);

            if (hasKeyFrames) {
                FilterKFHelper.applyFilterKeyFrame(mediaObject, videoHandler, mediaParam.getConfig(), mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
            }
            refreshMediaFilter(mediaObject);
        }
    }

    //把当前滤镜同步到特效并刷新画中画
    public final void updateFilterPip(){
        // Without keyframes, filterInfo.updateConfig rebuilds the effect list. With keyframes, the
        // first lookup entry is patched in place, or set to NaN when the new config is not a
        // lookup, so its keyframes stay. When no lookup entry exists, a new one covering the
        // filter's start to end range is inserted at the front.
        if (filterInfo == null)
            return;
        EffectMultiple effectMultiple = filterInfo.getEffectMultiple();
        if (hasKeyFrames) {
            List<EffectInfo> list = effectMultiple.getList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfig filterConfig = list.get(i).getFilterConfig();
                if (FilterHelper.isLookup(filterConfig.getId())) {
                    BaseVisualFilterConfig lookupConfig = filterInfo.getLookupConfig();
                    if (lookupConfig != null && FilterHelper.isLookup(lookupConfig.getId())) {
                        filterConfig.setFilterFilePath(lookupConfig.getFilterFilePath());
                        filterConfig.setDefaultValue(lookupConfig.getDefaultValue());
                    } else {
                        filterConfig.setDefaultValue(Float.NaN);
                    }
                    videoHandler.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
                    return;
                }
            }
            VisualFilterConfig lookupConfig = filterInfo.getLookupConfig();
            if (lookupConfig != null && FilterHelper.isLookup(lookupConfig.getId())) {
                EffectInfo info = new EffectInfo(lookupConfig);
                info.setTimelineRange(Utils.intMillisToSeconds(filterInfo.getStart()), Utils.intMillisToSeconds(filterInfo.getEnd()));
                info.setApplyRange(0);
                list.add(0, info);
            }
            videoHandler.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
            return;
        }
        filterInfo.updateConfig();
        videoHandler.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
    }

    /**
     * Runs on the main looper, so message 100 touches the seek bar and the effect on the UI
     * thread.
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:{
                    VisualFilterConfig config = filterInfo.getLookupConfig();
                    if(config!=null){
                        //设置滤镜参数
                        config.setDefaultValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                    }
                    updateFilterPip();
                    break;
                }
            }
        }
    };

    public final void applyEffectFilter(VisualFilterConfig config, WebFilterInfo filterInfo) {
        // With no effect yet, one is created from the current playhead for at most 3000 ms. It
        // stops earlier at the ending. For example, position 10000, duration 12000 and ending 1000
        // give an end of min(13000, 11000) = 11000.
        if (this.filterInfo == null) {
            this.filterInfo = new FilterInfo(config);
            int currentPos = videoHandler.getCurrentPosition();
            this.filterInfo.setLineTime(currentPos, Math.min(currentPos + 3000, videoHandler.getDuration() - videoHandler.getParamHandler().getEndingDuration()));
            if (filterInfo != null)
                this.filterInfo.setName(filterInfo.getName());
            // The new effect is registered and added to the editor; on pad it is also selected in
            // the host.
            addFilterPip();
            if (isPad) {
                videoHandler.selectDataById(this.filterInfo.getId());
            }
        } else {
            // Replacing the filter of an effect that existed when the screen opened is recorded
            // once through filterChanged.
            if (!noFilterSelected && !filterChanged)
                filterChanged = true;

            if (filterInfo != null) {
                this.filterInfo.setName(filterInfo.getName());
                videoHandler.onFilterRenamed(this.filterInfo.getId(), filterInfo.getName());
            }
            this.filterInfo.setLookupConfig(config);
            updateFilterPip();
        }
        // The network category and item ids are stored so restoreSelection can find the item
        // again; removing the filter clears them.
        if (filterInfo != null)
            this.filterInfo.setNetworkId(filterInfo.getNetworkCategoryId(), filterInfo.getNetworkId());
        else
            this.filterInfo.setNetworkId(null, null);
    }

    public final void updateMediaParam(VisualFilterConfig config, WebFilterInfo filterInfo) {
        // Keyframes move from the old config to the new one, so swapping the filter keeps the
        // animated strength.
        VisualFilterConfig old = mediaParam.getConfig();
        if (old != null && config != null)
            config.setKeyFrames(old.getKeyFrames());
        mediaParam.setConfig(config);
        // Type and resource ids are kept only for lookup configs that came from a list item.
        // Otherwise both are cleared, and restoreSelection then resets the selection.
        if (config != null && FilterHelper.isLookup(config.getId()) && filterInfo != null) {
            mediaParam.setTypeId(filterInfo.getNetworkCategoryId());
            mediaParam.setResourceId(filterInfo.getNetworkId());
        } else {
            mediaParam.setTypeId(null);
            mediaParam.setResourceId(null);
        }
    }

    private void addFilterPip() {
        // The param handler's pip may be null, and that null is passed to addPip as is.
        IPip pip = videoHandler.getParamHandler().addFilterEffect(filterInfo, true);
        videoHandler.getEditorVideo().addPip(filterInfo.getPip(), pip != null ? pip.getPip() : null);
    }

    public final void refreshMediaFilter(MediaObject object) {
        Objects.toString(mediaParam.getConfig());
        // With keyframes, the lookup filter already in the media's list is patched. Without them,
        // ToningKFHelper replaces the filters from mediaParam.
        if (hasKeyFrames) {
            updateKeyFrameFilter(object, mediaParam.getConfig());
        } else {
            ToningKFHelper.replaceToningFilters(object, mediaParam);
        }
    }

    public final void updateApplyAllView() {
        if (videoHandler.getParamHandler().getDisplayMode() == 1 && videoHandler.getSceneList().size() > 1) {
            applyAllView.setVisibility(View.VISIBLE);
        } else
            applyAllView.setVisibility(View.GONE);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        scene = null;
        if (videoHandler != null) {
            initSceneParam();

            if (pageAdapter != null && mediaParam != null && viewPager != null && sortAdapter != null) {
                if (!TextUtils.isEmpty(mediaParam.getResourceId()) && !TextUtils.isEmpty(mediaParam.getTypeId())) {
                    // The page comes from findIndexOfText with the stored type and resource ids.
                    // The pager moves there, and the page adapter moves from the old position to
                    // it.
                    int position = pageAdapter.findIndexOfText(mediaParam.getTypeId(), mediaParam.getResourceId());
                    if (viewPager.getCurrentItem() != position)
                        viewPager.setCurrentItem(position, true);
                    pageAdapter.movePage(selectedPosition, position);
                    updateSeekBarVisibility();
                    seekBar.setEnabled(true);
                } else
                    resetSelection();
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each show, apply-all is switched off and selection restore is posted to run after
        // layout. promptShown is cleared so the next change records a new undo entry.
        if (!hidden) {
            if (pageAdapter != null) {
                applyAllView.setSelected(false);
                viewPager.post(() -> {
                    promptShown = false;
                    restoreSelection();
                    if (null != applyAllView)
                        updateApplyAllView();
                });
            }
        }
    }

    /**
     * A 0..1 strength fraction, where -1 means unset; it is multiplied by the seek bar max where
     * it is used.
     */
    public float defaultProgress = -1;
    /**
     * Makes sure mediaObject's tag is a VideoOb with a media param, creating either when missing.
     * mediaParam is the same object held by the tag, so edits reach the media. A null mediaObject
     * leaves mediaParam as it was.
     */
    public final void initMediaParam() {
        defaultProgress = -1;
        if(mediaObject != null){
            Object object = mediaObject.getTag();
            VideoOb ob;
            if (!(object instanceof VideoOb)) {
                mediaParam = new IMediaParamImp();
                ob = new VideoOb(mediaObject);
                ob.setMediaParamImp(mediaParam);
                mediaObject.setTag(ob);
            } else {
                ob = (VideoOb) object;
                mediaParam = ob.getMediaParamImp();
                if (mediaParam == null) {
                    mediaParam = new IMediaParamImp();
                    ob.setMediaParamImp(mediaParam);
                }
            }
        }
    }
    public final void initSceneParam() {
        defaultProgress = -1;
        // Same tag setup as initMediaParam, but for the first media of the host's current scene.
        // The scene must have at least one media.
        scene = videoHandler.getCurrentScene();
        MediaObject object = scene.getAllMedia().get(0);

        VideoOb ob;
        Object tag = object.getTag();
        if (!(tag instanceof VideoOb)) {
            mediaParam = new IMediaParamImp();
            ob = new VideoOb(object);
            ob.setMediaParamImp(mediaParam);
            object.setTag(ob);
        } else {
            ob = (VideoOb) tag;
            mediaParam = ob.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                ob.setMediaParamImp(mediaParam);
            }
        }
        if (seekBar != null && mediaParam.getConfig() != null) {
            seekBar.setProgress((int) (mediaParam.getConfig().getDefaultValue() * seekBar.getMax()));
        } else if (seekBar != null) {
            // With no config, the bar is set to a fixed 100, not scaled by getMax like the branch
            // above.
            seekBar.setProgress(100);
        }

        // false makes checkKeyFrames measure the playhead against the scene range start.
        checkKeyFrames(object, false, videoHandler.getCurrentPosition());
    }

    public final void checkKeyFrames(MediaObject mediaObject, boolean slowmotion, int currentPosition) {
        List<VisualFilterConfig> list = mediaObject.getFilterList();
        hasKeyFrames = false;
        int size = list.size();
        // The time is clamped at 0 in both cases. For example, playhead 7500 ms and scene start
        // 5000 ms give 2500 ms before conversion to seconds.
        float startTime = slowmotion ? Math.max(Utils.intMillisToSeconds(currentPosition) - mediaObject.getTimelineFrom(), 0) : Math.max(Utils.intMillisToSeconds(currentPosition - videoHandler.getCurrentSceneRange()[0]), 0);
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        // More than one animation object in the first animation group also counts as keyframes,
        // even when no filter has any.
        if (animGroupList != null && !animGroupList.isEmpty()) {
            AnimationGroup group = animGroupList.get(0);
            List<AnimationObject> objectList = group.getAnimationObjectList();
            if (objectList != null)
                hasKeyFrames = objectList.size() > 1;
        }
        for (int i = 0; i < size; i++) {
            VisualFilterConfig config = list.get(i);   //因为要在滤镜中取关键帧数据，所以将滤镜传入
            findKeyFrameValue(config, startTime);
        }
    }

    //取最接近当前时间的关键帧的滤镜参数
    public final void findKeyFrameValue(VisualFilterConfig config,float startTime){
        // Any keyframes mark hasKeyFrames, but only lookup configs set defaultProgress. The strict
        // > keeps the earlier keyframe on a tie. For example, keyframes at 1.0, 2.0 and 3.0 with
        // time 2.4 pick 2.0, and time 1.5 keeps 1.0.
        List<VisualFilterConfigKeyFrame> keyFrames = config.getKeyFrames();
        if (keyFrames != null && keyFrames.size() > 0) {
            hasKeyFrames = true;
            if (FilterHelper.isLookup(config.getId())) {
                VisualFilterConfigKeyFrame result = keyFrames.get(0);
                for (int num = keyFrames.size(), p = 1; p < num; p++) {
                    VisualFilterConfigKeyFrame keyFrame = keyFrames.get(p);
                    if (Math.abs(result.getAtTime() - startTime) > Math.abs(keyFrame.getAtTime() - startTime))
                        result = keyFrame;
                }
                defaultProgress = result.getDefaultValue();
            }
        }
    }

    public final void updateSeekBarVisibility() {
        seekBar.setVisibility(isShowSeekBar() ? View.VISIBLE : View.GONE);
    }

    public final void initAdjustView() {
        // On phone, the adjust tab passes the current effect to the switch listener. The local
        // reference is then cleared, so leaving the screen will not remove or rename that effect.
        TextView tvadjust = (TextView) findView(R.id.tv_adjust);
        tvadjust.setOnClickListener(v -> {
            if (null != faSwitchListener) {
                faSwitchListener.onAdjustClicked(filterInfo);
            }
            filterInfo = null;
        });
    }

    public final void updateKeyFrameFilter(MediaObject object, VisualFilterConfig config) {
        List<VisualFilterConfig> list = object.getFilterList();
        // Does nothing without keyframes, because then refreshMediaFilter uses ToningKFHelper.
        if (list == null || !hasKeyFrames)
            return;
        for (VisualFilterConfig filter : list) {
            // Only the first lookup filter is patched; NaN replaces its value when the new config
            // is not a lookup. In the first lookup case it refreshes and returns at once.
            if (FilterHelper.isLookup(filter.getId())) {
                if (config != null && FilterHelper.isLookup(config.getId())) {
                    filter.setFilterFilePath(config.getFilterFilePath());
                    filter.setDefaultValue(config.getDefaultValue());
                } else {
                    filter.setDefaultValue(Float.NaN);
                }
                object.refreshFilter();
                return;
            }
        }
        // With no lookup filter in the list, a lookup config is inserted at the front. Non-lookup
        // configs are not inserted, but the object is still refreshed.
        if (config != null && FilterHelper.isLookup(config.getId())) {
            list.add(0, config);
        }
        object.refreshFilter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the category model's resources when the fragment is destroyed.
        if (sortModel != null)
            sortModel.recycle();
    }

    /**
     * Implemented by the host to receive the current effect when the adjust tab is tapped.
     */
    public interface OnClickFASwitch {
        void onSwitchFilter(FilterInfo newfilter);

        void onAdjustClicked(FilterInfo filterInfo);
    }
}
