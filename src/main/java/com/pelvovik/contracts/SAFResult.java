package com.pelvovik.contracts;

import android.net.Uri;

import java.util.List;

/**
 * Result of SAFContract: the picked URIs together with the flags copied from the result intent.
 */
public class SAFResult {
    public int flags;
    public List<Uri> uris;

    public SAFResult(int flags, List<Uri> uris) {
        this.flags = flags;
        this.uris = uris;
    }

    public int getFlags() {
        return flags;
    }

    public List<Uri> getUris() {
        return uris;
    }
}
