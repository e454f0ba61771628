/*
 * Re-encodes the video track of a file through a Stab instance while copying the file's audio
 * samples into the output. convert opens the input, creates the file muxer, then the encoder that
 * writes into it, then a Stab instance rendering to the encoder's input surface; the muxer must
 * exist before the encoder and the encoder before Stab. Everything after convert returns runs in
 * callbacks: Stab supplies a surface for the decoder, each rendered frame asks the decoder for the
 * next one, and each decoded frame drains the encoder and writes audio up to that frame's time.
 * Progress, completion and errors reach the listener.
 */
package com.altavan.supersteady.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.supersteady.Stab;
import com.altavan.supersteady.decoder.VideoDecoder;
import com.altavan.supersteady.encoder.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoConverter {

    public String workDir;
    public String inputPath;
    public String outputPath;
    public EncodeSetting encodeSetting;
    public VideoConverterListener listener;

    public MediaFormat videoFormat = null;
    public MediaFormat audioFormat = null;
    public int videoTrackIndex = -1;
    public int audioTrackIndex = -1;
    /**
     * Index returned by the muxer for the copied audio track, distinct from audioTrackIndex, which
     * numbers the track in the input file.
     */
    public int muxerAudioTrackIndex = -1;
    /**
     * Stays 0 when the video track format carries no duration.
     */
    public long durationUs = 0;
    public MediaExtractor videoExtractor;
    /**
     * A second extractor over the same file, so reading audio does not move the video extractor's
     * position or change its selected track.
     */
    public MediaExtractor audioExtractor;

    public VideoEncoder encoder = null;
    public IMediaMuxer muxer = null;

    public VideoDecoder decoder = null;


    public Stab stab = null;
    public ByteBuffer audioBuffer = null;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public boolean cancelled = false;

    /**
     * 构造函数
     * @param workDir           工作目录
     * @param input             输入视频
     * @param output            输出视频
     * @param encodeSetting     编码参数：长、宽、比特率等
     * @param listener          监听器
     */
    public VideoConverter(String workDir, String input, String output, EncodeSetting encodeSetting,
            VideoConverterListener listener) {
        this.workDir = workDir;
        this.inputPath = input;
        this.outputPath = output;
        this.encodeSetting = encodeSetting;
        this.listener = listener;
    }

    /**
     * Sets the flag first; once it is set, onFrameRendered returns without asking the decoder for
     * another frame.
     */
    public void cancel() {
        cancelled = true;
        if (decoder != null) {
            decoder.stop();
        }
        if (encoder != null) {
            encoder.release();
        }
        if (stab != null) {
            stab.release();
        }
    }

    public final void setupEncoder() throws IOException {
        EncodeFormat encodeFormat = new EncodeFormat();
        encodeFormat.mime = this.encodeSetting.mime;
        encodeFormat.width = this.encodeSetting.width;
        encodeFormat.height = this.encodeSetting.height;
        encodeFormat.bitrate = this.encodeSetting.bitrate;
        // 目前仅考虑文件编码模式
        encodeFormat.streamingMode = false;
        // The encoder is given the muxer created in setupMuxer, so this must run after it.
        encoder = new VideoEncoder(encodeFormat, muxer);
    }

    public final void setupMuxer() throws IOException {
        // The second argument is the number of tracks: 1 for video only, 2 when an audio track was
        // found.
        muxer = new FileMediaMuxer(outputPath, audioFormat == null ? 1 : 2);
        muxerAudioTrackIndex = muxer.addTrack(audioFormat);
        muxer.start();
    }

    public final void startStab() {
        // The encoder's input surface is handed to Stab, so setupEncoder must have run first; the
        // callbacks below drive the rest of the conversion.
        stab = new Stab(workDir, inputPath, "udta", 0.12f, encoder.getSurface(),
                new Stab.Callback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        startDecoder(surface);
                    }

                    @Override
                    public void onFrameRendered(long timestampUs) {
                        if (cancelled) {
                            return;
                        }
                        if (listener != null) {
                            listener.onProgress((float) timestampUs / durationUs / 1000);
                        }
                        // Requesting the next frame only after one has been rendered keeps
                        // decoding in step with Stab.
                        decoder.signalFrame();
                    }

                    @Override public void onError(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onError(errorCode, errorMessage);
                        }
                    }
                });
    }

    public final void openExtractors() throws IOException {
        videoExtractor = new MediaExtractor();
        videoExtractor.setDataSource(inputPath);
        int numTracks = videoExtractor.getTrackCount();
        // If several tracks share a type, the last one found is kept.
        for (int iTrack = 0; iTrack < numTracks; iTrack++) {
            MediaFormat format = videoExtractor.getTrackFormat(iTrack);
            // 视频index、视频format、视频时长；音频index、音频format
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                videoTrackIndex = iTrack;
                videoFormat = format;
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = format.getLong(MediaFormat.KEY_DURATION);
                }
            } else if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                audioTrackIndex = iTrack;
                audioFormat = format;
            }
        }

        if (audioTrackIndex >= 0) {
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(inputPath);
            audioExtractor.selectTrack(audioTrackIndex);
            // 音频数据缓冲区，大小为1000000字节
            audioBuffer = ByteBuffer.allocateDirect(1000000);
        }
    }

    // 写入时间戳早于给定视频时间的音频数据
    public final void writeAudioUntil(long videoUs) {
        if (audioExtractor == null || (muxer == null)) {
            return;
        }
        long sampleTimeUs = audioExtractor.getSampleTime();
        // getSampleTime returns -1 when the audio track is exhausted, which ends the loop. For
        // example, with videoUs 40000 and audio samples at 0, 23219 and 46439, the first two are
        // written and the third waits for a later frame.
        while ((sampleTimeUs >= 0) && (sampleTimeUs < videoUs)) {
            int size = audioExtractor.readSampleData(audioBuffer, 0);
            // The offset is 0 because readSampleData fills the buffer from its start; flags are 0
            // for every sample.
            bufferInfo.set(0, size, audioExtractor.getSampleTime(), 0 );
            muxer.writeSampleData(muxerAudioTrackIndex, audioBuffer, bufferInfo);
            audioExtractor.advance();
            sampleTimeUs = audioExtractor.getSampleTime();
        }
    }

    /**
     * 开始转换视频
     */
    public void convert() {
        // Error codes passed to the listener: 401 for missing arguments or no video track, 400 for
        // an IOException during setup, 500 for a decoder exception.
        if (inputPath == null || outputPath == null || encodeSetting == null) {
            if (listener != null) {
                listener.onError(401, "Invalid input.");
            }
            return;
        }
        // Cleared at each start so an earlier cancel does not suppress frame callbacks.
        cancelled = false;
        try {
            openExtractors();
            if (videoTrackIndex < 0) {
                if (listener != null) {
                    listener.onError(401, "No video track.");
                }
                return;
            }
            // 设置mux参数
            setupMuxer();
            // 设置编码器
            setupEncoder();
            // After this, convert returns and the conversion continues in the Stab and decoder
            // callbacks.
            startStab();
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(400, "IOException: " + e.getMessage());
            }
        }
    }

    public final void startDecoder(Surface surface) {
        decoder = new VideoDecoder(videoExtractor, videoTrackIndex, surface);
        decoder.setListener(new VideoDecoder.VideoDecoderListener() {
            @Override
            public void onFrame(long presentationTimeUs) {
                encoder.drainEncoder(false);
                // Audio earlier than the frame just decoded is written right after the encoder is
                // drained, interleaving the two tracks in time order.
                writeAudioUntil(presentationTimeUs);
            }

            @Override
            public void onComplete() {
                // Long.MAX_VALUE flushes every remaining audio sample before the encoder receives
                // end of stream and is released.
                writeAudioUntil(Long.MAX_VALUE);
                encoder.drainEncoder(true);
                encoder.release();
                stab.release();
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(500, "Codec Exception: " + e.getMessage());
                }
            }
        });
        decoder.startDecoding();
        // The first signal starts the decode loop; later ones come from onFrameRendered.
        decoder.signalFrame();
    }

    public static class EncodeSetting {
        public String mime;
        public int width;
        public int height;
        public int bitrate;
        public int frameRate;
    }

    public interface VideoConverterListener {
        /**
         * 进度
         * @param progress 0.0-1.0
         */
        void onProgress(float progress);

        /**
         * 转换完成
         */
        void onComplete();

        /**
         * 转换出错
         * @param errorCode 错误代码
         * @param errorMsg  错误原因
         */
        void onError(int errorCode, String errorMsg);
    }

}
