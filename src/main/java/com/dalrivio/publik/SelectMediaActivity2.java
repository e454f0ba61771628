/*
 * Lets the user pick a single photo or video from the device in two steps: a two-column grid of
 * folders and, after a folder is tapped, a four-column grid of that folder's items. onCreate reads
 * the media type from the intent, builds one thumbnail fetcher shared by both adapters, and asks
 * the presenter to load media. The presenter calls back into showLoading and showMediaList.
 * Tapping an item ends the screen with RESULT_OK and one path under "extra_media_list": JPEG and
 * PNG images return at once, other types first pass through ImportModel. Back leaves the item grid
 * for the folder grid before it leaves the screen.
 */
package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.helper.UriUtils;
import com.dalrivio.publik.adapter.DirAdapter;
import com.dalrivio.publik.adapter.GalleryAdapter;
import com.dalrivio.publik.base.BaseMvpActivity;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.model.IDirInfo;
import com.dalrivio.publik.mvp.model.ImportModel;
import com.dalrivio.publik.mvp.persenter.SelectMediaPersenter;
import com.dalrivio.publik.mvp.view.ISelectMediaView;

import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectMediaActivity2 extends BaseMvpActivity<SelectMediaPersenter<ISelectMediaView>> implements ISelectMediaView {
    private GalleryAdapter galleryAdapter;
    private DirAdapter dirAdapter;
    private RecyclerView dirRecyclerView;
    private RecyclerView mediaRecyclerView;

    private TextView hintView;
    private TextView titleView;
    private boolean isVideo;

    private GalleryImageFetcher imageFetcher;

    /**
     * Both adapters receive this fetcher in onCreate, so it must be built before they are.
     * Thumbnails are decoded at the grid item's width and height and cached under
     * "video_thumbnails", with the memory cache sized at 15 percent.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f);
        imageFetcher = new GalleryImageFetcher(this
                , getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width)
                , getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(this, cacheParams);
    }

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException. The boolean travels as "media_type", where true means video, and the
     * result comes back to the caller's onActivityResult under requestCode.
     */
    public static void start(Context context, boolean isVideo, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity2.class);
        intent.putExtra("media_type", isVideo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public SelectMediaPersenter createPresenter() {
        return new SelectMediaPersenter<>(this);
    }

    /**
     * Nested scrolling is turned off on both grids, and each gets its own item animator and layout
     * manager.
     */
    private void setupRecycler(RecyclerView recyclerView, RecyclerView.Adapter adapter, GridLayoutManager layoutManager) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        SysAlertDialog.showLoadingDialog(this, R.string.isloading);
    }

    /**
     * The presenter calls this when loading ends, so the loading dialog opened in showLoading is
     * closed first. The item grid is always hidden, so a reload lands on the folder level. A null
     * or empty list shows a hint whose text depends on isVideo instead of an empty grid.
     */
    @Override
    public void showMediaList(List list) {
        SysAlertDialog.cancelLoadingDialog();
        mediaRecyclerView.setVisibility(View.GONE);
        if (list != null && list.size() > 0) {
            dirRecyclerView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            dirAdapter.setData(list);
            return;
        }
        dirRecyclerView.setVisibility(View.GONE);
        hintView.setText(isVideo ? R.string.video_not_found : R.string.photo_not_found);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * The result is always a single path string, never a list, even though the extra key is
     * "extra_media_list".
     */
    private void finishWithResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("extra_media_list", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_select_media_layout2;
    }

    /**
     * Navigation has two levels. A visible item grid means the user is inside a folder, so back
     * returns to the folders with an animation, and only the folder level closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mediaRecyclerView.getVisibility() == View.VISIBLE) {
            mediaRecyclerView.setVisibility(View.GONE);
            dirRecyclerView.setVisibility(View.VISIBLE);
            dirRecyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.onback_last_menu));
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageFetcher();
        // If the extra is missing, the screen defaults to video.
        isVideo = getIntent().getBooleanExtra("media_type", true);

        hintView = (TextView) findView(R.id.tv_media_hint);
        titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(isVideo ? R.string.select_media_title_video : R.string.select_media_title_photo);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The same variable gives the folder grid two columns here and is set to 4 for the item
        // grid further down.
        int spanCount = 2;
        dirRecyclerView = (RecyclerView) findView(R.id.recyclerViewDir);
        dirAdapter = new DirAdapter(this, true, imageFetcher);
        dirAdapter.setOnItemClickListener(new OnItemClickListener<IDirInfo>() {
            @Override
            public void onItemClick(int position, IDirInfo item) {
                dirRecyclerView.setVisibility(View.GONE);
                mediaRecyclerView.setVisibility(View.VISIBLE);
                mediaRecyclerView.startAnimation(AnimationUtils.loadAnimation(SelectMediaActivity2.this, R.anim.center_show));
                // The grids are swapped even when item is null; in that case the gallery keeps
                // whatever list it showed before.
                if (item != null) {
                    galleryAdapter.setMediaList(item.getMediaList());
                }
            }
        });

        setupRecycler(dirRecyclerView, dirAdapter, new GridLayoutManager(this, spanCount));

        spanCount = 4;

        mediaRecyclerView = (RecyclerView) findView(R.id.recyclerViewMedia);
        galleryAdapter = new GalleryAdapter(this, isVideo, imageFetcher);
        galleryAdapter.setOnItemClickListener(new OnItemClickListener<ImageItem>() {
            @Override
            public void onItemClick(int position, ImageItem item) {
                // filePath starts as the item's data path and is replaced only when conversion
                // succeeds.
                String filePath = item.image.getDataPath();
                String mimeType = item.image.getMimeType().toLowerCase();
                // The check is a substring test on the lower-cased MIME type, so for example
                // "image/jpeg" and "image/png" take the direct path and everything else goes to
                // import.
                if (mimeType.contains("jpg") || mimeType.contains("jpeg") || mimeType.contains("png")) {
                    try {
                        // The path is resolved through UriUtils and wrapped in a MediaObject, and
                        // that object's media path is returned. If the constructor throws, the
                        // catch leaves filePath as the raw data path, and that path is still
                        // returned on the next line.
                        String fileTempPath = UriUtils.getPath(SelectMediaActivity2.this, filePath);
                        MediaObject mediaObject = new MediaObject(fileTempPath);
                        filePath = mediaObject.getMediaPath();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    finishWithResult(filePath);
                } else {
                    // Non-image media is wrapped in a one-element list and handed to ImportModel.
                    // The screen finishes only in onSuccess, using the first returned object's
                    // path. On failure, or if the MediaObject constructor throws, the screen stays
                    // open.
                    List list = new ArrayList<>();
                    try {
                        MediaObject mediaObject = new MediaObject(filePath);
                        list.add(mediaObject);
                        new ImportModel(SelectMediaActivity2.this).importMedia(list, new ImportModel.CallBack() {
                            @Override
                            public void onSuccess(List list) {
                                finishWithResult(((MediaObject) list.get(0)).getMediaPath());
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The presenter is started only after both grids and adapters exist, because showMediaList
        // uses dirRecyclerView, hintView and dirAdapter.
        setupRecycler(mediaRecyclerView, galleryAdapter, new GridLayoutManager(this, spanCount));
        ((SelectMediaPersenter) presenter).loadMedia(isVideo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        galleryAdapter = null;
        mediaRecyclerView = null;
        // The fetcher's cache is cleaned up here and the field cleared, so anything that still
        // runs afterwards must not rely on imageFetcher.
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending thumbnail tasks are told to exit early while the screen is paused, and onResume
        // clears that flag again.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }
}
