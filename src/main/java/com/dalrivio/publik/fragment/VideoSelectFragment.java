/*
 * Shows the device's videos in a selectable grid, either all of them or one bucket, and position 0
 * can act as a camera entry. onResume runs loadAllVideos on a pool thread. loadVideos and
 * loadBucket build a media-store query and pass the list to addImages, which filters entries into
 * a local list and posts it to the main-looper handler as the message object. The handler swaps
 * that list into the adapter and updates the progress bar and empty layout. The loading flag
 * blocks a second scan while one runs, and bucketId remembers the last query so reloadVideos can
 * repeat it.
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
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.helper.VideoHelper;

import java.util.ArrayList;

public class VideoSelectFragment extends BaseV4Fragment {

    public MediaListAdapter adapter;
    public GalleryImageFetcher imageFetcher;
    public GridView gridView;
    public RelativeLayout noVideosLayout;
    public PhotoSelectFragment.IMediaSelector mediaSelector;
    public MediaListAdapter.IAdapterListener adapterListener;
    /**
     * Taken from the host in onAttach; canLeave decides whether position 0 opens the camera and is
     * passed to the adapter when the view is built.
     */
    public IStateCallBack stateCallBack;

    /**
     * When true, null, invalid or pathless entries pass the first filter, and the adapter is told
     * to show failed images; that adapter setting is read only in onCreateView.
     */
    public boolean showAll = false;
    /**
     * Empty means the last query was for all videos; reloadVideos picks its query from this.
     */
    public String bucketId = "";

    public final int refreshMessage = 0xce;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == refreshMessage) {
                // msg.obj is a list built by addImages; each message replaces the adapter's items
                // instead of adding to them.
                adapter.setItems((ArrayList) msg.obj);
                if (getActivity() != null && rootView != null) {
                    getChildView(R.id.pbProgress).setVisibility(View.GONE);
                    noVideosLayout
                            .setVisibility(adapter.getCount() <= 0 ? View.VISIBLE
                                    : View.GONE);
                }
            }
        }

        ;
    };

    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        // Uses the same cache name as VideoPhotoSelectFragment, with thumbnails sized to the grid
        // item.
        cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of app memory

        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    private void loadAllVideos() {
        // Both narrowing flags are false, so loadVideos passes true as the first allVideos
        // argument.
        loadVideos(false, false, true);
    }

    public boolean loading = false;

    private void addImages(IImageList list) {
        // A second call during a scan returns at once; its list is never shown, though the caller
        // still closes it.
        synchronized (this) {
            if (loading)
                return;
            loading = true;
        }
        // Each scan builds a fresh local list, so a posted result holds only this query's entries.
        ArrayList loaded = new ArrayList();

        final int count = list.getCount();
        // Rechecked each pass so onDestroyView can stop the scan at the next entry.
        for (int i = 0; i < count && loading; i++) {
            IImage image = null;
            try {
                image = list.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (((image == null || TextUtils.isEmpty(image.getDataPath()) || !image.isValid()) && !showAll))
                continue;
            if (!Utils.isSupportedVideo(image))
                continue;
            if (VideoHelper.isRestrictedMime(image.getMimeType()))
                continue;
            loaded.add(new ImageItem(image));
            // i counts scanned entries; with none skipped the grid first gets 61 items, posted as
            // a copy so later additions to loaded do not change the list already sent.
            if (i == 60)
                handler.obtainMessage(refreshMessage, new ArrayList(loaded)).sendToTarget();
        }
        // Skipped if onDestroyView cleared the flag mid-scan, so a cancelled scan posts no final
        // list.
        if (loading)
            handler.obtainMessage(refreshMessage, loaded).sendToTarget();
        synchronized (this) {
            loading = false;
        }
    }

    public void selectItem(int position) {
        boolean isEnable = adapterListener.isCameraEnabled();
        // With the camera enabled and canLeave false, position 0 is the camera entry and launches
        // ExtPhotoActivity instead of toggling a video.
        if (position == 0 && isEnable && !stateCallBack.canLeave()) {
            ExtPhotoActivity.launch(getActivity(), 105);
        } else {
            if (adapter.getCount() > 0) {
                ImageItem item = adapter.getItem(position);


                // Flipped before asking the selector; results 1 and 2 flip it back, and
                // onSelectionChanged runs after every result.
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
    }

    public void loadVideos(boolean freeCaptureOnly, boolean cameraOnly, boolean available) {
        // Reset before the activity check so reloadVideos returns to the full list even if this
        // call returns early.
        bucketId = "";
        if (null == getActivity())
            return;

        IImageList list = null;
        ImageManager.ImageListParam param = ImageManager.allVideos(
                !(freeCaptureOnly || cameraOnly), true);
        list = ImageManager.makeImageList(getActivity()
                .getContentResolver(), param);
        if (null != list) {
            addImages(list);
            list.close();
        }

    }

    public void reloadVideos() {

        if (!TextUtils.isEmpty(bucketId)) {
            loadBucket(bucketId);
        } else
            loadAllVideos();
    }

    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void loadBucket(String bucket) {
        // Stored first so reloadVideos repeats this bucket; unlike the load in onResume, the query
        // runs on the calling thread.
        bucketId = bucket;
        IImageList list = null;
        ImageManager.ImageListParam param = ImageManager.allVideos(true, false);
        param.mBucketId = bucket;
        list = ImageManager.makeImageList(getActivity()
                .getContentResolver(), param);
        if (null != list) {
            addImages(list);
            list.close();
        }

    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mediaSelector = (PhotoSelectFragment.IMediaSelector) context;
        stateCallBack = (IStateCallBack) context;
        adapterListener = (MediaListAdapter.IAdapterListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.select_media_title_video);
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_video_select_layout, container, false);
        gridView = (GridView) getChildView(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) getChildView(R.id.rlNoVideos);

        // canLeave is read once here, when the view is built.
        adapter = new MediaListAdapter(getActivity(), imageFetcher, stateCallBack.canLeave());
        adapter.setShowFailedImage(showAll);
        adapter.setAdapterListener((MediaListAdapter.IAdapterListener) getActivity());
        // Mirrors selectItem's camera check, but any other position only reports the item through
        // onItemSelected.
        adapter.setClickListener(position -> {
            boolean isEnable = adapterListener.isCameraEnabled();
            if (position == 0 && isEnable && !stateCallBack.canLeave()) {
                ExtPhotoActivity.launch(getActivity(), 105);
            } else {
                adapterListener.onItemSelected(adapter.getItem(position));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnail work pauses during a fling and resumes on any other scroll state, so
                // decoding waits until fast scrolling settles.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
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
        // Dropping pending refreshes and clearing loading make a running scan stop at its next
        // check and skip its final post.
        handler.removeMessages(refreshMessage);
        super.onDestroyView();
        loading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rescans all videos on a pool thread, even if a bucket was showing, because
        // loadVideos resets bucketId.
        ThreadPoolUtils.executeEx(() -> {
            loadAllVideos();
        });
    }
}
