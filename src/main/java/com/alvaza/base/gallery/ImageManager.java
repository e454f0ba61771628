/*
 * The static factories only fill an ImageListParam. makeImageList then runs one MediaStore query
 * for pictures, one for videos, or both, copying each cursor row into an Item or VideoItem. When
 * both kinds are asked for, the combined items are sorted again by their stored modification time.
 * The returned ListImpl holds those items, derives bucket folders from them on demand, and is
 * emptied by close.
 */
package com.alvaza.base.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Queries the device gallery (MediaStore) for pictures and videos. */
public final class ImageManager {

    /**
     * Bit flags combined in mInclusion; 3, both bits set, means pictures and videos.
     */
    private static final int INCLUDE_IMAGES = 1;
    private static final int INCLUDE_VIDEOS = 2;

    /** What to list: media kinds, all folders or only the camera folder, order, and one folder (mBucketId). */
    public static class ImageListParam {
        /**
         * INCLUDE_IMAGES, INCLUDE_VIDEOS or both OR'ed together; 0 gives an empty list, since
         * neither query runs.
         */
        public int mInclusion;
        /** false: only the camera folder (DCIM/Camera). */
        public boolean mAllFolders;
        /** Newest first when true. */
        public boolean mDescending;
        /** Only this folder when not empty. */
        public String mBucketId;
    }

    private ImageManager() {
    }

    private static ImageListParam param(int inclusion, boolean allFolders, boolean descending) {
        ImageListParam p = new ImageListParam();
        p.mInclusion = inclusion;
        p.mAllFolders = allFolders;
        p.mDescending = descending;
        return p;
    }

    public static ImageListParam allPhotos(boolean allFolders) {
        return allPhotos(allFolders, true);
    }

    public static ImageListParam allPhotos(boolean allFolders, boolean descending) {
        return param(INCLUDE_IMAGES, allFolders, descending);
    }

    public static ImageListParam allVideos(boolean allFolders, boolean descending) {
        return param(INCLUDE_VIDEOS, allFolders, descending);
    }

    public static ImageListParam allMedia(boolean allFolders, boolean descending) {
        return param(INCLUDE_IMAGES | INCLUDE_VIDEOS, allFolders, descending);
    }

    public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
        List<IImage> items = new ArrayList<>();
        if ((param.mInclusion & INCLUDE_IMAGES) != 0) {
            query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, param, false, items);
        }
        if ((param.mInclusion & INCLUDE_VIDEOS) != 0) {
            query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, param, true, items);
        }
        // Each query is already ordered by DATE_MODIFIED, but appended one after the other all
        // pictures would come before all videos. So the mixed list is sorted again; List.sort is
        // stable, so equal times keep query order.
        if (param.mInclusion == (INCLUDE_IMAGES | INCLUDE_VIDEOS)) {
            items.sort((a, b) -> {
                // The cast holds because query creates every element as an Item or VideoItem.
                int c = Long.compare(((Item) a).dateTaken, ((Item) b).dateTaken);
                return param.mDescending ? -c : c;
            });
        }
        return new ListImpl(items);
    }

    private static void query(ContentResolver cr, Uri uri, ImageListParam param, boolean video, List<IImage> out) {
        List<String> cols = new ArrayList<>();
        cols.add(MediaStore.MediaColumns._ID);
        cols.add(MediaStore.MediaColumns.DATA);
        cols.add(MediaStore.MediaColumns.MIME_TYPE);
        cols.add(MediaStore.MediaColumns.DATE_MODIFIED);
        cols.add(MediaStore.MediaColumns.SIZE);
        cols.add(MediaStore.MediaColumns.BUCKET_ID);
        cols.add(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        if (video) {
            cols.add(MediaStore.Video.VideoColumns.DURATION);
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        // The bucket and camera-folder filters are joined with AND and bound as ? arguments rather
        // than pasted into the SQL text.
        if (!TextUtils.isEmpty(param.mBucketId)) {
            where.append(MediaStore.MediaColumns.BUCKET_ID).append("=?");
            args.add(param.mBucketId);
        }
        if (!param.mAllFolders) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
            // Matches any path below the public DCIM/Camera folder, subfolders included, e.g.
            // .../DCIM/Camera/IMG_1.jpg.
            args.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                    .getAbsolutePath() + "/%");
        }
        String order = MediaStore.MediaColumns.DATE_MODIFIED + (param.mDescending ? " DESC" : " ASC");
        // try-with-resources closes the cursor even if reading a row throws; a null cursor adds
        // nothing to out.
        try (Cursor c = cr.query(uri, cols.toArray(new String[0]), where.length() == 0 ? null : where.toString(),
                args.isEmpty() ? null : args.toArray(new String[0]), order)) {
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                Item item = video ? new VideoItem() : new Item();
                // Indexes follow the order of cols above; index 7, the duration, exists only in
                // the video projection.
                item.id = c.getLong(0);
                item.path = c.getString(1);
                item.mimeType = c.getString(2);
                // dateTaken receives DATE_MODIFIED, which MediaStore gives in seconds since the
                // epoch.
                item.dateTaken = c.getLong(3);
                item.size = c.getLong(4);
                item.bucketId = c.getString(5);
                item.bucketName = c.getString(6);
                if (video) {
                    ((VideoItem) item).duration = c.getLong(7);
                }
                out.add(item);
            }
        }
    }

    private static class Item implements IImage {
        long id;
        String path;
        String mimeType;
        long dateTaken;
        long size;
        String bucketId;
        String bucketName;

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getDataPath() {
            return path;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public boolean isValid() {
            // Checks the stored size and also the file on disk, so a row whose file was deleted
            // after the query reports false; each call touches the file system.
            return !TextUtils.isEmpty(path) && size > 0 && new File(path).exists();
        }
    }

    private static final class VideoItem extends Item implements IVideo {
        long duration;

        @Override
        public long getDuration() {
            return duration;
        }
    }

    private static final class ListImpl implements IImageList {
        private final List<IImage> items;

        ListImpl(List<IImage> items) {
            // Keeps the given list itself, not a copy; makeImageList hands over a list that no one
            // else holds.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isEmpty() {
            return items.isEmpty();
        }

        @Override
        public IImage getImageAt(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public Map<String, String> getBucketIds() {
            // Rebuilt on every call by one pass over the items. LinkedHashMap keeps first-seen
            // order, so in a descending list the newest item's folder comes first. Items with a
            // null bucket id are left out.
            Map<String, String> map = new LinkedHashMap<>();
            for (IImage i : items) {
                Item item = (Item) i;
                if (item.bucketId != null && !map.containsKey(item.bucketId)) {
                    map.put(item.bucketId, item.bucketName);
                }
            }
            return map;
        }

        @Override
        public void close() {
            // After close, getCount returns 0 and getImageAt returns null for any index.
            items.clear();
        }
    }
}
