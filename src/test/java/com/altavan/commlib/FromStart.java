package com.altavan.commlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import start.Host;

/** The phone's way from the program's start to the screens of the libraries' jobs (shared by their tests). */
public final class FromStart {
    private FromStart() {
    }

    /** The phone is online (Wi-Fi with internet), as work with a network constraint waits for. */
    public static void online() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The very first open: the splash and the privacy agreement, accepted; registration shows. */
    public static Host firstOpen() {
        Host host = new Host();
        host.launch();
        host.settle(1000);
        host.tap("btn_agree");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        return host;
    }

    /** First open, then from registration to the e-mail login, and in: the main screen shows. */
    public static Host logIn(String email, String password) {
        Host host = firstOpen();
        host.tap("Log in");
        host.type("et_email", email);
        host.type("et_password", password);
        host.tap("btn_login");
        host.settle(1500);
        assertEquals(host.screen(), "com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        return host;
    }

    /** Taps the row at that position of a shown list (laid out first where the host has not drawn it). */
    public static void tapRow(Host host, String listKey, int position) {
        RecyclerView list = (RecyclerView) host.find(listKey);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
        }
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            throw new IllegalArgumentException("row " + position + " of " + listKey + " is not shown");
        }
        row.itemView.performClick();
        host.settle(800);
    }

    /** Lets the app run until the condition holds (at most 15 s). */
    public static void await(Host host, BooleanSupplier condition) {
        await(host, condition, () -> "");
    }

    /** As await, with what to tell when the condition does not come to hold. */
    public static void await(Host host, BooleanSupplier condition, java.util.function.Supplier<String> state) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        assertTrue(state.get(), condition.getAsBoolean());
    }
}
