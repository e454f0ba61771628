package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in (Facebook SDK): starts the sign-in stand-in (FacebookLoginActivity) for a result and
 * reports its outcome to the callback registered on the CallbackManager.
 */
public class LoginManager {
    /** Request code of the login activity. */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private List<String> permissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * A manager not made by CallbackManager.Factory fails at this cast with ClassCastException,
     * where the SDK throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(FacebookLoginActivity.EXTRA_TOKEN)) {
                AccessToken token = new AccessToken(data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN),
                        data.getStringExtra(FacebookLoginActivity.EXTRA_USER_ID), new HashSet<>(permissions));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (data != null && data.hasExtra(FacebookLoginActivity.EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(FacebookLoginActivity.EXTRA_ERROR)));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /** The stand-in login posts nothing, so the audience is not kept. */
    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    /**
     * Clears only the current token, while the SDK's logOut also clears the current Profile and
     * authentication token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        Intent intent = new Intent(activity, FacebookLoginActivity.class)
                .putStringArrayListExtra(FacebookLoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
