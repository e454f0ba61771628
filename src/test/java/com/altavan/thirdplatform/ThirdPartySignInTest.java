/*
 * Drives the Google and Facebook sign-in helpers end to end under Robolectric. A helper starts a
 * sign-in activity for result, runSignInScreen builds that activity from the captured intent and
 * takes its result code and intent, and the test passes them back the way a host's
 * onActivityResult would. The accounts added to the shadow AccountManager decide the outcome. With
 * an account, the listeners get its email and id. Without one, Google calls neither callback and
 * Facebook cancels with the login_cancel text. The Facebook helper also sets a result code on the
 * host activity, which the tests check.
 */
package com.altavan.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.altavan.thirdplatform.bean.PlatFormProfile;
import com.altavan.thirdplatform.facebook.bean.FaceBookLoginInfoBean;
import com.facebook.CallbackManager;
import com.facebook.login.FacebookLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Signing in with Google or Facebook: the login helpers start the sign-in screen, its result comes
 * back as the login host hands it on, and the helper's listener gets the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPartySignInTest {

    /**
     * The test application, through which the shadow AccountManager and package manager are
     * reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the started sign-in screen and returns its result, as onActivityResult receives it. */
    private ShadowActivity.IntentForResult runSignInScreen(Activity host, Class<? extends Activity> screen, Intent[] result, int[] code) {
        // Takes the latest start-for-result from the host, so the helper must have started the
        // screen before this call; otherwise started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The sign-in activity's result must already be set when setup returns, because it is read
        // straight after.
        Activity signIn = Robolectric.buildActivity(screen, started.intent).setup().get();
        result[0] = shadowOf(signIn).getResultIntent();
        code[0] = shadowOf(signIn).getResultCode();
        return started;
    }

    /**
     * Records whichever callback arrives; both references stay null if none does, which the
     * no-account test relies on.
     */
    private static class GoogleListener implements GoogleLoginUtils.GoogleSignListener {
        final AtomicReference<GoogleSignInAccount> account = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();

        @Override
        public void onSignInSuccess(GoogleSignInAccount signedIn) {
            account.set(signedIn);
        }

        @Override
        public void onSignInFailure(String message) {
            failure.set(message);
        }
    }

    @Test
    public void googleSignInReturnsTheDeviceAccount() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("rider@example.com", "com.google"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Play services availability must be 0, the value of ConnectionResult.SUCCESS.
        assertEquals(0, CheckApkExistUtils.INSTANCE.getGooglePlayServicesAvailability(host));

        GoogleListener listener = new GoogleListener();
        GoogleLoginUtils utils = new GoogleLoginUtils(host, listener);
        // The listener is given both at construction and here;
        // googleSignInReachesTheListenerGivenAtCreation shows the constructor alone is enough.
        utils.setSignListener(listener);
        utils.startSignIn();

        Intent[] result = new Intent[1];
        int[] code = new int[1];
        ShadowActivity.IntentForResult started = runSignInScreen(host, SignInHubActivity.class, result, code);
        // The helper's reported request code must match the one it started with, so a host
        // forwarding results can recognise it.
        assertEquals(utils.getRequestCode(), started.requestCode);
        assertEquals(Activity.RESULT_OK, code[0]);
        // getSignedInAccountFromIntent turns the result intent into a Task, which
        // handleSignInResult reads before calling the listener.
        utils.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result[0]));

        assertNotNull(listener.account.get());
        assertEquals("rider@example.com", listener.account.get().getEmail());
        assertNotNull(listener.account.get().getId());
    }

    @Test
    public void liveStreamingGoogleLoginGivesTheProfileAndKeepsIt() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("rider@example.com", "com.google"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is built on the application, while login gets the activity that starts the
        // sign-in screen.
        ThirdPlatformManager manager = new ThirdPlatformManager(app);
        AtomicReference<PlatFormProfile> profile = new AtomicReference<>();
        ProfileCallBack callBack = new ProfileCallBack() {
            @Override
            public void onSuccess(PlatFormProfile platFormProfile) {
                profile.set(platFormProfile);
            }

            @Override
            public void onFailed(Throwable error) {
            }
        };
        manager.login(host, PlatForm.GOOGLE, callBack);

        Intent[] result = new Intent[1];
        int[] code = new int[1];
        ShadowActivity.IntentForResult started = runSignInScreen(host, SignInHubActivity.class, result, code);
        // the live-streaming screen hands its results on to the manager
        manager.onActivityResult(started.requestCode, code[0], result[0]);
        // The expected user name equals the part of the account's email before the @.
        assertEquals("rider", profile.get().getUserName());
        assertNotNull(profile.get().getUserId());

        // a later visit reads the kept sign-in without the chooser
        profile.set(null);
        // The callback must run before getProfile returns, because the assertion follows without
        // idling.
        manager.getProfile(PlatForm.GOOGLE, callBack);
        assertEquals("rider", profile.get().getUserName());
    }

    @Test
    public void googleSignInWithoutAccountReachesNoListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleListener listener = new GoogleListener();
        GoogleLoginUtils utils = new GoogleLoginUtils(host, listener);
        utils.setSignListener(listener);
        utils.startSignIn();

        Intent[] result = new Intent[1];
        int[] code = new int[1];
        runSignInScreen(host, SignInHubActivity.class, result, code);
        // With no Google account on the device, the sign-in screen returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, code[0]);
        utils.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result[0]));

        // Neither callback fires, so this helper treats a cancelled sign-in as neither success nor
        // failure.
        assertNull(listener.account.get());
        assertNull(listener.failure.get());
    }

    @Test
    public void facebookSignInFetchesTheProfile() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Before the package is installed the check is false, and installing com.facebook.katana
        // flips it.
        assertFalse(CheckApkExistUtils.INSTANCE.isFacebookInstalled(host));
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebookApp);
        assertTrue(CheckApkExistUtils.INSTANCE.isFacebookInstalled(host));
        shadowOf(AccountManager.get(app)).addAccount(new Account("rider@example.com", "com.facebook.auth.login"));

        AtomicReference<FaceBookLoginInfoBean> profile = new AtomicReference<>();
        // The CallbackManager created here is read back through getCallbackManager to deliver the
        // sign-in result.
        FaceBookLoginUtils utils = new FaceBookLoginUtils(host, CallbackManager.Factory.create());
        utils.setListener(new FaceBookLoginUtils.FaceBookLoginListener() {
            @Override
            public void onSuccess(@NotNull FaceBookLoginInfoBean infoBean) {
                profile.set(infoBean);
            }

            @Override
            public void onError(@NotNull String message) {
            }

            @Override
            public void onCancel(@NotNull String message) {
            }
        });
        utils.login();

        Intent[] result = new Intent[1];
        int[] code = new int[1];
        ShadowActivity.IntentForResult started = runSignInScreen(host, FacebookLoginActivity.class, result, code);
        // The result goes to the CallbackManager, as a host's onActivityResult would forward it.
        utils.getCallbackManager().onActivityResult(started.requestCode, code[0], result[0]);
        // The profile may arrive only after work posted to the main looper runs, so the looper is
        // idled for up to 5 seconds.
        long end = System.currentTimeMillis() + 5_000;
        while (profile.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(profile.get());
        assertEquals("rider@example.com", profile.get().getEmail());
        // The profile id must equal the user id that the login screen put in its result extra.
        assertEquals(result[0].getStringExtra(FacebookLoginActivity.EXTRA_USER_ID), profile.get().getId());
        // On success the helper sets result code 1002 on the host, while the cancel test expects
        // 1003.
        assertEquals(1002, shadowOf(host).getResultCode());
    }

    @Test
    public void googleSignInReachesTheListenerGivenAtCreation() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("rider@example.com", "com.google"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleListener listener = new GoogleListener();
        GoogleLoginUtils utils = new GoogleLoginUtils(host, listener);
        // There is no setSignListener call here, so the account can reach only the listener passed
        // to the constructor.
        utils.startSignIn();

        Intent[] result = new Intent[1];
        int[] code = new int[1];
        runSignInScreen(host, SignInHubActivity.class, result, code);
        utils.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result[0]));

        assertEquals("rider@example.com", listener.account.get().getEmail());
    }

    @Test
    public void facebookSignInWithoutAccountIsCancelledWithItsMessage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> cancelled = new AtomicReference<>();
        FaceBookLoginUtils utils = new FaceBookLoginUtils(host, CallbackManager.Factory.create());
        utils.setListener(new FaceBookLoginUtils.FaceBookLoginListener() {
            @Override
            public void onSuccess(@NotNull FaceBookLoginInfoBean infoBean) {
            }

            @Override
            public void onError(@NotNull String message) {
            }

            @Override
            public void onCancel(@NotNull String message) {
                cancelled.set(message);
            }
        });
        utils.login();

        Intent[] result = new Intent[1];
        int[] code = new int[1];
        ShadowActivity.IntentForResult started = runSignInScreen(host, FacebookLoginActivity.class, result, code);
        assertEquals(Activity.RESULT_CANCELED, code[0]);
        // The cancel must be delivered before this call returns, since it is read immediately
        // after.
        utils.getCallbackManager().onActivityResult(started.requestCode, code[0], result[0]);

        // The cancel message must be the login_cancel string resource.
        assertEquals(host.getString(R.string.login_cancel), cancelled.get());
        assertEquals(1003, shadowOf(host).getResultCode());
    }
}
