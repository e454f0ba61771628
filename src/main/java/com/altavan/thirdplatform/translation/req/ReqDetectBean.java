package com.altavan.thirdplatform.translation.req;

/**
 * Body of the language detection request: the text to detect.
 */
public class ReqDetectBean {
    private String q;

    public ReqDetectBean(String q) {
        this.q = q;
    }

    public String getQ() {
        return q;
    }
}
