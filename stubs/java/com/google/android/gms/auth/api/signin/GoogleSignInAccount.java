package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

/** Stand-in (Google sign-in): the signed-in Google account. */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The server auth code issued for this account, which the live stand-in's /token exchanges. */
    public String getServerAuthCode() {
        return "4/" + id;
    }

    /** No photo: the stand-in chooser knows only the device account's name. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", email=" + email + "}";
    }
}
