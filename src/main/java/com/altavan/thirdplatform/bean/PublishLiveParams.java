package com.altavan.thirdplatform.bean;

/**
 * What a live broadcast is published with: its description and the id of the privacy item chosen
 * (301 private, 544 friends or unlisted, anything else public).
 */
public class PublishLiveParams {
    private String desc;
    private int privacy;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }
}
