package com.altavan.thirdplatform.google.bean;

/**
 * A YouTube live broadcast: its id, snippet and status.
 */
public class LiveBroadcast {
    private String id;
    private SnippetBean snippet;
    private StatusBean status;

    public String getId() {
        return id;
    }

    public SnippetBean getSnippet() {
        return snippet;
    }

    public StatusBean getStatus() {
        return status;
    }
}
