/*
 * Scans the media store for all photos or all videos on a background thread, groups the items by
 * the name of the folder that holds each file, and posts the folder list to the main thread.
 * Folders keep the order in which their first item was met. An optional folder holding every item
 * goes first.
 */
package com.dalrivio.publik.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.IDirInfo;
import com.pelvovik.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gallery from the media store, grouped by folder, read off the main thread.
 */
public class GalleryModel implements IGalleryModel {
    private final Context context;
    /**
     * Bound to the main looper, so callBack.onSuccess runs on the UI thread even though query runs
     * on the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GalleryModel(Context context) {
        // The application context is kept, so a scan that outlives the calling screen holds no
        // reference to it.
        this.context = context.getApplicationContext();
    }

    private static class DirInfo implements IDirInfo {
        private final String name;
        private final List<ImageItem> images = new ArrayList<>();

        DirInfo(String name) {
            this.name = name;
        }

        @Override
        public String getBucketName() {
            return name;
        }

        @Override
        public List<ImageItem> getImages() {
            return images;
        }

        @Override
        public List getMediaList() {
            return images;
        }
    }

    @Override
    public void queryMedia(boolean addAll, boolean isVideo, ICallBack callBack) {
        // Each call starts its own thread, and the callback is posted once that call's scan ends.
        new Thread(() -> {
            List<IDirInfo> dirs = query(addAll, isVideo);
            mainHandler.post(() -> callBack.onSuccess(dirs));
        }, "gallery").start();
    }

    private List<IDirInfo> query(boolean addAll, boolean isVideo) {
        IImageList list = ImageManager.makeImageList(context.getContentResolver(),
                isVideo ? ImageManager.allVideos(true, true) : ImageManager.allPhotos(true, true));
        // LinkedHashMap keeps the folders in first-seen order.
        Map<String, DirInfo> byFolder = new LinkedHashMap<>();
        DirInfo all = new DirInfo(context.getString(isVideo ? R.string.allvideo : R.string.allphoto));
        for (int i = 0; i < list.getCount(); i++) {
            IImage image = list.getImageAt(i);
            File parent = new File(image.getDataPath()).getParentFile();
            // Items are grouped by folder name only, so /a/DCIM and /b/DCIM share one "DCIM"
            // entry; a file with no parent goes under "".
            String folder = parent == null ? "" : parent.getName();
            DirInfo dir = byFolder.get(folder);
            if (dir == null) {
                dir = new DirInfo(folder);
                byFolder.put(folder, dir);
            }
            dir.images.add(new ImageItem(image));
            // A separate ImageItem is made for the all-items folder, so each media item has two
            // objects.
            all.images.add(new ImageItem(image));
        }
        // Closed only after the loop, because getImageAt reads from the open list.
        list.close();
        List<IDirInfo> dirs = new ArrayList<>(byFolder.values());
        // The combined folder is added only with addAll and at least one item, e.g. three photos
        // in two folders give three entries.
        if (addAll && !all.images.isEmpty()) {
            dirs.add(0, all);
        }
        return dirs;
    }
}
