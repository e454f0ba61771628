package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;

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
        host.type("et_email", email);
        host.type("et_password", password);
        host.tap("btn_login");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }

    private static void tapLink(Host host, String key) {
        TextView view = (TextView) host.find(key);
        android.text.Spanned text = (android.text.Spanned) view.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(view);
        host.settle(800);
    }
}
