/*
 * Holds the three parts of a create-broadcast body, each set independently; a part whose setter is
 * never called stays null.
 */
package com.altavan.thirdplatform.google.bean;

/**
 * Body of the request that creates a live broadcast.
 */
public class ReqLiveBroadcast {
    private SnippetBean snippet;
    /**
     * The same ContentDetailsBean type that ReqLiveSteam uses for its own contentDetails.
     */
    private ContentDetailsBean contentDetails;
    private StatusBean status;

    public void setSnippet(SnippetBean snippet) {
        this.snippet = snippet;
    }

    public void setContentDetails(ContentDetailsBean contentDetails) {
        this.contentDetails = contentDetails;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }
}
