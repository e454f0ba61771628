package com.altavan.sportdv.bean.model;

import com.altavan.sportdv.R;
import com.altavan.icon.R.drawable;

import java.util.Arrays;
import java.util.List;

/**
 * A sign-in choice of the login cover: its button (icon resId, text textRes, background colour), its
 * row in the "more" dialog (maxResId, maxTextRes) and the analytics label tip. LoginUtils.platformForIcon
 * maps resId to the third-party platform; MAILBOX opens e-mail registration.
 */
public final class PlatformItem {
    public static final PlatformItem GOOGLE = new PlatformItem(drawable.icon_login_google, R.string.login_with_google,
            drawable.icon_login_google, R.string.login_with_google, 0xFFFFFFFF, "Google");
    public static final PlatformItem FACEBOOK = new PlatformItem(drawable.icon_login_facebook, R.string.login_with_facebook,
            drawable.icon_login_facebook, R.string.login_with_facebook, 0xFF1877F2, "Facebook");
    public static final PlatformItem MAILBOX = new PlatformItem(drawable.icon_login_email, R.string.login_with_email,
            drawable.icon_login_email, R.string.login_with_email, 0xFF574F61, "Email");

    public final Integer resId;
    public final int textRes;
    public final int maxResId;
    public final int maxTextRes;
    public final int backgroundColor;
    public final String tip;

    private PlatformItem(Integer resId, int textRes, int maxResId, int maxTextRes, int backgroundColor, String tip) {
        this.resId = resId;
        this.textRes = textRes;
        this.maxResId = maxResId;
        this.maxTextRes = maxTextRes;
        this.backgroundColor = backgroundColor;
        this.tip = tip;
    }

    /**
     * The choices of the Google Play channel: Google, Facebook, then e-mail.
     */
    public static List<PlatformItem> buildGoogleChannel() {
        return Arrays.asList(GOOGLE, FACEBOOK, MAILBOX);
    }
}
