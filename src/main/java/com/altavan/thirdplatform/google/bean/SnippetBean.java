/*
 * Holds the snippet for requests, where every field has a setter; of the three fields only title
 * has a getter, for reading it back from LiveStream and LiveBroadcast responses.
 */
package com.altavan.thirdplatform.google.bean;

/**
 * Title, description and scheduled start of a live stream or broadcast.
 */
public class SnippetBean {
    private String title;
    private String description;
    /**
     * Kept as a plain String and passed through as given; nothing here parses it or checks its
     * format.
     */
    private String scheduledStartTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScheduledStartTime(String scheduledStartTime) {
        this.scheduledStartTime = scheduledStartTime;
    }
}
