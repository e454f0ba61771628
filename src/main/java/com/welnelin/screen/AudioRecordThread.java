/*
 * Runs a capture thread that reads PCM samples into short arrays and passes each chunk to a
 * Recorder for encoding and mixing. prepare derives the format, buffer size and rates from an
 * AudioConfiguration, then setupRecorders builds micRecord, which captures either media/game
 * playback through the MediaProjection (Android 10+) or the camcorder source, plus, in mode 3, a
 * second camcorder record. begin starts the records, launches the thread and waits on micRecord
 * until run signals. run keeps leftFrames and rightFrames in step with the Recorder's push time,
 * padding with silent arrays when no device data arrives; stopCapture ends the loop and frees the
 * records.
 */
package com.welnelin.screen;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;

import com.welnelin.api.MusicFilterType;
import com.welnelin.utils.AudioConfiguration;
import com.alvaza.base.lib.utils.LogUtil;

class AudioRecordThread extends Thread {

    //audiorecord的最小缓冲区大小
    public int bufferSize = 0;

    /**
     * Gets an empty message with code -100 whenever a read or push-time lookup in run throws.
     */
    public Handler handler;

    //是否录制音频
    public boolean captureEnabled = false;

    /**
     * Kept by prepare; setupRecorders reads its input sample rate, so prepare must come first.
     */
    public AudioConfiguration audioConfig;

    /**
     * Supplies push time and pause/recording state and receives all audio; run dereferences it on
     * every pass, so it must be set before begin.
     */
    public Recorder recorder;

    /**
     * Needed only to build the playback capture config in modes 2 and 3.
     */
    public MediaProjection mediaProjection;
    //采样次数
    public long frameCounter;
    //记录麦克风读取了多少数据
    public long leftFrames ;
    //记录AudioPlayback读取了多少数据
    public long rightFrames;
    //采样通道数目
    public int channelCount;
    //采样率
    public int sampleRate;
    //最后一次的推流时间
    public int lastPushTime;
    //当前的推流时间
    public int currentPushTime;
    //record重置次数
    public int resetCount;
    public int frameRate;
    //不录制音频时每次循环的休眠时间(ms)
    public int idleSleepMs;
    //AudioPlayback+mic混音的AudioPlayback音量[相对大小]
    public float mixVolume;
    /**
     * Both filters are reapplied at the end of every setupRecorders; the Recorder slot each one
     * lands in depends on playbackCaptureActive.
     */
    public MusicFilterType primaryFilter;
    public MusicFilterType secondaryFilter;
    /**
     * Primary source, built with the playback capture config in modes 2 and 3 on Android 10+,
     * otherwise from the camcorder source. Its monitor also carries the start handshake between
     * begin and run.
     */
    public AudioRecord micRecord ;
    /**
     * Second source, created only in mode 3 by createPlaybackRecord; it records the camcorder
     * source and its data goes through the mix path in run.
     */
    public AudioRecord playbackRecord ;

    public int channelMask;

    /**
     * Read and written only through isRunning and setRunning.
     */
    public Boolean running ;

    /**
     * Set by run under micRecord's lock to release the wait in begin.
     */
    private volatile boolean recordStarted = false;

    //每秒采样数(采样率*通道数)
    public int bytesPerSecond;
    //audioformat
    public int audioEncoding;
    //录制模式: 0不录制, 2录制AudioPlayback, 3AudioPlayback+mic混音, 其他录mic
    public int captureMode;
    //录音音量
    public float volumeFactor;
    //当前AudioPlayback播放器播放音量
    public float playbackVolume;
    //是否在录制AudioPlayback
    public boolean playbackCaptureActive;

    /**
     * Starts in mode 0 with unit volumes; prepare must be called before begin to fill in formats,
     * rates and buffer size.
     */
    public AudioRecordThread(){
        idleSleepMs = 40;
        frameRate =25;
        lastPushTime =0;
        currentPushTime =0;
        resetCount =0;
        volumeFactor =1;

        playbackVolume = 1.0f;
        micRecord = null;
        playbackRecord = null;
        running = false;
        bufferSize =0;
        captureEnabled =false;
        bytesPerSecond=0;
        //默认不录制音频
        captureMode =0;
        playbackCaptureActive=false;
        mixVolume =volumeFactor;
        mode =             1;

    }

    /**
     * Resuming after a pause needs this, because run only leaves its paused wait() on a notify or
     * an interrupt.
     */
    public void wake(){
        notifyWaiters();
    }

    /**
     * The value is always stored, but pushed to the recorder only while running with playback
     * capture active; otherwise setupRecorders applies it when playback capture is next
     * configured.
     */
    public void setPlaybackVolume(float playbackVolume) {
        this.playbackVolume = playbackVolume;
        if (recorder != null && isRunning()) {
            if (playbackCaptureActive) {
                recorder.setVolumeFactor(playbackVolume);
            }
        }
    }

    /**
     * Builds the records for a mode without starting them. Example: mode 3 on Android 10+ gives a
     * playback-capture micRecord, a camcorder playbackRecord and recorder volume playbackVolume;
     * mode 2 gives the same without the second record; any other mode, or older Android, gives a
     * camcorder micRecord with volume volumeFactor.
     */
    public final void setupRecorders(int captureMode) {
        playbackCaptureActive = false;
        this.captureMode = captureMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // >= 23
            AudioRecord.Builder builder = new AudioRecord.Builder()
                    .setAudioFormat(
                            new AudioFormat.Builder()
                                    .setEncoding(this.audioEncoding)
                                    .setSampleRate(audioConfig.getInSamplerate())
                                    .setChannelMask(this.channelMask)
                                    .build()
                    ).setBufferSizeInBytes(this.bufferSize);
            // Playback capture needs API 29, so below that modes 2 and 3 fall back to the
            // camcorder branch.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                    ((captureMode == CAPTURE_MODE_USAGE_ALL) || (captureMode == CAPTURE_MODE_MIX))) {
                AudioPlaybackCaptureConfiguration.Builder builderAudioPlayback =
                        new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
                // Only media and game usages are captured; other playback is not included.
                builderAudioPlayback.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
                builderAudioPlayback.addMatchingUsage(AudioAttributes.USAGE_GAME);
                builder.setAudioPlaybackCaptureConfig(builderAudioPlayback.build());
                if (recorder != null) {
                    recorder.setVolumeFactor(playbackVolume);
                }
                playbackCaptureActive = true;
                // mixVolume is reset to the recording volume, since run uses it as the weight for
                // the second source.
                if (captureMode == CAPTURE_MODE_MIX) {
                    mixVolume = volumeFactor;
                    createPlaybackRecord(audioConfig);
                }
            } else {
                builder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);//录mic
                if (recorder != null) {
                    recorder.setVolumeFactor(volumeFactor);
                }
            }
            micRecord = builder.build();
        } else {
            // Pre-API-23 path: the plain constructor always records the camcorder source, whatever
            // the mode.
            int micModel = MediaRecorder.AudioSource.CAMCORDER;
            micRecord = new AudioRecord(
                    micModel,
                    audioConfig.getInSamplerate(),
                    this.channelMask,
                    this.audioEncoding,
                    this.bufferSize);
            if (recorder != null) {
                recorder.setVolumeFactor(volumeFactor);
            }
        }
        // 音效效果
        setFilterType(primaryFilter, 1);
        setFilterType(secondaryFilter, 2);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Null filters are ignored. With playback capture, nfilter 2 goes to Recorder slot 0 and
     * nfilter 1 to slot 1; without it only nfilter 1 is applied, to slot 0, and nfilter 2 is not
     * stored. A non-null filter needs recorder to be set.
     */
    public void setFilterType(MusicFilterType filterType, int nfilter) {
        if (null != filterType) {
            if (playbackCaptureActive) {
                if (nfilter == 2) {
                    secondaryFilter = filterType;
                    recorder.setMusicFilter(filterType, 0);
                } else if (nfilter == 1) {
                    primaryFilter = filterType;
                    recorder.setMusicFilter(filterType, 1);
                }
            } else {
                if (nfilter == 1) {
                    primaryFilter = filterType;
                    recorder.setMusicFilter(filterType, 0);
                }
            }
        }
    }

    public void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    //混音模式下额外录制mic
    public final void createPlaybackRecord(AudioConfiguration audioParam) {
        int format;
        int channel;
        if (audioParam.getBitPerSample() == 8) {
            format = AudioFormat.ENCODING_PCM_8BIT;//兼容输入8位
        } else {
            format = AudioFormat.ENCODING_PCM_16BIT;//兼容输入默认
        }
        if (audioParam.getNumChannels() == 1) {
            channel = AudioFormat.CHANNEL_IN_MONO; //单通路兼容
        } else {
            channel = AudioFormat.CHANNEL_IN_STEREO;
        }
        playbackRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                sampleRate,
                channel,
                format,
                this.bufferSize);
    }

    /**
     * Must run before begin. Example: 44100 Hz, 2 channels, 16 bits gives CHANNEL_IN_STEREO,
     * PCM_16BIT and bytesPerSecond 88200. Mode 0 returns after the format setup with
     * captureEnabled false and no records built.
     */
    public void prepare(
            AudioConfiguration audioParam,
            int mode,
            MediaProjection mediaProjection,
            MusicFilterType primaryFilter,
            MusicFilterType secondaryFilter) {
        this.primaryFilter = primaryFilter;
        this.secondaryFilter = secondaryFilter;
        this.audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        this.channelMask = AudioFormat.CHANNEL_IN_STEREO;
        if (audioParam.getBitPerSample() == 8) {
            this.audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            this.audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        if (audioParam.getNumChannels() == 1) {
            this.channelMask = AudioFormat.CHANNEL_IN_MONO;
        }
        this.resetCount = 0;
        this.audioConfig = audioParam;
        this.mediaProjection = mediaProjection;
        this.bufferSize = AudioRecord.getMinBufferSize(
                audioParam.getInSamplerate(),
                this.channelMask,
                this.audioEncoding);
        // Counted in samples across all channels, the same unit as the short counters leftFrames
        // and rightFrames in run.
        this.bytesPerSecond =
                audioParam.getInSamplerate() * audioParam.getNumChannels();
        this.sampleRate = audioParam.getInSamplerate();
        this.channelCount = audioParam.getNumChannels();
        this.captureMode = mode;
        if (this.captureMode == CAPTURE_MODE_NONE) {
            //不录制音频
            captureEnabled = false;
            this.resetCount++;
            return;
        }
        setupRecorders(this.captureMode);
        captureEnabled = true;
        return;
    }

    public final void setRunning(boolean run) {
        synchronized (running) {
            running = run;
        }
    }

    /**
     * While playback capture is active the value only changes mixVolume, the weight of the second
     * source; otherwise it sets the recorder volume. Before the thread runs it is only stored for
     * setupRecorders.
     */
    public void setVolume(float volume) {
        this.volumeFactor = volume;
        if (recorder != null && isRunning()) {
            if (playbackCaptureActive) {
                mixVolume = volume;
            } else {
                recorder.setVolumeFactor(volume);
            }
        }
    }

    /**
     * Requesting the current mode does nothing. Any change releases the records first; a nonzero
     * mode then rebuilds and starts them immediately.
     */
    public synchronized void setCaptureMode(int mode) {
        if (mode != this.captureMode) {
            if (mode == CAPTURE_MODE_NONE) {
                reset();
            } else {
                reset();
                setupRecorders(mode);
                startRecording();
                captureEnabled = true;
            }
            this.captureMode = mode;
        }
    }

    public final boolean isRunning() {
        synchronized (running) {
            return running;
        }
    }

    /**
     * resetCount grows on every reset; frameCounter goes back to 0 before the records are freed.
     */
    public final void reset() {
        this.captureEnabled = false;
        this.resetCount++;
        this.frameCounter = 0;
        releaseRecords();
    }

    public final void notifyWaiters() {
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Holds the same lock that run takes around each read, so a record is not stopped or released
     * in the middle of a read.
     */
    public final synchronized void releaseRecords() {
        if (micRecord != null) {
            micRecord.stop();
            micRecord.release();
            micRecord = null;
        }
        if (playbackRecord != null) {
            playbackRecord.stop();
            playbackRecord.release();
            playbackRecord = null;
        }
    }

    /**
     * Starts the records before the thread so the first read has data, then blocks until run sets
     * recordStarted or running turns false. With captureEnabled true, micRecord must be non-null.
     */
    public void begin() {
        if (captureEnabled) {
            startRecording();
        }
        setRunning(true);
        start();
        //等待run里面通知AudioRecord已开始录制
        if (captureEnabled) {
            synchronized (micRecord) {
                try {
                    while (!recordStarted && isRunning()) {
                        micRecord.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void startRecording() {
        micRecord.startRecording();
        if (playbackRecord != null) {
            playbackRecord.startRecording();
        }
    }


    /**
     * Clears running, then wakes both a paused run (on this) and a begin waiter (on micRecord)
     * before the records are released.
     */
    public void stopCapture() {
        if (isRunning()) {
            setRunning(false);
            notifyWaiters();
            if (micRecord != null) {
                synchronized (micRecord) {
                    micRecord.notifyAll();
                }
            }
        }
        releaseRecords();
    }


    @Override
    public void run() {
        //按推流时间应录制的采样数
        long nTimeCount = 0;
        LogUtil.i(TAG, "AudioRecordThread: \u5f55\u97f3\u4e2d>" + String.valueOf(this) + " 0");
        //复用的读取缓冲区,减少对象的构造
        short[] mic4Temp = new short[bufferSize];
        //设置优先级
        android.os.Process.setThreadPriority(-19);
        if (captureEnabled) {
            synchronized (micRecord) {
                //只有在开启录制的时候才需要同步下
                recordStarted = true;
                micRecord.notifyAll();
            }
        }
        short[] rec4Temp = new short[bufferSize];
        this.leftFrames = 0;
        this.rightFrames = 0;
        this.frameCounter = 0;
        short[] micShort4Alloc = null;
        short[] recShort4Alloc = null;
        long loopCount = 0;
        int nMicRead = 0;
        int nRecorderRead = 0;
        while (isRunning()) {
            // While paused the loop parks on this monitor until wake or stopCapture notifies it,
            // then rechecks running.
            if (recorder.isPaused()) {
                try {
                    synchronized (this) {
                        wait();
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            if (captureEnabled) {
                try {
                    synchronized (this) {
                        // A record already released by releaseRecords is seen as null here and
                        // reads as 0 samples.
                        nMicRead = micRecord != null ? micRecord.read(mic4Temp, 0, bufferSize) : 0;
                    }
                    try {
                        currentPushTime = recorder.getRecordPushTime();
                        if (currentPushTime > 0) {
                            // Total samples the elapsed push time calls for, e.g. 500 ms at 88200
                            // per second gives 44100.
                            nTimeCount = (long) (this.bytesPerSecond * (currentPushTime / 1000.00f));
                        }
                        int nLeast = Math.max(1, (int) (nTimeCount - leftFrames));
                        //首次就读取不到数据时结束录制
                        if (nMicRead <= 0 && loopCount == 0) {
                            break;
                        }
                        micShort4Alloc = mic4Temp;
                    } catch (Exception e) {
                        micShort4Alloc = mic4Temp;
                        throw e;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nMicRead = 0;
                    handler.sendEmptyMessage(-100);
                }

                // Local copy, so the check inside the lock notices a record released or replaced
                // by another thread meanwhile.
                AudioRecord playback = playbackRecord;
                if (playback != null) {
                    try {
                        synchronized (this) {
                            nRecorderRead = playback == playbackRecord ? playback.read(rec4Temp, 0, bufferSize) : 0;
                        }
                        recShort4Alloc = rec4Temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //没有AudioPlayback数据,按推流时间补齐静音
                    int currentPushTime = recorder.getRecordPushTime();
                    long nRecTimeCount;
                    if (currentPushTime > 0) {
                        nRecTimeCount = (long) (this.bytesPerSecond * (currentPushTime / 1000.00f));
                    } else {
                        nRecTimeCount = 0;
                    }
                    nRecorderRead = Math.max(1, (int) (nRecTimeCount - rightFrames));
                    recShort4Alloc = new short[nRecorderRead];
                }
            } else {
                //不采集，自然要睡眠
                try {
                    // Idle path: sleeps idleSleepMs, then builds silent primary and mix arrays
                    // sized to each counter's gap from push time, at least one sample each.
                    Thread.sleep(idleSleepMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int currentPushTime = recorder.getRecordPushTime();
                if (currentPushTime > 0) {
                    nTimeCount = (long) (this.bytesPerSecond * (currentPushTime / 1000.00f));
                } else {
                    nTimeCount = 0;
                }
                //按推流时间补齐静音数据
                int nLeast = Math.max(1, (int) (nTimeCount - leftFrames));
                micShort4Alloc = new short[nLeast];
                //无mic数据
                nMicRead = nLeast;
                int nLeastRec = Math.max(1, (int) (nTimeCount - rightFrames));
                recShort4Alloc = new short[nLeastRec];
                nRecorderRead = nLeastRec;
                // frameCounter and lastPushTime are only updated on this idle path.
                frameCounter += nMicRead;
                lastPushTime = currentPushTime;
            }
            // Chunks that arrive while the recorder is not recording are dropped but still counted
            // below, so the counters keep following push time.
            if (recorder.isRecording()) {
                if (nMicRead > 0) {
                    recorder.audioEncodeAndTransmit(micShort4Alloc, nMicRead);
                }
                if (nRecorderRead > 0) {
                    recorder.audioMixEncodeAndTransmit(recShort4Alloc, nRecorderRead,
                            1,
                            //调混合
                            mixVolume,
                            sampleRate, channelCount);
                }
            }
            // Negative read results, which are error codes, are counted as zero.
            leftFrames += Math.max(0, nMicRead);
            rightFrames += Math.max(0, nRecorderRead);
            loopCount++;
            // Cleared so that a pass whose push time is 0 does not reuse the previous target.
            nTimeCount = 0;
        }
        // Notifies any thread still waiting on micRecord as the loop ends.
        if (micRecord != null) {
            synchronized (micRecord) {
                recordStarted = true;
                micRecord.notifyAll();
            }
        }
    }

    /**
     * Capture modes for prepare and setCaptureMode; any value other than 0, 2 and 3 records the
     * camcorder source.
     */
    private static final int CAPTURE_MODE_NONE = 0;
    private static final int CAPTURE_MODE_MIX = 3;
    private static final String TAG = "AudioRecordThread";
    public final int mode;
    private static final int CAPTURE_MODE_USAGE_ALL = 2;    //音频全部录制
}
