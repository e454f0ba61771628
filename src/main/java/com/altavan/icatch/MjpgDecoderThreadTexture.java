package com.altavan.icatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * Shows an iCatch camera's MJPEG stream (live preview or file playback) on a TextureView: each
 * JPEG frame from the stream provider is decoded and drawn scaled to the view, and its
 * presentation time goes to the listener. Audio is not played. Frames that arrive while the view
 * has no surface are dropped.
 */
public class MjpgDecoderThreadTexture {
    public final ICatchIPancamPreview preview;
    public final ICatchIPancamVideoPlayback playback;
    public final TextureView textureView;
    public final boolean livePreview;
    public final ICatchVideoFormat videoFormat;
    public final ICatchIStreamProvider streamProvider;
    public VideoFramePtsChangedListener ptsChangedListener;
    private volatile boolean surfaceAvailable = true;
    private VideoThread videoThread;

    public MjpgDecoderThreadTexture(ICatchIPancamPreview preview, ICatchIPancamVideoPlayback playback,
                                    TextureView textureView, boolean livePreview, ICatchVideoFormat videoFormat,
                                    VideoFramePtsChangedListener ptsChangedListener, ICatchIStreamProvider streamProvider) {
        this.preview = preview;
        this.playback = playback;
        this.textureView = textureView;
        this.livePreview = livePreview;
        this.videoFormat = videoFormat;
        this.ptsChangedListener = ptsChangedListener;
        this.streamProvider = streamProvider;
    }

    public void setPtsChangedListener(VideoFramePtsChangedListener ptsChangedListener) {
        this.ptsChangedListener = ptsChangedListener;
    }

    public boolean isRunning() {
        return videoThread != null && videoThread.isAlive();
    }

    public void start3(boolean playAudio, boolean playVideo) {
        if (playVideo) {
            videoThread = new VideoThread();
            videoThread.start();
        }
    }

    /**
     * Blocks until the video thread has ended.
     */
    public void stop3() {
        if (videoThread != null) {
            videoThread.requestStop();
        }
    }

    public void onSurfaceAvailable() {
        surfaceAvailable = true;
    }

    public void onSurfaceDestroyed() {
        surfaceAvailable = false;
    }

    private class VideoThread extends Thread {
        private volatile boolean stopRequested;

        void requestStop() {
            stopRequested = true;
            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            int size = videoFormat == null ? 1280 * 720 * 4 : Math.max(1, videoFormat.getVideoW() * videoFormat.getVideoH() * 4);
            ICatchFrameBuffer frame = new ICatchFrameBuffer(size);
            Rect dst = new Rect();
            while (!stopRequested) {
                boolean got;
                try {
                    got = streamProvider.getNextVideoFrame(frame);
                } catch (IchTryAgainException e) {
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (!got || frame.getFrameSize() <= 0) {
                    continue;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(frame.getBuffer(), 0, frame.getFrameSize());
                if (bitmap != null && surfaceAvailable && textureView.isAvailable()) {
                    Canvas canvas = textureView.lockCanvas();
                    if (canvas != null) {
                        dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
                        canvas.drawBitmap(bitmap, null, dst, null);
                        textureView.unlockCanvasAndPost(canvas);
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (ptsChangedListener != null) {
                    ptsChangedListener.onFramePtsChanged(frame.getPresentationTime());
                }
            }
        }
    }
}
