package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Facebook login screen: signs in with the Facebook account on the device
 * (AccountManager type "com.facebook.auth.login"), issues a token and keeps the account's profile
 * for Graph "me" requests; email is in the profile only when the "email" permission was asked.
 * With no such account the login is cancelled.
 */
public class FacebookLoginActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "facebook.permissions";
    public static final String EXTRA_TOKEN = "facebook.token";
    public static final String EXTRA_USER_ID = "facebook.userId";
    public static final String EXTRA_ERROR = "facebook.error";

    private static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    public static JSONObject profileOf(String token) {
        return profiles.get(token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.facebook.auth.login");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Account account = accounts[0];
        String userId = String.valueOf(Math.abs(UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits()));
        String token = UUID.randomUUID().toString();
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        try {
            JSONObject profile = new JSONObject()
                    .put("id", userId)
                    .put("name", account.name.split("@")[0])
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
            if (permissions != null && permissions.contains("email")) {
                profile.put("email", account.name);
            }
            profiles.put(token, profile);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_USER_ID, userId));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, e.getMessage()));
        }
        finish();
    }
}
