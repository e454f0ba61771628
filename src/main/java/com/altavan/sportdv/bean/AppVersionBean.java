package com.altavan.sportdv.bean;

import java.io.Serializable;

/**
 * A published app version. type "2" is reminded on launch (count checks), "3" is forced; versionCode
 * is compared with the installed version code. Cached by AppVersionUtils, so Serializable.
 */
public class AppVersionBean implements Serializable {
    private String versionCode;
    private String versionName;
    private String type;
    private String pushDate;
    private String image;
    private String content;
    private int count;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getType() {
        return type;
    }

    public String getPushDate() {
        return pushDate;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
