/*
 * Last step of email registration: it takes the ReqMailRegister passed under "data", adds the
 * device number and the entered names, and registers. It then logs in with the same email and
 * password and fetches user info with the returned token. The result goes to the host activity. On
 * success it also reports a share conversion if the app stored copied browser text, then removes
 * that text.
 */
package com.altavan.sportdv.ui.account;

import android.text.TextUtils;

import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.R;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.sportdv.bean.req.ReqMailRegister;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.ClickEventUp;
import com.altavan.user.bean.UserInfo;

import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 邮箱注册->填写用户名界面
 */
public class EmailInputNameFragment extends BaseInputNameFragment {

    public ReqMailRegister registerRequest;

    @Override
    public String getName() {
        return "输入邮箱界面";
    }

    @Override
    public void setListeners() {
        // The request is loaded here, so setListeners must run before submitName uses
        // registerRequest.
        registerRequest = (ReqMailRegister) getArguments().getSerializable("data");
        String deviceId = AppUtil.getDeviceId(requireContext());
        ClickEventUp.INSTANCE.eventUpload(deviceId, "", "register_page2_view", "", "");
    }


    @Override
    public void submitName(String firstName, String lastName) {

        // deviceNo comes from getAndroidId, while the page event above uses getDeviceId.
        registerRequest.deviceNo = AppUtil.getAndroidId(requireContext());
        // firstName is stored as surname and lastName as name.
        registerRequest.surname = firstName;
        registerRequest.name = lastName;
        // The register result is discarded; only the login's token continues, and it is copied
        // onto the fetched UserInfo.
        HttpMethods.getInstance().getCnestApi().register(registerRequest.toMap())
                .compose(RxUtils.handleDataResult())
                .flatMap(it -> loginWithEmail(it))
                .flatMap(it -> HttpMethods.getInstance().getCnestApi().getUserInfoByToken(it)
                        .compose(RxUtils.handleDataResult())
                        .doOnNext(userInfoResult -> userInfoResult.setToken(it)))
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<UserInfo>(this) {
                    @Override
                    public void onNext(UserInfo data) {
                        trackShareConversion();
                        getLoginHostActivity().handleLoginSuccess(data);
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        LogUtil.logVerbose("邮箱注册返回异常:" + msg);
                        EmailInputNameFragment.this.showLoginTips(
                                R.string.app_prompt, msg, com.altavan.sportdv.R.string.tips_action_i_know, null);
                        getLoginHostActivity().reportLoginFailure(msg);
                    }
                });
    }

    /**
     * The argument is unused; login relies on the email and passWord already stored in
     * registerRequest.
     */
    public final ObservableSource<String> loginWithEmail(Object registerResult) {
        return HttpMethods.getInstance().getCnestApi().login(registerRequest.email, registerRequest.passWord)
                .compose(RxUtils.handleDataResult());
    }

    public final void trackShareConversion() {
        String browserCopyText = AppConfigKeeper.INSTANCE.getString("BROWSER_COPY_TEXT");
        if (TextUtils.isEmpty(browserCopyText)) {
            return;
        }
        // Removes every occurrence of "workid=" and keeps the rest. For example, "workid=123"
        // gives content ID "123", but "x workid=123" gives "x 123".
        if (browserCopyText.contains("workid=")) {
            String contentID = browserCopyText.replace("workid=", "");
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("内容ID", contentID);
            eventMap.put("内容类型", "视频");
            AnalyticsHelper.INSTANCE.logEvent("分享转化成功", eventMap);
        }
        // This check is independent of the one above, so a text containing both markers logs two
        // events.
        if (browserCopyText.contains("shareposter")) {
            AnalyticsHelper.INSTANCE.reportEvent("分享转化成功", "内容类型", "介绍页");
        }
        // The stored text is removed whenever it is non-empty, even if neither marker matched, so
        // a conversion is counted at most once.
        AppConfigKeeper.INSTANCE.remove("BROWSER_COPY_TEXT");
    }

}
