package com.altavan.thirdplatform.google.bean;

import java.util.List;

/**
 * The channel's live broadcasts, as YouTube lists them.
 */
public class LiveBroadcastList {
    private List<LiveBroadcast> items;

    public List<LiveBroadcast> getItems() {
        return items;
    }
}
