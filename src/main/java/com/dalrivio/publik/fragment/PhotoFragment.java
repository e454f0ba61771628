/*
 * Shows a grid of gallery images whose thumbnails are loaded through a GalleryImageFetcher backed
 * by an image cache. onCreateView builds the fetcher once, then runs the base view setup and asks
 * the presenter to load the gallery. The presenter reports back through showLoading and
 * showMediaList, which fill the adapter. Taps are passed to the callback, and a scroll listener,
 * added on resume and removed on pause, pauses thumbnail work while the user drags. onDestroy
 * cleans up the cache and drops the view references.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class PhotoFragment extends BaseMvpFragment<GalleryPersenter<IGalleryView>> implements IGalleryView {
    public RecyclerView recyclerView;
    public GalleryAdapter adapter;
    public GalleryFragment.ICallBack callBack;
    // Pauses thumbnail loading while the list is being dragged
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The settling state changes nothing, so loading resumes only once scrolling stops
            // completely.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                getImageFetcher(PhotoFragment.this).setPauseWork(true);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                getImageFetcher(PhotoFragment.this).setPauseWork(false);
            }

        }
    };
    public GalleryImageFetcher imageFetcher;

    private void initImageFetcher() {
        // Cached under the name "video_thumbnails", with the memory cache limited to 15% of the
        // available memory share.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15F);
        int width = this.getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width);
        int height = this.getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height);
        // Thumbnails are requested at the size of one grid item, read from dimension resources.
        this.imageFetcher = new GalleryImageFetcher(this.getActivity(), width, height);
        this.imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        this.imageFetcher.addImageCache(this.getActivity(), cacheParams);
    }

    public static PhotoFragment newInstance() {
        Bundle args = new Bundle();
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is handed the fetcher, so it has to exist before this runs; onCreateView
        // makes sure of that.
        adapter = new GalleryAdapter(getContext(), false, imageFetcher);
        adapter.setOnItemClickListener((position, item) -> {
            if (callBack != null) {
                callBack.onItemSelected((ImageItem) item);
            }

        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public GalleryPersenter createPresenter() {
        return new GalleryPersenter<>(getContext());
    }

    public void setCallBack(GalleryFragment.ICallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fetcher is built only on first creation; a recreated view reuses it until onDestroy
        // clears it.
        if (imageFetcher == null) {
            initImageFetcher();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        ((GalleryPersenter) presenter).loadGallery(false);
        return rootView;
    }

    @Override
    public void showLoading() {
        SysAlertDialog.showLoadingDialog(getContext(), R.string.isloading);
    }

    @Override
    public void showMediaList(List mediaList) {
        // Closes the loading dialog opened in showLoading before the list is shown.
        SysAlertDialog.cancelLoadingDialog();
        adapter.setMediaList(mediaList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        recyclerView = null;
        adapter = null;
        // Cleaning up and then nulling the fetcher makes a later onCreateView build a new one.
        if (null != imageFetcher) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_fragment_media_layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairing removal here with addition in onResume keeps at most one copy of the listener
        // attached.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The scroll listener reads the fetcher through this; it returns null after onDestroy.
     */
    public static GalleryImageFetcher getImageFetcher(PhotoFragment instance) {
        return instance.imageFetcher;
    }
}
