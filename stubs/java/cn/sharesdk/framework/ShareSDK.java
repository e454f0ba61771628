package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.snapchat.Snapchat;
import cn.sharesdk.tiktok.Tiktok;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;
import cn.sharesdk.youtube.Youtube;

/** Stand-in for the ShareSDK entry point (not served): hands out a platform by its name. */
public class ShareSDK {
    private ShareSDK() {
    }

    /** The Activity that platform requests start from; nothing in the stand-in starts one. */
    public static void setActivity(Activity activity) {
    }

    /** A new platform for the name, or null for a name no platform has. */
    public static Platform getPlatform(String name) {
        switch (name) {
            case GooglePlus.NAME:
                return new GooglePlus();
            case Douyin.NAME:
                return new Douyin();
            case Facebook.NAME:
                return new Facebook();
            case Instagram.NAME:
                return new Instagram();
            case Snapchat.NAME:
                return new Snapchat();
            case Tiktok.NAME:
                return new Tiktok();
            case Twitter.NAME:
                return new Twitter();
            case Wechat.NAME:
                return new Wechat();
            case WechatMoments.NAME:
                return new WechatMoments();
            case WhatsApp.NAME:
                return new WhatsApp();
            case Youtube.NAME:
                return new Youtube();
            default:
                return null;
        }
    }
}
