package com.altavan.thirdplatform.translation.req;

/**
 * Body of the translation request: the text and the language code to translate it into.
 */
public class ReqTranslation {
    private String q;
    private String target;

    public ReqTranslation(String q, String target) {
        this.q = q;
        this.target = target;
    }

    public String getQ() {
        return q;
    }

    public String getTarget() {
        return target;
    }
}
