/*
 * Holds the snippet, CDN settings and content details of a create-stream body; it has setters
 * only, and any part not set stays null.
 */
package com.altavan.thirdplatform.google.bean;

/**
 * Body of the request that creates a live stream.
 */
public class ReqLiveSteam {
    private SnippetBean snippet;
    private CdnBean cdn;
    private ContentDetailsBean contentDetails;

    public void setSnippet(SnippetBean snippet) {
        this.snippet = snippet;
    }

    public void setCdn(CdnBean cdn) {
        this.cdn = cdn;
    }

    public void setContentDetails(ContentDetailsBean contentDetails) {
        this.contentDetails = contentDetails;
    }
}
