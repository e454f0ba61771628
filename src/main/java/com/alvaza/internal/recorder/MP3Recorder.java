/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz and passes it to a DataEncodeThread that
 * writes MP3 to the given file through LameUtil. start builds a fresh AudioRecord, LAME setup and
 * encode thread on each call, then runs a capture thread that feeds every read buffer to the
 * encoder until mIsRecording is cleared. start blocks until that capture thread has set
 * mIsRecording, so isRecording is already true when it returns. stop clears the flag and then
 * waits a bounded time for the encode thread to finish.
 */
package com.alvaza.internal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import java.io.File;
import java.io.IOException;

public final class MP3Recorder {

    private static final String TAG = "MP3Recorder";

    // =======================AudioRecord Default Settings=======================
    private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int DEFAULT_SAMPLING_RATE = 44100;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final PCMFormat DEFAULT_AUDIO_FORMAT = PCMFormat.PCM_16BIT;
    private static final int FRAME_COUNT = 160;
    // ======================Lame Default Settings=====================
    private static final int DEFAULT_LAME_MP3_QUALITY = 7;
    private static final int DEFAULT_LAME_IN_CHANNEL = 1;
    private static final int DEFAULT_LAME_MP3_BIT_RATE = 32;
    private static final int MAX_VOLUME = 2000;

    private DataEncodeThread mEncodeThread;
    private volatile boolean mIsRecording = false;
    private File mRecordFile;
    private AudioRecord mAudioRecord = null;
    private int mBufferSize;
    private short[] mPCMBuffer;
    private long mRecordTimeStart;
    private int mVolume;


    /**
     * @param file 录音输出文件
     */
    public MP3Recorder(File file) {
        mRecordFile = file;
    }

    /**
     * 初始化AudioRecord
     */
    private void initAudioRecorder() throws IOException {
        PCMFormat format = DEFAULT_AUDIO_FORMAT;
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE,
                DEFAULT_CHANNEL_CONFIG, format.getAudioFormat());
        int bytesPerFrame = format.getBytesPerFrame();
        int frameSize = mBufferSize / bytesPerFrame;
        // 缓冲区帧数对齐到FRAME_COUNT的整数倍
        if (frameSize % FRAME_COUNT != 0) {
            // Rounds the frame count up to the next multiple of FRAME_COUNT, e.g. 1800 frames
            // becomes 1800 + (160 - 40) = 1920, and recomputes the byte size from it, so the
            // notification period set below divides the buffer evenly.
            frameSize += (FRAME_COUNT - frameSize % FRAME_COUNT);
            mBufferSize = frameSize * bytesPerFrame;
        }
        mAudioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE,
                DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_CONFIG, format.getAudioFormat(),
                mBufferSize);
        mPCMBuffer = new short[mBufferSize];
        LameUtil.init(DEFAULT_SAMPLING_RATE,
                DEFAULT_LAME_IN_CHANNEL,
                DEFAULT_SAMPLING_RATE,
                DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
        mEncodeThread = new DataEncodeThread(mRecordFile, mBufferSize);
        mEncodeThread.start();
        // The encode thread receives position callbacks on its own handler every FRAME_COUNT
        // frames.
        mAudioRecord.setRecordPositionUpdateListener(mEncodeThread, mEncodeThread.getHandler());
        mAudioRecord.setPositionNotificationPeriod(FRAME_COUNT);
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    public int getVolume() {
        return mVolume;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * 开始录音
     */
    public void start() throws IOException {
        // Ignored while a recording is running, so a second call does not create another
        // AudioRecord or encode thread.
        if (mIsRecording) {
            return;
        }

        initAudioRecorder();
        mAudioRecord.startRecording();

        // Capture runs on its own thread at urgent audio priority, so start itself only waits for
        // the handshake below.
        new Thread() {
            private void calculateRealVolume(final short[] buff, final int readSize) {
                double sum = 0;
                for (int i = 0; i < readSize; ++i) {
                    sum += buff[i] * buff[i];
                }
                if (readSize > 0) {
                    final double amplitude = sum / readSize;
                    mVolume = (int) Math.sqrt(amplitude);
                }
            }

            long nSamples = 0L;

            @Override
            public void run() {
                // 设置线程权限
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                mIsRecording = true;
                // Wakes the wait at the end of start; the flag is set before notifying so the
                // waiting loop sees it true.
                synchronized (MP3Recorder.this) {
                    MP3Recorder.this.notifyAll();
                }
                mRecordTimeStart = System.currentTimeMillis();
                // The same mPCMBuffer is reused for every read and handed to the encoder with the
                // number of samples actually read; reads returning zero or an error are skipped.
                while (mIsRecording) {
                    final int readSize = mAudioRecord.read(mPCMBuffer, 0, mBufferSize);
                    if (readSize > 0) {
                        nSamples += readSize;
                        mEncodeThread.addTask(mPCMBuffer, readSize);
                    }
                }
                // 补足按录制时长应有的采样数
                long time = System.currentTimeMillis() - mRecordTimeStart;
                // After stop, reads further until the sample count matches the elapsed time, e.g.
                // 2000 ms needs 44100 * 2000 / 1000 = 88200 samples, stopping early if a read
                // returns nothing.
                long needSamples = (long) DEFAULT_SAMPLING_RATE * time / 1000;
                while (nSamples < needSamples) {
                    final int readSize = mAudioRecord.read(mPCMBuffer, 0, mBufferSize);
                    if (readSize <= 0) {
                        break;
                    }
                    nSamples += readSize;
                    mEncodeThread.addTask(mPCMBuffer, readSize);
                }

                // The AudioRecord is released only after the last read, and then message 1 is sent
                // to the encoder's handler.
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
                Message.obtain(mEncodeThread.getHandler(), 1).
                        sendToTarget();
            }
        }.start();
        // Loops on the flag so an early wake-up before the capture thread has started keeps
        // waiting; an interrupt ends the wait without an error.
        synchronized (MP3Recorder.this) {
            try {
                while (!mIsRecording) {
                    wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public void stop() {
        mIsRecording = false;
        try {
            // Waits at most 1500 ms for the encode thread, so stop can return before encoding has
            // finished.
            mEncodeThread.join(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
