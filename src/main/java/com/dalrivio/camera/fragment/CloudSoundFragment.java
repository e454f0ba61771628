/*
 * Shows a paged list of online audio, fetched through SortModel into items and shown by
 * SoundAdapter, and hands a chosen track with its clip range to an OnSelectionListener.
 * onCreateView builds the views and runs the first load. updateParams resets paging and reloads
 * only once the adapter exists. The scroll listener is attached in onResume and removed in
 * onPause, and it asks for the next page when scrolling stops on the last row. page and pageCount
 * are shared by loadData, the page callback and the scroll listener.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.bean.MusicData;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线音乐
 */
public class CloudSoundFragment extends BaseFragment {


    /**
     * Passed both to the SortModel constructor and to every loadPageData call.
     */
    public String mediaType = "audio";
    public String keyword;
    public String subKey;


    public SortModel sortModel;
    public SoundAdapter adapter;

    /**
     * page is the last page requested and pageCount is the total the model reported; more pages
     * remain while page < pageCount.
     */
    public int page;
    public int pageCount;

    /**
     * Holds every page loaded so far for the current query; it is cleared on a new load and on
     * cancel.
     */
    public final ArrayList<MusicData> items = new ArrayList<>();
    public TextView nameView;
    public String title;
    public RecyclerView recyclerView;

    /**
     * @param keyword 搜索关键字
     * @param subKey  分类关键字
     */
    public void updateParams(String keyword, String subKey, String mediaType) {
        this.keyword = keyword;
        this.subKey = subKey;
        // Before onCreateView the adapter is null, so only the parameters are stored and the load
        // in onCreateView picks them up.
        this.page = 1;
        this.mediaType = mediaType;
        this.pageCount = 1;
        if (adapter != null) {
            loadData();
        }
    }

    /**
     * A title set before the view exists is kept and applied in onCreateView.
     */
    public void setTitle(String title) {
        this.title = title;
        if (nameView != null) {
            nameView.setText(title);
        }
    }


    private void initViews() {
        nameView = findViewById(R.id.tv_name);
        recyclerView = findViewById(R.id.rv_music);
        adapter = new SoundAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SoundAdapter.ItemClickListener<MusicData>() {
            @Override
            public void onItemSelected(final int position) {
                // The cast requires the list's layout manager to be a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Example: tapping row 7 while row 7 is the last visible row and the adapter holds
                // 10 items scrolls to it; tapping row 9 of 10 does not.
                if (position == lastVisibleItemPosition && lastVisibleItemPosition + 1 < adapter.getItemCount()) {
                    //对于底部个数要大于最大值的位置才需要向上滚动
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 100);

                }
            }

            @Override
            public void onItemClick(int position, MusicData music) {
                // Taps on tracks without a local file are ignored.
                if (listener != null && music != null && music.isLocalFileExist()) {
                    adapter.releasePlayer();
                    int end = adapter.getClipEnd();
                    int start = adapter.getClipStart();
                    Music build = music.getMusic();

                    // An end of -1 means no clip end was chosen, so the range runs from the start
                    // to the track's full duration; start 2000 ms with end -1 gives
                    // setTimeRange(msToSeconds(2000), getDuration()).
                    if (end == -1) {
                        build.setTimeRange(Utils.msToSeconds(start), build.getDuration());
                    } else {
                        build.setTimeRange(Utils.msToSeconds(start), Utils.msToSeconds(end));
                    }
                    listener.onSelected(music);
                }
            }
        });
    }


    private void loadData() {
        // Without a context no request is made and the mask stays shown.
        if (getContext() == null) {
            findViewById(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        // The previous model is recycled before a new one replaces it.
        if (sortModel != null) {
            sortModel.recycle();
        }
        sortModel = new SortModel(new SortModel.PageCallBack<MusicData>() {

            @Override
            public void onSortLoaded(List list) {
            }

            @Override
            public void onPageLoaded(List<MusicData> data, String keyword, int page, int pageCount) {
                // The model's reply overwrites the paging state, which drives the footer and the
                // next scroll load.
                CloudSoundFragment.this.page = page;
                CloudSoundFragment.this.pageCount = pageCount;
                if (data != null) {
                    // Pages are appended, so items grows in the order replies arrive.
                    items.addAll(data);
                }
                refreshFooter();
                findViewById(R.id.mask).setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                // A failed load-more page is given back, so the next scroll can request it again.
                if (page > 1) {
                    page--;
                    adapter.setFootState(SoundAdapter.FootLoading.LOADING);
                }
                // The mask is shown on any failure, whether first page or later.
                findViewById(R.id.mask).setVisibility(View.VISIBLE);
            }

            // The footer shows LOADING while pages remain and LOADING_NO on the last one: page 2
            // of 5 gives LOADING, page 5 of 5 gives LOADING_NO. The full list is then pushed to
            // the adapter.
            public final void refreshFooter() {

                if (pageCount > page) {
                    adapter.setFootState(SoundAdapter.FootLoading.LOADING);
                } else {
                    adapter.setFootState(SoundAdapter.FootLoading.LOADING_NO);
                }
                if (adapter != null)
                    adapter.setMusicList(items);
            }
        }, null, subKey, mediaType);
        // Paging is reset and old rows dropped before the request, so the first page of the new
        // query does not mix with earlier results.
        this.page = 1;
        this.pageCount = 1;

        items.clear();
        sortModel.loadPageData(mediaType, keyword, page);
    }

    /**
     * The last visible row is recorded on each scroll event and checked only when scrolling comes
     * to rest.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public int lastVisiblePosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 滚动到最后一项且还有下一页时加载更多
                if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (pageCount > page) {
                        // page is raised before the request, so onFailed can lower it again.
                        // Example: 10 items, row 9 visible, page 1 of 3 requests page 2.
                        page++;
                        adapter.setFootState(SoundAdapter.FootLoading.LOADING_ING);
                        sortModel.loadPageData(mediaType, keyword, page);
                    }

                }
            }
        }
    };

    public interface OnSelectionListener {
        void onSelected(MusicData item);

        void onComplete();
    }

    public OnSelectionListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_edit_cloud_sound, container, false);
        initViews();
        loadData();
        nameView.setText(title);
        // Cancel always pauses playback; the list is cleared and onComplete sent only when a
        // listener is set.
        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            adapter.pausePlayback();
            if (listener != null) {
                items.clear();
                listener.onComplete();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (sortModel != null) {
            sortModel.recycle();
        }
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops playback and clears the checked row, and unregisters the scroll listener so no
        // page loads while paused; onResume adds it back, keeping one registration.
        if (adapter != null) {
            adapter.stopPlayback();
            adapter.setChecked(-1);
        }
        super.onPause();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }
}
