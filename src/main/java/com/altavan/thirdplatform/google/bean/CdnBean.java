package com.altavan.thirdplatform.google.bean;

/**
 * How a live stream is ingested: type, frame rate, resolution and the ingestion info YouTube assigns.
 */
public class CdnBean {
    private String ingestionType;
    private String frameRate;
    private String resolution;
    private IngestionInfoBean ingestionInfo;

    public void setIngestionType(String ingestionType) {
        this.ingestionType = ingestionType;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public IngestionInfoBean getIngestionInfo() {
        return ingestionInfo;
    }
}
