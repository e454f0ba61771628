package com.pelvovik.contracts;

/**
 * Picker options for SAFContract: MIME types to allow and whether multiple picks are allowed.
 */
public class SAFRequst {
    public String[] mimeTypes;
    public boolean allowMultiple;

    public SAFRequst(String[] mimeTypes, boolean allowMultiple) {
        this.mimeTypes = mimeTypes;
        this.allowMultiple = allowMultiple;
    }
}
