/*
 * Turns ShareSDK login results into the app's PlatformInfo and login errors into
 * PlatformInfoListener callbacks. toPlatformInfo chooses keys from the platform's stored data by
 * platform name. Twitter and Facebook read the same keys, Google reads separate family and given
 * names, Douyin and WeChat also copy a union id, and WeChat adds location fields. handleError
 * turns Google sign-in failures into a cancel or a readable message and passes any other error
 * through unchanged.
 */
package com.altavan.thirdplatform;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.altavan.commlib.NumberUtil;
import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.thirdplatform.bean.PlatformInfo;

public class PlatformUtil {
    /**
     * platform must be non-null. Each value comes from platform.getDb() under a platform-specific
     * key, and the OAuth type is taken from the matching PlatFormItem.
     */
    public static PlatformInfo toPlatformInfo(Platform platform) {
        PlatformInfo platformInfo = new PlatformInfo();

        if (Twitter.NAME.equals(platform.getName())) {
            platformInfo.setOpenId(platform.getDb().get("userID"));
            platformInfo.setNickName(platform.getDb().get("nickname"));
            // With no split name available, surname and name both take the nickname.
            platformInfo.setSurname(platform.getDb().get("nickname"));
            platformInfo.setName(platform.getDb().get("nickname"));
            platformInfo.setHeadimgurl(platform.getDb().get("icon"));
            String sex = platform.getDb().get("gender");
            // Only a numeric gender is parsed: "1" sets sex to 1, while "male" or null leaves it
            // unset.
            if (NumberUtil.isNumeric( sex)) {
                platformInfo.setSex(Integer.parseInt(sex));
            }
            platformInfo.setUserOauthType(PlatFormItem.TWITTER.getUserOauthType());
        } else if (GooglePlus.NAME.equals(platform.getName())) {
            platformInfo.setOpenId(platform.getDb().get("userID"));
            platformInfo.setNickName(platform.getDb().get("nickname"));
            // Google supplies separate name parts, so surname and name come from family_name and
            // given_name.
            platformInfo.setSurname(platform.getDb().get("family_name"));
            platformInfo.setName(platform.getDb().get("given_name"));
            platformInfo.setHeadimgurl(platform.getDb().get("picture"));
            platformInfo.setUserOauthType(PlatFormItem.GOOGLE.getUserOauthType());
        } else if (Facebook.NAME.equals(platform.getName())) {
            platformInfo.setOpenId(platform.getDb().get("userID"));
            platformInfo.setNickName(platform.getDb().get("nickname"));
            platformInfo.setSurname(platform.getDb().get("nickname"));
            platformInfo.setName(platform.getDb().get("nickname"));
            platformInfo.setHeadimgurl(platform.getDb().get("icon"));
            String sex = platform.getDb().get("gender");
            if (NumberUtil.isNumeric( sex)) {
                platformInfo.setSex(Integer.parseInt(sex));
            }
            platformInfo.setUserOauthType(PlatFormItem.FACEBOOK.getUserOauthType());
        } else if (Douyin.NAME.equals(platform.getName())) {
            platformInfo.setOpenId(platform.getDb().get("userID"));
            // Douyin adds a union id and uses the "avatar" key for the picture; gender is not
            // read.
            platformInfo.setUnionId(platform.getDb().get("union_id"));
            platformInfo.setNickName(platform.getDb().get("nickname"));
            platformInfo.setHeadimgurl(platform.getDb().get("avatar"));
            platformInfo.setSurname(platform.getDb().get("nickname"));
            platformInfo.setName(platform.getDb().get("nickname"));

            platformInfo.setUserOauthType(PlatFormItem.DOUYIN.getUserOauthType());
        } else if (Wechat.NAME.equals(platform.getName())) {
            // WeChat keys differ from the others: "openid" and "unionid" rather than "userID" and
            // "union_id".
            platformInfo.setOpenId(platform.getDb().get("openid"));
            platformInfo.setUnionId(platform.getDb().get("unionid"));
            platformInfo.setCountry(platform.getDb().get("country"));
            String sex = platform.getDb().get("gender");
            platformInfo.setSurname(platform.getDb().get("nickname"));
            platformInfo.setName(platform.getDb().get("nickname"));
            if (NumberUtil.isNumeric( sex)) {
                platformInfo.setSex(Integer.parseInt(sex));
            }
            platformInfo.setCity(platform.getDb().get("city"));
            platformInfo.setHeadimgurl(platform.getDb().get("icon"));
            platformInfo.setProvince(platform.getDb().get("province"));
            platformInfo.setNickName(platform.getDb().get("nickname"));

            platformInfo.setUserOauthType(PlatFormItem.WECHAT.getUserOauthType());
        }
        // A platform name that matches no branch yields a PlatformInfo with no fields set.
        return platformInfo;
    }

    /**
     * 转换错误信息
     */
    public static void handleError(final Platform platform, final Throwable throwable, PlatformInfoListener listener) {
        // With no listener there is nothing to report, so the error is dropped.
        if (listener == null) {
            return;
        }
        if (GooglePlus.NAME.equals(platform.getName())) {
            if (throwable instanceof ApiException) {
                int statusCode = ((ApiException) throwable).getStatusCode();
                // A Google sign-in cancelled by the user is reported as onCancel rather than as a
                // failure.
                if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    listener.onCancel();
                    return;
                } else {
                    // The message becomes the status code's text, and the original exception is
                    // not passed on.
                    listener.onFailed(new Throwable(GoogleSignInStatusCodes.getStatusCodeString(statusCode)));
                    return;
                }
            }
        }
        // Non-Google platforms, and Google errors that are not ApiException, are passed through
        // unchanged.
        listener.onFailed(throwable);
    }
}
