package com.altavan.thirdplatform.facebook.bean;

/**
 * Answer of the Facebook live video request: the address to publish the stream to.
 */
public class StreamUrlBean {
    private String secure_stream_url;

    public String getSecure_stream_url() {
        return secure_stream_url;
    }
}
