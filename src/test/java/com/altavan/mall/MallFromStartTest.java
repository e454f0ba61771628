package com.altavan.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.altavan.sportdv.ui.account.common.LoginUtils;
import com.altavan.user.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.MallArea;
import start.Host;

/**
 * The mall's jobs as a phone does them, from the main screen's fourth tab against the cloud stand-in.
 * The phone is signed in (the account part's login stores the user as LoginUtils does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.mall.sandbox")
public class MallFromStartTest {
    private CloudServer server;
    private Host host;

    Host host() {
        return host;
    }
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("cloud.base.url", server.baseUrl());
        JsonObject user = AccountArea.addUser(server, "buyer@example.com", "secret12", "Ann", "Lee");
        userId = user.get("userId").getAsString();
        user.addProperty("token", AccountArea.issueToken(server, user));
        LoginUtils.saveLoginUser(new Gson().fromJson(user, UserInfo.class));
        MallArea.account(server, userId).akb = 3000;
        host = new Host();
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_surprised");
        host.settle(1500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void assertShown(String text) {
        assertNotNull(text + " not on screen:\n" + host.screen(), host.find(text));
    }

    private String top() {
        return host.top().getClass().getSimpleName();
    }

    /** The shown input fields of the screen, top to bottom. */
    private java.util.List<android.widget.EditText> fields() {
        java.util.List<android.widget.EditText> out = new java.util.ArrayList<>();
        collect(host.top().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View view, java.util.List<android.widget.EditText> out) {
        if (view instanceof android.widget.EditText && view.isShown()) {
            out.add((android.widget.EditText) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void openOrderConfirmation() {
        host.tap("Action camera strap");
        host.tap("Redeem");
        host.tap("Black");
        host.tap("btn_convert");
        assertEquals("PrePaymentDetailActivity", top());
    }

    @Test
    public void addressFormRefusesEmptyRegionAndItsPickerIsTheHosts() {
        openOrderConfirmation();
        host.tap("Shipping address");
        assertEquals("InputAddressActivity", top());
        assertShown("+1"); // country code of the default country
        assertShown("United States");
        java.util.List<android.widget.EditText> f = fields(); // name, phone, street, unit, postal code
        f.get(0).setText("Ann");
        f.get(1).setText("5550100");
        f.get(2).setText("1 Main St");
        f.get(4).setText("90001");
        host.settle(300);
        host.tap("OK");
        // state and city are empty: refused before any request, the fields are marked required
        assertEquals("InputAddressActivity", top());
        assertShown("tv_required");
        assertEquals(0, MallArea.account(server, userId).addresses.size());

        // the state field opens the host's region picker
        android.view.ViewGroup form = (android.view.ViewGroup)
                ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(7).performClick();
        host.settle(1000);
        assertEquals("LocationCityActivity", top());
        assertShown("Select a state");
    }

    @Test
    public void mallTabShowsCoinsAndBothGoodsLists() {
        assertShown("3000");
        assertShown("Lv.1");
        assertShown("Action camera strap"); // picked (recommended)
        assertShown("Camera bag"); // you may like (new)
        // the coin guide's icon beside its title
        ((android.view.ViewGroup) host.find("title_bar")).getChildAt(2).performClick();
        host.settle(800);
        assertEquals("WebActivity", top());
    }

    @Test
    public void signInFromTheTabAddsTheRewardOnce() {
        host.tap("Sign in");
        assertEquals("SignInActivity", top());
        assertShown("Signed in 1 days in a row");
        assertShown("+" + MallArea.SIGN_REWARD);
        assertShown("3-day gift");
        assertEquals(3000 + MallArea.SIGN_REWARD, MallArea.account(server, userId).akb);

        // a second visit the same day: the account says signed, so no second reward
        host.back();
        host.tap("Sign in");
        assertEquals("SignInActivity", top());
        assertShown("Signed in 1 days in a row");
        assertEquals(3000 + MallArea.SIGN_REWARD, MallArea.account(server, userId).akb);
    }

    @Test
    public void coinLedgerListsTheSignInReward() {
        host.tap("Sign in");
        host.back();
        host.tap("3000");
        assertEquals("CoinDetailedHomeActivity", top());
        host.tap("type_out");
        assertShown("No content yet");
        host.tap("type_in");
        assertShown("+" + MallArea.SIGN_REWARD);
    }

    @Test
    public void redeemNeedsTheOptionThenConfirmsTheOrderWithAnAddress() {
        host.tap("Action camera strap");
        assertEquals("GoodsDetailActivity", top());
        assertShown("$9.90");
        host.tap("Redeem");
        assertShown("Colour");
        host.tap("btn_convert");
        assertEquals("GoodsDetailActivity", top()); // refused: "Choose the options first"
        host.tap("Black");
        host.tap("btn_convert");
        assertEquals("PrePaymentDetailActivity", top());
        assertShown("Action camera strap");
        assertShown("×1");
        // no address yet: the order is not placed ("Add a shipping address first")
        host.tap("Place order");
        assertEquals("PrePaymentDetailActivity", top());
        assertEquals(0, MallArea.account(server, userId).orders.size());
    }
}
