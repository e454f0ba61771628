/*
 * Loads the device's photos into a shared list, shows them in a thumbnail grid and reports taps to
 * the host activity. onResume starts a full scan through ThreadPoolUtils.executeEx, and loadBucket
 * starts a scan limited to one bucket. queryImages fills items and posts a message to the
 * main-thread handler, which hides the progress bar, shows or hides the empty view and hands the
 * list to the adapter. onPause sets the cancelled flag, which the scan loop checks before each
 * image. The host must implement IMediaSelector, IStateCallBack and
 * MediaListAdapter.IAdapterListener.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.activity.ExtPhotoActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MediaListAdapter;
import com.pelvovik.model.ImageItem;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 图片选择界面
 */
public class PhotoSelectFragment extends BaseV4Fragment {

    public final String tag6 = "PhotoSelectFragment";
    /**
     * Set in onAttach from the host activity; toggleSelection asks it whether a tapped photo may
     * be selected.
     */
    public IMediaSelector mediaSelector;
    public IStateCallBack stateCallBack;
    public GridView gridView;
    // Adapter
    public MediaListAdapter mediaAdapter;
    public GalleryImageFetcher imageFetcher;
    /**
     * True while loadPhotos runs; it is read and written under the fragment's lock, except in
     * reload.
     */
    public boolean loading;
    /**
     * Set by cancelLoading and cleared when a new load starts; the scan loop reads it before each
     * image and stops once it is set.
     */
    public boolean cancelled;
    public MediaListAdapter.IAdapterListener adapterListener;

    /**
     * 无视频列表
     */
    public RelativeLayout noVideosLayout;
    /**
     * Filled by queryImages and given as-is to the adapter; every load clears it before scanning.
     */
    public ArrayList<ImageItem> items = new ArrayList<>();
    /**
     * Image index at which a scan posts an early refresh, so the first screen of thumbnails
     * appears before a long scan ends.
     */
    public final int refreshBatchSize = 60;
    /**
     * msgNoData and msgHasData are the two what codes the handler acts on; sendLoadedMessage picks
     * one by whether items is empty.
     */
    public final int msgNoData = 305;
    public final int msgHasData = 306;
    /**
     * 刷新界面消息
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Both cases hide the progress bar and give the adapter the same list, and differ only
            // in whether the empty view shows.
            switch (message.what) {

                case msgNoData:// 没有图片
                    // A message can arrive after the fragment is detached or its view destroyed,
                    // and then nothing is touched.
                    if (getActivity() == null || rootView == null) {
                        return;
                    }
                    getChildView(R.id.pbProgress)
                            .setVisibility(View.GONE);
                    noVideosLayout.setVisibility(View.VISIBLE);
                    mediaAdapter.setItems(items);
                    break;
                case msgHasData:

                    if (getActivity() == null || rootView == null) {
                        return;
                    }
                    getChildView(R.id.pbProgress)
                            .setVisibility(View.GONE);
                    noVideosLayout.setVisibility(View.GONE);
                    mediaAdapter.setItems(items);
                    break;

            }
        }
    };

    /**
     * 相册文件
     */
    public String bucketId = "";

    /**
     * Called from onCreate, so the fetcher exists before onCreateView hands it to the adapter. The
     * decoded size is the grid cell size, and the memory cache fraction is 0.1 of whatever
     * ImageCacheParams measures.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.1f);
        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    /**
     * Only raises the flag; the running scan stops at its next image and sends no final message.
     */
    public void cancelLoading() {
        cancelled = true;
    }

    /**
     * The loading flag is checked and set under the lock, so a second call while a load runs
     * returns at once; after cancelLoading (onPause) it starts a new scan, which runs after the
     * cancelled one as queryImages is synchronized.
     */
    public final void loadPhotos(boolean lately) {
        synchronized (this) {
            if (loading && !cancelled) {
                return;
            }
            loading = true;
            cancelled = false;
            items.clear();
        }
        // Cleared so that a later reload does a full scan, not the last bucket.
        bucketId = "";
        if (getActivity() == null) {
            return;
        }
        // A null bucket leaves the query unfiltered, and max true makes the scan post its final
        // message.
        queryImages(null, true);
        synchronized (this) {
            loading = false;
        }

    }

    /**
     * Synchronized on the fragment, the same monitor loadPhotos uses, so scans run one at a time
     * and loadPhotos waits while one is in progress.
     */
    public final synchronized void queryImages(String bucket, boolean max) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        IImageList imageList = null;
        ImageManager.ImageListParam imageListParam = ImageManager.allPhotos(true);
        // A null or empty bucket keeps the all-photos parameters unchanged.
        if (!TextUtils.isEmpty(bucket)) {
            imageListParam.mBucketId = bucket;
        }
        imageList = ImageManager.makeImageList(context.getContentResolver(), imageListParam);
        try {
            if (null != imageList) {
                int count = imageList.getCount();
                IImage image = null;
                for (int i = 0; i < count; ++i) {
                    // Checked before each image, so a cancel takes effect within one iteration;
                    // the finally block still closes the list.
                    if (!cancelled) {
                        image = imageList.getImageAt(i);
                        // Invalid images are skipped, so items can end up shorter than count.
                        if (image.isValid()) {
                            items.add(new ImageItem((image)));
                        }
                        // Fires once, at index 60, after 61 entries have been examined; a list of
                        // 60 or fewer entries gets only the final message.
                        if (i == refreshBatchSize) {
                            sendLoadedMessage();
                        }
                    } else {
                        break;
                    }
                }
            }
        } finally {
            // Runs even if getImageAt throws, so the list is closed on every exit path.
            if (null != imageList) {
                imageList.close();
            }
        }

        // A cancelled scan posts nothing here. Both callers pass true.
        if (max && !cancelled) {
            sendLoadedMessage();
        }
    }

    public void stopLoading() {
        cancelLoading();
    }

    /**
     * At position 0 with the camera enabled and canLeave false, the camera activity is launched
     * with request 105 and nothing is selected.
     */
    public void toggleSelection(int position) {
        if (position == 0 && adapterListener.isCameraEnabled() && !stateCallBack.canLeave()) {
            ExtPhotoActivity.launch(getContext(), 105);
            return;
        }

        // With an empty adapter there is nothing to toggle.
        boolean valid = this.mediaAdapter.getCount() > 0;
        if (valid) {
            ImageItem item = this.mediaAdapter.getItem(position);
            if (item != null) {
                // The flag is flipped before selectItem so the selector sees the new state. Results
                // 2 and 1 revert the flip, result 1 also reports the limit, and onSelectionChanged
                // runs for every result.
                item.selected = !item.selected;
                //选中图片
                int re = mediaSelector.selectItem(item);
                // Only result 0 refreshes the grid here; the other results restore the flag before
                // anything is redrawn.
                if (re == 0) {
                    mediaAdapter.notifyDataSetChanged();
                } else if (re == 2) {//沒有选中图片
                    item.selected = !item.selected;
                } else if (re == 1) {//超过范围
                    item.selected = !item.selected;
                    mediaSelector.onSelectionFull();
                }
                mediaSelector.onSelectionChanged();
            }
        }
    }

    /**
     * Start loading the photos asynchronously
     */
    public void loadPhotosAsync(final boolean refresh) {
        // The scan and its result messages come from the task given to ThreadPoolUtils.executeEx,
        // not from the calling thread.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                loadPhotos(refresh);
            }
        });
    }

    /**
     * Clears loading outside the lock, so a flag left set cannot block the next loadPhotos. A
     * chosen bucket is scanned again; otherwise all photos are.
     */
    public void reload() {
        loading = false;
        if (getActivity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(bucketId)) {
            loadBucket(bucketId);
        } else {
            loadPhotosAsync(false);
        }
    }

    public void refreshAdapter() {
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the list and the cancel flag and remembers the bucket for reload, but leaves loading
     * alone; the scan waits on the lock if another scan is running.
     */
    public void loadBucket(final String id) {
        items.clear();
        cancelled = false;
        bucketId = id;
        ThreadPoolUtils.executeEx(() -> {
            queryImages(id, true);
        });
    }

    /**
     * Dropped when detached or viewless. A null or empty list selects msgNoData.
     */
    public final void sendLoadedMessage() {
        if (getActivity() == null || rootView == null) {
            return;
        }
        handler.sendEmptyMessage(
                items == null || items.size() == 0 ? msgNoData : msgHasData);
    }

    /**
     * Each cast throws ClassCastException if the host lacks the interface, so the host must
     * implement all three.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mediaSelector = (IMediaSelector) activity;
        stateCallBack = (IStateCallBack) activity;
        adapterListener = (MediaListAdapter.IAdapterListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag field from the base class takes the localized photo title.
        tag = getString(R.string.select_media_title_photo);
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_photo_select_layout,
                container, false);
        // canLeave is read once here and fixed for this adapter.
        mediaAdapter = new MediaListAdapter(getActivity(), imageFetcher, stateCallBack.canLeave());
        mediaAdapter.setAdapterListener(adapterListener);
        // The same camera check as toggleSelection; any other tap passes the item to
        // adapterListener.onItemSelected instead of toggling it.
        mediaAdapter.setClickListener(position -> {
            if (position == 0 && adapterListener.isCameraEnabled() && !stateCallBack.canLeave()) {
                ExtPhotoActivity.launch(getContext(), 105);
                return;
            }
            adapterListener.onItemSelected(mediaAdapter.getItem(position));
        });
        gridView = (GridView) getChildView(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) getChildView(R.id.rlNoVideos);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        gridView.setAdapter(mediaAdapter);
        return rootView;
    }

    /**
     * The adapter and grid drop the fetcher before its cache is cleaned. Nulling rootView makes
     * pending handler messages and sendLoadedMessage return early.
     */
    @Override
    public void onDestroy() {
        if (mediaAdapter != null) {
            mediaAdapter.clearImageFetcher();
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel any ongoing work - if it exists
        cancelLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the progress bar and scans again from an empty list.
        getChildViewOrNull(R.id.pbProgress).setVisibility(View.VISIBLE);
        loadPhotosAsync(false);
    }

    /**
     * 选择图片相关
     */
    public interface IMediaSelector {

        /**
         * @param imageItem 图片选中情况
         * @return 0 直接通知 Adapter 更新 <br/>1 到达上限 <br/>2 没有选中
         */
        int selectItem(ImageItem imageItem);

        /**
         * Called after every selectItem in toggleSelection, whatever the result.
         */
        void onSelectionChanged();

        /**
         * Called when selectItem returns 1, after the flag has been reverted.
         */
        void onSelectionFull();
    }
}
