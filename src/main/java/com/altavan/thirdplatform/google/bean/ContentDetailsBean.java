/*
 * Holds the boxed Boolean switches that ReqLiveSteam and ReqLiveBroadcast carry as their
 * contentDetails. It has setters and no getters, so the caller fills it in and no code here reads
 * it back.
 */
package com.altavan.thirdplatform.google.bean;

/**
 * Content details of a live stream (reusable) or a broadcast (captions, DVR, auto start/stop...).
 * Fields left null are not sent.
 */
public class ContentDetailsBean {
    /**
     * Boolean rather than boolean, so each switch has three states: true, false, or null for
     * unset.
     */
    private Boolean isReusable;
    private Boolean enableClosedCaptions;
    private Boolean enableContentEncryption;
    private Boolean enableDvr;
    private Boolean enableEmbed;
    private Boolean recordFromStart;
    private Boolean startWithSlate;
    private Boolean enableAutoStart;
    private Boolean enableAutoStop;

    /**
     * The field is isReusable but its setter drops the is prefix; search for both names when
     * renaming either.
     */
    public void setReusable(Boolean reusable) {
        isReusable = reusable;
    }

    public void setEnableClosedCaptions(Boolean enableClosedCaptions) {
        this.enableClosedCaptions = enableClosedCaptions;
    }

    public void setEnableContentEncryption(Boolean enableContentEncryption) {
        this.enableContentEncryption = enableContentEncryption;
    }

    public void setEnableDvr(Boolean enableDvr) {
        this.enableDvr = enableDvr;
    }

    public void setEnableEmbed(Boolean enableEmbed) {
        this.enableEmbed = enableEmbed;
    }

    public void setRecordFromStart(Boolean recordFromStart) {
        this.recordFromStart = recordFromStart;
    }

    public void setStartWithSlate(Boolean startWithSlate) {
        this.startWithSlate = startWithSlate;
    }

    public void setEnableAutoStart(Boolean enableAutoStart) {
        this.enableAutoStart = enableAutoStart;
    }

    public void setEnableAutoStop(Boolean enableAutoStop) {
        this.enableAutoStop = enableAutoStop;
    }
}
