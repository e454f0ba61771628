package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;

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
        host.tap("Log in");
        host.type("et_email", email);
        host.type("et_password", password);
        host.tap("btn_login");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }
}
