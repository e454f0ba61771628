package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in (Facebook SDK): a successful login. */
public class LoginResult {
    private final AccessToken accessToken;

    /**
     * Holds only the token, without the SDK's granted and denied permission sets.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
