/*
 * Shows device videos in a grid and reports a tapped item to callBack. onCreateView builds a
 * thumbnail fetcher before super.onCreateView, then asks GalleryPersenter to load the gallery; the
 * list arrives in showMediaList, which closes the loading dialog and fills the adapter. onResume
 * and onPause start and stop the fetcher's work, and onDestroy clears its cache.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.GalleryAdapter;
import com.dalrivio.publik.base.BaseMvpFragment;
import com.dalrivio.publik.mvp.persenter.GalleryPersenter;
import com.dalrivio.publik.mvp.view.IGalleryView;
import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.SysAlertDialog;

import java.util.List;

/**
 * 视频
 */
public class VideoFragment extends BaseMvpFragment<GalleryPersenter<IGalleryView>> implements IGalleryView {

    public RecyclerView recyclerView;
    public GalleryAdapter adapter;
    public GalleryImageFetcher imageFetcher;
    /**
     * Optional receiver of selections; taps are ignored while it is null.
     */
    public GalleryFragment.ICallBack callBack;

    public VideoFragment() {
    }

    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_fragment_media_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        tag = "VideoFragment";
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        initImageFetcher();
        super.onCreateView(inflater, container, savedInstanceState);
        ((GalleryPersenter) presenter).loadGallery(true);
        return rootView;
    }

    private void initImageFetcher() {
        // Thumbnails use a cache named "video_thumbnails" that may use 15% of memory.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f);
        // Thumbnails are decoded at the grid item's width and height from dimension resources.
        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GalleryAdapter(getContext(), true, imageFetcher);
        // The clicked item is passed on as an ImageItem.
        adapter.setOnItemClickListener((position, mediaInfo) -> {
            if (null != callBack) {
                callBack.onItemSelected((ImageItem) mediaInfo);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public GalleryPersenter createPresenter() {
        return new GalleryPersenter(getContext());
    }

    public void setCallBack(GalleryFragment.ICallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void showMediaList(List mediaList) {
        // Closes the dialog opened by showLoading before filling the list.
        SysAlertDialog.cancelLoadingDialog();
        adapter.setMediaList(mediaList);
    }


    @Override
    public void showLoading() {
        SysAlertDialog.showLoadingDialog(getContext(), R.string.isloading);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag set in onPause so thumbnail loading runs again.
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending thumbnail tasks end early while the fragment is paused.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        recyclerView = null;
        adapter = null;
        if (null != imageFetcher) {
            // The fetcher's cache is cleaned and the reference dropped, so onResume must not run
            // after this.
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }
}
