package com.altavan.thirdplatform.bean;

/**
 * The third-party platforms the app signs in with or shares to. userOauth is the platform's name
 * in the sharing SDK; userOauthType is the number the account server keeps for a bound platform
 * (0: none of them).
 */
public enum PlatFormItem {
    FACEBOOK("Facebook", 1),
    GOOGLE("GooglePlus", 2),
    WECHAT("Wechat", 3),
    WECHAT_MOMENTS("WechatMoments", 4),
    TWITTER("Twitter", 5),
    DOUYIN("Douyin", 6),
    SINAWEIBO("SinaWeibo", 7),
    WHATSAPP("WhatsApp", 8),
    INSTAGRAM("Instagram", 9),
    YOUTUBE("Youtube", 10),
    TIKTOK("Tiktok", 11),
    SNAPCHAT("Snapchat", 12),
    MAIL("Email", 13),
    MORE("More", 14),
    REPORT("Report", 15),
    UNKNOW("", 0);

    private final String userOauth;
    private final int userOauthType;

    PlatFormItem(String userOauth, int userOauthType) {
        this.userOauth = userOauth;
        this.userOauthType = userOauthType;
    }

    public String getUserOauth() {
        return userOauth;
    }

    public int getUserOauthType() {
        return userOauthType;
    }

    /** The platform the server's number stands for; UNKNOW for a number it does not know. */
    public static PlatFormItem getPlatFormItemByType(int userOauthType) {
        for (PlatFormItem item : values()) {
            if (item.userOauthType == userOauthType) {
                return item;
            }
        }
        return UNKNOW;
    }
}
