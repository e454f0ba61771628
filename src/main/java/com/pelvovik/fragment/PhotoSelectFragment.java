/*
 * Lists the device's photos, optionally limited to one bucket, and shows them in a grid whose
 * selections are reported to the host. A scan runs on the album thread pool and fills items, then
 * posts "success" or "failed" through the view model's LiveData. An observer on the main thread
 * hides the progress bar and hands the adapter a copy of items. The loading flag blocks a second
 * scan and, when cleared, ends the running scan loop. scanInterrupted tells onStart whether the
 * list from the last scan is complete enough to reuse.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.adapter.MediaListAdapters;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.AlbumThreadPoolUtils;
import com.pelvovik.vm.MediaSelectFragmentViewModel;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;

import java.util.ArrayList;

/**
 * 相册
 */
public class PhotoSelectFragment extends BaseV4Fragment {

    public GalleryImageFetcher imageFetcher;
    public MediaListAdapters adapter;
    public IMediaSelector mediaSelector;
    public IStateCallBack stateCallBack;
    public RecyclerView recyclerView;
    public RelativeLayout noVideosLayout;
    public ArrayList<ImageItem> items = new ArrayList<>();
    public MediaListAdapter.IAdapterListener adapterListener;
    public String bucketId = "";
    public MediaSelectFragmentViewModel viewModel;

    /**
     * When there is no activity yet, this returns early and imageFetcher stays null, so the
     * adapter is built without a fetcher. The memory cache is set to 10 percent.
     */
    private void initImageFetcher() {
        if (getActivity() == null)
            return;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getContext(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.10f);
        imageFetcher = new GalleryImageFetcher(getContext(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement all three interfaces, or these casts throw
        // ClassCastException.
        mediaSelector = (IMediaSelector) context;
        stateCallBack = (IStateCallBack) context;
        adapterListener = (MediaListAdapter.IAdapterListener) context;
    }

    public boolean loading = false;

    private volatile boolean scanInterrupted = false;

    /**
     * Copies under the items lock, so the adapter never holds the list the scan thread is still
     * adding to.
     */
    private ArrayList<ImageItem> snapshotItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageFetcher();
    }

    public void resetLoading() {
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(MediaSelectFragmentViewModel.class);
        // Portrait large screens get the pad layout; all other cases get the standard layout.
        if (isLargeScreen(activity) && isPortrait()) {
            rootView = inflater.inflate(R.layout.pad_photo_select_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.photo_select_layout, container, false);
        }
        initAdapter();
        return rootView;
    }

    /**
     * Runs after rootView is inflated, because the views it looks up come from that layout.
     */
    public final void initAdapter() {
        adapter = new MediaListAdapters(getActivity(), imageFetcher, stateCallBack.isLocked());
        adapter.setAdapterListener(adapterListener);
        adapter.setClickListener(new MediaListAdapter.ClickListener() {
            @Override
            public void onItemTouch(int position, MotionEvent event, int[] location) {
                adapterListener.onItemTouchEvent(adapter.getItem(position), event, location);
            }

            @Override
            public void onItemSelected(int position, boolean checked) {
                // Position 0 acts as a launcher when swipe is enabled and the host is unlocked. It
                // opens ExtPhotoActivity instead of checking an item.
                if (position == 0 && adapterListener.isSwipeEnabled() && !stateCallBack.isLocked()) {
                    ExtPhotoActivity.launch(getContext(), 105);
                    return;
                }
                adapterListener.onItemChecked(adapter.getItem(position), checked);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rvPhoto);
        noVideosLayout = (RelativeLayout) findViewById(R.id.rlNoVideos);
        recyclerView.setAdapter(adapter);
    }

    public void loadAllPhotos() {
        loadImagesAsync(null);
    }

    /**
     * Blocks the calling thread and is normally run through loadImagesAsync. A RuntimeException is
     * printed and not passed on.
     */
    public final void loadImages(String bucketID) {
        try {
            // The check-and-set is atomic, so a call made while a scan is running returns at once.
            // scanInterrupted starts as true and is cleared only if the loop finishes.
            synchronized (this) {
                if (loading) {
                    return;
                }
                loading = true;
                scanInterrupted = true;
                synchronized (items) {
                    items.clear();
                }
            }
            if (getContext() != null) {
                {
                    ImageManager.ImageListParam param = ImageManager.allPhotos(true);
                    if (!TextUtils.isEmpty(bucketID))
                        param.mBucketId = bucketID;
                    IImageList imageList = ImageManager.makeImageList(getContext().getContentResolver(), param);
                    if (imageList != null) {
                        try {
                            int count = imageList.getCount();
                            IImage image;
                            // 不在界面，响应刷新
                            for (int i = 0; i < count && loading; i++) {
                                image = imageList.getImageAt(i);
                                if (image != null && image.isValid()) {
                                    ImageItem item = new ImageItem(image);
                                    synchronized (items) {
                                        items.add(item);
                                    }
                                }
                                // After index 80 the first page is shown early. Invalid entries
                                // also count toward that index, so fewer than 81 items may be
                                // listed by then.
                                if (i == 80) {
                                    notifyLoadState();
                                }
                            }
                        } finally {
                            // Closed in finally so the list's resources are released even if
                            // reading an entry throws.
                            imageList.close();
                        }
                    }
                }
                synchronized (this) {
                    // If loading was still true, the loop ran to the end and scanInterrupted
                    // becomes false. If onPause had cleared it, scanInterrupted stays true and the
                    // next onStart scans again.
                    scanInterrupted = !loading;
                    loading = false;
                }
                notifyLoadState();
            }
        } catch (RuntimeException r) {
            r.printStackTrace();
        }
    }

    private void notifyLoadState() {
        // postValue is used because this runs on the scan thread. An empty list reports "failed".
        MutableLiveData<String> viewModelSelectLiveData = viewModel.getSelectLiveData();
        if (items == null || items.size() == 0) {
            viewModelSelectLiveData.postValue("failed");
        } else {
            viewModelSelectLiveData.postValue("success");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.getSelectLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String value) {
                // Both outcomes hide the progress bar and pass a snapshot. "failed" also shows the
                // no-videos layout.
                if (TextUtils.isEmpty(value)) return;
                if ("failed".equals(value)) {
                    findViewById(R.id.pbProgress).setVisibility(View.GONE);
                    noVideosLayout.setVisibility(View.VISIBLE);
                    adapter.setItems(snapshotItems());
                } else if ("success".equals(value)) {
                    findViewById(R.id.pbProgress).setVisibility(View.GONE);
                    noVideosLayout.setVisibility(View.GONE);
                    adapter.setItems(snapshotItems());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's fetcher first, then clears the fragment's cache and drops the
        // reference.
        if (adapter != null)
            adapter.releaseFetcher();
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        /** 退出线程 */
        resetLoading();
        if (imageFetcher != null) {
            imageFetcher.setPauseWork(false);
            // Tells the fetcher to stop pending work while the fragment is paused. onResume turns
            // this off again.
            imageFetcher.setExitTasksEarly(true);
            imageFetcher.flushCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageFetcher != null) {
            imageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Items from a finished scan are reused across stop and start. Otherwise a scan runs, so an
        // empty album rescans on every start.
        if (items.size() > 0 && !scanInterrupted) {
            adapter.setItems(items);
        } else {
            loadAllPhotos();
        }
    }

    public void stopLoading() {
        resetLoading();
    }

    /**
     * 选择照片
     * @param position
     */
    public void toggleSelection(int position) {
        // Uses the same position 0 launcher rule as the click listener.
        if (position == 0 && adapterListener.isSwipeEnabled() && !stateCallBack.isLocked()) {
            ExtPhotoActivity.launch(getContext(), 105);
            return;
        }
        if (adapter != null && adapter.getMediaCount() > 0) {
            ImageItem item = adapter.getItem(position);
            if (null != item) {
                // The flag is flipped before addMedia. A result of 0 redraws the list, 2 flips the
                // flag back, and 1 turns multi-select on. onSelectionStart runs whenever an item
                // was found.
                item.selected = !item.selected;
                int ret = mediaSelector.addMedia(item, true);
                if (ret == 0)
                    adapter.notifyDataSetChanged();
                else if (ret == 2)
                    item.selected = !item.selected;
                else if (ret == 1)
                    mediaSelector.setMultiSelect(true);
                mediaSelector.onSelectionStart();
            }
        }
    }

    public void loadImagesAsync(String bucketID) {
        AlbumThreadPoolUtils.getInstance().execute(() -> loadImages(bucketID));
    }

    public void reloadImages() {
        // Reloads the bucket last set by loadBucket. With no bucket, all photos are scanned.
        if (!TextUtils.isEmpty(bucketId))
            loadBucket(bucketId);
        else
            loadImagesAsync(null);
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void loadBucket(String bucketid) {
        // Clearing loading lets the new scan pass the guard and also makes any scan still looping
        // stop. bucketId is stored here so reloadImages can reuse it.
        items.clear();
        loading = false;
        bucketId = bucketid;
        loadImagesAsync(bucketid);
    }
}
