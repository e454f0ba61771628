package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import start.Host;

/** The phone's way in: first open (splash, privacy agreement), the e-mail login page, login to the main screen. */
final class SignIn {
    private SignIn() {
    }

    static void logIn(Host host, String email, String password) {
        host.launch();
        host.settle(1000);
        host.tap("btn_agree");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        tapLink(host, "tv_has_account");
        type(host, "et_email", email);
        type(host, "et_password", password);
        host.tap("btn_login");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }

    /** Types into the first EditText at or inside the view with that id name (the login's fields are compound views). */
    static void type(Host host, String key, String text) {
        EditText field = firstEdit(host.find(key));
        field.requestFocus();
        field.setText(text);
        host.settle(200);
    }

    private static void tapLink(Host host, String key) {
        TextView view = (TextView) host.find(key);
        android.text.Spanned text = (android.text.Spanned) view.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(view);
        host.settle(800);
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
