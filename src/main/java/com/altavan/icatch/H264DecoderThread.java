/*
 * Plays a camera stream by pulling frames from an ICatchIStreamProvider on two worker threads.
 * VideoThread feeds video samples through a MediaCodec decoder that renders to the given Surface,
 * and AudioThread writes audio frames to an AudioTrack. start configures the codec first and then
 * launches the threads. stop sets each thread's volatile flag and joins it, and each thread
 * releases its own codec or track on its way out. mediaCodec, presentationTime and outputStarted
 * are outer fields shared with VideoThread, which reports each rendered frame's time to the
 * listener set through setPtsChangedListener.
 */
package com.altavan.icatch;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.altavan.commlib.LogUtil;

import java.nio.ByteBuffer;

/**
 * H264DecoderThread
 * 使用android系统的解码器来解码H264数据,有audio线程和video线程
 */
public class H264DecoderThread {
    public ICatchIPancamPreview preview;
    public ICatchIPancamVideoPlayback playback;
    public AudioThread audioThread;
    public VideoThread videoThread;
    public MediaCodec mediaCodec;
    public boolean surfaceOutput;
    public boolean outputStarted = false;
    public Surface surface;
    public int bufferSize = 1280 * 720 * 4;
    /**
     * Wait, in microseconds, for codec input and output buffers. Both constructors overwrite this
     * default with 30000, which is 30 ms.
     */
    public int timeoutUs = 20000;
    public double frameDuration = 0.1;
    public int skipCount = 0;
    public int defaultFrameRate = 30;
    /**
     * Set when the first output buffer of a run is rendered.
     */
    public long lastFrameTimeMillis = 0;
    /**
     * Presentation time of the latest frame read, in seconds to judge by the factor of one million
     * used for codec microseconds; it is reset to -1 at the top of each video loop pass.
     */
    public double presentationTime = 0;
    /**
     * Read by VideoThread and set only through setPtsChangedListener; the constructors' listener
     * argument goes to ptsListener instead.
     */
    public VideoFramePtsChangedListener ptsChangedListener;
    public ICatchVideoFormat videoFormat;
    public VideoFramePtsChangedListener ptsListener;
    /**
     * Copied from the format at construction and used to size VideoThread's frame buffer; it stays
     * 0 when the format is null.
     */
    public int videoWidth;
    public int videoHeight;
    public int frameRate;
    public ICatchIStreamProvider streamProvider;


    /**
     * False before start and after both worker threads have finished.
     */
    public boolean isRunning() {
        if (videoThread != null && videoThread.isAlive()) {
            return true;
        }
        if (audioThread != null && audioThread.isAlive()) {
            return true;
        }
        return false;
    }

    /**
     * Builds and starts the decoder from videoFormat, which must be non-null. csd-0 and csd-1 hand
     * the decoder the stream's parameter sets before the first frame.
     */
    public final void configureDecoder() {
        int w = this.videoFormat.getVideoW();
        int h = this.videoFormat.getVideoH();
        String mimeType = this.videoFormat.getMineType();
        // A zero size from the format falls back to 720 by 400, and an empty MIME type falls back
        // to AVC.
        if (w == 0)
            w = 720;
        if (h == 0)
            h = 400;
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        }
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, w, h);
        // 获取SPS参数集
        ByteBuffer csd0 = ByteBuffer.wrap(this.videoFormat.getCsd_0(),
                0, this.videoFormat.getCsd_0_size());
        // 设置SPS参数集
        format.setByteBuffer("csd-0", csd0);
        // 获取PPS参数集
        ByteBuffer csd1 = ByteBuffer.wrap(this.videoFormat.getCsd_1(),
                0, this.videoFormat.getCsd_1_size());
        // 设置PPS参数集
        format.setByteBuffer("csd-1", csd1);
        // 设置时长
        format.setLong(MediaFormat.KEY_DURATION,
                this.videoFormat.getDurationUs());
        //设置最大输入长度
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                this.videoFormat.getMaxInputSize());
        int bitrate = -1;
        // A non-positive bitrate from the format is replaced by 50000.
        if (this.videoFormat.getBitrate() > 0)
            bitrate = this.videoFormat.getBitrate();
        else {
            bitrate = 50000;
        }
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // Cleared first, so a failed create leaves null, which start checks before launching
        // VideoThread.
        mediaCodec = null;
        // Any failure is only printed and not rethrown, and mediaCodec is then released and left
        // null when this returns.
        try {
            mediaCodec = MediaCodec.createDecoderByType(mimeType);
            format.toString();
            // Passing this.surface makes the decoder render into it, which is why VideoThread
            // releases output buffers with render set to true.
            mediaCodec.configure(format, this.surface, null, 0);
            mediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
        }
    }

    public void setPtsChangedListener(VideoFramePtsChangedListener ptsChangedListener) {
        this.ptsChangedListener = ptsChangedListener;
    }

    /**
     * The decoder is configured before either thread starts because VideoThread uses mediaCodec
     * straight away. This is skipped when video does not play.
     */
    public void start(boolean playAudio, boolean playVideo) {
        if (playVideo)
            this.configureDecoder();
        // Audio runs independently of video and needs only streamProvider, so it starts even when
        // the codec could not be built.
        if (playAudio) {
            this.audioThread = new AudioThread();
            this.audioThread.start();
        }

        // A null mediaCodec here means configuration failed, so no video thread is started while
        // audio may still play.
        if (playVideo && mediaCodec != null) {
            this.videoThread = new VideoThread();
            this.videoThread.start();
        }
    }

    /**
     * Blocks until both threads finish, because each requestStop joins its thread; calling it from
     * a worker thread would make that thread wait on itself forever.
     */
    public void stop() {
        if (this.audioThread != null)
            this.audioThread.requestStop();
        if (this.videoThread != null)
            this.videoThread.requestStop();
        // Cleared so the first output of the next run resets the timing fields again.
        this.outputStarted = false;
    }


    /**
     * Stores the arguments, copies size and frame rate from a non-null format and logs them; the
     * listener argument lands in ptsListener.
     */
    public H264DecoderThread(ICatchIPancamPreview preview, ICatchIPancamVideoPlayback playback,
                                Surface surface, boolean surfaceOutput,
                                ICatchVideoFormat videoFormat, VideoFramePtsChangedListener ptsListener) {
        this.surface = surface;
        this.surfaceOutput = surfaceOutput;
        this.preview = preview;
        this.playback = playback;
        this.videoFormat = videoFormat;
        this.ptsListener = ptsListener;
        if (this.videoFormat != null) {
            this.videoWidth = this.videoFormat.getVideoW();
            this.videoHeight = this.videoFormat.getVideoH();
            this.frameRate = this.videoFormat.getFrameRate();
        }
        LogUtil.logErrorWithTag("H264DecoderThread","H264DecoderThread frameWidth="+videoWidth);
        LogUtil.logErrorWithTag("H264DecoderThread","H264DecoderThread frameHeight="+videoHeight);
        LogUtil.logErrorWithTag("H264DecoderThread","H264DecoderThread fps="+frameRate);
        // Raises the wait from the field default of 20000 to 30 ms.
        this.timeoutUs = 30000;
    }
    public H264DecoderThread(ICatchIPancamPreview preview, ICatchIPancamVideoPlayback playback,
                                Surface surface, boolean surfaceOutput,
                                ICatchVideoFormat videoFormat, VideoFramePtsChangedListener ptsListener,ICatchIStreamProvider streamProvider) {
        // Only this constructor sets streamProvider. Both worker threads read frames from it, so
        // start needs an instance built here.
        this.surface = surface;
        this.surfaceOutput = surfaceOutput;
        this.preview = preview;
        this.playback = playback;
        this.videoFormat = videoFormat;
        this.ptsListener = ptsListener;
        if (this.videoFormat != null) {
            this.videoWidth = this.videoFormat.getVideoW();
            this.videoHeight = this.videoFormat.getVideoH();
            this.frameRate = this.videoFormat.getFrameRate();
        }
        LogUtil.logErrorWithTag("H264DecoderThread","H264DecoderThread frameWidth="+videoWidth);
        LogUtil.logErrorWithTag("H264DecoderThread","H264DecoderThread frameHeight="+videoHeight);
        LogUtil.logErrorWithTag("H264DecoderThread","H264DecoderThread fps="+frameRate);
        this.timeoutUs = 30000;
        this.streamProvider = streamProvider;
    }

    /**
     * Decode loop. Each pass pulls one frame, queues it into the codec if an input buffer frees up
     * within timeoutUs, then polls once for output and renders it. Input and output are handled
     * one dequeue each per pass, so a frame's decoded output may appear on a later pass.
     */
    public class VideoThread extends Thread {
        public long startTimeMillis = 0;
        public int frameCount = 0;
        public MediaCodec.BufferInfo bufferInfo;
        /**
         * volatile so the loop on this thread sees a stop flag set from another thread.
         */
        public volatile boolean stopRequested = false;

        public VideoThread() {
        }

        public void requestStop() {
            this.stopRequested = true;

            // Only a live thread is joined; for a thread that was never started or has already
            // ended this returns at once.
            if (this.isAlive()) {
                try {
                    this.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void run() {
            this.bufferInfo = new MediaCodec.BufferInfo();
            // Four bytes per pixel of the format's size: for 1280 by 720 that is 3,686,400 bytes,
            // and frames larger than the buffer cannot fit.
            byte[] videoBuffer = new byte[videoWidth * videoHeight * 4];
            final ICatchFrameBuffer videoFrame = new ICatchFrameBuffer(videoWidth * videoHeight * 4);
            videoFrame.setBuffer(videoBuffer);
            long startSleepTime = System.currentTimeMillis();
            System.currentTimeMillis();
            double firstPTS = -1.0D;
            boolean first = true;

            while (!this.stopRequested) {
                // Reset on each pass, so it reads -1 whenever no frame was got.
                presentationTime = -1;
                boolean isFrameGot;
                try {
                    isFrameGot = streamProvider.getNextVideoFrame(videoFrame);
                } catch (IchTryAgainException ex) {
                    // Try-again means no frame is ready yet, and the loop retries at once without
                    // sleeping.
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other provider error ends the loop and falls through to stopping and
                    // releasing the codec.
                    break;
                }

                // A provider may report success with an empty frame; such frames are skipped
                // without touching the codec.
                if (isFrameGot && videoFrame.getFrameSize() > 0) {
                    if (isFrameGot) {
                        // If no input buffer frees up within timeoutUs the index is negative and
                        // this frame is not queued, so its data is dropped.
                        int inIndex = mediaCodec.dequeueInputBuffer((long) timeoutUs);
                        //保存当前帧的pts以准备更新UI
                        presentationTime = (double) videoFrame.getPresentationTime();
                        // Counted whether or not the codec accepts the frame.
                        frameCount++;
                        if (first) {
                            first = false;
                            startTimeMillis = System.currentTimeMillis();

                        }
                        if (inIndex >= 0) {
                            //填充已经获得的输入缓冲区
                            int size = videoFrame.getFrameSize();
                            // Seconds to codec microseconds: a presentation time of 1.5 becomes
                            // 1,500,000.
                            long pts = (long) (videoFrame.getPresentationTime() * 1000 * 1000);

                            ByteBuffer buffer = mediaCodec.getInputBuffer(inIndex);
                            //清空缓存
                            buffer.clear();
                            buffer.rewind();
                            //将录像数据填充到缓冲区
                            buffer.put(videoFrame.getBuffer(), 0, size);
                            //将输入缓冲区重新入队
                            mediaCodec.queueInputBuffer(inIndex,0,
                                    size, pts, 0);
                        }

                        // Polled once per pass, waiting up to timeoutUs; negative results such as
                        // format changes or time-outs are passed over.
                        int outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,
                                (long) timeoutUs);

                        if (outIndex >= 0) {
                            // Passing true renders this buffer to the configured surface before it
                            // returns to the codec.
                            mediaCodec.releaseOutputBuffer(outIndex, true);
                            // outputStarted is also cleared by stop, so this first-output block
                            // runs again after a restart.
                            if (!outputStarted) {
                                outputStarted = true;
                                // The timing fields are set only for the first rendered buffer
                                // after start or stop.
                                lastFrameTimeMillis = System.currentTimeMillis();
                                startSleepTime = System.currentTimeMillis();
                                double duration = presentationTime - firstPTS;
                                firstPTS = presentationTime;
                            }
                            // Passes on the presentation time of the frame read on this pass.
                            if (ptsChangedListener != null) {
                                ptsChangedListener.onFramePtsChanged(videoFrame.getPresentationTime());
                            }
                        }
                    }
                }
            }
            // The codec is stopped and released on this thread. Restarting needs start, which
            // builds a new codec in configureDecoder.
            mediaCodec.stop();
            mediaCodec.release();
        }
    }

    /**
     * Opens an AudioTrack that matches the provider's audio format, then copies each frame into it
     * until a stop is requested; the track is stopped and released on this thread.
     */
    public class AudioThread extends Thread {
        public AudioTrack audioTrack;
        public volatile boolean stopRequested = false;

        private AudioThread() {
        }

        /**
         * Unlike VideoThread.requestStop this joins without checking isAlive; join on a thread
         * that is not alive returns at once.
         */
        public void requestStop() {
            this.stopRequested = true;

            try {
                this.join();
            } catch (InterruptedException e) {
            }

        }

        @Override
        public void run() {
            ICatchAudioFormat audioFormat = null;
            try {
                audioFormat = streamProvider.getAudioFormat();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            } catch (IchStreamNotRunningException e) {
                e.printStackTrace();
            } catch (IchTransportException e) {
                e.printStackTrace();
            } catch (IchDeprecatedException e) {
                e.printStackTrace();
            }
            // If fetching the format threw one of the caught session or transport errors, the
            // format is null and the thread ends without playing.
            if (audioFormat == null) {
                return;
            } else {
                // Two channels and 16-bit samples each pick one constant and any other value picks
                // the other, and the constructor below repeats the same choices so the buffer size
                // matches the track.
                int bufferSize = AudioTrack.getMinBufferSize(audioFormat.getFrequency(), audioFormat.getNChannels() == 2 ? 12 : 4, audioFormat.getSampleBits() == 16 ? 2 : 3);
                this.audioTrack = new AudioTrack(3, audioFormat.getFrequency(), audioFormat.getNChannels() == 2 ? 12 : 4, audioFormat.getSampleBits() == 16 ? 2 : 3, bufferSize, 1);
                this.audioTrack.play();
                // 50 KB, 51,200 bytes, per frame; larger frames do not fit.
                byte[] audioBuffer = new byte[50 * 1024];
                ICatchFrameBuffer audioFrame = new ICatchFrameBuffer(audioBuffer.length);
                audioFrame.setBuffer(audioBuffer);

                while (!this.stopRequested) {
                    try {
                        // false means no frame on this pass, so the loop asks again.
                        if (!streamProvider.getNextAudioFrame(audioFrame)) {
                            continue;
                        }
                    } catch (IchTryAgainException e) {
                        e.printStackTrace();
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    // Writes only getFrameSize bytes, the part of the buffer this frame filled.
                    audioTrack.write(audioFrame.getBuffer(), 0, audioFrame.getFrameSize());
                }
                // Reached on a stop request or after a provider error other than try-again.
                this.audioTrack.stop();
                this.audioTrack.release();
            }
        }
    }


}
