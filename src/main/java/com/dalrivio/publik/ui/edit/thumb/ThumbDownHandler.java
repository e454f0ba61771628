/*
 * Holds a VirtualVideo used to take snapshot bitmaps at a given time, plus a ThreadPool on which
 * callers queue thumbnail work. loadScenes, attachVideo and release each shut down that pool and
 * swap or clear the video on a ThreadPoolUtils background thread. The volatile busy flag is raised
 * before that work and lowered once a new video is in place, so getSnapshot returns false in
 * between. Locking on the VirtualVideo instance keeps a snapshot from running while that same
 * video is being released.
 */
package com.dalrivio.publik.ui.edit.thumb;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.listener.IThumbNailListener;
import com.pelvovik.utils.Utils;

import java.util.List;

public class ThumbDownHandler {
    public volatile VirtualVideo video;
    /**
     * Starts true, so getSnapshot refuses until loadScenes or attachVideo has finished.
     */
    public volatile boolean busy = true;
    public ThreadPool threadPool = new ThreadPool();

    public void loadScenes(final Context context, final List scenes, final IThumbNailListener iThumbNailListener) {
        this.busy = true;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Shutting down first drops queued tasks aimed at the old video, and the next
                // execute creates a new pool.
                threadPool.shutdown();
                // With null scenes the old video stays in place and only busy is cleared.
                if (scenes != null) {
                    VirtualVideo old = video;
                    if (null != old) {
                        // Taking the video's lock waits until any getSnapshot already running on
                        // it has ended before releasing it.
                        synchronized (old) {
                            old.release();
                        }
                    }
                    video = new VirtualVideo();
                    for (int i = 0; i < scenes.size(); i++) {
                        Scene scene = VirtualVideo.createScene();
                        try {
                            List<MediaObject> listMedia = ((Scene) scenes.get(i)).getAllMedia();
                            if (listMedia != null && listMedia.size() > 0) {
                                // Only the first media path of each source scene is used. Scenes
                                // with no media are skipped, and an InvalidArgumentException skips
                                // just that scene.
                                scene.addMedia(new MediaObject(context, listMedia.get(0).getMediaPath()));
                                if (null != video) {
                                    video.addScene(scene);
                                }
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                busy = false;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The listener is told only when a video is set, so a call with null scenes and no
                // earlier video stays silent.
                if (null != iThumbNailListener && video != null) {
                    iThumbNailListener.onThumbNailUpdated();
                }
            }
        });
    }

    public void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public boolean getSnapshot(Context mContext, int progress, Bitmap bitmap,
                               boolean bOrangeSize) {

        VirtualVideo current = video;
        if (null != current && !busy) {
            synchronized (current) {
                // Re-checking under the lock catches a swap or release that happened between the
                // first check and acquiring the lock.
                if (current == video && !busy) {
                    return current.getSnapshot(mContext,
                            Utils.intMillisToSeconds(progress), bitmap, bOrangeSize);
                }
            }
        }
        return false;
    }

    public void release() {
        threadPool.shutdown();
        // Raised immediately so getSnapshot stops before the background release has run.
        busy = true;
        ThreadPoolUtils.executeEx(() -> {
            VirtualVideo current = video;
            if (null != current) {
                synchronized (current) {
                    // Clears the field only if no other call has put a different video in place in
                    // the meantime.
                    if (current == video) {
                        current.release();
                        video = null;
                    }
                }
            }
        });
    }

    public void attachVideo(VirtualVideo thumbTmpVideo) {
        this.busy = true;
        ThreadPoolUtils.executeEx(() -> {
            threadPool.shutdown();
            // thumbTmpVideo is used as given, and no scenes are built for it.
            video = thumbTmpVideo;
            busy = false;
        });
    }
}
