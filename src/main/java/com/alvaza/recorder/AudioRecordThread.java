/*
 * Captures mono PCM audio from the camcorder microphone source on its own thread and hands each
 * read buffer to an AudioRecordListener. startRecording starts the AudioRecord and then the
 * thread. run loops over blocking reads while the running flag holds, drops the first few counted
 * reads, forwards the rest and announces the active state once. stopRecording clears the flag,
 * waits on the AudioRecord monitor until run sets finished, then stops and releases the recorder.
 * The running and finished flags share that one monitor with the wait/notify handshake.
 */
package com.alvaza.recorder;

import recorder.request.AudioParams;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.Log;

class AudioRecordThread extends Thread {
    /**
     * Every callback runs on the recording thread, and isActive decides whether a read counts
     * toward frameIndex and may be delivered.
     */
    public interface AudioRecordListener{
        boolean isActive();
        void onAudioData(short[] buffer, int length);
        void onStateChanged(boolean active);
        void onRecordFailed();
    }

    private boolean running = false;
    private boolean finished = false;
    private final AudioRecord audioRecord;
    private int bufferSize = 0;
    private long startTimeMs = 0;
    private int sampleRate = 44100;
    private AudioRecordListener listener;

    /**
     * Counts the reads taken while the listener was active, and is compared with offsetInBytes to
     * drop the leading reads.
     */
    private long frameIndex = 0;
    private long syncStartSamples = 0;
    private long discardDuration = 0;

    /**
     * A null listener throws at once, and 8 bits per sample selects 8-bit PCM while any other
     * value selects 16-bit.
     */
    public AudioRecordThread(AudioParams params, AudioRecordListener listener) {
        if(listener == null)
            throw new NullPointerException("AudioRecorder listener invalid.");

        final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        if (params.getBitsPerSample() == 8) {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }

        // The platform minimum buffer size serves both as the AudioRecord buffer size and as the
        // length of the short array that run reads into.
        bufferSize = AudioRecord.getMinBufferSize(params.getSampleRate(),
                channelConfig,
                audioFormat);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                params.getSampleRate(),
                channelConfig,
                audioFormat,
                bufferSize);

        sampleRate = params.getSampleRate();
        this.listener = listener;
    }

    private void setRunning(Boolean running) {
        synchronized (audioRecord) {
            this.running = running;
        }
    }

    /**
     * startTimeMs is taken right after the hardware start returns. If starting throws, the error
     * is only printed and the thread still starts.
     */
    public void startRecording() {
        try {
            audioRecord.startRecording();
            startTimeMs = System.currentTimeMillis();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        setRunning(true);
        start();
    }

    /**
     * The recorder is stopped and released only after run has signalled finished, so no read is in
     * progress at that point. When the thread is not running, the wait is skipped.
     */
    public void stopRecording() {
        if (isRunning()) {
            setRunning(false);
            synchronized (audioRecord) {
                try {
                    while (!finished) {
                        audioRecord.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        listener.onStateChanged(false);

        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
        }
    }

    @Override
    public void run() {
        int readSize = 0;
        // offsetInBytes is a count of leading counted reads to skip: 3 by default, raised to 5 by
        // the timing check below.
        int offsetInBytes = 3;
        final short[] buffer = new short[bufferSize];
        long timeS;
        long timeE;

        synchronized (audioRecord) {
            audioRecord.notifyAll();
        }

        listener.onStateChanged(false);

        frameIndex = 0;
        boolean notifyStart = true;
        while (isRunning()) {
            try {
                // While frameIndex is 0, each read also recomputes syncStartSamples. For example,
                // 250 ms after startTimeMs at 44100 Hz gives 250 * 44100 / 1000 = 11025.
                if (frameIndex == 0) {
                    timeS = System.currentTimeMillis();
                    readSize = audioRecord.read(buffer, 0, buffer.length);
                    timeE = System.currentTimeMillis();
                    long currentTs = System.currentTimeMillis();
                    syncStartSamples = (long) (int) (currentTs - startTimeMs) * sampleRate / 1000L;
                } else {
                    timeS = System.currentTimeMillis();
                    readSize = audioRecord.read(buffer, 0, buffer.length);
                    timeE = System.currentTimeMillis();
                }

                // A read that returns faster than half its audio length skips more leading frames
                if (timeE - timeS < readSize * 1000L / sampleRate / 2L) {
                    offsetInBytes = 5;
                }

                // A non-positive result clears running, so the loop ends, and onRecordFailed fires
                // only if no read had yet been counted.
                if (readSize <= 0) {
                    LogUtil.e("AudioRecorder", frameIndex + "Read PCM data failed! result = "+readSize);
                    setRunning(false);
                    listener.onStateChanged(false);
                    if (frameIndex == 0)
                        listener.onRecordFailed();
                    continue;
                }
            } catch (Exception re) {
                listener.onStateChanged(false);
                listener.onRecordFailed();
                String info = "AudioRecorderRead PCM data failed! result = " + readSize;
                ErrorReporter.report(info);
                Log.e("AudioRecorder", info);
                continue;
            }

            if (listener.isActive()) {
                // With the threshold at 3, counted reads 0, 1 and 2 are dropped and read 3 is the
                // first one delivered. onStateChanged(true) fires just before that first delivery.
                if (frameIndex != 0 && frameIndex >= offsetInBytes) {

                    if (notifyStart) {
                        notifyStart = false;
                        listener.onStateChanged(true);
                    }

                    listener.onAudioData(buffer, readSize);

                }
                frameIndex ++;
            }

            Thread.yield();
        }

        // Sets finished and wakes stopRecording, which waits for this before it stops the
        // recorder.
        synchronized (audioRecord) {
            finished = true;
            audioRecord.notifyAll();
        }
    }

    /**
     * Reads the flag under the AudioRecord monitor, the same lock that setRunning and the stop
     * handshake use.
     */
    public boolean isRunning() {
        synchronized (audioRecord) {
            return running;
        }
    }
}
