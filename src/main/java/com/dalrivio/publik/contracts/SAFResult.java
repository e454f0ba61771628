/*
 * Holds the flags and the URI list that SAFContract reads from a document picker reply.
 */
package com.dalrivio.publik.contracts;

import java.util.List;

public class SAFResult {
    public int flags;
    public List uris;
    public SAFResult(int flags, List uris) {
        this.flags = flags;
        this.uris = uris;
    }

    public int getFlags() {
        return flags;
    }
    public List getUris() {
        return uris;
    }
}
