/*
 * Static entry points that open this album screen for different callers. Each one builds its
 * intent through album, which passes multi-select, media type and a count of at least 0 to the
 * inherited createSelectIntent and points the intent at this subclass. open then starts the
 * intent. Callers that want the picked media objects back add PARAM_RETURN_MEDIA, and the append
 * entries that pass a minimum duration add PARAM_MIN_DURATION. DirectoryInfo only adds getters
 * under other names.
 */
package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvaza.base.gallery.IImage;

/**
 * The SDK's album (its callers: BaseSdkEntry, the contracts, SortMediaActivity, the lite screens).
 * The screen is the editor's album (com.pelvovik.activity.SelectMediaActivity): media type 0 all,
 * 1 videos, 2 pictures; the picked paths come back under "album_result", or, for the append and
 * sort callers, the picked MediaObjects under "extra_media_list".
 */
public class SelectMediaActivity extends com.pelvovik.activity.SelectMediaActivity {

    /** The editor album's extras (its PARAM_MIN_DURATION and PARAM_RETURN_MEDIA). */
    private static final String PARAM_MIN_DURATION = "param_min_duration";
    private static final String PARAM_RETURN_MEDIA = "param_return_media";

    /**
     * One album of the picker, with the texts its list shows.
     */
    public static class DirectoryInfo extends com.pelvovik.model.DirectoryInfo {
        /**
         * Passes its arguments straight to the parent model. getCover and getSizeText below only
         * return getImage and getSize.
         */
        public DirectoryInfo(String id, String name, String size, IImage image) {
            super(id, name, size, image);
        }

        public IImage getCover() {
            return getImage();
        }

        public String getSizeText() {
            return getSize();
        }
    }

    /**
     * setClass is applied after the intent is built, so whatever class createSelectIntent set is
     * replaced by this subclass.
     */
    private static Intent album(Context context, boolean multiSelect, int mediaType, int maxCount) {
        // A count below 1 (the sort screen passes -1) means no limit.
        return createSelectIntent(context, multiSelect, mediaType, Math.max(maxCount, 0))
                .setClass(context, SelectMediaActivity.class);
    }

    private static void open(Context context, Intent intent, int requestCode) {
        // Only an Activity can receive a result, so requestCode is used only on that path.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; no result comes back here.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Multi-select, all media, and a count of 0 for no limit.
     */
    public static Intent createIntent(Context context) {
        return album(context, true, TYPE_ALL, 0);
    }

    public static Intent createMediaIntent(Context context, int maxCount, boolean multiSelect) {
        return album(context, multiSelect, TYPE_ALL, maxCount);
    }

    public static Intent createCoverIntent(Context context, boolean multiSelect, int mediaType, int maxCount) {
        return album(context, multiSelect, mediaType, maxCount);
    }

    /**
     * One video whose sound is taken.
     */
    public static void startForResult(Context context, int requestCode) {
        // Single select, videos only, one item. No PARAM_RETURN_MEDIA extra is added.
        open(context, album(context, false, TYPE_VIDEO, 1), requestCode);
    }

    /**
     * The camera flag is not passed on; all media types, multi-select, and media objects returned.
     */
    public static void startForResult(Context context, boolean showCamera, int maxCount, int requestCode) {
        open(context, album(context, true, TYPE_ALL, maxCount).putExtra(PARAM_RETURN_MEDIA, true), requestCode);
    }

    /**
     * mediaType alone decides what is listed; the result carries media objects.
     */
    public static void startAlbumForResult(Context context, boolean onlyImage, boolean showCamera, int mediaType,
                                           int maxCount, int requestCode) {
        open(context, album(context, true, mediaType, maxCount).putExtra(PARAM_RETURN_MEDIA, true), requestCode);
    }

    public static void openForResult(Context context, boolean showCamera, int mediaType, int maxCount, int requestCode) {
        // Multi-select unless exactly one item is asked for: 1 gives a single pick, while 0 or 9
        // give a multi-pick.
        open(context, album(context, maxCount != 1, mediaType, maxCount), requestCode);
    }

    public static void appendVideo(Context context, boolean multiSelect, int minDuration, int requestCode) {
        // A single pick is limited to one video and a multi-pick has no limit; minDuration is
        // forwarded for the album to apply.
        open(context, album(context, multiSelect, TYPE_VIDEO, multiSelect ? 0 : 1)
                .putExtra(PARAM_MIN_DURATION, minDuration).putExtra(PARAM_RETURN_MEDIA, true), requestCode);
    }

    public static void appendImage(Context context, boolean multiSelect, boolean showCamera, int maxCount,
                                   int requestCode) {
        open(context, album(context, multiSelect, TYPE_IMAGE, maxCount).putExtra(PARAM_RETURN_MEDIA, true),
                requestCode);
    }

    /**
     * Like appendImage, but for all media types and with a minimum duration.
     */
    public static void appendMedia(Context context, boolean multiSelect, boolean showCamera, int minDuration,
                                   int maxCount, int requestCode) {
        open(context, album(context, multiSelect, TYPE_ALL, maxCount)
                .putExtra(PARAM_MIN_DURATION, minDuration).putExtra(PARAM_RETURN_MEDIA, true), requestCode);
    }
}
