package com.altavan.thirdplatform.google.bean;

/**
 * The OAuth token that Google's token endpoint returns for a server auth code.
 */
public class GoogleToken {
    private String access_token;
    private String token_type;

    /** The value of the Authorization header for the YouTube calls, e.g. "Bearer ya29...". */
    public String getAuthorization() {
        return token_type + " " + access_token;
    }
}
