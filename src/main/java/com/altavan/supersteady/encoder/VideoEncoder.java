/*
 * Wraps Android MediaCodec to encode video, and audio when it is enabled, for a muxer. The
 * constructor sets up a video encoder that takes its frames from an input Surface, which is
 * exposed by getSurface, and sets up an AAC encoder only when format.enabled is set. drainEncoder
 * pulls encoded video output and writes it to the muxer. The first output-format change registers
 * the track and starts the muxer or waits for it to start. release tears everything down and nulls
 * the fields, which turns later drainEncoder calls into no-ops.
 */
package com.altavan.supersteady.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.altavan.supersteady.codec.EncodeFormat;
import com.altavan.supersteady.codec.IMediaMuxer;

import java.util.Objects;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoder {
    /**
     * Nulled by release; drainEncoder returns at once while this is null.
     */
    public MediaCodec videoEncoder;
    public MediaCodec audioEncoder;
    public IMediaMuxer muxer;

    /**
     * Set from muxer.addTrack on the first output-format change and used for every sample written
     * afterwards.
     */
    public int videoTrackIndex;

    /**
     * Guards the muxer handshake: a second format change throws, and so does writing a sample
     * before the first one.
     */
    public boolean formatReceived = false;

    public ByteBuffer[] audioInputBuffers;
    public ByteBuffer[] audioOutputBuffers;

    public MediaCodec.BufferInfo videoBufferInfo;
    public MediaCodec.BufferInfo audioBufferInfo;

    public Surface surface;
    public EncodeFormat format;

    public int frameCounter = 0;

    /**
     * Read once from the muxer at construction; when false and the codec is AVC, codec-config
     * buffers are dropped instead of written.
     */
    public boolean streaming;

    public VideoEncoder(EncodeFormat format, IMediaMuxer muxer) throws IOException {
        this.format = format;
        this.muxer = muxer;
        streaming = this.muxer.isStreaming();

        // The video encoder is created first; the audio encoder follows only when the format
        // enables it.
        setupVideoEncoder(format.width, format.height, format.mime, format.bitrate);
        if(format.enabled){
            setupAudioEncoder(format.audioChannelCount, format.audioSampleRate, format.audioBitrate);
        }
    }

    /**
     * Builds an AAC-LC format, creates an encoder for the same MIME as MIMETYPE_AUDIO_AAC,
     * configures it for encoding with no surface, starts it and caches its buffer arrays. It
     * returns the requested format, not the codec's output format.
     */
    public final MediaFormat setupAudioEncoder(int channelCount, int samplingRate, int bitRate)
            throws IOException {
        audioBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                samplingRate, channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

        audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        audioEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();

        audioInputBuffers = audioEncoder.getInputBuffers();
        audioOutputBuffers = audioEncoder.getOutputBuffers();

        return mediaFormat;
    }

    /**
     * COLOR_FormatSurface makes the encoder take frames from a Surface rather than input buffers.
     * KEY_I_FRAME_INTERVAL is in seconds, so 60 at the nominal 30 fps means one key frame per 1800
     * frames.
     */
    public final MediaFormat setupVideoEncoder(int width, int height, String mimeType, int bitrate)
            throws IOException {
        videoBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 60);

        mediaFormat.toString();
        videoEncoder = MediaCodec.createEncoderByType(mimeType);
        videoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface after configure and before start; frames drawn to
        // this surface become encoder input.
        surface = videoEncoder.createInputSurface();
        videoEncoder.start();

        return mediaFormat;
    }

    /**
     * Without endOfStream, it drains whatever is ready and returns after the first 10 ms poll that
     * finds nothing. With endOfStream, it signals end of input and keeps polling until the buffer
     * flagged end-of-stream is released. Any exception thrown in the loop, including the
     * RuntimeExceptions below, is caught and ends the call.
     */
    public void drainEncoder(boolean endOfStream){
        if(videoEncoder == null){
            return;
        }
        if (endOfStream) {
            videoEncoder.signalEndOfInputStream();
        }
        try {
            ByteBuffer[] encoderOutputBuffers = videoEncoder.getOutputBuffers();
            while (true) {
                videoBufferInfo = new MediaCodec.BufferInfo();
                // The timeout is in microseconds, so 10000 is 10 ms.
                int encoderStatus = videoEncoder.dequeueOutputBuffer(videoBufferInfo, 10000);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        break;      // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Output indices refer to the current array, so it has to be fetched again
                    // after this status.
                    encoderOutputBuffers = videoEncoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (formatReceived) {
                        throw new RuntimeException("format changed twice");
                    }
                    MediaFormat newFormat = videoEncoder.getOutputFormat();
                    formatReceived = true;
                    Objects.toString(newFormat);
                    // The track is added from the codec's actual output format, which for AVC
                    // already carries the codec-specific data.
                    videoTrackIndex = muxer.addTrack(newFormat);
                    // If start reports false, this thread holds the muxer monitor and rechecks
                    // isStarted every 10 ms; wait releases the monitor in between. An interrupt is
                    // printed and the wait continues.
                    if(!muxer.start()){
                        // wait for the muxer to start
                        synchronized (muxer) {
                            while (muxer != null && !muxer.isStarted()) {
                                try {
                                    muxer.wait(10L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (encoderStatus < 0) {
                    // ignore other status codes
                } else {
                    // A non-negative status is an index into the output buffer array.
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }
                    int bytestoCopy = videoBufferInfo.size > 50 ? 50 : videoBufferInfo.size;
                    byte[] bytes = new byte[bytestoCopy];
                    encodedData.position(videoBufferInfo.offset);
                    encodedData.get(bytes, 0, bytestoCopy);
                    // For file muxing of AVC, config buffers are given size 0 so they are skipped
                    // below, because that data already reached the muxer through the output
                    // format; when streaming they are written like frames.
                    if(!streaming && format.mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)){
                        if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            videoBufferInfo.size = 0;
                        }
                    }
                    if(videoBufferInfo.size != 0){
                        if (!formatReceived) {
                            throw new RuntimeException("muxer hasn't started");
                        }

                        // Position and limit frame exactly one sample: offset 0 and size 4096 give
                        // position 0 and limit 4096.
                        encodedData.position(videoBufferInfo.offset);
                        encodedData.limit(videoBufferInfo.offset + videoBufferInfo.size);
                        muxer.writeSampleData(videoTrackIndex, encodedData, videoBufferInfo);
                        int size = videoBufferInfo.size;
                        long pts = videoBufferInfo.presentationTimeUs;
                        System.nanoTime();
                        System.currentTimeMillis();
                    }
                    // Every dequeued index must be given back, including size-0 ones, or the
                    // encoder runs out of output buffers.
                    videoEncoder.releaseOutputBuffer(encoderStatus, false);

                    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public Surface getSurface(){
        return surface;
    }

    /**
     * Both codecs are stopped before the muxer. Fields are nulled, so a second call does nothing.
     */
    public void release(){
        if(videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder.release();
            videoEncoder = null;
        }
        if(audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
        }
        if(muxer != null) {
            muxer.stop();
            muxer = null;
        }
    }

}
