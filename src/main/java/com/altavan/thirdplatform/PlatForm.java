/*
 * Third-party platforms; getLivePlatFormName maps GOOGLE to "YouTube", FACEBOOK to "facebook" and
 * every other value to "custom".
 */
package com.altavan.thirdplatform;

public enum PlatForm {
    FACEBOOK, GOOGLE, TIKTOK, DOUYIN, SINAWEIBO, WECHAT, TWITTER, UNKNOW;

    public static String getLivePlatFormName(PlatForm platForm) {
        switch (platForm) {
            case GOOGLE:
                return "YouTube";
            case FACEBOOK:
                return "facebook";
            default:
                return "custom";
        }
    }
}
