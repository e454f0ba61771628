package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cloud.CloudServer;
import start.Host;

/** The phone's way to the account screens from the program's start, shared by the account tests. */
final class AccountJobs {
    private AccountJobs() {
    }

    /** Starts the cloud stand-in and points the app at it (as start.Start does). */
    static CloudServer startCloud() throws Exception {
        CloudServer server = CloudServer.start(0);
        System.setProperty("cloud.base.url", server.baseUrl());
        return server;
    }

    /** The very first open: splash, privacy agreement, then registration. */
    static Host firstOpen() {
        Host host = new Host();
        host.launch();
        host.settle(1000);
        host.tap("btn_agree");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        return host;
    }

    /** From the first open's registration page back to the main screen, then the Mine tab, which asks to log in (no failure notice). */
    static Host loginCover() {
        Host host = firstOpen();
        host.back();
        host.settle(800);
        host.tap("fl_prefile");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        assertNull(shown(host, "subtitle"));
        return host;
    }

    /** From the first open's registration page to the e-mail login page, then logs in. */
    static Host logIn(String email, String password) {
        Host host = firstOpen();
        host.tap("Log in");
        host.type("et_email", email);
        host.type("et_password", password);
        host.tap("btn_login");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        return host;
    }

    /** Mine tab, then its last menu row (Settings). */
    static void openSettings(Host host) {
        host.tap("fl_prefile");
        host.settle(800);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find("mine_list");
        Phone.tapRow(host, "mine_list", list.getAdapter().getItemCount() - 1);
        assertEquals("com.altavan.sportdv.ui.profile.SettingActivity", host.top().getClass().getName());
    }

    static String shown(Host host, String key) {
        android.view.View view = host.find(key);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : null;
    }
}
