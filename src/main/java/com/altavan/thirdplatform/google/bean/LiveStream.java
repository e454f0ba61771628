package com.altavan.thirdplatform.google.bean;

/**
 * A YouTube live stream: its id, snippet and CDN settings (with the RTMP ingestion address).
 */
public class LiveStream {
    private String id;
    private SnippetBean snippet;
    private CdnBean cdn;

    public String getId() {
        return id;
    }

    public SnippetBean getSnippet() {
        return snippet;
    }

    public CdnBean getCdn() {
        return cdn;
    }
}
