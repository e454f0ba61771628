package com.altavan.thirdplatform.google.bean;

import java.util.List;

/**
 * The channel's live streams, as YouTube lists them.
 */
public class LiveStreamList {
    private List<LiveStream> items;

    public List<LiveStream> getItems() {
        return items;
    }
}
