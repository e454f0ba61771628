/*
 * Shows the device's images and videos in a selectable grid. Media is loaded from the media store
 * on a pool thread, and results reach the UI through a main-looper handler. loadMedia queries
 * either all media or one bucket, and addImages filters entries into the shared items list. Each
 * refresh message makes the handler push that list into the adapter or show the empty layout. The
 * loading flag and the loadThread token, both set under the fragment's lock, allow only one load
 * at a time and make a cancelled or replaced load stop adding items.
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
import android.widget.RelativeLayout;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MediaListAdapter;
import com.pelvovik.model.ImageItem;
import android.widget.GridView;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.helper.VideoHelper;

import java.util.ArrayList;

public class VideoPhotoSelectFragment extends BaseV4Fragment {

    public MediaListAdapter adapter;
    public GalleryImageFetcher imageFetcher;
    public GridView gridView;
    public RelativeLayout noVideosLayout;
    public PhotoSelectFragment.IMediaSelector mediaSelector;
    public MediaListAdapter.IAdapterListener adapterListener;
    /**
     * addImages posts an early refresh at this scan index so a first page appears before a long
     * scan ends; with nothing skipped, that page holds indices 0 to 60, which is 61 items.
     */
    public final int batchSize = 60;
    /**
     * Appended by the pool thread under the fragment's lock and read by the handler on the main
     * thread; cleared at the start of every load that gets to run.
     */
    public ArrayList items = new ArrayList();

    public boolean loading = false;
    /**
     * Marks the thread that owns the current load; a load whose thread no longer matches stops
     * adding items and leaves the flags to the newer load.
     */
    private volatile Thread loadThread;

    public final int refreshMessage = 0x6a;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // After onDestroy clears rootView, late messages are ignored so no view is touched.
            if (msg.what == refreshMessage && rootView != null) {
                final View progress = getChildViewOrNull(R.id.pbProgress);
                if (progress != null)
                    progress.setVisibility(View.GONE);
                if (!items.isEmpty()) {
                    noVideosLayout.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.setItems(items);
                } else
                    noVideosLayout.setVisibility(View.VISIBLE);
            }
        }

        ;
    };

    private void loadMedia(String bucket) {
        // A call made while another load is running returns at once, so a bucket requested
        // mid-load is not loaded; the flag, owner and list are reset together under the lock.
        synchronized (VideoPhotoSelectFragment.this) {
            if (loading)
                return;
            loading = true;
            loadThread = Thread.currentThread();
            items.clear();
        }
        ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
        if (!TextUtils.isEmpty(bucket))
            param.mBucketId = bucket;

        if (null != getActivity()) {
            IImageList list = ImageManager.makeImageList(
                    getActivity().getContentResolver(), param);
            if (null != list) {
                addImages(list);
                list.close();
            }
            // Skipped when onDestroyView has cleared loading or a newer load has taken over, so a
            // cancelled scan posts nothing.
            if (loading && loadThread == Thread.currentThread()) {
                handler.sendEmptyMessage(refreshMessage);
            }
        }

        synchronized (VideoPhotoSelectFragment.this) {
            // Only the owning thread resets the flags; a newer load's state is left alone.
            if (loadThread == Thread.currentThread()) {
                loading = false;
                loadThread = null;
            }
        }
    }

    private void initImageFetcher() {
        // Thumbnails are decoded at the grid item's width and height, with the loading image shown
        // until each is ready.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f); // Set memory cache to 15% of app memory

        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    public void refreshMedia() {
        loadMediaInBackground(null);
    }

    /**
     * A null or empty bucket means all media; the scan runs on a ThreadPoolUtils worker so the
     * content-resolver query does not block the main thread.
     */
    public final void loadMediaInBackground(final String bucket) {
        ThreadPoolUtils.executeEx(() -> {
            loadMedia(bucket);
        });
    }

    public void toggleItemSelection(int position) {
        if (adapter.getCount() > 0) {
            ImageItem item = adapter.getItem(position);

            // Flipped before asking the selector so selectItem sees the new state; results 1 and 2
            // flip it back, and onSelectionChanged runs after every result.
            item.selected = !item.selected;
            // 0: accepted, 2: rejected (undo the toggle), 1: selection limit reached
            int result = mediaSelector.selectItem(item);
            if (result == 0)
                adapter.notifyDataSetChanged();
            else if (result == 2)
                item.selected = !item.selected;
            else if (result == 1) {
                item.selected = !item.selected;
                mediaSelector.onSelectionFull();
            }

            mediaSelector.onSelectionChanged();
        }
    }

    public void reloadMedia() {
        loadMediaInBackground(null);
    }

    public final void addImages(IImageList list) {
        final int count = list.getCount();
        // Loading and ownership are rechecked each pass, so clearing loading in onDestroyView
        // stops the scan at the next entry.
        for (int i = 0; i < count && loading && loadThread == Thread.currentThread(); i++) {
            IImage image = null;
            try {
                image = list.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image == null || !image.isValid())
                continue;
            // Only videos face the supported-format check; images still face the MIME restriction.
            if (image instanceof IVideo && !Utils.isSupportedVideo(image))
                continue;
            if (VideoHelper.isRestrictedMime(image.getMimeType()))
                continue;
            synchronized (VideoPhotoSelectFragment.this) {
                // A newer load may have started after onDestroyView cleared the flag, and that
                // load now owns the list.
                if (loadThread != Thread.currentThread())
                    break;
                items.add(new ImageItem(image));
            }
            // i counts scanned entries, not kept ones, so if entry 60 is filtered out no early
            // refresh is sent.
            if (i == batchSize)
                handler.sendEmptyMessage(refreshMessage);
        }
    }

    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void loadBucket(String bucket) {
        // Drops a pending refresh of the previous list before the new bucket loads.
        handler.removeMessages(refreshMessage);
        loadMediaInBackground(bucket);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException.
        mediaSelector = (PhotoSelectFragment.IMediaSelector) context;
        adapterListener = (MediaListAdapter.IAdapterListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.select_media_title_all);
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_video_photo_select_layout, container, false);
        gridView = (GridView) getChildView(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) getChildView(R.id.rlNoVideos);

        adapter = new MediaListAdapter(getActivity(), imageFetcher, true);
        adapter.setAdapterListener((MediaListAdapter.IAdapterListener) getActivity());
        // A tap only reports the item to the host; it does not flip the selection here.
        adapter.setClickListener(position -> {
            adapterListener.onItemSelected(adapter.getItem(position));
        });
        gridView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending refreshes are dropped first, and rootView is cleared after super so any late
        // message fails the handler's check.
        handler.removeMessages(refreshMessage);

        if (adapter != null)
            adapter.clearImageFetcher();
        if (gridView != null)
            gridView.setAdapter(null);
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }

        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        handler.removeMessages(refreshMessage);
        super.onDestroyView();
        // Clearing the flag ends a running scan at its next check and lets the next onResume start
        // a fresh load.
        loading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the progress bar and rescans all media unless a load is still running.
        getChildViewOrNull(R.id.pbProgress).setVisibility(View.VISIBLE);
        loadMediaInBackground(null);
    }
}
