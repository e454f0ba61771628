package com.google.android.gms.auth.api.signin;

/** Stand-in (Google sign-in): status codes of a failed sign-in. */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
}
