package com.facebook;

/** Stand-in for the Facebook SDK (sign-in stand-in): a login the user or the service refused. */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
