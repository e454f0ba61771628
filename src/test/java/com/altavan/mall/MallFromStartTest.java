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
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("cloud.base.url", server.baseUrl());
        System.setProperty("maps.geocode.url", server.baseUrl() + "/maps/api/geocode/json");
        user = AccountArea.addUser(server, "buyer@example.com", "secret12", "Ann", "Lee");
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

    private void assertTop(String activity) {
        assertEquals(host.screen(), activity, top());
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
        assertTop("PrePaymentDetailActivity");
    }

    @Test
    public void addressFormRefusesEmptyRegionAndItsPickerIsTheHosts() {
        openOrderConfirmation();
        host.tap("Shipping address");
        assertTop("InputAddressActivity");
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
        assertTop("InputAddressActivity");
        assertShown("tv_required");
        assertEquals(0, MallArea.account(server, userId).addresses.size());

        // the state field opens the host's region picker
        android.view.ViewGroup form = (android.view.ViewGroup)
                ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(7).performClick();
        host.settle(1000);
        assertTop("LocationCityActivity");
        assertShown("Select a state");
    }

    @Test
    public void phoneCodePickerOpensFromTheAddressFormAndSetsTheChosenCode() {
        openOrderConfirmation();
        host.tap("Shipping address");
        assertTop("InputAddressActivity");
        host.tap("+1"); // the phone field's code opens the country list read from the address assets
        assertShown("United Kingdom");
        assertShown("+44");
        host.tap("United Kingdom");
        assertEquals(null, host.find("+1"));
        assertShown("+44");
    }

    /** An address the user saved before (the default one). */
    private void savedAddress() {
        java.util.Map<String, Object> a = new java.util.LinkedHashMap<>();
        a.put("addressId", 77L);
        a.put("customerId", Long.parseLong(userId));
        a.put("firstname", "Ann");
        a.put("lastname", "");
        a.put("telephone", "5550100");
        a.put("country", "United States");
        a.put("province", "CA");
        a.put("city", "Los Angeles");
        a.put("street", "1 Main St");
        a.put("unit", "Apt 2"); // the form asks for both address lines
        a.put("postcode", "90001");
        a.put("telCode", "1"); // as the form sends it (the "+" is only shown)
        a.put("countryCode", "US");
        a.put("isDefault", 1);
        MallArea.account(server, userId).addresses.add(a);
    }

    /** The text of the last toast (the app's toasts show their text in their own view). */
    private static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (text != null || toast.getView() == null) return String.valueOf(text);
        android.view.View view = toast.getView().findViewById(android.R.id.message);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : null;
    }

    /** The pull-down gesture on the tab: its refresh listener runs. */
    private void pullToRefresh() {
        try {
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(host.find("refreshlayout"))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        host.settle(1000);
    }

    /** The order of the account (the newest first). */
    private java.util.Map<?, ?> order(int index) {
        return (java.util.Map<?, ?>) MallArea.account(server, userId).orders.get(index).get("order");
    }

    /** Confirmation with 500 coins of the 990 the strap costs: the rest ($4.90) is paid on the pay page. */
    private void placeCoinsAndCashOrder() {
        MallArea.account(server, userId).akb = 500;
        savedAddress();
        openOrderConfirmation();
        assertShown("Ann"); // the default address is chosen
        assertShown("~ 500 + $4.90"); // coins and the rest in cash
        host.tap("Place order");
        assertTop("WebPayActivity");
    }

    /** The pay page's bridge, as the page's script reaches it (window.native). */
    private com.altavan.mall.ui.WebPayActivity.JavascriptInterface payBridge() {
        android.webkit.WebView page = webView(host.top().getWindow().getDecorView());
        assertNotNull("no web page on the pay screen", page);
        org.robolectric.shadows.ShadowWebView shadow = org.robolectric.shadow.api.Shadow.extract(page);
        assertEquals(true, shadow.getLastLoadedUrl().contains("orderId=PAY" + order(0).get("orderId")));
        return (com.altavan.mall.ui.WebPayActivity.JavascriptInterface) shadow.getJavascriptInterface("native");
    }

    private static android.webkit.WebView webView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void coinsAndCashOrderGoesToThePayPageAndStaysUnpaid() {
        placeCoinsAndCashOrder();
        // billing is not rebuilt: the page answers unpaid, the buyer stays on it
        assertEquals(cloud.ShadowPayPage.UNPAID, toast());
        assertTop("WebPayActivity");
        assertEquals(500L, ((Number) order(0).get("usedIntegrals")).longValue());
        assertEquals(0, order(0).get("orderStatus"));
        assertEquals(500, MallArea.account(server, userId).akb); // no coins taken for an unpaid order
        // leaving the page: back on the confirmation, the order unpaid
        host.tap("btn_back");
        assertTop("PrePaymentDetailActivity");
        assertEquals(0, order(0).get("orderStatus"));
    }

    @Test
    public void payPageAnswersPaidOnlyOnTheTestsOwnCall() {
        placeCoinsAndCashOrder();
        long orderId = ((Number) order(0).get("orderId")).longValue();
        // the test's own call: PayPal tells the server, then the page tells the app
        MallArea.markPaid(server, userId, orderId);
        payBridge().paySuccess();
        host.settle(1500);
        assertTop("PaySuccessActivity");
        assertShown("Payment successful");
        assertEquals(1, order(0).get("orderStatus"));
        assertEquals(0, MallArea.account(server, userId).akb);
        // the confirmation screen was closed: back leaves the success screen for the product
        host.back();
        assertTop("GoodsDetailActivity");
    }

    @Test
    public void coinOrderIsPaidInCoinsAndShowsPaySuccess() {
        savedAddress();
        openOrderConfirmation();
        assertShown("~ 990"); // 3000 coins cover the $9.90 strap
        host.tap("Place order");
        assertTop("PaySuccessActivity");
        assertEquals(3000 - 990, MallArea.account(server, userId).akb);
        assertShown("Payment successful");
        assertEquals(1, order(0).get("orderStatus"));
        // the ledger's spent list has the order's coins
        host.back();
        host.back();
        assertTop("MainActivity");
        host.tap("fl_surprised");
        pullToRefresh(); // the tab keeps the balance it loaded until pulled
        host.tap(String.valueOf(3000 - 990));
        assertTop("CoinDetailedHomeActivity");
        host.tap("type_out");
        assertShown("-990");
    }

    /** The row of a list on the screen that shows that text. */
    private android.view.View row(String text) {
        android.view.View view = host.find(text);
        assertNotNull(text + " not on screen:\n" + host.screen(), view);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    /** Taps a view of the dialog shown over the screen. */
    private void tapInDialog(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.findViewById(id).performClick();
        host.settle(800);
    }

    /** Opens the gift box of that row and takes what is in it. */
    private void claimGift(String rowText) {
        row(rowText).findViewById(R.id.open_btn).performClick();
        host.settle(800);
        tapInDialog(R.id.open_btn);
        tapInDialog(R.id.receive_btn);
        host.settle(700);
    }

    /** Opens the gift boxes from the sign-in screen; the buyer reached the 3-day (50 coins) and the 7-day gift (the strap). */
    private void openGiftBoxes() {
        MallArea.giveGift(server, userId, MallArea.giftConfigs(server).get(0));
        MallArea.giveGift(server, userId, MallArea.giftConfigs(server).get(1));
        host.tap("Sign in");
        host.tap("sign_gift_button");
        assertTop("AllRewardActivity");
    }

    @Test
    public void giftNeedsAVerifiedEmailAndOffersTheLink() {
        openGiftBoxes();
        claimGift("Sign in 3 days in a row");
        host.tap("Send the link");
        assertEquals("Verification email sent", toast());
        assertEquals(3000 + MallArea.SIGN_REWARD, MallArea.account(server, userId).akb); // nothing claimed
        assertEquals(null, MallArea.account(server, userId).gifts.get(0).get("receiveDate"));
    }

    @Test
    public void laterInTheVerifyEmailDialogSendsNoLink() {
        openGiftBoxes();
        claimGift("Sign in 3 days in a row");
        org.robolectric.shadows.ShadowToast.reset();
        host.tap("Later");
        host.settle(800);
        assertEquals(null, toast());
    }

    @Test
    public void giftBoxesFromSignInGiveCoinsAndAGoodsGiftThroughTheAddressScreen() {
        user.addProperty("isVerify", 1); // the buyer has verified the e-mail address
        LoginUtils.saveLoginUser(new Gson().fromJson(user, UserInfo.class));
        savedAddress();
        openGiftBoxes();
        claimGift("Sign in 3 days in a row");
        assertEquals("Gift received", toast());
        assertEquals(3000 + MallArea.SIGN_REWARD + 50, MallArea.account(server, userId).akb);

        // a goods gift needs the address: the saved one is filled in
        claimGift("Sign in 7 days in a row");
        assertTop("InputAddressActivity");
        assertEquals("Ann", fields().get(0).getText().toString());
        host.tap("Save");
        assertTop("PaySuccessActivity");
        assertShown("Gift received");
        assertEquals(2, order(0).get("orderType")); // a gift order: no coins, nothing to pay
        assertEquals(0L, ((Number) order(0).get("usedIntegrals")).longValue());
        assertEquals(1, order(0).get("orderStatus"));
        assertEquals(order(0).get("orderId"), MallArea.account(server, userId).gifts.get(1).get("orderId"));
    }

    @Test
    public void ordersListDetailCopyNumberAndConfirmReceipt() {
        savedAddress();
        openOrderConfirmation();
        host.tap("Place order");
        assertTop("PaySuccessActivity");
        long orderId = ((Number) order(0).get("orderId")).longValue();
        MallArea.ship(server, userId, orderId); // the shop sends it

        // nothing in the build opens the order list: as Android starts it
        host.startActivity("com.altavan.mall.ui.OrderListActivity");
        host.settle(1000);
        assertTop("OrderListActivity");
        row("Action camera strap").performClick();
        host.settle(1500);
        assertTop("OrderDetailActivity");
        assertShown("Order number: SN" + orderId);
        host.tap("Copy");
        assertEquals("Copied", toast());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                host.application().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("SN" + orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        host.tap("Confirm receipt");
        assertEquals(2, order(0).get("shoppingStatus"));
        assertEquals(null, host.find("Confirm receipt")); // received: nothing more to confirm
    }

    @Test
    public void receiptConfirmedOnTheDetailAlsoUpdatesTheOrderList() {
        savedAddress();
        openOrderConfirmation();
        host.tap("Place order");
        assertTop("PaySuccessActivity");
        long orderId = ((Number) order(0).get("orderId")).longValue();
        MallArea.ship(server, userId, orderId);

        host.startActivity("com.altavan.mall.ui.OrderListActivity");
        host.settle(1000);
        assertTop("OrderListActivity");
        row("Action camera strap").performClick();
        host.settle(1500);
        assertTop("OrderDetailActivity");
        host.tap("Confirm receipt");
        assertEquals(2, order(0).get("shoppingStatus"));

        // the list shares the event view model with the detail, so its row is received too
        host.back();
        host.settle(1000);
        assertTop("OrderListActivity");
        assertEquals(null, host.find("Confirm receipt"));
    }

    /** The row of the dialog's list that shows that text. */
    private android.view.View dialogRow(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        android.view.View view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " not in the dialog:\n" + host.screen(), view);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tasksDialogEntryOpensTheProfileTab() {
        host.tap("surprised_task_layout");
        dialogRow("Daily sign-in");
        dialogRow("Connect a camera");
        dialogRow("Profile").findViewById(R.id.next_btn).performClick();
        host.settle(1500);
        assertTop("MainActivity");
        assertEquals(true, host.find("fl_prefile").isSelected());
        assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void promoterGoodsListLeadsToTheProduct() {
        MallArea.addGoods(server, "Promoter tripod", 5f, 3, false, false, "P7");
        // nothing in the build opens it (a scanned promoter code would): as Android starts it
        host.startActivity(new android.content.Intent().setClassName(host.application(),
                "com.altavan.mall.ui.ScanGoodsListActivity").putExtra("code_key", "P7"));
        host.settle(1000);
        assertTop("ScanGoodsListActivity");
        assertShown("Promoter tripod");
        assertEquals(null, host.find("Camera bag")); // only the promoter's goods
        host.tap("Promoter tripod");
        assertTop("GoodsDetailActivity");
        assertShown("$5.00");
    }

    @Test
    public void tooFewCoinsWhenPlacingTheOrderIsRefused() {
        savedAddress();
        openOrderConfirmation();
        assertShown("~ 990"); // all in coins
        MallArea.account(server, userId).akb = 100; // meanwhile spent elsewhere
        host.tap("Place order");
        assertTop("PrePaymentDetailActivity");
        assertShown("Server error"); // the app's message for the server's refusal
        assertEquals(0, MallArea.account(server, userId).orders.size());
        assertEquals(100, MallArea.account(server, userId).akb);
    }

    @Test
    public void savedAddressIsEditedInTheForm() {
        savedAddress();
        openOrderConfirmation();
        host.tap("Shipping address"); // the chosen address opens in the form
        assertTop("InputAddressActivity");
        assertEquals("Ann", fields().get(0).getText().toString());
        fields().get(0).setText("Ann Lee");
        host.settle(300);
        host.tap("OK");
        assertTop("PrePaymentDetailActivity");
        assertShown("Ann Lee");
        java.util.Map<String, Object> saved = MallArea.account(server, userId).addresses.get(0);
        assertEquals(1, MallArea.account(server, userId).addresses.size()); // edited, not added
        assertEquals("Ann Lee", saved.get("firstname"));
        assertEquals("1", saved.get("telCode"));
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
        assertTop("WebActivity");
    }

    @Test
    public void signInFromTheTabAddsTheRewardOnce() {
        host.tap("Sign in");
        assertTop("SignInActivity");
        assertShown("Signed in 1 days in a row");
        assertShown("+" + MallArea.SIGN_REWARD);
        assertShown("3-day gift");
        assertEquals(3000 + MallArea.SIGN_REWARD, MallArea.account(server, userId).akb);

        // a second visit the same day: the account says signed, so no second reward
        host.back();
        host.tap("Sign in");
        assertTop("SignInActivity");
        assertShown("Signed in 1 days in a row");
        assertEquals(3000 + MallArea.SIGN_REWARD, MallArea.account(server, userId).akb);

        // a gift of the calendar opens its detail
        host.tap("7-day gift");
        assertTop("RewardDetailActivity");
        assertShown("Sign in 7 days in a row");
        assertShown("A gift from the mall"); // the grid read from giftdetail_7day/giftdetail_7_day.json
        host.back();
        host.tap("3-day gift");
        assertTop("RewardDetailActivity");
        assertShown("50 coins");
    }

    @Test
    public void giftRowsStayWhenTheGiftEntryComesFirst() {
        host.tap("Sign in");
        com.altavan.mall.viewmodel.SurprisedViewModel model =
                ((com.altavan.mall.ui.SignInActivity) host.top()).getViewModel();
        com.altavan.mall.binding.stateCallBack.UpdateUiState<java.util.List<com.altavan.mall.model.rep.RepSignData>> state =
                model.getSignState().getValue();
        java.util.List<com.altavan.mall.model.rep.RepSignData> reversed = new java.util.ArrayList<>(state.getData());
        java.util.Collections.reverse(reversed); // the gift boxes (type 2), then the summary (type 1)
        state.setData(reversed);
        model.getSignState().setValue(state);
        host.settle(300);
        assertShown("3-day gift");
    }

    @Test
    public void coinLedgerListsTheSignInReward() {
        host.tap("Sign in");
        host.back();
        host.tap("3000");
        assertTop("CoinDetailedHomeActivity");
        host.tap("type_out");
        assertShown("No content yet");
        host.tap("type_in");
        assertShown("+" + MallArea.SIGN_REWARD);
    }

    @Test
    public void redeemNeedsTheOptionThenConfirmsTheOrderWithAnAddress() {
        host.tap("Action camera strap");
        assertTop("GoodsDetailActivity");
        assertShown("$9.90");
        host.tap("Redeem");
        assertShown("Colour");
        host.tap("btn_convert");
        assertTop("GoodsDetailActivity"); // refused: "Choose the options first"
        host.tap("Black");
        host.tap("btn_convert");
        assertTop("PrePaymentDetailActivity");
        assertShown("Action camera strap");
        assertShown("×1");
        // no address yet: the order is not placed ("Add a shipping address first")
        host.tap("Place order");
        assertTop("PrePaymentDetailActivity");
        assertEquals(0, MallArea.account(server, userId).orders.size());
    }
}
