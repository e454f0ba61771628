/*
 * Process-wide holder, reached through getInstance, of a VirtualVideo built from the first media
 * of each given scene and used to take snapshot bitmaps by time. loadThumbnails copies the scene
 * list, builds the new video on a ThreadPoolUtils background thread and swaps it in. After calling
 * the listener, it releases the previous video on another background task after a pause of up to
 * 200 ms. busy is raised during the build, so getSnapshot returns false until the new video is in
 * place.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ThumbNailDownUtils {
    public VirtualVideo video;
    public boolean busy = false;

    public static volatile ThumbNailDownUtils instance;

    public static ThumbNailDownUtils getInstance() {
        if (null == instance) {
            synchronized (ThumbNailDownUtils.class) {
                if (null == instance) {
                    instance = new ThumbNailDownUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Scenes with no media, or that throw InvalidArgumentException, are skipped, so an empty or
     * all-empty list yields a video with no scenes.
     */
    public final VirtualVideo buildVideo(ArrayList scenes, Context context) {
        VirtualVideo video = new VirtualVideo();
        if (scenes.size() > 0) {
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = VirtualVideo.createScene();
                try {
                    List<MediaObject> listMedia = ((Scene) scenes.get(i)).getAllMedia();
                    if (listMedia != null && listMedia.size() > 0) {
                        MediaObject object = new MediaObject(context, listMedia.get(0).getMediaPath());
                        if (Utils.isStaticImage(object)) {
                            // Media for which Utils.isStaticImage returns true are limited to a 3 s range and
                            // a 3 s intrinsic duration.
                            object.setTimeRange(0.0f, 3.0f);
                            object.setIntrinsicDuration(3.0f);
                        }
                        scene.addMedia(object);
                        video.addScene(scene);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return video;
    }

    public void loadThumbnails(final Context context, final List scenes, final IThumbNailListener iThumbNailListener) {

        if (scenes == null) {
            return;
        }

        busy = true;
        // Copying lets the caller change its own list while the background build iterates over the
        // copy.
        final ArrayList copy = new ArrayList(scenes);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // This field shadows the outer video and keeps the previous instance so it can be
            // released later.
            public VirtualVideo video;
            public Object lock = new Object();

            @Override
            public void onBackground() {

                video = ThumbNailDownUtils.this.video;

                ThumbNailDownUtils.this.video = buildVideo(copy, context);

                // Cleared even if the build skipped every scene.
                busy = false;

            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (null != iThumbNailListener) {
                    iThumbNailListener.onComplete();
                }

                // The lock is local to this runnable and never notified, so the wait acts as a
                // pause of up to 200 ms before the old video is released. An interrupt ends the
                // pause early, and the release still runs.
                ThreadPoolUtils.executeEx(() -> {
                    synchronized (lock) {
                        try {
                            lock.wait(200);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (video != null) {
                        video.release();
                        video = null;
                    }
                });

            }
        });

    }

    public boolean getSnapshot(Context mContext, int progress, Bitmap bitmap,
                               boolean bOrangeSize) {

        if (null != video && !busy) {
            return video.getSnapshot(mContext,
                    Utils.intMillisToSeconds(progress), bitmap, bOrangeSize);
        }
        return false;
    }

    /**
     * Releases synchronously on the calling thread and leaves busy unchanged.
     */
    public void release() {
        if (null != video) {

            video.release();
            video = null;
        }
    }
}
