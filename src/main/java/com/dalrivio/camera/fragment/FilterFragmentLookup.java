/*
 * Shows a row of filter sort categories above a horizontal list of lookup filters, and applies the
 * chosen filter through the host's IFilterHandler. SortModel loads the sorts and each sort's
 * filters; every list is cached in the view model's result map, and once the view model reports
 * finished, all lists are merged in sort order into one adapter list. Tapping a filter whose file
 * is not on disk starts a single download, and its completion re-enters onFilterSelected to apply
 * it. A strength seekbar and a press-to-compare button drive the main-thread handler, which
 * re-applies the current config at the chosen strength.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.FilterAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.helper.IFilterHandler;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.model.WebFilterInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ParallaxRecyclerView;
import com.dalrivio.camera.utils.helper.FilterHelper;
import com.dalrivio.camera.viewmodel.FilterListViewModel;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.helper.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterFragmentLookup extends BaseFragment {
    /**
     * Delivered 800 ms after a sort-driven jump of the filter list; handling it only sets
     * canScroll back to true.
     */
    public static final int MSG_SCROLL_TO_SELECTED = 54;
    /**
     * Re-applies filterConfig at filterStrength; seekbar moves send it either at once or after a
     * 100 ms debounce.
     */
    public final int msgFilterValue = 601;
    /**
     * Carries an Integer seekbar progress in msg.obj and sets it on the seekbar 300 ms after the
     * views are built.
     */
    public final int msgSetProgress = 602;

    /**
     * Taken from the host context in onAttach and cleared in onDestroy.
     */
    public IFilterHandler filterHandler;

    public String sortKey;
    public String sortLabel;

    public SortModel sortModel;
    public FilterListViewModel viewModel;

    public SortAdapter sortAdapter;
    public FilterAdapter filterAdapter;

    public RecyclerView sortRecyclerView;
    public RecyclerView filterRecyclerView;

    public ImageView sortNoneView;
    public ImageView diffView;
    public ExtSeekBar2 strengthSeekBar;
    public TextView seekbarText;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL_TO_SELECTED:
                    canScroll = true;
                    break;

                case msgFilterValue:
                    if (filterConfig != null) {
                        filterConfig.setDefaultValue(filterStrength);
                        filterHandler.applyFilter(filterConfig, currentFilterIndex, selectedFilterId);
                    }

                    filterHandler.setFilterIntensity(filterStrength);
                    break;
                case msgSetProgress:
                    strengthSeekBar.setProgress((Integer) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Running downloads keyed by adapter position, which is also the task id passed back in the
     * download callbacks; created lazily in startDownload.
     */
    public SparseArray<DownLoadUtils> downloadTasks = null;
    /**
     * Position whose filter is currently applied, or -1 for none; it is reset to -1 while a
     * download for the tapped position runs.
     */
    public int appliedIndex = -1;
    /**
     * Last position chosen by the user or passed to applyFilterAt; -1 means no filter.
     */
    public int selectedIndex = -1;
    /**
     * Position sent with the msgFilterValue re-apply; it becomes 0 when applyFilterAt finds no
     * item at the requested index.
     */
    public int currentFilterIndex = -1;
    /**
     * Holds the sort id of the chosen filter (from getSortId), not the filter's own id.
     */
    public String selectedFilterId;
    public ArrayList<WebFilterInfo> filterInfos = new ArrayList<>();
    public VisualFilterConfig filterConfig = null;
    /**
     * Filter strength in the range 0 to 1, derived from seekbar progress over its max of 100.
     */
    public float filterStrength = 1.0f;
    public LinearLayoutManager filterLayoutManager;
    public boolean canScroll = true;

    /**
     * The arguments bundle is left empty, so sort arguments must be given through setSortArgs
     * before onCreateView, where initSortModel passes them to SortModel.
     */
    public static FilterFragmentLookup newInstance() {
        FilterFragmentLookup fragment = new FilterFragmentLookup();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        sortRecyclerView = (RecyclerView) findViewById(R.id.filter_sort);
        filterRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFilter);
        strengthSeekBar = (ExtSeekBar2) findViewById(R.id.sbarStrength);
        seekbarText = (TextView) findViewById(R.id.seekbatText);
        diffView = (ImageView) findViewById(R.id.diff);

        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, true));
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);

        filterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterAdapter = new FilterAdapter(getContext(), Glide.with(this));
        filterRecyclerView.setAdapter(filterAdapter);
        filterAdapter.setLookupMode(true);
        // A filter tap records the filter's sort id and position, applies or downloads the filter,
        // enables the strength controls only for a real position, and highlights the filter's sort
        // in the sort row.
        filterAdapter.setOnItemClickListener((com.dalrivio.listener.OnItemClickListener<WebFilterInfo>) (position, filterInfo) -> {
            selectedFilterId = filterInfo.getSortId();
            selectedIndex = position;
            onFilterSelected(position);
            setControlsEnabled(position >= 0);
            selectSortById(filterInfo.getSortId());
        });
        ParallaxRecyclerView mParallax = (ParallaxRecyclerView) filterRecyclerView;
        mParallax.setListener(new ParallaxRecyclerView.OnLoadListener() {
            @Override
            public void onFirstItemVisible(int position) {
                // Keeps the sort row in step with scrolling: the sort of the first visible filter
                // is highlighted and scrolled into view, and the first matching sort wins.
                if (!canScroll)
                    return;
                String sortId = filterInfos.get(position).getSortId();
                for (int i = 0; i < sortAdapter.getItems().size(); i++) {
                    if (TextUtils.equals(sortId,
                            ((com.dalrivio.bean.ISortApi) sortAdapter.getItems().get(i)).getId())) {
                        sortAdapter.setSelectedPosition(i);
                        sortRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                }
            }

            @Override
            public void onRequestMoreData() {
            }

            @Override
            public void onRequestFinish() {

            }
        });

        sortAdapter.setItems(new ArrayList<>(), -1);
        // Tapping a sort jumps the filter list so the first filter of that sort sits at the left
        // edge (offset 0), then schedules the delayed MSG_SCROLL_TO_SELECTED, first removing any
        // earlier one so only the latest jump counts.
        sortAdapter.setOnItemClickListener((position, sortId) -> {
            sortRecyclerView.smoothScrollToPosition(position);
            for (int i = 0; i < filterInfos.size(); i++) {
                WebFilterInfo webFilterInfo = filterInfos.get(i);
                if (webFilterInfo.getSortId().equals(sortId) && webFilterInfo.isFirstInSort()) {
                    filterLayoutManager.scrollToPositionWithOffset(i, 0);
                    filterLayoutManager.setStackFromEnd(true);
                    handler.removeMessages(MSG_SCROLL_TO_SELECTED);
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_SELECTED, 800);
                    break;
                }
            }
        });

        // 初始设置滚动条比例

        strengthSeekBar.setMin(0);
        strengthSeekBar.setMax(100);
        // filterConfig is still null on a first build, so the seekbar starts at its max; a config
        // default of 0.6 would instead give progress 60.
        final float defaultValue = (filterConfig != null ? filterConfig.getDefaultValue() : Float.NaN);
        final int progress = Float.isNaN(defaultValue) ? (strengthSeekBar.getMax())
                : (int) (defaultValue * strengthSeekBar.getMax());
        // The progress is set once on the next layout pass and again 300 ms later by
        // msgSetProgress, which repeats the value after the seekbar has settled.
        strengthSeekBar.post(() -> strengthSeekBar.setProgress(progress));
        Message message = new Message();
        message.what = msgSetProgress;
        message.obj = progress;
        handler.sendMessageDelayed(message, 300);
        seekbarText.setText(String.format(Locale.getDefault(), "%d", progress));
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: progress 37 gives filterStrength 37 / 100.0 = 0.37.
                    filterStrength = progress / (strengthSeekBar.getMax() + 0.0f);

                    seekbarText.setText("" + progress);
                    handler.removeMessages(msgFilterValue);
                    // Throttles re-applying the config: a jump of more than 8 from the last sent
                    // value, such as 20 to 30, is sent at once and becomes the new reference,
                    // while a small step such as 30 to 33 replaces any pending message with one
                    // delayed 100 ms. Intensity is still pushed to the handler and RecorderCore on
                    // every change.
                    if (Math.abs(lastProgress - progress) > 8) {
                        handler.sendEmptyMessage(msgFilterValue);
                        lastProgress = progress;
                    } else {
                        handler.sendEmptyMessageDelayed(msgFilterValue, 100);
                    }
                    filterHandler.setFilterIntensity(progress * 1.0f / strengthSeekBar.getMax());
                    RecorderCore.setFilterValue(progress * 1.0f / strengthSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb drops any pending debounce and re-applies at once, so the
                // final value is always applied.
                handler.removeMessages(msgFilterValue);
                handler.sendEmptyMessage(msgFilterValue);
            }
        });
        // Press-to-compare: pressing applies the empty config without replacing filterConfig, and
        // releasing or cancelling re-applies filterConfig. Returning true consumes the DOWN event
        // so that the UP and CANCEL events still reach this listener.
        diffView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                createNoneConfig();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (filterConfig != null) {
                    filterHandler.applyFilter(filterConfig, selectedIndex, selectedFilterId);
                }
            }
            return true;
        });
        setControlsEnabled(selectedIndex >= 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IFilterHandler; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        filterHandler = (IFilterHandler) context;
    }

    public void setSortArgs(String sortKey, String sortLabel) {
        this.sortKey = sortKey;
        this.sortLabel = sortLabel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_lookup_base_layout, container, false);
        viewModel = new ViewModelProvider(this).get(FilterListViewModel.class);
        // Once loading finishes, the cached per-sort lists are concatenated in the view model's
        // sort order, skipping sorts with no list or an empty one, and the filter list jumps to
        // the first filter of the sort selected in the sort row.
        viewModel.getFinishedLiveData().observe(getViewLifecycleOwner(), finished -> {
            if (finished != null && finished) {
                int count = viewModel.getSortList().size();
                ArrayList<WebFilterInfo> webFilterInfos = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ISortApi sort = (com.dalrivio.bean.ISortApi) viewModel.getSortList().get(i);
                    ArrayList<WebFilterInfo> list = (ArrayList<WebFilterInfo>) viewModel.getResultMap().get(sort.getId());

                    if (list == null || list.size() <= 0) continue;

                    webFilterInfos.addAll(list);
                }
                setFilterInfos(webFilterInfos);
                for (int i = 0; i < filterInfos.size(); i++) {
                    WebFilterInfo webFilterInfo = filterInfos.get(i);
                    if (webFilterInfo.getSortId().equals(sortAdapter.getSelectedSortId()) && webFilterInfo.isFirstInSort()) {
                        filterLayoutManager.scrollToPositionWithOffset(i, 0);
                        filterLayoutManager.setStackFromEnd(true);
                        handler.removeMessages(MSG_SCROLL_TO_SELECTED);
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_SELECTED, 800);
                        break;
                    }
                }
            }
        });
        sortNoneView = (ImageView) findViewById(R.id.sort_none);
        sortNoneView.setOnClickListener(v -> clearSelection());

        initViews();
        initSortModel();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the handler is the signal that the download and data callbacks check, so late
        // callbacks stop before touching views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        sortModel = null;
        if (filterAdapter != null) {
            filterAdapter = null;
        }
        if (downloadTasks != null) {
            downloadTasks.clear();
            downloadTasks = null;
        }
        filterHandler = null;
        sortAdapter = null;
        viewModel = null;
        filterLayoutManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        filterRecyclerView = null;
        sortRecyclerView = null;
    }

    /**
     * Resets the selection to no filter: the adapter highlight is cleared, the empty config is
     * applied through applyFilterAt(-1), and the strength controls are disabled.
     */
    private void clearSelection() {
        appliedIndex = -1;
        filterAdapter.selectPosition(-1);
        selectedFilterId = "";
        applyFilterAt(-1);
        setControlsEnabled(false);
    }

    private void setControlsEnabled(boolean enabled) {
        if (strengthSeekBar != null) {
            strengthSeekBar.setEnabled(enabled);
        }
        if (diffView != null) {
            diffView.setEnabled(enabled);
        }
        if (sortNoneView != null) {
            sortNoneView.setEnabled(enabled);
        }
        // INVISIBLE rather than GONE, so the seekbar row keeps its space and the layout does not
        // shift when controls toggle.
        findViewById(R.id.ll_sbar).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A valid position builds its config through FilterHelper with the current strength and pushes
     * that strength to RecorderCore as well. A position with no adapter item falls back to index 0
     * with a VisualFilterConfig built from 0. A negative position applies the empty config from
     * createNoneConfig.
     */
    private void applyFilterAt(int index) {
        selectedIndex = index;
        currentFilterIndex = index;
        if (index >= 0) {
            WebFilterInfo filterInfo = filterAdapter.getItem(index);
            if (filterInfo != null) {
                filterConfig = FilterHelper.createConfig(filterInfo);
                if (filterConfig != null) {
                    filterConfig.setDefaultValue(filterStrength);

                    filterHandler.applyFilter(filterConfig, index, selectedFilterId);
                    RecorderCore.setFilterValue(filterStrength);
                }
            } else {
                currentFilterIndex = 0;
                filterConfig = new VisualFilterConfig(0);
                filterHandler.applyFilter(filterConfig, 0, selectedFilterId);
            }
        } else {
            filterConfig = createNoneConfig();
        }
    }

    /**
     * Highlights and scrolls to the sort whose id matches and stores that id in selectedFilterId;
     * when nothing matches, nothing changes.
     */
    private void selectSortById(String sortId) {
        if (sortAdapter != null && sortAdapter.getItems() != null) {
            for (int i = 0; i < sortAdapter.getItems().size(); i++) {
                if (TextUtils.equals(sortId,
                        ((com.dalrivio.bean.ISortApi) sortAdapter.getItems().get(i)).getId())) {
                    sortAdapter.setSelectedPosition(i);
                    selectedFilterId = sortId;
                    sortRecyclerView.smoothScrollToPosition(i);
                    return;
                }
            }
        }
    }

    private void initSortModel() {
        sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onSortLoaded(ArrayList data) {
                // Only the first sort's data is requested here; the whole sort list goes to the
                // view model, and the sort row preselects the sort matching selectedFilterId, or
                // the first one.
                if (data != null && !data.isEmpty()) {
                    ISortApi sort = (com.dalrivio.bean.ISortApi) data.get(0);
                    sortModel.loadSortData(sort.getId(), sort.getName(), sort.getColor());
                    viewModel.loadSortList(data);
                    sortAdapter.setItems(data, findSortPosition(data, selectedFilterId));
                } else {
                    sortAdapter.setItems(new ArrayList<>(), -1);
                }
            }

            @Override
            public void onDataLoaded(List dataList, String iSortApi) {
                if (dataList != null) {
                    // Cached per sort id so the merge on finish can rebuild the full list.
                    // The view model's pool threads write this map too.
                    synchronized (viewModel.getResultMap()) {
                        viewModel.getResultMap().put(iSortApi, (ArrayList<WebFilterInfo>) dataList);
                    }
                    // Until the view model reports finished, the adapter shows just this sort's
                    // list; the finish observer later replaces it with the merged list.
                    applyFilterList((ArrayList<WebFilterInfo>) dataList, iSortApi);
                }
            }


        }, sortKey, sortLabel, ModeDataUtils.getModeConfig());
        sortModel.load();
    }

    /**
     * Falls back to 0, the first sort, when no id matches, including when sortId is null and no
     * sort id is null.
     */
    public final int findSortPosition(List sorts, String sortId) {
        int count = sorts.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(sortId, ((com.dalrivio.bean.ISortApi) sorts.get(i)).getId())) {
                return i;
            }
        }
        return 0;
    }

    public final void applyFilterList(ArrayList<WebFilterInfo> dataList, String sortId) {
        // Skips results that arrive after the fragment stops running or is destroyed.
        if (!isRunning || handler == null) {
            return;
        }
        setFilterInfos(dataList);
    }

    public final void setFilterInfos(ArrayList<WebFilterInfo> dataList) {
        // Each entry's local path is recomputed from its URL, so the existence check in
        // onFilterSelected finds files downloaded earlier.
        for (WebFilterInfo info : dataList) {
            info.setLocalPath(buildLocalPath(info));
        }
        filterInfos = dataList;
        // The applied index follows the selected one only while no download is pending; during a
        // download it stays -1 until Finished re-selects the position.
        if (downloadTasks == null || downloadTasks.size() == 0) {
            appliedIndex = selectedIndex;
        }
        filterAdapter.setItems(dataList, selectedIndex);
    }

    private String buildLocalPath(WebFilterInfo info) {
        // The file name is the MD5 of the URL, so the same URL always maps to the same file in the
        // filter directory.
        return PathUtils.getFilterPath() + "/" + com.alvaza.base.http.MD5.getMD5(info.getUrl());
    }

    /**
     * Applies a VisualFilterConfig built from 0 with index -1 and id "0", then returns it so
     * applyFilterAt can keep it as filterConfig.
     */
    public final VisualFilterConfig createNoneConfig() {
        VisualFilterConfig config = new VisualFilterConfig(0);
        filterHandler.applyFilter(config, -1, "0");
        return config;
    }

    public void onFilterSelected(int position) {
        sortAdapter.selectBySortId(selectedFilterId);
        if (position >= 0) {
            // is filter
            WebFilterInfo filterInfo = filterAdapter.getItem(position);
            // Re-tapping the filter already applied, or a position with no item, changes nothing.
            if (appliedIndex == position || filterInfo == null) {
                return;
            }
            if (!FileUtils.isExist(filterInfo.getLocalPath())) {
                // When checkNetworkInfo returns 0, no download is tried: the highlight reverts to
                // the applied filter and a toast asks the user to turn on Wi-Fi.
                if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                    filterAdapter.selectPosition(appliedIndex);
                    showToast(getString(R.string.please_open_wifi));
                } else {
                    // Clearing appliedIndex here keeps the appliedIndex == position check from
                    // stopping the re-entry from Finished once the file exists.
                    appliedIndex = -1;
                    startDownload(position, filterInfo);
                }
            } else {
                applyFilterAt(position);
                appliedIndex = position;
                filterAdapter.selectPosition(position);
            }
        } else {
            // is none， need remove filter
            appliedIndex = position;
            applyFilterAt(position);
            filterAdapter.selectPosition(appliedIndex);

        }
    }

    /**
     * Allows a single download at a time: the task is created only when no other task is
     * registered, and otherwise the list is simply redrawn. The task id equals the adapter
     * position, which is why each callback casts idOfTask back to an int position.
     */
    public final void startDownload(final int index, final WebFilterInfo filterInfo) {
        if (downloadTasks == null) {
            downloadTasks = new SparseArray<>();
        }
        // A new download starts only while no other one is pending
        if (downloadTasks.size() <= 0 && downloadTasks.get(index) == null) {
            DownLoadUtils task = new DownLoadUtils(getContext(), index, filterInfo.getUrl(), buildLocalPath(filterInfo));
            task.DownFile(new IDownFileListener() {
                @Override
                public void onProgress(long idOfTask, int progress) {
                    if (!isRunning || handler == null || filterAdapter == null)
                        return;
                    filterAdapter.setPendingPosition((int) idOfTask, progress);
                }

                @Override
                public void Finished(long idOfTask, String localFile) {
                    // The task entry is removed before the running check, so a finished download
                    // never blocks the next one, even after the fragment stops.
                    if (downloadTasks != null)
                        downloadTasks.remove((int) idOfTask);
                    if (!isRunning || handler == null) {
                        return;
                    }
                    // Storing the returned path and calling onFilterSelected again applies the
                    // filter, because the file now exists and appliedIndex is -1.
                    filterInfo.setLocalPath(localFile);
                    if (filterAdapter != null) {
                        filterAdapter.selectPositionAndClearPending((int) idOfTask);
                        filterRecyclerView.smoothScrollToPosition((int) idOfTask);
                        onFilterSelected((int) idOfTask);
                    }
                }

                @Override
                public void Canceled(long idOfTask) {
                    // A cancelled download is unregistered and its row's progress is reset,
                    // leaving the filter unapplied.
                    if (downloadTasks != null)
                        downloadTasks.remove((int) idOfTask);
                    if (!isRunning || handler == null || filterAdapter == null)
                        return;
                    filterAdapter.selectPositionAndResetProgress((int) idOfTask);
                }
            });

            // The task is registered, and the row marked pending, only while the fragment is still
            // running.
            if (isRunning && handler != null) {
                downloadTasks.put(index, task);
                if (filterAdapter != null)
                    filterAdapter.startPendingDownload(index);
            }

        } else {
            filterAdapter.notifyDataSetChanged();
        }
    }
}
