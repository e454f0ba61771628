/*
 * Lists the device's videos for selection, scanning them on a worker thread and handing results to
 * the UI through a LiveData. Every load goes through loadBucket, which runs queryVideos on the
 * album thread pool. scanVideos filters the opened image list into ImageItems and posts "page" or
 * "success", and the observer from onViewCreated then pushes items into the adapter. The loading
 * flag blocks overlapping scans, and clearing it ends the scan loop early. A scan cut off by
 * onPause is remembered in scanCancelled and rerun in onResume, and onAttach casts the host
 * context to IMediaSelector, IStateCallBack and IAdapterListener.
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

public class VideoSelectFragment extends BaseV4Fragment {
    /*图片数据源*/
    public ArrayList<ImageItem> items = new ArrayList<>();
    /*IImageList 设备视频目录*/
    public IImageList imageList;
    /*是否正在加载*/
    public boolean loading = false;
    /*onPause 中断了扫描，onResume 时重新扫描*/
    private boolean scanCancelled = false;
    /*缩略图加载器*/
    public GalleryImageFetcher imageFetcher;

    /**
     * 存储资源的bucketId（文件夹ID）
     */
    public String bucketId = "";
    /*当前编辑模式*/
    public int editMode;
    /**
     * Set from the host activity in onAttach; the adapter's touch and check callbacks are
     * forwarded to adapterListener.
     */
    public IStateCallBack stateCallBack;
    public IMediaSelector mediaSelector;
    public MediaListAdapter.IAdapterListener adapterListener;
    public RecyclerView recyclerView;
    public MediaListAdapters mediaAdapter;
    public RelativeLayout noVideosLayout;
    /**
     * Created in onCreateView; its select LiveData carries the "page" and "success" signals, sent
     * with postValue so they can come from the scan thread.
     */
    public MediaSelectFragmentViewModel viewModel;

    /**
     * Builds the thumbnail fetcher sized to one grid cell, with a memory cache share of 0.1. When
     * the fragment is not attached it does nothing, so imageFetcher stays null and queryVideos and
     * scanVideos return at once.
     */
    private void initImageFetcher() {
        if (getActivity() == null) {
            return;
        }
        // 存储缩略图的内存缓存参数设置
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                getActivity(), "video_thumbnails");
        // 缩略图内存缓存占比
        cacheParams.setMemCacheSizePercent(0.1f);
        // 初始化ImageFetcher
        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources()
                        .getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(
                        R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    /* 初始化本地视频文件列表 */
    private void scanVideos() {
        if (imageFetcher == null) {
            return;
        }
        ArrayList<ImageItem> scanned = new ArrayList<>();
        // onPause sets exit-early on the fetcher; it is cleared here so this scan's thumbnails can
        // load.
        imageFetcher.setExitTasksEarly(false);
        int count = imageList.getCount();
        for (int i = 0; i < count; i++) {
            // cancelLoading, onPause and onDestroyView clear loading, which stops the loop here;
            // the items accepted so far are still published below.
            if(!loading){
                break;
            }
            IImage image = null;
            // A failure reading one entry is logged and only that entry is skipped.
            try {
                image = imageList.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image == null || TextUtils.isEmpty(image.getDataPath())
                    || !image.isValid() ||
                    image.getId() <= 0) {
                continue;
            }
            // Videos with a duration under 10 are skipped; the cast expects every entry of this
            // video list to be an IVideo.
            if(((IVideo)image).getDuration() < 10){
                continue;
            }
            // 编辑模式为3时过滤掉特定类型的视频
            if(editMode == 3 &&  VideoHelper.isRestrictedMime(image.getMimeType())){
                continue;
            }
            scanned.add(new ImageItem(image));
            // When the entry at index 80 is accepted, a copy of the items accepted so far is
            // published as a first page so the grid fills before the scan ends; if that entry is
            // filtered out, no page is posted. For example, if entries 10, 20 and 30 were dropped
            // and entry 80 kept, the page holds 78 items.
            if(i == 80){
                items = new ArrayList<>(scanned);
                viewModel.getSelectLiveData().postValue("page");
            }
        }
        // The final list replaces items, and "success" is posted even after a cancelled loop, so a
        // partial list is shown.
        items = scanned;
        viewModel.getSelectLiveData().postValue("success");
    }

    /**
     * Only clears the flag; a running scan stops at its next loop step, and stopLoading does the
     * same.
     */
    public void cancelLoading() {
        loading = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These casts throw ClassCastException unless the host activity implements all three
        // interfaces.
        mediaSelector = (IMediaSelector) context;
        stateCallBack = (IStateCallBack) context;
        adapterListener = (MediaListAdapter.IAdapterListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(MediaSelectFragmentViewModel.class);
        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
        // Large screens in portrait get the pad layout; both layouts need the rvVideosSelector and
        // rlNoVideos views looked up below.
        if(isLargeScreen(activity)&&isPortrait()){
            rootView = inflater.inflate(R.layout.pad_video_select_layout, container, false);
        }else {
            rootView = inflater.inflate(R.layout.video_select_layout, container, false);
        }
        recyclerView = rootView.findViewById(R.id.rvVideosSelector);
        noVideosLayout = rootView.findViewById(R.id.rlNoVideos);
        // The adapter shares imageFetcher for thumbnails and reads the lock state once, at
        // creation.
        mediaAdapter = new MediaListAdapters(getActivity(), imageFetcher, stateCallBack.isLocked());
        mediaAdapter.setAdapterListener((MediaListAdapter.IAdapterListener) getActivity());
        mediaAdapter.setClickListener(new MediaListAdapter.ClickListener() {
                    @Override
                    public void onItemTouch(int position, MotionEvent event,int[] xy) {
                        adapterListener.onItemTouchEvent(mediaAdapter.getItem(position), event,xy);
                    }

                    @Override
                    public void onItemSelected(int position, boolean selected) {
                        // Position 0 launches ExtPhotoActivity while swiping is enabled and the
                        // state is unlocked; otherwise it is checked like any other item.
                        if (position == 0 && adapterListener.isSwipeEnabled() && !stateCallBack.isLocked()) {
                            // 请求码 105
                            ExtPhotoActivity.launch(getActivity(), 105);
                            return;
                        }
                        adapterListener.onItemChecked(mediaAdapter.getItem(position), selected);
                    }
                }
        );
        recyclerView.setAdapter(mediaAdapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        if (mediaAdapter != null) {
            mediaAdapter.releaseFetcher();
        }
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running scan once the view is gone; the observer is bound to the view lifecycle,
        // so its results would not be shown.
        loading = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records whether a scan was running before cancelLoading clears the flag, so onResume can
        // restart it.
        scanCancelled = loading;
        cancelLoading();
        if (imageFetcher != null) {
            imageFetcher.setPauseWork(false);
            // The fetcher is told to exit its tasks early and its cache is flushed; onResume
            // clears the exit flag again.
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
        if (scanCancelled) {
            scanCancelled = false;
            // reloadVideos keeps the bucket filter that was active when the scan was cut off.
            reloadVideos();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list kept from an earlier start is shown again; a scan cut short by onPause restarts in onResume.
        if (items.size() > 0 || scanCancelled) {
            mediaAdapter.setItems(items);
        }else{
            loadAllVideos();
        }
    }

    /* 获取全部视频文件 */
    public void loadAllVideos() {
        loadBucket(null);
    }

    /**
     * 根据bucketId（文件夹路径）过滤视频
     *
     * @param bucketId 文件夹ID，为空时加载全部视频
     */
    public void loadBucket(String bucketId) {
        // Every load runs off the main thread; a request that arrives while a scan is running
        // returns in queryVideos without scanning.
        AlbumThreadPoolUtils.getInstance().execute(() -> queryVideos(bucketId));
    }

    /**
     * 停止加载
     */
    public void stopLoading() {
        cancelLoading();
    }

    public void onItemSelect(int position) {
        // Same rule as the adapter's click listener: position 0 may launch ExtPhotoActivity
        // instead of selecting.
        if (position == 0 && adapterListener.isSwipeEnabled() && !stateCallBack.isLocked()) {
            ExtPhotoActivity.launch(getActivity(), 105);
            return;
        }
        if(mediaAdapter == null || mediaAdapter.getMediaCount() <= 0){
            return;
        }
        ImageItem item = mediaAdapter.getItem(position);
        // The item is toggled before addMedia; code 0 redraws the grid, code 2 undoes the toggle,
        // code 1 turns on multi-select, and onSelectionStart runs for every code.
        item.selected = !item.selected;
        int code = mediaSelector.addMedia(item, true);
        //正常选中
        if (code == 0) {
            mediaAdapter.notifyDataSetChanged();
        } else if (code == 2) {
            item.selected = !item.selected;
        } else if (code == 1) {
            mediaSelector.setMultiSelect(true);
        }
        mediaSelector.onSelectionStart();
    }

    public final void queryVideos(String mBucketId) {
        if (imageFetcher == null) {
            return;
        }
        // Check and set under the fragment's monitor so two pool threads cannot both start a scan.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        // Closes a list left from an earlier scan before opening a new one.
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        // null is stored as "" so reloadVideos treats it as all videos.
        bucketId = mBucketId == null ? "" : mBucketId;
        // 通过 ImageManager 获取全部的视频文件列表
        ImageManager.ImageListParam param = ImageManager.allVideos(true,true);
        if (!TextUtils.isEmpty(mBucketId)) {
            param.mBucketId = mBucketId;
        }
        Context activity = getActivity();
        // When detached, no list is made and nothing is posted, so the progress bar stays; loading
        // is still cleared below.
        if (activity != null) {
            imageList = ImageManager.makeImageList(activity.getContentResolver(),
                    param);
        }
        if (imageList != null) {
            scanVideos();
            imageList.close();
        }
        synchronized (this) {
            loading = false;
        }
    }

    /**
     * 重新加载视频列表
     */
    public void reloadVideos() {
        if (!TextUtils.isEmpty(bucketId)) {
            filterByBucket(bucketId);
        } else {
            loadAllVideos();
        }
    }


    /* 刷新 Adapter 展示当前列表 */
    public void refreshAdapter() {
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据目录过滤媒体资源
     *
     * @param bucketId 文件夹ID
     */
    public void filterByBucket(String bucketId) {
        this.bucketId = bucketId;
        loadBucket(bucketId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getSelectLiveData().observe(getViewLifecycleOwner(),result->{
            // Both "page" and "success" land here: any non-empty value refreshes the grid from
            // items, hides the progress bar and shows the empty view only when the adapter holds
            // no media.
            if (!TextUtils.isEmpty((CharSequence) result)&&mediaAdapter != null) {
                mediaAdapter.setItems(items);
                findViewByIdSafe(R.id.pbProgress).setVisibility(View.GONE);
                noVideosLayout.setVisibility(
                        mediaAdapter.getMediaCount() <= 0 ? View.VISIBLE : View.GONE
                );
            }
        });
    }
}
