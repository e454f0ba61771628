package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google sign-in's account chooser: signs in with the first Google account on the
 * device (AccountManager type "com.google") and returns it; with none, the sign-in is cancelled.
 * The account id is derived from the account name, so it is stable per account.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_REQUEST_EMAIL = "signin.requestEmail";
    public static final String EXTRA_ID = "signin.id";
    public static final String EXTRA_EMAIL = "signin.email";
    public static final String EXTRA_NAME = "signin.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Account account = accounts[0];
            Intent data = new Intent()
                    .putExtra(EXTRA_ID, UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString())
                    .putExtra(EXTRA_NAME, account.name.split("@")[0]);
            if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                data.putExtra(EXTRA_EMAIL, account.name);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
