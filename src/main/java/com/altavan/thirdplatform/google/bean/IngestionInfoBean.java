package com.altavan.thirdplatform.google.bean;

/**
 * Where the camera sends the stream: the RTMP address and the stream name (key).
 */
public class IngestionInfoBean {
    private String ingestionAddress;
    private String streamName;

    public String getIngestionAddress() {
        return ingestionAddress;
    }

    public String getStreamName() {
        return streamName;
    }
}
