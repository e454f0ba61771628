/*
 * Shows the splash layout for 500 ms and then either opens the privacy agreement or, once consent
 * is recorded or the splash is skipped, starts the SDKs, logs an open event and routes onward.
 * routeAfterSplash chooses the next screen: on first open without a login the user goes to
 * registration, otherwise AppAnalyticsUtil picks between the main screen and login. The timer
 * subscription is tied to this activity through RxUtils.autoDispose.
 */
package com.altavan.sportdv.ui;

import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.analytics.AppAnalyticsUtil;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.commlib.utils.AccountUtil;
import com.altavan.picture.util.dalrivio.SDKUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.account.LoginHostActivity;
import com.altavan.sportdv.ui.privacy.PrivacyAgreementActivity;
import com.altavan.sportdv.utils.BugllyHelper;
import com.altavan.sportdv.utils.ClickEventUp;
import com.altavan.sportdv.utils.PackageUtils;
import com.altavan.sportdv.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initView() {
        start();
    }

    private void start() {
        // The result is delivered on the main thread because proceedToMain starts activities and
        // calls finish().
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(this::proceedToMain);
    }

    /**
     * 跳转页面
     */
    public final void proceedToMain(Long s) {
        // Either condition counts as consent; without it the privacy screen opens and none of
        // these SDK calls run.
        if (PackageUtils.isSplashSkipped() || SPUtils.getBoolean("SP_READED_PRIVACY", false)) {
            MobSDK.submitPolicyGrantResult(true);
            if (!AppUtil.isGooglePixel11()){
                SDKUtils.INSTANCE.initializeSdk(SportApplication.getInstance(),"YOUR_APP_ID",
                        "YOUR_LICENSE",
                        "","YOUR_APP_KEY",false,
                        "YOUR_APP_SECRET","YOUR_SECRET_ID","YOUR_SECRET_KEY");

            }

            // Sends an app_open event keyed by the device id before routing.
            ClickEventUp.INSTANCE.eventUpload(AppUtil.getDeviceId(this), "", "app_open", "", "");
            routeAfterSplash(this, false);
        }else {
            startActivity(new Intent(SplashActivity.this, PrivacyAgreementActivity.class));
        }
        // Runs on both branches, so the splash never stays behind the screen it opened.
        finish();
    }

    /**
     * When isAmazonRegister is true, it also initialises crash reporting and analytics and reports
     * policy consent before routing; the callback bodies are empty, so the outcome of that report
     * is not used.
     */
    public static void routeAfterSplash(Context context, boolean isAmazonRegister) {
        if (isAmazonRegister) {
            BugllyHelper.INSTANCE.init(SportApplication.getInstance());
            AnalyticsHelper.INSTANCE.init(SportApplication.getInstance(),"amazon","YOUR_ANALYTICS_APP_KEY");
            MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
                //同意/拒绝隐私协议的请求结果，true/false 为同意/拒绝
                @Override
                public void onComplete(Void data) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        // FIRST_OPEN_M defaults to true and is cleared just before the registration route, so that
        // route is taken at most once; a user who is logged in on first open skips it, and the
        // flag stays set.
        boolean isFirst = AppConfigKeeper.INSTANCE.getMmkv().getBoolean("FIRST_OPEN_M", true);
        if (isFirst && !AccountUtil.INSTANCE.isLoggedIn()) {
            AppConfigKeeper.INSTANCE.getMmkv().putBoolean("FIRST_OPEN_M", false);
            LoginHostActivity.startFromSource(context, "TO_REGISTER");
        } else {
            // Each lambda returns null because the helper's callback type needs a return value;
            // the helper decides which one runs.
            AppAnalyticsUtil.INSTANCE.routeAfterSplash(
                    context,
                    () -> {
                        MainActivity.start(context);
                        return null;
                    },
                    () -> {
                        LoginHostActivity.startFromSource(context, "强制登录用户进入登录界面");
                        return null;
                    }
            );
        }
    }

}
