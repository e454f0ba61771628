package com.snapchat.kit.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.snapchat.kit.sdk.core.controller.LoginStateController;
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback;

import java.util.Map;

/**
 * Stand-in for Snap Kit's Login Kit (not served). There is no Snapchat sign-in here: nobody is
 * logged in, a token grant fails, and user data cannot be fetched.
 */
public final class SnapLogin {
    private static final LoginStateController CONTROLLER = new LoginStateController();

    private SnapLogin() {
    }

    public static boolean isUserLoggedIn(Context context) {
        return false;
    }

    public static LoginStateController getLoginStateController(Context context) {
        return CONTROLLER;
    }

    public static AuthTokenManager getAuthTokenManager(Context context) {
        return new AuthTokenManager();
    }

    public static void fetchUserData(Context context, String query, Map<String, Object> variables, final FetchUserDataCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(false, 401);
            }
        });
    }

    public static final class AuthTokenManager {
        /** The grant fails once the caller has registered its listeners. */
        public void startTokenGrant() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CONTROLLER.onLoginFailed();
                }
            });
        }
    }
}
