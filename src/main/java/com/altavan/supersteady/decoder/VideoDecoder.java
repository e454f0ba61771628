/*
 * Decodes one video track from a MediaExtractor with an asynchronous MediaCodec that renders to a
 * Surface, holding each output frame until an external signal. startDecoding selects the track,
 * creates and configures the codec under codecLock, then starts a thread that prepares a Looper,
 * registers the callbacks on its Handler and starts the codec. Input callbacks feed extractor
 * samples and queue end of stream once samples run out. Output callbacks block on frameLock until
 * signalFrame, then render and report the timestamp. stop sets stopped and signals, so a blocked
 * callback wakes, releases the codec and quits the looper.
 */
package com.altavan.supersteady.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {
    public int trackIndex;
    public MediaExtractor extractor = null;
    public MediaCodec codec = null;
    public Object codecLock = new Object();
    public Surface surface;
    public Object frameLock = new Object();
    public boolean stopped = false;
    /**
     * Set by signalFrame and consumed by the output callback, so one signal lets one output buffer
     * through.
     */
    public boolean frameAvailable = false;
    public VideoDecoderListener listener = null;

    public VideoDecoder(MediaExtractor extractor , int trackIndex, Surface surface){
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.surface = surface;
    }

    public void setListener(VideoDecoderListener listener){
        this.listener = listener;
    }

    public boolean startDecoding(){
        // An out-of-range index fails before any track is selected or codec created.
        if(trackIndex >= extractor.getTrackCount()){
            return false;
        }
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        // The format passed to configure always carries a frame rate of 30, whatever the track
        // declared.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        extractor.selectTrack(trackIndex);
        synchronized (codecLock){
            // Once a codec has been created, later calls return false, since nothing resets codec
            // to null; a failed creation leaves it null, so a retry is possible.
            if(codec != null){
                return false;
            }
            try {
                stopped = false;
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                codec.configure(format,surface, null, 0);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Callbacks run on this new thread, so the blocking wait in the output callback never
        // stalls the caller.
        new Thread(()->{
            runLooper();
        }).start();

        return true;
    }

    public final void runLooper(){
        // prepare must come before new Handler(), which binds to this thread's looper; loop then
        // blocks here dispatching callbacks until a quit.
        Looper.prepare();
        configureCallback(new Handler());
        Looper.loop();
    }

    @SuppressLint("NewApi")
    public final void configureCallback(Handler handler){
        //对mediacodec进行异步设置
        codec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(@NonNull  MediaCodec codec, int index) {
                if(stopped){
                    return;
                }

                long sampleTime = extractor.getSampleTime();
                // A negative sample time means the extractor has no samples left, so an empty
                // buffer flagged end of stream is queued.
                if (sampleTime < 0) {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    ByteBuffer inputBuffer = codec.getInputBuffer(index);
                    inputBuffer.position(0);
                    // The timestamp is read before advance, so it belongs to the sample just
                    // copied into the buffer.
                    int size = extractor.readSampleData(inputBuffer, 0);
                    codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }

            @Override
            public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
                if(stopped){
                    releaseCodec(codec);
                    return;
                }
                //当surface有显示的图像时才能解码下一帧
                try {
                    synchronized (frameLock){
                      // A signal sent before this wait leaves frameAvailable true, so no wait
                      // happens; clearing it keeps one signal per frame.
                      if(!frameAvailable){
                          frameLock.wait();
                      }
                      frameAvailable = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Rechecked because stop wakes the wait through signalFrame; without it a stopped
                // decoder would render one more frame.
                if(stopped){
                    releaseCodec(codec);
                    return;
                }

                boolean eof = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0;
                // The end-of-stream buffer is released without rendering, then the codec is torn
                // down before onComplete.
                if(eof){
                    codec.releaseOutputBuffer(index, false);
                    releaseCodec(codec);
                    if(listener != null){
                        listener.onComplete();
                    }
                }else {
                    // true renders the buffer to the configured surface.
                    codec.releaseOutputBuffer(index, true);
                    if(listener != null){
                        listener.onFrame(info.presentationTimeUs);
                    }
                }
            }

            @Override
            public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                // Releasing and quitting the looper ends the decode thread before the error is
                // reported.
                codec.release();
                Looper.myLooper().quit();
                if(listener != null){
                    listener.onError(e);
                }
            }

            @Override
            public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {

            }
        }, handler);
        codec.start();
    }

    public void signalFrame(){
        synchronized (frameLock){
            frameAvailable = true;
            frameLock.notify();
        }
    }

    private final void releaseCodec(@NonNull MediaCodec codec){
        codec.stop();
        codec.release();
        // Always called from a callback on the decode thread, so myLooper is that thread's looper
        // and quitting lets runLooper return.
        Looper.myLooper().quit();
    }

    public void stop(){
        stopped = true;
        // Signals so an output callback blocked on frameLock wakes and sees stopped.
        signalFrame();
    }

    /**
     * Same three callbacks as the top-level VideoDecoderListener, but a distinct type.
     */
    public interface VideoDecoderListener{
        void onComplete();

        void onFrame(long presentationTimeUS);

        void onError(Exception e);
    }
}
