package com.google.android.gms.common.api;

/** Stand-in (Google Play services): an OAuth scope the app asks for at sign-in. */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
