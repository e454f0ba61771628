/*
 * Wraps one MediaRecorder at a time: start builds and starts it for the file, and stop ends and
 * releases it. A null field means nothing is recording.
 */
package com.alvaza.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a file (AAC).
 */
public class AudioRecorder {
    private final File file;
    private MediaRecorder recorder;

    public AudioRecorder(File file) {
        this.file = file;
    }

    /**
     * False when the microphone cannot be recorded.
     */
    public boolean start() {
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and file, then
            // prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            // Releases the half-set recorder and clears the field, so a later stop does nothing.
            recorder.release();
            recorder = null;
            return false;
        }
    }

    public void stop() {
        if (recorder != null) {
            try {
                // stop throws when no valid audio was captured; release still runs after it.
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
            }
            recorder.release();
            recorder = null;
        }
    }

    public File getFile() {
        return file;
    }
}
