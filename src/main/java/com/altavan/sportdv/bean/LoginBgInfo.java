/*
 * Pairs a drawable resource with a title and body text, and builds the default set of three such
 * entries from app resources.
 */
package com.altavan.sportdv.bean;

import android.content.Context;

import com.altavan.sportdv.R;

import java.util.Arrays;
import java.util.List;

public class LoginBgInfo {
    public int res;
    public String title;
    public String Content;

    public LoginBgInfo(int res, String title, String content) {
        this.res = res;
        this.title = title;
        Content = content;
    }

    public static List<LoginBgInfo> getDefault(Context context) {
        // Builds a new list on each call, in the order login_bg_2, login_bg_3, login_bg_1. The
        // list comes from Arrays.asList, so it is fixed in size and add or remove throws.
        return Arrays.asList(new LoginBgInfo(R.drawable.login_bg_2, context.getString(com.altavan.community.R.string.s_213), context.getString(com.altavan.community.R.string.s_214)),
                new LoginBgInfo(R.drawable.login_bg_3, context.getString(com.altavan.community.R.string.s_215), context.getString(com.altavan.community.R.string.s_216)),
                new LoginBgInfo(R.drawable.login_bg_1, context.getString(com.altavan.community.R.string.s_217), context.getString(com.altavan.community.R.string.s_218)));
    }
}
