/*
 * Runs the mall's view models and repositories against a local CloudServer over real HTTP,
 * covering sign-in rewards and the coin ledger, coin and coin-plus-cash orders, order listing and
 * receipt, daily tasks, the address form and goods SKUs. Each test gets a fresh server, a
 * registered user with a token and one goods item from setUp, and tearDown stops the server.
 * Suspend repository and API calls run through call(), which blocks until they finish. View model
 * results arrive as LiveData and are read with await(), which pumps the main looper. Because
 * await() stops at the first non-null value, a test that repeats a request resets that LiveData to
 * null first.
 */
package com.altavan.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.altavan.commlib.selectimage.AppModelHelper;
import com.altavan.mall.api.MallApi;
import com.altavan.mall.binding.stateCallBack.ListDataUiState;
import com.altavan.mall.binding.stateCallBack.UpdateUiState;
import com.altavan.mall.model.rep.ApiResponse;
import com.altavan.mall.model.rep.BayOrderResult;
import com.altavan.mall.model.rep.OrderAddress;
import com.altavan.mall.model.rep.OrderInfo;
import com.altavan.mall.model.rep.RepCoinDetail;
import com.altavan.mall.model.rep.RepMallGoodsAttr;
import com.altavan.mall.repository.CoinDetailRepository;
import com.altavan.mall.repository.GoodsDetailRepository;
import com.altavan.mall.repository.OrderRepository;
import com.altavan.mall.repository.RepPaymentRepository;
import com.altavan.mall.repository.RepSuccessRepository;
import com.altavan.mall.repository.SurpriseRepository;
import com.altavan.mall.model.rep.RepSignData;
import com.altavan.mall.viewmodel.SurprisedViewModel;
import com.altavan.mall.viewmodel.SurprisedTaskViewModel;
import com.altavan.mall.viewmodel.InputAddressViewModel;
import com.altavan.mall.repository.SurprisedTaskRepository;
import com.altavan.mall.repository.InputAddressRepository;
import com.altavan.mall.model.InputAddressModel;
import com.altavan.mall.model.rep.RepTask;
import org.robolectric.RuntimeEnvironment;
import com.altavan.mall.viewmodel.CoinDetailViewModel;
import com.altavan.mall.viewmodel.GoodsDetailViewModel;
import com.altavan.mall.viewmodel.OrderViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.MallArea;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The mall's jobs through its view models and repositories against the cloud stand-in: the
 * ledger after sign-in and orders, goods and their SKUs, paying with coins or with coins and cash,
 * orders and receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MallJobsTest {
    private CloudServer server;
    private MallApi api;
    private String userId;
    private Map<String, Object> goods;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, so baseUrl() is the only reliable address and
        // is read back below.
        server = CloudServer.start(0);
        JsonObject user = AccountArea.addUser(server, "buyer@example.com", "secret1", "Ann", "Lee");
        userId = user.get("userId").getAsString();
        String token = AccountArea.issueToken(server, user);
        // Parsed once so the interceptor can copy its host and port into every outgoing request.
        okhttp3.HttpUrl local = okhttp3.HttpUrl.get(server.baseUrl());
        // The interceptor rewrites scheme, host and port on each request, whatever URL the API
        // method built. It also attaches the user's token, so each call is made as the user
        // created above.
        OkHttpClient client = new OkHttpClient.Builder()
                // Network only to this machine: the map service's absolute URL goes to the stand-in too.
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build())
                        .addHeader("token", token).build()))
                .build();
        api = new Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(MallApi.class);
        // The service lambda returns the message unchanged and ignores the code, so the view
        // models get the server's own message text.
        AppModelHelper.getInstance().setService((code, message) -> message);
        // The assertions below imply a price of 12 for this item: 1200 coins pay it fully and 500
        // coins leave 7 to pay.
        goods = MallArea.addGoods(server, "Chest mount", 12f, 5, true, false, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Bridges Java to Kotlin suspend functions: runBlocking hands the lambda a continuation and
     * blocks this thread until the suspended call resumes, then returns its result.
     */
    private static <T> T call(SuspendCall<T> call) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    /**
     * The shape of a suspend function as Java sees it: it takes the continuation and returns
     * either the value or a suspension marker, which runBlocking resolves.
     */
    interface SuspendCall<T> {
        Object invoke(Continuation<? super T> continuation);
    }

    /** Lets the main looper run until the request's answer has arrived. */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, so about 4 seconds, idling the main looper each
        // time so values posted from background work get delivered. If nothing arrives it returns
        // null, and the caller's next dereference fails.
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle flushes anything queued just as the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue();
    }

    private long goodsId() {
        // Read as Number because the map's numeric type is not fixed; longValue() works for
        // integer and floating types alike.
        return ((Number) goods.get("id")).longValue();
    }

    private OrderAddress address() throws Exception {
        // A null first argument saves a new address; the returned id is what createOrder needs.
        return ((ApiResponse<OrderAddress>) call(c -> api.saveOrderAddress(null, "Ann", "5550100", "US", "CA",
                "Los Angeles", "1 Main St", "", "90001", 1, "+1", "US", c))).getData();
    }

    @Test
    public void signInAddsTheRewardOnceAndTheLedgerShowsIt() throws Exception {
        ApiResponse<?> signed = call(c -> api.signToday(c));
        assertTrue(signed.isSuccess());
        // A second sign-in on the same day must be refused, and the balance must still hold
        // exactly one reward.
        ApiResponse<?> again = call(c -> api.signToday(c));
        assertFalse(again.isSuccess());
        assertEquals(MallArea.SIGN_REWARD, MallArea.account(server, userId).akb);

        CoinDetailViewModel ledger = new CoinDetailViewModel(new CoinDetailRepository(api));
        // The ledger should hold exactly one entry, the sign-in credit.
        ledger.loadCoinList(true, 1, 0);
        ListDataUiState<RepCoinDetail> earned = (ListDataUiState<RepCoinDetail>) await(ledger.getCoinList());
        assertTrue(earned.isSuccess());
        assertEquals(1, earned.getListData().size());
        assertEquals(MallArea.SIGN_REWARD, earned.getListData().get(0).getIntegrals());
    }

    @Test
    public void signInScreenSignsTodayOnceAndShowsTheDay() throws Exception {
        SurprisedViewModel signIn = new SurprisedViewModel(new SurpriseRepository(api), new RepSuccessRepository(api));
        // The reward callback only returns Unit; the test checks the state LiveData and the server
        // balance instead.
        signIn.signToday(reward -> kotlin.Unit.INSTANCE);
        UpdateUiState<List<RepSignData>> first = await(signIn.getSignState());
        assertTrue(first.isSuccess());
        assertEquals(1, first.getData().get(0).getSignedInDay());
        assertEquals(MallArea.SIGN_REWARD, MallArea.account(server, userId).akb);

        // Cleared so await() waits for the second answer rather than returning the first at once.
        signIn.getSignState().setValue(null);
        signIn.signToday(reward -> kotlin.Unit.INSTANCE);
        UpdateUiState<List<RepSignData>> again = await(signIn.getSignState());
        // The repeat still reports success on screen, but the unchanged balance shows no second
        // reward was paid.
        assertTrue(again.isSuccess());
        assertEquals(MallArea.SIGN_REWARD, MallArea.account(server, userId).akb);
    }

    @Test
    public void payWithCoinsTakesThemAndTheOrderIsPaid() throws Exception {
        MallArea.account(server, userId).akb = 2000;
        long addressId = address().getAddressId();
        RepPaymentRepository payment = new RepPaymentRepository(api, null);
        // Paying 1200 coins for the item costs 2000 - 1200 = 800 coins, leaves 0 to pay in cash
        // and marks the order paid (status 1).
        ApiResponse<BayOrderResult> result = call(c -> payment.createOrder(addressId, 1200, goodsId(), null, 1, 1, null, null, c));
        assertTrue(result.isSuccess());
        assertEquals(0f, result.getData().getOrder().getPayAmount(), 0f);
        assertEquals(1, result.getData().getOrder().getOrderStatus());
        assertEquals(800, MallArea.account(server, userId).akb);

        CoinDetailViewModel ledger = new CoinDetailViewModel(new CoinDetailRepository(api));
        ledger.loadCoinList(true, 2, 0);
        ListDataUiState<RepCoinDetail> spent = (ListDataUiState<RepCoinDetail>) await(ledger.getCoinList());
        // The newest ledger entry records the spend as a negative amount.
        assertEquals(-1200, spent.getListData().get(0).getIntegrals());
    }

    @Test
    public void tooFewCoinsIsRefused() throws Exception {
        MallArea.account(server, userId).akb = 100;
        long addressId = address().getAddressId();
        RepPaymentRepository payment = new RepPaymentRepository(api, null);
        // With 500 coins asked and only 100 held, the order fails and the balance is untouched.
        ApiResponse<BayOrderResult> result = call(c -> payment.createOrder(addressId, 500, goodsId(), null, 1, 1, null, null, c));
        assertFalse(result.isSuccess());
        assertEquals(100, MallArea.account(server, userId).akb);
    }

    @Test
    public void coinsAndCashOrderStaysUnpaidUntilBillingSaysPaid() throws Exception {
        MallArea.account(server, userId).akb = 500;
        long addressId = address().getAddressId();
        RepPaymentRepository payment = new RepPaymentRepository(api, null);
        // Here 500 coins cover 5 of the price of 12, leaving 7 in cash, so billing returns a pay
        // order id.
        ApiResponse<BayOrderResult> result = call(c -> payment.createOrder(addressId, 500, goodsId(), null, 1, 1, null, null, c));
        assertTrue(result.isSuccess());
        long orderId = result.getData().getOrder().getOrderId();
        assertEquals(7f, result.getData().getOrder().getPayAmount(), 0.001f);
        assertNotNull(result.getData().getPayOrderId());

        OrderViewModel orders = new OrderViewModel(new OrderRepository(api));
        orders.getOrderInfo(orderId);
        UpdateUiState<OrderInfo> detail = await(orders.getOrderState());
        // Until billing reports payment the order stays at status 0 and no coins have been taken.
        assertEquals(0, detail.getData().getOrder().getOrderStatus());
        assertEquals(500, MallArea.account(server, userId).akb);

        // Only the paid notice deducts the 500 coins, taking the balance to 0.
        MallArea.markPaid(server, userId, orderId);
        assertEquals(0, MallArea.account(server, userId).akb);
    }

    @Test
    public void ordersListDetailAndConfirmReceipt() throws Exception {
        MallArea.account(server, userId).akb = 1200;
        long addressId = address().getAddressId();
        RepPaymentRepository payment = new RepPaymentRepository(api, null);
        BayOrderResult bought = ((ApiResponse<BayOrderResult>) call(c -> payment.createOrder(addressId, 1200, goodsId(), null, 1, 1, null, null, c))).getData();

        OrderViewModel orders = new OrderViewModel(new OrderRepository(api));
        orders.getOrderList(true);
        ListDataUiState<?> list = await(orders.getListState());
        assertEquals(1, list.getListData().size());

        // Confirming receipt before the order has shipped must be refused.
        orders.confirmReceiveOrder(bought.getOrder());
        UpdateUiState<?> refused = await(orders.getUpdateState());
        assertFalse(refused.isSuccess());

        MallArea.ship(server, userId, bought.getOrder().getOrderId());
        // Reset so await() picks up the answer to the second confirmation.
        orders.getUpdateState().setValue(null);
        orders.confirmReceiveOrder(bought.getOrder());
        UpdateUiState<?> received = await(orders.getUpdateState());
        assertTrue(received.isSuccess());
        // The view model updates the order object it was given, so the local copy now shows status
        // 2.
        assertEquals(2, bought.getOrder().getShoppingStatus());
    }

    @Test
    public void tasksDialogShowsTodaysSignInTask() throws Exception {
        SurprisedTaskViewModel tasks = new SurprisedTaskViewModel(new SurprisedTaskRepository(api, null));
        tasks.loadData();
        UpdateUiState<RepTask> before = await(tasks.getTaskState());
        assertTrue(before.isSuccess());
        // Before any sign-in, the first daily task is not finished.
        assertEquals(0, before.getData().getEveryDayTask().get(0).isFinish());

        call(c -> api.signToday(c));
        // Cleared so the second loadData() answer is awaited and not the cached first one.
        tasks.getTaskState().setValue(null);
        tasks.loadData();
        assertEquals(1, await(tasks.getTaskState()).getData().getEveryDayTask().get(0).isFinish());
    }

    @Test
    public void addressFormRefusesEmptyFieldsAndFillsAnExistingAddress() throws Exception {
        InputAddressViewModel form = new InputAddressViewModel(new InputAddressRepository(api),
                (Application) RuntimeEnvironment.getApplication());
        // Submitting the default, empty model raises the error flag and saves nothing on the
        // server.
        form.submit();
        assertEquals(Boolean.TRUE, form.getNextError().getValue());
        assertTrue(MallArea.account(server, userId).addresses.isEmpty());

        // The model inside the LiveData is changed in place, and submit() reads those fields.
        InputAddressModel typed = form.getInputModel().getValue();
        typed.setInputName("Ann");
        typed.setInputMobile("5550100");
        typed.setInputAddress1("1 Main St");
        typed.setInputAddress2("Apt 2");
        typed.setInputCity("CA");
        typed.setInputArea("Los Angeles");
        typed.setInputCode("90001");
        form.submit();
        UpdateUiState<OrderAddress> submitted = await(form.getSubmitState());
        assertTrue(submitted.isSuccess());
        assertEquals(1, MallArea.account(server, userId).addresses.size());

        OrderAddress saved = submitted.getData();
        // Reset to a blank model so that any values seen afterwards can only have come from
        // fillAddress.
        form.getInputModel().setValue(InputAddressModel.Companion.createDefault());
        form.fillAddress(saved);
        InputAddressModel model = form.getInputModel().getValue();
        assertEquals("Ann", model.getInputName());
        assertEquals("90001", model.getInputCode());
        assertEquals(saved.getAddressId(), (long) model.getAddressId());
    }

    @Test
    public void goodsDetailLoadsItsSkus() throws Exception {
        GoodsDetailViewModel detail = new GoodsDetailViewModel(new GoodsDetailRepository(api));
        detail.loadGoodsAttrs(goodsId());
        // Each SKU row must belong to the item it was loaded for.
        UpdateUiState<List<RepMallGoodsAttr>> state = (UpdateUiState<List<RepMallGoodsAttr>>) await(detail.getGoodsAttrs());
        assertTrue(state.isSuccess());
        assertEquals(goodsId(), state.getData().get(0).getProductId());
    }
}
