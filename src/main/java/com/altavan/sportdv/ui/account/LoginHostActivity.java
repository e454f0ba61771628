/*
 * Hosts the login and registration flow in one container, choosing the first screen from the
 * static entryTag: "TO_REGISTER" opens RegisterFragment directly, and any other value adds a
 * LoginCoverFragment tagged "cover". Child screens move forward through showFragment, which keeps
 * one cached instance per fragment class and pushes each screen onto the back stack. Google and
 * Facebook sign-in are started here because their results come back through this activity's
 * onActivityResult. Each success becomes a PlatformInfo handed to the listener stored by
 * loginWithPlatform, while other platforms are passed to ThirdPlatformManager. handleLoginSuccess
 * saves the user, records analytics, sets RESULT_OK and finishes.
 */
package com.altavan.sportdv.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.analytics.AppAnalyticsUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.base.BaseFragment;
import com.altavan.commlib.utils.AccountUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.account.common.LoginUtils;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.thirdplatform.CheckApkExistUtils;
import com.altavan.thirdplatform.FaceBookLoginUtils;
import com.altavan.thirdplatform.GoogleLoginUtils;
import com.altavan.thirdplatform.PlatformInfoListener;
import com.altavan.thirdplatform.ThirdPlatformManager;
import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.thirdplatform.bean.PlatformInfo;
import com.altavan.thirdplatform.facebook.bean.FaceBookLoginInfoBean;
import com.altavan.user.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class LoginHostActivity extends BaseActivity {

    // 入口来源标记，"TO_REGISTER" 时直接打开注册页
    public static String entryTag = "364";
    /**
     * Read from the "isBackSelf" extra in initView; when true, a successful login only finishes
     * with a result instead of also opening MainActivity.
     */
    public boolean backSelf = false;
    public LoginCoverFragment coverFragment;
    /**
     * Keyed by the fragment class's canonical name and kept for the life of this activity, so
     * reopening a screen reuses the same fragment object, including its view fields and its last
     * arguments.
     */
    public final Map fragmentCache = new HashMap();

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_host;
    }

    public static void reportEntrySource(String tag) {
        AnalyticsHelper.INSTANCE.reportEvent("进入注册&登录页面", "来源", tag);
    }

    /**
     * Sets entryTag to "msg", so setListeners shows the cover screen; the ticket travels as the
     * "kickOutTag" extra, which setListeners hands to the cover fragment as its arguments.
     */
    public static void startWithKickOut(Context context, int ticket) {
        Intent intent = new Intent(context, LoginHostActivity.class);
        intent.putExtra("kickOutTag", ticket);
        entryTag = "msg";
        context.startActivity(intent);
    }

    /**
     * The caller's tag is only reported to analytics, while entryTag itself becomes "msg", so this
     * path never opens registration first; the caller receives the result under request code 364.
     */
    public static void startForResult(Activity context, boolean backSelf, String entryTag) {
        Intent intent = new Intent(context, LoginHostActivity.class);
        intent.putExtra("isBackSelf", backSelf);
        reportEntrySource(entryTag);
        LoginHostActivity.entryTag = "msg";
        context.startActivityForResult(intent, 364);
    }

    /**
     * Unlike startForResult, this stores the caller's tag, so passing "TO_REGISTER" makes
     * setListeners open RegisterFragment first; being static, the value stays until the next start
     * call and is also read by RegisterFragment's back handling.
     */
    public static void startFromSource(Context context, String entryTag) {
        Intent intent = new Intent(context, LoginHostActivity.class);
        reportEntrySource(entryTag);
        LoginHostActivity.entryTag = entryTag;
        context.startActivity(intent);
    }

    public void reportLoginFailure(String error) {
        AnalyticsHelper.INSTANCE.reportEvent("登录失败", "失败原因", error);
    }

    /**
     * When backSelf is false, MainActivity is opened on page 0 first; in both cases the user is
     * persisted, its email kept under "SP_USER_EMAIL", RESULT_OK set and the activity finished.
     */
    public void handleLoginSuccess(UserInfo user) {
        if (!backSelf) {
            MainActivity.startWithPage(this, 0);
            LogUtil.logVerbose("登录成功");
        }
        LoginUtils.saveLoginUser(user);
        AppAnalyticsUtil.INSTANCE.onLoginSuccess(user.getUserId(), user.getEmail(), this);
        SPUtils.putString("SP_USER_EMAIL", user.getEmail());
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void initView() {
        setImmersiveStatusBar();
        backSelf = getIntent().getBooleanExtra("isBackSelf", false);
        // Pads the container by the navigation bar insets so its content stays clear of that bar
        // under the immersive status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fl_container), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        // A null flag counts as false; when set, every other activity is finished so the login
        // screen is the only one left.
        Boolean forceLogin = AccountUtil.INSTANCE.getNewUserForceLogin();
        if (forceLogin != null && forceLogin) {
            LogUtil.logVerbose("该用户是强制登录用户，进入登录界面关闭其他所有的界面");
            ActivityUtils.finishOtherActivities(LoginHostActivity.class);
        }
    }

    @Override
    public void setListeners() {
        String tag = entryTag;
        if (tag.equals("TO_REGISTER")) {
            showFragment(null, RegisterFragment.class);
            return;
        }
        // After recreation the fragment manager restores the "cover" fragment itself, so finding
        // it by tag avoids adding a second copy on top.
        coverFragment = (LoginCoverFragment) getSupportFragmentManager().findFragmentByTag("cover");
        if (coverFragment != null) {
            return;
        }
        coverFragment = new LoginCoverFragment();
        coverFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, coverFragment, "cover")
                .commit();
    }

    /**
     * fragmentClass must be a BaseFragment subclass with a public no-argument constructor;
     * reflection failures are only printed and the current screen stays. Null args keep whatever
     * arguments the cached instance already had.
     */
    public void showFragment(Bundle args, Class fragmentClass) {
        try {
            BaseFragment fragment = (BaseFragment) fragmentCache.get(fragmentClass.getCanonicalName());
            if (fragment == null) {
                fragment = (BaseFragment) fragmentClass.newInstance();
                fragmentCache.put(fragmentClass.getCanonicalName(), fragment);
            }
            if (args != null) {
                fragment.setArguments(args);
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // 动画需在 replace 之前设置才会生效
            transaction.setCustomAnimations(
                    com.pelvovik.R.anim.slide_in, // 进入动画
                    com.pelvovik.R.anim.slide_out  // 退出动画
            );
            // Each entry is named after the class, so default back handling pops back to the
            // screen that was shown before.
            transaction.replace(R.id.fl_container, fragment).addToBackStack(fragmentClass.getCanonicalName()).commit();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public PlatformInfoListener platformListener;

    /**
     * Google needs the Play services check to return 0 and Facebook needs its app installed;
     * otherwise the listener's onCancel is called and no sign-in starts. platformListener is
     * replaced on each Google or Facebook attempt, so only the latest caller receives the result.
     */
    public void loginWithPlatform(PlatFormItem item, PlatformInfoListener listener) {
        if (item == PlatFormItem.GOOGLE) {
            platformListener = listener;
            if (CheckApkExistUtils.INSTANCE.getGooglePlayServicesAvailability(this) == 0) {
                googleLoginUtils = new GoogleLoginUtils(LoginHostActivity.this, googleListener);
                googleLoginUtils.setSignListener(googleListener);
                googleLoginUtils.startSignIn();
            } else {
                listener.onCancel();
            }
        } else if (item == PlatFormItem.FACEBOOK) {
            if (CheckApkExistUtils.INSTANCE.isFacebookInstalled(this)) {
                platformListener = listener;
                // A new CallbackManager is created for each attempt; onActivityResult forwards
                // results to it through faceBookLoginUtils.
                callbackManager = CallbackManager.Factory.create();
                faceBookLoginUtils = new FaceBookLoginUtils(LoginHostActivity.this, callbackManager);
                faceBookLoginUtils.setListener(faceBookListener);
                faceBookLoginUtils.login();
            } else {
                listener.onCancel();
            }
        } else {
            new ThirdPlatformManager(this).showUserProfile(this, item, listener);
        }

    }

    /**
     * Both openId and unionId are filled with the Facebook id. A cancel is reported to
     * platformListener as onFailed, not as onCancel.
     */
    public FaceBookLoginUtils.FaceBookLoginListener faceBookListener = new FaceBookLoginUtils.FaceBookLoginListener() {
        @Override
        public void onSuccess(FaceBookLoginInfoBean infoBean) {
            LogUtil.logVerbose("开始进行第三方登录" + infoBean);
            PlatformInfo info = new PlatformInfo();
            info.setOpenId(infoBean.getId());
            info.setUserOauthType(PlatFormItem.FACEBOOK.getUserOauthType());
            info.setUnionId(infoBean.getId());
            platformListener.onSuccess(info);
        }

        @Override
        public void onError(String msg) {
            LogUtil.logVerbose("开始进行第三方失败");
            platformListener.onFailed(new Throwable(msg));
        }

        @Override
        public void onCancel(String msg) {
            LogUtil.logVerbose("开始进行第三方失败");
            platformListener.onFailed(new Throwable(msg));
        }
    };

    public GoogleLoginUtils googleLoginUtils;
    public CallbackManager callbackManager;
    public FaceBookLoginUtils faceBookLoginUtils;
    /**
     * As with Facebook, the Google account id fills both openId and unionId; any failure message
     * is wrapped in a Throwable for onFailed.
     */
    public GoogleLoginUtils.GoogleSignListener googleListener = new GoogleLoginUtils.GoogleSignListener() {
        @Override
        public void onSignInSuccess(GoogleSignInAccount account) {
            LogUtil.logVerbose("开始进行第三方登录" + account);
            PlatformInfo info = new PlatformInfo();
            info.setOpenId(account.getId());
            info.setUserOauthType(PlatFormItem.GOOGLE.getUserOauthType());
            info.setUnionId(account.getId());
            platformListener.onSuccess(info);
        }

        @Override
        public void onSignInFailure(String msg) {
            LogUtil.logVerbose("开始进行第三方失败");
            platformListener.onFailed(new Throwable(msg));

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google branch only handles its own request code, while the Facebook callback manager
        // is given every result once a Facebook login has been started.
        if (googleLoginUtils != null && requestCode == googleLoginUtils.getRequestCode()) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            googleLoginUtils.handleSignInResult(task);
        }
        if (faceBookLoginUtils != null) {
            if (faceBookLoginUtils.getCallbackManager() != null) {
                faceBookLoginUtils.getCallbackManager().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the cover screen, back is delegated to handleCloseRequest instead of popping or
        // finishing; for any other top fragment the default handling runs, which includes
        // callbacks such as RegisterFragment's and pops entries added by showFragment.
        Fragment fragment = FragmentUtils.getTop(getSupportFragmentManager());
        if (coverFragment != null && fragment instanceof LoginCoverFragment) {
            coverFragment.handleCloseRequest();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
