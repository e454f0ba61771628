/*
 * Names two failure codes; Play services also defines a third, 12502.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in (Google sign-in): status codes of a failed sign-in. */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_FAILED:
                return "A non-recoverable sign in failure occurred";
            case SIGN_IN_CANCELLED:
                return "Sign in action cancelled";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
