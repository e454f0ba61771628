package com.facebook;

import java.util.Collections;
import java.util.Set;

/** Stand-in (Facebook SDK): the token of a login, with the user it belongs to. */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId) {
        this(token, userId, Collections.<String>emptySet());
    }

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    /** The token of the last login in this process, or null (none yet, or logged out). */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** The permissions the login asked for. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** The stand-in login gives tokens no expiry. */
    public boolean isExpired() {
        return false;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
