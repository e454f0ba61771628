/*
 * Read-only holder with no setters or constructor, so its fields are set only by parsing the
 * answer, and userOauthType stays 0 when nothing sets it.
 */
package com.altavan.sportdv.bean.rep;

/**
 * A third-party account bound to the user (getUserOauthList).
 */
public class RepOAuth {
    private String userId;
    private String openId;
    private String unionId;
    private int userOauthType;

    public String getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public int getUserOauthType() {
        return userOauthType;
    }
}
