/*
 * Loads a category of music or sound effects page by page from a SortModel into a SoundAdapter
 * list, and hands a chosen track to one of two listeners. The host sets the query with setQuery
 * and optionally a title and listeners; onAttach reads the "audio_effect" argument, onCreateView
 * inflates the matching layout and starts loading page 1. Every arriving page is appended to the
 * shared items list, and scrolling near the end requests the next page, with loadingMore,
 * currentPage and totalPage keeping one request in flight. A click yields an AudioMusicInfo for
 * OnSelectionListener or, without one, a SoundInfo for OnPageListener. Playback stops and the
 * scroll listener is removed on pause or hide, and it is re-added on resume or show.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.OnPageListener;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:云音乐界面
 */
public class CloudSoundFragment extends BaseV4Fragment {
    public SoundAdapter adapter;
    public String categoryId;
    public String categoryName;
    /**
     * Last page requested; it is raised before a load-more request and lowered again if that
     * request fails.
     */
    public int currentPage;
    public RecyclerView recyclerView;
    public SortModel sortModel;
    /**
     * Page count from the latest response; reset to 1 for every new query.
     */
    public int totalPage;
    public LoadingListener loadingListener;
    public OnSelectionListener selectionListener;
    public TextView titleView;
    public boolean audioEffect = false;
    public String title;
    public OnPageListener<SoundInfo> pageListener;
    public String mediaType = "audio";
    /**
     * Accumulates all loaded pages; cleared on a new query and on cancel, and handed to the
     * adapter in full after each page.
     */
    public final ArrayList items = new ArrayList();
    /*自动加载一次*/
    public boolean autoLoad = true;

    /**
     * Never reset, so loadingListener.onLoading fires only for the first page ever loaded by this
     * fragment.
     */
    public boolean firstLoad = true;

    public SoundAdapter.ItemClickListener itemClickListener = new SoundAdapter.ItemClickListener<WebMusicInfo>() {
        @Override
        public void onItemSelected(int position) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // The last at least partly visible row counts here, unlike the fully visible row
                // used by the scroll listener.
                int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int nextPosition = position + 1;
                // Example: 20 rows with row 7 the last visible; selecting 7 scrolls to it 100 ms
                // later, selecting row 19 does not scroll because no row follows.
                if (position == lastCompletelyVisibleItemPosition && nextPosition < adapter.getItemCount()) {
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(position);
                    }, 100);
                }
            }
        }

        @Override
        public void onItemClick(int position, WebMusicInfo soundInfo) {
            // Tracks without a local file are ignored.
            if (soundInfo == null || !soundInfo.isExists()) {
                return;
            }
            if (null != selectionListener) {
                // An end position of -1 means no trim end was chosen, so the track's full duration
                // is used as the end.
                if (adapter.getEndPosition() == -1) {
                    selectionListener.onSelected(new AudioMusicInfo(soundInfo.getLocalPath(),
                            soundInfo.getMusicName(), adapter.getStartPosition(), soundInfo.getDuration(), soundInfo.getDuration()));
                } else {
                    selectionListener.onSelected(new AudioMusicInfo(soundInfo.getLocalPath(),
                            soundInfo.getMusicName(), adapter.getStartPosition(), adapter.getEndPosition(), soundInfo.getDuration()));
                }
            } else if (null != pageListener) {
                SoundInfo sound = convertToSoundInfo(soundInfo);
                pageListener.onPageScrolled(sound);
                adapter.notifyItemChanged(position);
            }
        }
    };
    public boolean loadingMore = false;
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Updated in onScrolled and read in onScrollStateChanged, so load-more is decided on
        // scroll-state changes.
        public int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (adapter == null || CloudSoundFragment.this.recyclerView == null) {
                return;
            }
            // Example: 40 rows with row 31 the last fully visible gives 31 > 30, so the next page
            // is requested if any remain; loadingMore blocks further requests until the page
            // arrives or fails.
            if (!loadingMore && lastVisiblePosition > adapter.getItemCount() - 10 && lastVisiblePosition <= adapter.getItemCount()
                    && totalPage > currentPage) {
                loadingMore = true;
                currentPage++;
                adapter.setFootLoading(SoundAdapter.FootLoading.LOADING_ING);
                sortModel.getMusic(mediaType, categoryId, currentPage);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // audioEffect comes from the arguments read in onAttach, which runs before onCreateView.
        if (audioEffect) {
            rootView = inflater.inflate(R.layout.fragment_edit_cloud_effect, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_cloud_sound, container, false);
        }
        initViews();
        // A title set before the view existed is applied here.
        titleView.setText(title);
        loadList();
        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            // Cancel always stops the preview, but clears the collected items and reports only
            // when a selection listener is set.
            adapter.pausePlayback();
            if (null != selectionListener) {
                items.clear();
                selectionListener.onCancel();
            }
        });
        if (pageListener != null) {
            // With a page listener the fragment is shown inside another page, so its own title bar
            // and app bar are hidden.
            findViewById(R.id.rl_title).setVisibility(View.GONE);
            findViewById(R.id.app_bar).setVisibility(View.GONE);
        }
        return rootView;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_name);
        recyclerView = (RecyclerView) findViewById(R.id.rv_music);
        // Glide is bound to this fragment, so image loads follow the fragment's lifecycle.
        adapter = new SoundAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setListener(new SoundAdapter.OnExtClickListener() {
            @Override
            public void onRemove(WebMusicInfo o) {
                if (null != pageListener) {
                    SoundInfo soundInfo = convertToSoundInfo(o);
                    pageListener.onPageSelected(soundInfo);
                }
            }

            @Override
            public boolean isAdded(WebMusicInfo o) {
                // Without a page listener no track counts as added.
                if (null != pageListener) {
                    SoundInfo soundInfo = convertToSoundInfo(o);
                    return pageListener.canPageChange(soundInfo);
                }
                return false;
            }
        });
    }

    public static CloudSoundFragment newInstance(boolean audioEffect) {
        CloudSoundFragment fragment = new CloudSoundFragment();
        Bundle args = new Bundle();
        args.putBoolean("audio_effect", audioEffect);
        fragment.setArguments(args);
        return fragment;
    }

    /*加载列表*/
    private void loadList() {
        Context context = getContext();
        if (context == null) {
            // Without a context nothing is requested and the mask is shown, as on a failed load.
            findViewById(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        // The previous query's model is recycled, so its pending page cannot land in the new list.
        if (null != sortModel) sortModel.recycle();
        sortModel = new SortModel(context, null, categoryName, mediaType, new SortModel.PageCallBack<WebMusicInfo>() {
            @Override
            public void onPageLoaded(List<WebMusicInfo> soundModels, String categoryName, int pageNo, int totalPage) {
                loadingMore = false;
                // Only the first page of the fragment's lifetime notifies the loading listener,
                // with the current categoryId.
                if (firstLoad) {
                    if (null != loadingListener) {
                        loadingListener.onLoading(categoryId);
                    }
                    firstLoad = false;
                }
                // The page number from the response replaces the requested one.
                currentPage = pageNo;
                CloudSoundFragment.this.totalPage = totalPage;
                if (soundModels != null) {
                    items.addAll(soundModels);
                }
                // Only the first response checks this: for "cloud_music" with more pages it
                // requests page 2 at once and shows nothing yet; e.g. with totalPage 5 the list
                // first appears with pages 1 and 2 together. Other media types show page 1
                // directly.
                if (autoLoad) {
                    if (mediaType.equals("cloud_music") && CloudSoundFragment.this.totalPage > currentPage) {
                        currentPage++;
                        sortModel.getMusic(mediaType, categoryId, currentPage);
                    } else {
                        updateFootState();
                    }
                    autoLoad = false;
                } else {
                    updateFootState();
                }
                findViewById(R.id.mask).setVisibility(View.GONE);
            }

            public final void updateFootState() {
                // The footer offers more when pages remain and shows the end otherwise, then the
                // adapter gets the full accumulated list.
                if (totalPage > currentPage) {
                    adapter.setFootLoading(SoundAdapter.FootLoading.LOADING);
                } else {
                    adapter.setFootLoading(SoundAdapter.FootLoading.LOADING_NO);
                }
                if (null != adapter) {
                    adapter.setMusicList(items);
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed load-more page is given back, so the next scroll can request it again.
                if (loadingMore) {
                    loadingMore = false;
                    // Example: page 3 fails during load-more, currentPage goes back to 2 and the
                    // next scroll asks for page 3 again.
                    currentPage--;
                    adapter.setFootLoading(SoundAdapter.FootLoading.LOADING);
                }
                findViewById(R.id.mask).setVisibility(View.VISIBLE);
            }
        });
        // Paging and items are reset so the first page starts an empty list.
        currentPage = 1;
        totalPage = 1;
        items.clear();
        sortModel.getMusic(mediaType, categoryId, currentPage);
    }

    /**
     * Trim start and end are taken from the adapter's current selection; an end of -1 falls back
     * to the track duration, as in onItemClick.
     */
    public final SoundInfo convertToSoundInfo(WebMusicInfo soundInfo) {
        SoundInfo sound = new SoundInfo();
        sound.setName(soundInfo.getMusicName());
        sound.setId(Utils.getMillisSuffix());
        sound.setPath(soundInfo.getLocalPath());
        sound.setTrimStart(adapter.getStartPosition());
        if (adapter.getEndPosition() == -1) {
            sound.setTrimEnd(soundInfo.getDuration());
        } else {
            sound.setTrimEnd(adapter.getEndPosition());
        }
        return sound;
    }

    /**
     * Stops playback, clears the selected row and detaches the scroll listener; used on pause and
     * when hidden.
     */
    public final void releaseListeners() {
        if (null != adapter) {
            adapter.stopPlayback();
            adapter.setSelectedPosition(-1);
        }
        if (null != recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            audioEffect = arguments.getBoolean("audio_effect");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the model, as loadList does for an old query, and releases the adapter's
        // player.
        if (null != sortModel) sortModel.recycle();
        if (null != adapter) adapter.releasePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            // The field is cleared, so the scroll listener's own null check returns early.
            recyclerView = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            releaseListeners();
        } else {
            // Removing before adding keeps a single registration, since RecyclerView accepts the
            // same listener twice.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setQuery(String id, String name, String mediaType) {
        // Stores the query; it reloads at once only when the view and adapter exist, otherwise
        // onCreateView's loadList uses these values.
        this.categoryId = id;
        this.categoryName = name;
        currentPage = 1;
        this.mediaType = mediaType;
        totalPage = 1;
        if (adapter != null) {
            loadList();
        }
    }

    public void setListener(OnSelectionListener listener) {
        selectionListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    /**
     * Both listener kinds can be set at once; the selection listener takes precedence on item
     * clicks.
     */
    public void setListener(OnPageListener<SoundInfo> listener) {
        pageListener = listener;
    }

    public interface LoadingListener {
        void onLoading(String categoryId);

    }
}
