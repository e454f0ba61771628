/*
 * Plain data for one detail item: a sentence, integer start and end times in milliseconds, and a
 * speech speed. FindText.getTextNode reads only the sentence and the two times.
 */
package com.pelvovik.model.bean;

import androidx.annotation.Keep;

@Keep
public class ResultDetailItem {
    private String FinalSentence;
    private int StartMs;
    private int EndMs;
    private double SpeechSpeed;

    public String getFinalSentence() {
        return FinalSentence;
    }

    public int getStartMs() {
        return StartMs;
    }

    public int getEndMs() {
        return EndMs;
    }

    public double getSpeechSpeed() {
        return SpeechSpeed;
    }

    public void setFinalSentence(String FinalSentence) {
        this.FinalSentence = FinalSentence;
    }

    public void setStartMs(int StartMs) {
        this.StartMs = StartMs;
    }

    public void setEndMs(int EndMs) {
        this.EndMs = EndMs;
    }

    public void setSpeechSpeed(double SpeechSpeed) {
        this.SpeechSpeed = SpeechSpeed;
    }

    /**
     * SpeechSpeed appears here even though getTextNode never reads it.
     */
    @Override
    public String toString() {
        return "ResultDetailItem{" +
                "FinalSentence='" + FinalSentence + '\'' +
                ", StartMs=" + StartMs +
                ", EndMs=" + EndMs +
                ", SpeechSpeed=" + SpeechSpeed +
                '}';
    }
}
