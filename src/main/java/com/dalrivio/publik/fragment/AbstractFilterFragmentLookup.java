/*
 * A fragment base for a filter picker that loads filter categories and their items from configured
 * URLs. It shows them in a horizontal category bar and a filter list, and downloads filter files
 * on demand before applying them. sortModel fetches the categories, then each loaded category's
 * items go into the view model's result map under the category id. When the view model reports
 * finished, all items are joined in category order and the list jumps to the selected category's
 * first item. Selecting an item applies it if its file exists, otherwise it starts a download
 * whose completion selects it. scrollHandler doubles as a liveness flag: callbacks stop once
 * onDestroyView nulls it.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.viewmodel.FilterListViewModel;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.database.FilterData;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.utils.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractFilterFragmentLookup extends FilterFragmentLookupBase {
    public FilterListViewModel filterListViewModel;
    /**
     * In-flight downloads keyed by list position; an entry leaves when its download finishes or is
     * canceled.
     */
    public SparseArray downloaders = null;

    public SortModel sortModel;

    /**
     * Message that sets autoScrollEnabled 800 ms after a jump to a category's first item.
     */
    public final int MSG_SCROLL_HIGHLIGHT = 54;
    /**
     * Created in onCreateView and nulled in onDestroyView; download callbacks treat null as the
     * view being gone.
     */
    public Handler scrollHandler = null;

    private void startDownload(final int index, final WebFilterInfo info) {
        if (downloaders == null) {
            downloaders = new SparseArray();
        }
        // Only one download runs at a time: while any entry is in the map, a new request just
        // refreshes the adapter and returns.
        if (downloaders.size() > 0 || downloaders.get(index) != null) {
            adapter.notifyDataSetChanged();
            String path = info.getUrl();
            return;
        }
        // The task id is the list index, so the callbacks cast taskId back to the item's position.
        DownLoadUtils downloader = new DownLoadUtils(getContext(), index,
                info.getUrl(), getFilterFilePath(info));
        downloader.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long taskId, int progress) {
                if (!isActive)
                    return;

                if (scrollHandler == null)
                    return;

                if (adapter != null)
                    adapter.updateProgressAt((int) taskId, progress);

            }

            @Override
            public void Finished(long taskId, String filepath) {
                // The entry is removed before the liveness checks so the map stays accurate even
                // after the view is gone.
                if (downloaders != null) {
                    downloaders.remove((int) taskId);
                }
                if (!isActive)
                    return;

                if (scrollHandler == null)
                    return;
                // Persisting the local path lets the next selection find the file and apply it
                // without downloading.
                info.setLocalPath(filepath);
                FilterData.getInstance().saveFilter(info);
                if (adapter != null) {
                    int pendingId = (int) taskId;
                    adapter.clearDownloading(pendingId);
                    filterRecyclerView.smoothScrollToPosition(pendingId);
                    // onItemSelected set lastIndex to -1 before starting this download, so this
                    // call is not stopped by the same-position check and applies the filter.
                    onItemSelected(pendingId);
                }
            }

            @Override
            public void Canceled(long id) {
                if (downloaders != null) {
                    downloaders.remove((int) id);
                }
                if (!isActive)
                    return;

                if (scrollHandler == null)
                    return;

                if (null != adapter) {
                    // Clears the pending highlight for a canceled item.
                    adapter.resetSelection((int) id);
                }
            }

        });
        if (isActive && scrollHandler != null) {
            // The download is tracked only while the view is alive; otherwise it still runs but
            // does not block later requests.
            downloaders.put(index, downloader);
            if (adapter != null) {
                adapter.setPendingSelection(index);
            }
        }
    }

    private String getFilterFilePath(WebFilterInfo info) {
        String path = info.getUrl();
        // The local file name is the MD5 of the URL inside the filter directory, so one URL always
        // maps to one file.
        return PathUtils.getFilterPath() + "/" + MD5.getMD5(path);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view model is scoped to this fragment, so it survives view recreation along with its
        // result map.
        filterListViewModel = new ViewModelProvider(this).get(FilterListViewModel.class);
        filterListViewModel.getFinishedLiveData().observe(getViewLifecycleOwner(), finished -> {
            if (finished != null && finished) {
                // Joins items in category order and skips categories that have nothing loaded yet.
                int sortListSize = filterListViewModel.getSortList().size();
                ArrayList<WebFilterInfo> filterList = new ArrayList<>();
                for (int i = 0; i < sortListSize; i++) {
                    ISortApi sortEntry = (ISortApi) filterListViewModel.getSortList().get(i);
                    ArrayList data = (ArrayList) filterListViewModel.getResultMap().get(sortEntry.getId());
                    if (data != null && !data.isEmpty()) {
                        filterList.addAll(data);
                    }
                }
                showFilterList(filterList);
                //选中其中一项
                for (int i = 0; i < items.size(); i++) {
                    WebFilterInfo info = (WebFilterInfo) items.get(i);
                    // Finds the first item of the category selected in the bar. Any pending
                    // highlight message is dropped first, so repeated jumps restart the 800 ms
                    // delay.
                    if (!info.getSortId().equals(sortAdapter.getSelectedId())) {
                        continue;
                    }

                    if (info.isFirstInSort()) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        layoutManager.setStackFromEnd(true);
                        scrollHandler.removeMessages(MSG_SCROLL_HIGHLIGHT);
                        scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_HIGHLIGHT, 800);
                        break;
                    }
                }

            }
        });

        // LiveData delivers only once the view lifecycle is started, which is after this method
        // returns, so the observer always sees a handler.
        initHandler();
        sortRecyclerView = (RecyclerView) getChildView(R.id.filter_sort);
        // Stays hidden until showFilterList has items to show.
        strengthSeekBar.setVisibility(View.INVISIBLE);
        return rootView;
    }

    private void initHandler() {
        scrollHandler = new Handler(msg -> {
            switch (msg.what) {
                case MSG_SCROLL_HIGHLIGHT:
                    autoScrollEnabled = true;
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (downloaders != null) {
            // Cancels every download through the static helper, then forgets the map.
            DownLoadUtils.forceCancelAll();
            downloaders.clear();
        }

        if (scrollHandler != null) {
            scrollHandler = null;
        }

        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            adapter = null;
        }

        rootView = null;
    }

    private void initViews() {
        // An empty listener that consumes taps so they don't reach views underneath.
        getChildView(R.id.rl_lookup).setOnClickListener(v -> {
            // 空实现 拦截触摸事件
        });
        sortLayoutManager = new WrapContentLinearLayoutManager(getContext());
        sortLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sortRecyclerView.setLayoutManager(sortLayoutManager);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);
        // The bar starts empty with no selection until categories arrive.
        sortAdapter.setItems(new ArrayList<>(), -1);

        applyButton = (ImageView) getChildView(R.id.sort_none);
        applyButton.setEnabled(false);
        applyButton.setOnClickListener(v -> {
            // The "none" button: it clears both indices and the category, applies index -1 (the
            // no-filter case), then cancels and confirms the editor.
            pendingIndex = -1;
            lastIndex = -1;
            adapter.updateSelection(-1);

            // 设置'无'滤镜
            currentSortId = "";

            applyFilter(-1);
            setControlsEnabled(false);
            if (editor != null) {
                editor.cancel();
                editor.onSure();
            }
            sortAdapter.setUseAltIcon(false);
        });

        sortAdapter.setOnItemClickListener((position, id) -> {
            sortRecyclerView.smoothScrollToPosition(position);

            // Same jump as in the finished observer, but for the tapped category id.
            for (int i = 0; i < items.size(); i++) {
                WebFilterInfo info = (WebFilterInfo) items.get(i);
                if (!info.getSortId().equals(id)) {
                    continue;
                }

                if (info.isFirstInSort()) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    layoutManager.setStackFromEnd(true);
                    scrollHandler.removeMessages(MSG_SCROLL_HIGHLIGHT);
                    scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_HIGHLIGHT, 800);
                    break;
                }
            }

        });

        UIConfiguration uiConfiguration = BaseSdkEntry.getSdkService().getUIConfig();
        String typeUrl = uiConfiguration.mResTypeUrl;
        String itemsUrl = uiConfiguration.filterUrl;
        sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List sortEntries) {

            }

            @Override
            public void onSortLoaded(ArrayList sortEntries) {
                if (sortEntries == null || sortEntries.isEmpty()) {
                    sortAdapter.setItems(new ArrayList<>(), 0);

                } else {
                    // Only the first category's items are requested here; the view model receives
                    // the full category list.
                    ISortApi first = (ISortApi) sortEntries.get(0);
                    sortModel.loadSortData(first.getId(), first.getName(), first.getColor());
                    // The sort bar's adapter draws the editor's sort entries.
                    ArrayList<com.pelvovik.model.ISortApi> showEntries = new ArrayList<>();
                    for (Object e : sortEntries) {
                        ISortApi sort = (ISortApi) e;
                        com.pelvovik.model.ISortApi entry = new com.pelvovik.model.ISortApi(sort.getId(), sort.getName());
                        entry.setIcon(sort.getIcon());
                        entry.setIconChecked(sort.getIconChecked());
                        entry.setIconUnchecked(sort.getIconUnchecked());
                        entry.setType(sort.getType());
                        showEntries.add(entry);
                    }
                    sortAdapter.replaceItems(showEntries, 0);
                    filterListViewModel.loadSortList(sortEntries);
                }

                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onDataLoaded(List results, String sortId) {
                // Each category's result is stored under its id. Until the finished signal builds
                // the combined list, the list shows just this category's items.
                if (results != null) {
                    HashMap resultMap = filterListViewModel.getResultMap();
                    ArrayList<WebFilterInfo> filterList = (ArrayList<WebFilterInfo>) results;
                    // The view model's pool threads write this map too.
                    synchronized (resultMap) {
                        resultMap.put(sortId, filterList);
                    }

                    if (adapter != null) {
                        showFilterList(filterList);
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        }, typeUrl, itemsUrl, ModeDataUtils.getModeConfig());

        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (null != sortModel) {
                    // Retry reloads the categories; it reports false when no model exists.
                    sortModel.load();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
            }
        });
        // Unless both URLs are set, nothing is loaded and an error is shown instead.
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(itemsUrl)) {
            sortModel.load();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_url_null), false);
        }

        if (filterHandler != null) {
            // Controls are enabled only when an item is already selected.
            setControlsEnabled(selectedIndex >= 0);
        }
    }

    private void showFilterList(ArrayList<WebFilterInfo> filterList) {
        strengthSeekBar.setVisibility(View.VISIBLE);
        items = filterList;
        // Also records selectedIndex as lastIndex, so tapping that item does not reapply it.
        adapter.setItems(items, (lastIndex = selectedIndex));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onItemSelected(int position) {
        sortAdapter.selectById(currentSortId);
        if (position >= 0) {
            WebFilterInfo info = adapter.getItemAt(position);
            // Tapping the applied item again, or a position with no item, does nothing.
            if (lastIndex == position || info == null) {
                return;
            }
            // The file counts as present at either the saved local path or the MD5-derived path.
            if (FileUtils.isExist(info.getLocalPath()) || FileUtils.isExist(getFilterFilePath(info))) {
                applyFilter(position);
                lastIndex = position;
                adapter.updateSelection(lastIndex);
                FilterData.getInstance().recordUsage(info.getUrl());

            } else {
                // With no network, the highlight returns to the previous item and the user is
                // asked to enable Wi-Fi.
                if (CoreUtils.checkNetworkInfo(context) == 0) {
                    adapter.updateSelection(lastIndex);
                    showToast(getString(R.string.please_open_wifi));
                    return;
                }
                // Reset so the Finished callback, which calls back here with this position, is not
                // stopped by the same-position check.
                lastIndex = -1;
                startDownload(position, info);
            }
        } else {
            // Negative positions mean no filter and are applied at once, with no file check.
            lastIndex = position;
            applyFilter(lastIndex);
            adapter.updateSelection(lastIndex);
        }
    }

    @Override
    public void onFilterChanged(int position, String sortId) {
        // Records a selection made elsewhere; the list highlight is updated only if the adapter
        // still exists.
        selectedIndex = position;
        currentSortId = sortId;
        selectSortItem(sortId);
        if (adapter != null) {
            adapter.updateSelection(selectedIndex);
        }
    }

}
