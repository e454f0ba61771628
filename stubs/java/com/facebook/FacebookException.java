package com.facebook;

/** Stand-in for the Facebook SDK (sign-in stand-in): a failed login or request. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
