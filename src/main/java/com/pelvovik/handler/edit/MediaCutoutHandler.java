/*
 * Takes a snapshot of a media item at the current playback position on a background thread and
 * hands the bitmap back through an Android Handler. startCutout first checks that the position
 * lies inside the host's time range. captureCutout then renders a copy of the media alone in a
 * temporary VirtualVideo. The resulting bitmap reaches OnPIPHandlerListener through a delayed
 * message, and release stops pending deliveries.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * 提供合成抠图功能
 */
public class MediaCutoutHandler {

    public OnPIPHandlerListener listener;
    public final VideoHandlerListener videoListener;

    public final int snapshotMsg = 12;
    public final Context context;
    /**
     * Created during field initialization, so it delivers on the Looper of the thread that
     * constructs this object; messages are ignored while no listener is set.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == snapshotMsg && listener != null) {
                Bitmap bitmap = (Bitmap) msg.obj;
                listener.onSnapshotReady(bitmap);
            }
            return false;
        }
    });

    public MediaCutoutHandler(Context context, VideoHandlerListener listener) {
        this.context = context;
        this.videoListener = listener;
    }

    public void setListener(OnPIPHandlerListener listener) {
        this.listener = listener;
    }

    public void startCutout(MediaObject obj) {
        if (obj != null) {
            int[] durationRange = videoListener.getTimeRange();
            // Both distances must be non-negative, meaning range start ≤ position ≤ range end.
            // With range [1000, 5000] and position 6000, lateDistance is −1000 and no capture
            // runs.
            int distance = videoListener.getCurrentPosition() - durationRange[0];
            int lateDistance = durationRange[1] - videoListener.getCurrentPosition();
            if (distance >= 0 && lateDistance >= 0) {
                ThreadPoolUtils.executeEx(() -> captureCutout(obj, durationRange));
            }
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Being synchronized serializes overlapping captures, and working on a copy leaves the
     * caller's rect and timeline untouched. The bitmap size is the show-rect fraction times the
     * container size: a 0.5×0.5 rect on a 1080×1920 container gives 540×960. A missing or empty
     * rect means the full container.
     */
    public final synchronized void captureCutout(MediaObject obj, int[] durationRange) {
        MediaObject object = obj.copy();
        RectF showRect = object.getShowRectF();
        if (showRect == null || showRect.isEmpty()) {
            showRect = new RectF(0, 0, 1, 1);
        }
        View player = videoListener.getContainer();
        int width = (int) (showRect.width() * player.getWidth());
        int height = (int) (showRect.height() * player.getHeight());
        if (width > 0 && height > 0) {
            VirtualVideo virtualVideo = new VirtualVideo();
            Scene scene = VirtualVideo.createScene();
            object.setTimelineRange(0, object.getDuration());
            object.setShowRectF(null);
            scene.addMedia(object);
            virtualVideo.addScene(scene);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The snapshot time is measured from the range start, converted to seconds and clamped
            // at zero.
            float seconds = Math.max(0, Utils.intMillisToSeconds(videoListener.getCurrentPosition() - durationRange[0]));
            if (virtualVideo.getSnapshot(context, seconds, bitmap)) {
                Message message = Message.obtain();
                message.what = snapshotMsg;
                message.obj = bitmap;
                // Read once into a local so that a release() on another thread nulling the field
                // cannot strike between the check and the send.
                Handler target = handler;
                if (target != null) {
                    target.sendMessageDelayed(message, 200);
                }
            }
            // The undo entry below is recorded whenever the size check passed, whether or not
            // getSnapshot succeeded.
            virtualVideo.release();
            //抠图
            videoListener.getParamHandler().recordUndoWithMode(context.getString(R.string.cutout), 1);
        }
    }

    public interface OnPIPHandlerListener {

        void onSnapshotReady(Bitmap bitmap);
    }
}
