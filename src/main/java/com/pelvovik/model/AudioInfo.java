package com.pelvovik.model;

import com.alvaza.Music;

/**
 * A voice recording on the timeline: its file, the time (ms) the recording started and ended at,
 * its volume and the voice filter of its music.
 */
public class AudioInfo {

    private final int id;
    private final String path;
    private final Music audio;
    private int startRecordTime;
    private int endRecordTime;
    private int factor = 100;

    public AudioInfo(int id, String path) {
        this.id = id;
        this.path = path;
        this.audio = new Music(path);
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Music getAudio() {
        return audio;
    }

    public int getStart() {
        return startRecordTime;
    }

    public int getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(int startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public int getEndRecordTime() {
        return endRecordTime;
    }

    public void setEndRecordTime(int endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    public int getFactor() {
        return factor;
    }

    /** A copy of a recording: the same file, times and volume. */
    public AudioInfo(AudioInfo info) {
        this(info.id, info.path);
        startRecordTime = info.startRecordTime;
        endRecordTime = info.endRecordTime;
        factor = info.factor;
    }

    /** Moves the recording along the timeline by the given seconds. */
    public void offset(float seconds) {
        int ms = Math.round(seconds * 1000);
        startRecordTime += ms;
        endRecordTime += ms;
    }

    /** A dubbed caption's voice; a plain recording has none (empty name, index -1). */
    public String getFontName() {
        return "";
    }

    public int getSepakerId() {
        return -1;
    }

    /** Places the music where the recording now lies on the timeline (ms to s). */
    public void syncMusicLine() {
        audio.setTimelineRange(startRecordTime / 1000f, endRecordTime / 1000f);
    }

    /** Unbinds the engine's audio object of the recording's music. */
    public void recycle() {
        audio.bindAudioObject(null);
    }
}
