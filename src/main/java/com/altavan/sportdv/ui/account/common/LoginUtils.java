/*
 * Keeps the signed-in user's state in step across shared preferences, the config keepers, the
 * local user table, the network layer and push registration. saveLoginUser writes a new user into
 * these stores and announces the login on RxBus two seconds later. logout clears the same stores,
 * returns the app to MainActivity and announces the logout at once. platformForIcon maps a login
 * button's drawable id to its third-party platform.
 */
package com.altavan.sportdv.ui.account.common;

import com.altavan.commlib.AppUtil;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.commlib.keeper.UserConfigKeeper;
import com.altavan.commlib.utils.RxBus;
import com.altavan.community.event.NoticeUnRedCountEvent;
import com.altavan.community.event.WarrantyDialogEvent;
import com.altavan.icon.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.thirdplatform.PushHelper;
import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.user.bean.UserInfo;
import com.altavan.user.db.UserInfoDAO;
import com.altavan.user.event.LoginEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LoginUtils {
    /**
     * 保存登录用户信息
     */
    public static void saveLoginUser(UserInfo userInfo) {
        //保存用户的token
        SPUtils.putString("SP_USER_TOKEN", userInfo.getToken());
        //保存user_id
        UserConfigKeeper.INSTANCE.close();
        AppConfigKeeper.INSTANCE.putString("user_id", userInfo.getUserId());
        //数据库保存用户信息
        UserInfoDAO userInfoDAO = LocalDataBase.getInstance().getUserInfoDAO();
        // Deleting before inserting means an earlier account's row is not left beside the new
        // user's.
        userInfoDAO.deleteAll();
        userInfoDAO.insert(userInfo);
        //登录成功，延迟2s发送登录状态、未读消息和质保提示事件
		Observable.timer(2, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(aLong -> {
					// Runs on the main thread after the two-second timer; the subscription is not
					// kept, so these events are posted even if the caller has gone away.
					RxBus.getInstance().post(new LoginEvent(true));
                    RxBus.getInstance().post(new NoticeUnRedCountEvent());
					RxBus.getInstance().post(new WarrantyDialogEvent());
				});
        //更新推送别名
        PushHelper.INSTANCE.bindAlias(userInfo.getUserId());
    }
    
    /**
     * 登出
     */
    public static void logout(int tabIndex) {
        UserConfigKeeper.INSTANCE.close();
        SPUtils.putString("SP_USER_TOKEN", "");
        HttpMethods.getInstance().entryPoint.getAuthInterceptor().clearToken();
        AppConfigKeeper.INSTANCE.remove("user_id");
        LocalDataBase.getInstance().getUserInfoDAO().deleteAll();
        HttpMethods.getInstance().disconnectXdv();
        //关闭MainActivity以外的Activity
        AppUtil.finishOtherActivities(MainActivity.class);
        MainActivity.startWithKickOut(SportApplication.getInstance().getApplicationContext(), tabIndex);
        // Unlike saveLoginUser, these events are posted immediately on the calling thread.
        RxBus.getInstance().post(new LoginEvent(false));
        RxBus.getInstance().post(new NoticeUnRedCountEvent());
        PushHelper.INSTANCE.initialize();
    }

    /**
     * 根据登录图标获取对应的第三方平台
     */
    public static PlatFormItem platformForIcon(Integer iconResId) {
        // iconResId is unboxed for each comparison, so a null argument throws
        // NullPointerException; the ids come from com.altavan.icon.R, not the app's own R.
        if (iconResId == R.drawable.icon_login_facebook) {
            return PlatFormItem.FACEBOOK;
        }
        if (iconResId == R.drawable.icon_login_google) {
            return PlatFormItem.GOOGLE;
        }
        if (iconResId == R.drawable.icon_login_wechat) {
            return PlatFormItem.WECHAT;
        }
        if (iconResId == R.drawable.icon_login_twitter) {
            return PlatFormItem.TWITTER;
        }
        if (iconResId == R.drawable.icon_login_douyin) {
            return PlatFormItem.DOUYIN;
        }
        // Reached only by an id that none of the five checks match; for example,
        // R.drawable.icon_login_google returns GOOGLE at the second check and never gets here.
        throw new IllegalArgumentException("没有这个图片对应的平台");
    }
}
