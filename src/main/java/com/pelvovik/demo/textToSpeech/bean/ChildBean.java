/*
 * Holds one ordered piece of a text with the delay before the next piece, a start and end range,
 * an audio path and a raw list of segments. The constructor fills text, order and delay. The
 * range, audio path and segments are filled later by their setters.
 */
package com.pelvovik.demo.textToSpeech.bean;

import java.util.List;

public class ChildBean {
    public float lineStart;
    public float lineEnd;
    public float nextDelay;
    public int order;
    public String text;
    public String audioPath;
    public List segments;



    /**
     * nInsertTime is stored as nextDelay.
     */
    public ChildBean(String text, int order, float nInsertTime) {
        this.text = text;
        this.order = order;
        this.nextDelay = nInsertTime;
    }

    public String getText() {
        return audioPath;
    }

    public int getOrder() {
        return order;
    }

    public float getLineEnd() {
        return lineEnd;
    }

    public float getLineStart() {
        return lineStart;
    }

    public List getSegments() {
        return segments;
    }

    public float getNextDelay() {
        return nextDelay;
    }
    public String getAudioPath() {
        return text;
    }
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }


    public void setSegments(List segments) {
        this.segments = segments;
    }

    /**
     * Sets both ends in one call, so the start and end of the range are updated together.
     */
    public void setLineRange(float nLineStart, float nLineEnd) {
        this.lineStart = nLineStart;
        this.lineEnd = nLineEnd;
    }

    @Override
    public String toString() {
        return "ChildBean{" +
                ", nNextDelay=" + nextDelay +
                ", nLineStart=" + lineStart +
                ", nLineEnd=" + lineEnd +
                ", text='" + text + '\'' +
                ", audioPath='" + audioPath + '\'' +
                '}';
    }


}
