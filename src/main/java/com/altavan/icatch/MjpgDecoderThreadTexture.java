/*
 * Runs playback on two worker threads that share one stream provider. VideoThread pulls frames,
 * decodes and draws them, and then reports each frame's time to up to two listeners; AudioThread
 * feeds PCM frames into an AudioTrack. start launches only the threads that are requested. stop
 * sets each thread's flag and joins it, so it returns only after their loops exit. The surface
 * callbacks flip a volatile flag that drawFrame checks before it touches the TextureView.
 */
package com.altavan.icatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.view.TextureView;

import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.altavan.commlib.LogUtil;

/**
 * MjpgDecoderThreadTexture
 * Decodes an MJPG stream (one JPEG per frame) with BitmapFactory and draws each frame onto a
 * TextureView, fitted into the view; the audio stream plays through an AudioTrack. Frames are
 * still read, and their positions reported, while the view has no surface.
 */
public class MjpgDecoderThreadTexture {
    public ICatchIPancamPreview preview;
    public ICatchIPancamVideoPlayback playback;
    public TextureView textureView;
    public boolean surfaceOutput;
    public ICatchVideoFormat videoFormat;
    public VideoFramePtsChangedListener ptsListener;
    public VideoFramePtsChangedListener ptsChangedListener;
    public ICatchIStreamProvider streamProvider;
    public VideoThread videoThread;
    public AudioThread audioThread;
    /**
     * Written by the surface callbacks and read on VideoThread, which is why it is volatile. It
     * starts as true so frames are drawn before any callback has arrived.
     */
    public volatile boolean surfaceAvailable = true;
    /**
     * Size in bytes of the video frame buffer, computed as width × height × 4. The fallback is
     * 1280 × 720 × 4 = 3,686,400 bytes.
     */
    public int bufferSize = 1280 * 720 * 4;

    public MjpgDecoderThreadTexture(ICatchIPancamPreview preview, ICatchIPancamVideoPlayback playback,
                                    TextureView textureView, boolean surfaceOutput,
                                    ICatchVideoFormat videoFormat, VideoFramePtsChangedListener ptsListener,
                                    ICatchIStreamProvider streamProvider) {
        this.preview = preview;
        this.playback = playback;
        this.textureView = textureView;
        this.surfaceOutput = surfaceOutput;
        this.videoFormat = videoFormat;
        this.ptsListener = ptsListener;
        this.streamProvider = streamProvider;
        // Only a positive width and height replace the fallback size. For example, 1920x1080 gives
        // 8,294,400 bytes.
        if (videoFormat != null && videoFormat.getVideoW() > 0 && videoFormat.getVideoH() > 0) {
            bufferSize = videoFormat.getVideoW() * videoFormat.getVideoH() * 4;
        }
        LogUtil.logErrorWithTag("MjpgDecoderThread", "MjpgDecoderThread bufferSize=" + bufferSize);
    }

    public void setPtsChangedListener(VideoFramePtsChangedListener ptsChangedListener) {
        this.ptsChangedListener = ptsChangedListener;
    }

    /**
     * stop and isRunning check each thread for null, so either flag may be false here.
     */
    public void start(boolean playAudio, boolean playVideo) {
        if (playAudio) {
            audioThread = new AudioThread();
            audioThread.start();
        }
        if (playVideo) {
            videoThread = new VideoThread();
            videoThread.start();
        }
    }

    /** Blocks until both threads have ended; not to be called from one of them. */
    public void stop() {
        if (audioThread != null) {
            audioThread.requestStop();
        }
        if (videoThread != null) {
            videoThread.requestStop();
        }
    }

    public boolean isRunning() {
        // Stays true until both threads have left run, including a thread that ended early on a
        // provider error.
        return (videoThread != null && videoThread.isAlive()) || (audioThread != null && audioThread.isAlive());
    }

    public void onSurfaceAvailable() {
        surfaceAvailable = true;
    }

    public void onSurfaceDestroyed() {
        surfaceAvailable = false;
    }

    /** Draws the frame scaled to fit the view, centred, on black. */
    public final void drawFrame(Bitmap frame) {
        // Requires both the callback flag and the view's own availability before lockCanvas is
        // attempted. If either is missing, the frame is dropped and not drawn.
        if (!surfaceAvailable || !textureView.isAvailable()) {
            return;
        }
        Canvas canvas = textureView.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            int viewW = canvas.getWidth();
            int viewH = canvas.getHeight();
            // The smaller ratio keeps the whole frame visible. For example, a 1280x720 frame in a
            // 1080x1920 view uses min(0.84375, 2.667) = 0.84375, which gives 1080x608 placed at
            // left 0, top 656.
            float scale = Math.min((float) viewW / frame.getWidth(), (float) viewH / frame.getHeight());
            int w = Math.round(frame.getWidth() * scale);
            int h = Math.round(frame.getHeight() * scale);
            int left = (viewW - w) / 2;
            int top = (viewH - h) / 2;
            // The whole canvas is filled first, so the bars around the fitted frame are black and
            // not leftover content.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(frame, null, new Rect(left, top, left + w, top + h), null);
        } finally {
            // Posting happens in finally, so the locked canvas is released even if measuring or
            // drawing throws.
            textureView.unlockCanvasAndPost(canvas);
        }
    }

    public class VideoThread extends Thread {
        public volatile boolean stopRequested = false;

        public void requestStop() {
            stopRequested = true;
            // Joining makes requestStop block until run returns. The flag is checked once per loop
            // pass, so a call to getNextVideoFrame that is in progress delays the stop.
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
            // A single buffer of bufferSize bytes is allocated once and reused for every frame.
            ICatchFrameBuffer videoFrame = new ICatchFrameBuffer(bufferSize);
            videoFrame.setBuffer(new byte[bufferSize]);
            while (!stopRequested) {
                boolean isFrameGot;
                try {
                    isFrameGot = streamProvider.getNextVideoFrame(videoFrame);
                } catch (IchTryAgainException ex) {
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                // Frames that are missing or empty are skipped without reporting a time.
                if (!isFrameGot || videoFrame.getFrameSize() <= 0) {
                    continue;
                }
                Bitmap frame = BitmapFactory.decodeByteArray(videoFrame.getBuffer(), 0, videoFrame.getFrameSize());
                if (frame == null) {
                    // not a whole JPEG: skipped
                    continue;
                }
                drawFrame(frame);
                // The bitmap is freed right after the draw attempt, because it is only used by
                // drawFrame.
                frame.recycle();
                // Both listeners receive the same time, after the draw attempt for that frame.
                double pts = videoFrame.getPresentationTime();
                if (ptsListener != null) {
                    ptsListener.onFramePtsChanged(pts);
                }
                if (ptsChangedListener != null) {
                    ptsChangedListener.onFramePtsChanged(pts);
                }
            }
        }
    }

    public class AudioThread extends Thread {
        public AudioTrack audioTrack;
        public volatile boolean stopRequested = false;

        /**
         * This joins without checking isAlive, which is safe here because join returns at once on
         * a thread that has ended or never started. An interrupt during the wait is swallowed.
         */
        public void requestStop() {
            stopRequested = true;
            try {
                join();
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void run() {
            ICatchAudioFormat audioFormat;
            try {
                audioFormat = streamProvider.getAudioFormat();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // If the provider gives no format, the thread ends before any AudioTrack is created,
            // and the cleanup below never runs.
            if (audioFormat == null) {
                return;
            }
            // 12: stereo, 4: mono; 2: 16-bit PCM, 3: 8-bit PCM (as in H264DecoderThread)
            int channels = audioFormat.getNChannels() == 2 ? 12 : 4;
            int encoding = audioFormat.getSampleBits() == 16 ? 2 : 3;
            // The minimum buffer size for this rate, channel mask and encoding is used as the
            // track's buffer size.
            int minSize = AudioTrack.getMinBufferSize(audioFormat.getFrequency(), channels, encoding);
            audioTrack = new AudioTrack(3, audioFormat.getFrequency(), channels, encoding, minSize, 1);
            audioTrack.play();
            // A fixed buffer of 50 × 1024 = 51,200 bytes is reused for every audio frame.
            byte[] audioBuffer = new byte[50 * 1024];
            ICatchFrameBuffer audioFrame = new ICatchFrameBuffer(audioBuffer.length);
            audioFrame.setBuffer(audioBuffer);
            while (!stopRequested) {
                try {
                    if (!streamProvider.getNextAudioFrame(audioFrame)) {
                        continue;
                    }
                } catch (IchTryAgainException e) {
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                // Writes only the bytes the provider filled, as given by getFrameSize, not the
                // whole buffer.
                audioTrack.write(audioFrame.getBuffer(), 0, audioFrame.getFrameSize());
            }
            // Reached on both ways out of the loop, a stop request or a provider error, so a track
            // that was created is stopped and released.
            audioTrack.stop();
            audioTrack.release();
        }
    }
}
