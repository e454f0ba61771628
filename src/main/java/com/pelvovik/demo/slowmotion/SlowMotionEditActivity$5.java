package com.pelvovik.demo.slowmotion;

import android.graphics.Bitmap;

import com.pelvovik.handler.ExportHandler;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * Background task that renders a cover from the trimmed range and then starts the export.
 */
class SlowMotionEditActivity$5 extends ThreadPoolUtils.ThreadPoolRunnable {
    public final SlowMotionEditActivity activity;
    public final ExportHandler handler;
    public Bitmap coverBitmap = null;

    public SlowMotionEditActivity$5(SlowMotionEditActivity activity, ExportHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onBackground() {
        // The cover scene uses a fresh media object trimmed to the selection, without the speed
        // curve.
        this.coverBitmap = CoverUtils.createCover(this.activity, SlowMotionEditActivity.getPlayerView(this.activity).getVideoWidth(), SlowMotionEditActivity.getPlayerView(this.activity).getVideoHeight(), (mVirtualVideo) -> {
            try {
                MediaObject o = new MediaObject(SlowMotionEditActivity.getMediaObject(this.activity).getMediaPath());
                int minValue = SlowMotionEditActivity.getTrimSeekBar(this.activity).getSelectedMinValue();
                int maxValue = SlowMotionEditActivity.getTrimSeekBar(this.activity).getSelectedMaxValue();
                o.setTimeRange(Utils.intMillisToSeconds(minValue), Utils.intMillisToSeconds(maxValue));
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(o);
                mVirtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Runs once the cover is made. The shared config is overwritten to 60 fps and 8,000,000
        // bit/s before the export starts.
        this.handler.updateCoverBitmap(this.coverBitmap);
        SlowMotionEditActivity.getVideoConfig(this.activity).setVideoFrameRate(60);
        SlowMotionEditActivity.getVideoConfig(this.activity).setVideoEncodingBitRate(8000000);
        this.handler.startExport(false, SlowMotionEditActivity.getVideoConfig(this.activity), false, 0);
    }
}
