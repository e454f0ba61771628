/*
 * Drives a native decoder one frame at a time. The loop first initializes the shared decoder
 * instance with source and outputSurface, then blocks on waitLock until another thread sets
 * frameReady and notifies, decodes one frame and reports its timestamp to the listener. stopped is
 * checked after the wait and again after each decode, so a stop request releases native resources
 * and the surface and ends the loop. A negative timestamp also ends the loop, reported as
 * completion when it is -999 and as an error otherwise.
 */
package com.altavan.supersteady.decoder;

import android.view.Surface;

import com.altavan.ijkplayer.NewFFmengDecoder;

public class SoftDecoder implements IDecoder {

    public String source;
    public Surface outputSurface;
    public Object waitLock;
    public volatile boolean frameReady;
    public VideoDecoderListener listener;
    public volatile boolean stopped;
    /**
     * Stored before the end and error checks, so after the last pass it can hold -999 or an error
     * code.
     */
    public long lastFrameTime;

    public static void runDecodeLoop(SoftDecoder softDecoder) {
        softDecoder.decodeLoop();
    }

    public void release() {
        NewFFmengDecoder.getInstance().release();
        if (outputSurface != null) {
            outputSurface.release();
        }
    }

    public final synchronized void decodeLoop() {
        NewFFmengDecoder.getInstance().initDecoder(source, outputSurface);
        while (!stopped) {
            try {
                synchronized (waitLock) {
                    // A signal sent before the wait leaves frameReady true and skips waiting;
                    // clearing it means each signal permits one decode.
                    if (!frameReady) {
                        waitLock.wait();
                    }
                    frameReady = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                release();
                break;
            }
            long fpts = NewFFmengDecoder.getInstance().decodeNextFrame();
            if (stopped) {
                release();
                break;
            }
            lastFrameTime = fpts;
            StringBuilder sb = new StringBuilder();
            sb.append("FFmpegCodec.decodeNextFrame ");
            sb.append(fpts);
            // -999 marks the end of the stream
            if (fpts == -999L) {
                StringBuilder da = new StringBuilder();
                da.append("解码完成  ");
                da.append(System.currentTimeMillis());
                this.listener.onComplete();
                break;
            } else if (fpts < 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("解码出错 ");
                sb2.append(fpts);
                this.listener.onError(new RuntimeException("解码出错" + fpts));
                break;
            } else {
                this.listener.onFrame(fpts);
            }
        }

    }
}
