package com.altavan.thirdplatform.bean;

/**
 * The account a live-streaming platform (Google, Facebook) signed in with: name, id, avatar and
 * the token the platform gave for it.
 */
public class PlatFormProfile {
    private String userName;
    private String userId;
    private String token;
    private String avatar;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
