/*
 * Keeps one shared VirtualVideo, built from the first media item of each scene, and serves still
 * frames from it for thumbnails. loadThumbs builds a replacement video on a pool thread, swaps it
 * in under the instance lock and notifies the listener. The video it replaced is released shortly
 * afterwards on another pool task. The pending counter and the loading flag track how many builds
 * are still in flight, and captureSnapshot refuses to read while any remain. release frees the
 * current video but leaves the singleton in place.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pelvovik.listener.IThumbNailListener;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览
 */
public class ThumbNailDownUtils {

    private static volatile ThumbNailDownUtils instance;
    private volatile VirtualVideo video;
    private volatile boolean loading = false;
    /**
     * Number of loadThumbs builds not yet swapped in. It is changed only under the instance lock,
     * and loading is true exactly while it is above zero.
     */
    private int pending = 0;

    /**
     * 获取实例
     */
    public static ThumbNailDownUtils getInstance() {
        if (instance == null) {
            synchronized (ThumbNailDownUtils.class) {
                if (instance == null) {
                    instance = new ThumbNailDownUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 构建用于截取缩略图的video
     */
    private VirtualVideo buildVideo(ArrayList<Scene> media, Context context) {
        // Each scene contributes only its first media object. Scenes with no media, or whose media
        // throws InvalidArgumentException, are left out, so the result can have fewer scenes than
        // the input, or none.
        VirtualVideo virtualVideo = new VirtualVideo();
        if (!media.isEmpty()) {
            // Every clip is cropped to the icon aspect ratio, so its frames fit the thumbnail
            // cells.
            float aspect = EditValueUtils.iconWidth * 1.0f / EditValueUtils.iconHeight;
            for (int i = 0; i < media.size(); i++) {
                Scene scene = VirtualVideo.createScene();
                try {
                    List<MediaObject> mediaObjects = media.get(i).getAllMedia();
                    if ((mediaObjects != null && !mediaObjects.isEmpty())) {
                        MediaObject object = new MediaObject(context, mediaObjects.get(0).getMediaPath());
                        if (Utils.isStaticImage(object)) {
                            // Static images get a fixed 3-second range, so they take up time in
                            // the video like a clip does.
                            float duration = MiscUtils.ms2s(3000);
                            object.setTimeRange(0, duration);
                            object.setIntrinsicDuration(duration);
                        }
                        Rect rect = new Rect();
                        MiscUtils.fixClipRect(aspect, object.getWidth(), object.getHeight(), rect);
                        object.setClipRect(rect);
                        scene.addMedia(object);
                        virtualVideo.addScene(scene);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return virtualVideo;
    }

    /**
     * 加载缩略图
     */
    public void loadThumbs(Context context, List<Scene> media, IThumbNailListener listener) {
        if (media == null)
            return;
        synchronized (this) {
            pending++;
            loading = true;
        }
        // Working on a copy lets the caller change its own list while the build runs.
        ArrayList<Scene> scenes = new ArrayList(media);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            VirtualVideo videoRef;
            Object lock = new Object();

            @Override
            public void onBackground() {
                VirtualVideo built = buildVideo(scenes, context);
                // The swap and the decrement share the instance lock with the increment in
                // loadThumbs, so loading falls to false only when the last overlapping build
                // finishes.
                synchronized (ThumbNailDownUtils.this) {
                    videoRef = video;
                    video = built;
                    if (--pending == 0)
                        loading = false;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null)
                    listener.onThumbNailReady();
                // The replaced video is freed on a separate task after a timed wait. lock belongs
                // to this runnable alone and is never notified, so the wait always lasts its full
                // 200 ms unless interrupted.
                ThreadPoolUtils.executeEx(() -> {
                    synchronized (lock) {
                        try {
                            lock.wait(200);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (videoRef != null) {
                        videoRef.release();
                        videoRef = null;
                    }
                });
            }
        });
    }

    public boolean captureSnapshot(Context context, int atMs, Bitmap bitmap) {
        // Returns false while any build is pending, so a caller may try again later; atMs is
        // converted to seconds for the snapshot.
        if (video != null && !loading) {
            return video.getSnapshot(context, Utils.intMillisToSeconds(atMs), bitmap, false);
        }
        return false;
    }

    /**
     * Does not touch pending or loading, so a build that is still running will install a new video
     * after this call.
     */
    public void release() {
        if (video != null) {
            video.release();
            video = null;
        }
    }
}
