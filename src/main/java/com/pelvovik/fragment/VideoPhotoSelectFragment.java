/*
 * Lists photos and videos for selection, with optional bucket filtering, and drops videos that are
 * too short or, in edit mode 3, have a restricted MIME type. loadImages runs on the album thread
 * pool, reopens imageList, and lets collectItems fill items. It posts "1" after the first page and
 * "complete" at the end. The observer treats any non-empty value the same way: it shows a copy of
 * items, or the empty layout when nothing was found. The loading and scanInterrupted flags decide
 * whether a scan may start, when the loop stops, and whether onStart can reuse the last results.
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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.AlbumThreadPoolUtils;
import com.pelvovik.utils.helper.VideoHelper;
import com.pelvovik.vm.MediaSelectFragmentViewModel;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;

import java.util.ArrayList;

public class VideoPhotoSelectFragment extends BaseV4Fragment {

    /**
     * Kept as a field so collectItems can read it and onDestroy can close it. A new scan closes
     * and replaces it.
     */
    public IImageList imageList;

    public GalleryImageFetcher imageFetcher;
    public MediaListAdapters adapter;
    public IMediaSelector mediaSelector;
    public IStateCallBack stateCallBack;
    public RecyclerView recyclerView;
    public RelativeLayout noVideosLayout;
    public MediaListAdapter.IAdapterListener adapterListener;
    public int editMode;

    public MediaSelectFragmentViewModel viewModel;
    public ArrayList<ImageItem> items = new ArrayList<>();


    private void initImageFetcher() {
        if (getActivity() == null)
            return;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        // Same setup as the photo grid, but with a 15 percent memory cache.
        cacheParams.setMemCacheSizePercent(0.15f);
        imageFetcher = new GalleryImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    public boolean loading = false;
    // Stays true when a scan was cut short (onPause, onDestroyView), so onStart scans again.
    private volatile boolean scanInterrupted = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement all three interfaces, or these casts throw
        // ClassCastException.
        mediaSelector = (IMediaSelector) context;
        stateCallBack = (IStateCallBack) context;
        adapterListener = (MediaListAdapter.IAdapterListener) context;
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
        if (isLargeScreen(activity) && isPortrait()) {
            rootView = inflater.inflate(R.layout.pad_video_photo_select_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.video_photo_select_layout, container, false);
        }
        // Edit mode is read once per view creation. collectItems checks it later to filter
        // restricted MIME types.
        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
        recyclerView = (RecyclerView) findViewById(R.id.rvVideosSelector);
        noVideosLayout = (RelativeLayout) findViewById(R.id.rlNoVideos);
        // The adapter is always built as locked. Its listener is the activity itself, cast again
        // here.
        adapter = new MediaListAdapters(getActivity(), imageFetcher, true);
        adapter.setAdapterListener((MediaListAdapter.IAdapterListener) getActivity());
        adapter.setClickListener(new MediaListAdapter.ClickListener() {
            @Override
            public void onItemTouch(int position, MotionEvent event, int[] location) {
                VideoPhotoSelectFragment.this.adapterListener.onItemTouchEvent(adapter.getItem(position), event, location);
            }

            @Override
            public void onItemSelected(int position, boolean checked) {
                // Unlike toggleSelection, a click is always forwarded as a check, even at position
                // 0.
                VideoPhotoSelectFragment.this.adapterListener.onItemChecked(adapter.getItem(position), checked);
            }
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private void loadImagesAsync(String bucketID) {
        AlbumThreadPoolUtils.getInstance().execute(() -> loadImages(bucketID));
    }

    /**
     * Blocks the calling thread. A call made during a running scan returns immediately, so
     * loadBucket is ignored while loading is true.
     */
    public final void loadImages(String bucketID) {
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
            scanInterrupted = true;
        }
        /** 清除数据 */
        synchronized (items) {
            items.clear();
        }
        // Closes the list from any earlier scan before a new one is opened.
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
        if (!TextUtils.isEmpty(bucketID))
            param.mBucketId = bucketID;
        Context context = getActivity();
        // Without an activity nothing is scanned, but loading is still reset and "complete" is
        // posted. The observer then shows the empty layout.
        if (context != null) {
            imageList = ImageManager.makeImageList(context.getContentResolver(), param);
            if (imageList != null) {
                collectItems();
                imageList.close();
            }
        }
        synchronized (this) {
            // scanInterrupted becomes false only if the loop was not stopped by onPause or
            // onDestroyView.
            scanInterrupted = !loading;
            loading = false;
        }
        if (viewModel != null) {
            MutableLiveData<String> selectLiveData = viewModel.getSelectLiveData();
            selectLiveData.postValue("complete");
        }
    }

    public void loadAllMedia() {
        loadImagesAsync(null);
    }

    public void stopLoading() {
        resetLoading();
    }

    /**
     * 选择照片
     *
     * @param position
     */
    public void toggleSelection(int position) {
        if (position == 0 && adapterListener.isSwipeEnabled() && !stateCallBack.isLocked()) {
            ExtPhotoActivity.launch(getActivity(), 105);
            return;
        }
        if (adapter != null && adapter.getMediaCount() > 0) {
            ImageItem item = adapter.getItem(position);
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

    public void reloadAllMedia() {
        loadImagesAsync(null);
    }

    /**
     * Reads the imageList opened by loadImages and must only run after it is set. If imageFetcher
     * is null, it returns without adding anything.
     */
    public final void collectItems() {
        if (imageFetcher == null)
            return;
        imageFetcher.setExitTasksEarly(false);
        IImage image;
        int count = imageList.getCount();
        // The loop also stops as soon as loading is cleared from another thread.
        for (int i = 0; i < count && loading; i++) {
            image = null;
            try {
                // A failure reading one entry is printed, and that entry is skipped.
                image = imageList.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image != null && !TextUtils.isEmpty(image.getDataPath())
                    && image.isValid()) {
                if (!(image instanceof IVideo)) {
                    // 加入到列表
                    synchronized (items) {
                        items.add(new ImageItem(image));
                    }
                } else {
                    // Videos with a duration below 10 are skipped. So are restricted MIME types in
                    // edit mode 3.
                    long duration = ((IVideo) image).getDuration();
                    if (duration >= 10) {
                        if (editMode == 3 && VideoHelper.isRestrictedMime(image.getMimeType())) {
                            continue;
                        }
                        ImageItem item = new ImageItem(image);
                        synchronized (items) {
                            items.add(item);
                        }
                    } else {
                        continue;
                    }
                }
                // Skipped entries use continue and never reach this check. For example, if entry
                // 80 is a video with duration 5, no early "1" is posted, and the list only appears
                // on "complete".
                if (i == 80) { // 拉取第一页后刷新
                    viewModel.getSelectLiveData().postValue("1");
                }
            }
        }
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void loadBucket(String bucketid) {
        loadImagesAsync(bucketid);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getSelectLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String value) {
                if (TextUtils.isEmpty(value)) return;
                // The progress view is looked up safely, because it may be absent.
                View progressView = findViewByIdSafe(R.id.pbProgress);
                if (progressView != null)
                    progressView.setVisibility(View.GONE);
                if (items.size() > 0) {
                    if (adapter != null) {
                        // A copy, since the scan may still be adding to items.
                        ArrayList<ImageItem> snapshot;
                        synchronized (items) {
                            snapshot = new ArrayList<>(items);
                        }
                        adapter.setItems(snapshot);
                        noVideosLayout.setVisibility(View.GONE);
                    }
                } else {
                    noVideosLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first here, and then the image list, the adapter's fetcher and the
        // cache are released.
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        if (adapter != null)
            adapter.releaseFetcher();
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running scan when the view is torn down, which leaves scanInterrupted true.
        loading = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        /** 退出线程 */
        resetLoading();
        // Same pause handling as the photo grid: the scan loop ends and fetcher work exits early
        // until onResume.
        if (imageFetcher != null) {
            imageFetcher.setPauseWork(false);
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

        // Items from a finished scan are reused across stop and start. Otherwise a scan runs.
        if (items.size() > 0 && !scanInterrupted) {
            adapter.setItems(items);
        } else {
            loadAllMedia();
        }
    }
}
