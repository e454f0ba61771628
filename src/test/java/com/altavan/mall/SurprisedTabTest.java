/*
 * Checks the mall tab's account card end to end. The signed-in user's coins, level and sign-in
 * status are loaded from a local CloudServer through UserAccountViewModel and rendered by the
 * tab's layout and its generated data binding. MMKV is initialised and the user id is stored in
 * AppConfigKeeper before the view model loads, and both are undone in tearDown. The binding is
 * given a resumed lifecycle owner so its LiveData observers are active. A sign-in followed by a
 * reload must then change the card's coin count and status text.
 */
package com.altavan.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.mall.api.MallApi;
import com.altavan.mall.databinding.FragmentSurprisedMallBinding;
import com.altavan.mall.model.rep.ApiResponse;
import com.altavan.mall.model.rep.RepAccountInfo;
import com.altavan.mall.repository.UserAccountRepository;
import com.altavan.mall.viewmodel.UserAccountViewModel;
import com.google.gson.JsonObject;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.MallArea;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The mall tab's account card: the signed-in user's coins, level and sign-in state, loaded from
 * the cloud stand-in and shown through the tab's layout and its binding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.tencent.mmkv"})
public class SurprisedTabTest {
    private CloudServer server;
    private MallApi api;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // MMKV has to be initialised before AppConfigKeeper can store values; the class-level
        // Config instruments its package so this works under Robolectric.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        server = CloudServer.start(0);
        JsonObject user = AccountArea.addUser(server, "buyer@example.com", "secret1", "Ann", "Lee");
        userId = user.get("userId").getAsString();
        String token = AccountArea.issueToken(server, user);
        // Requests go to the server's own base URL, and each one carries the user's token header.
        api = new Retrofit.Builder().baseUrl(server.baseUrl())
                .client(new OkHttpClient.Builder()
                        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().addHeader("token", token).build()))
                        .build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(MallApi.class);
        // Stored for the view model to read the current user; removed in tearDown so later tests
        // don't see it.
        AppConfigKeeper.instance.putString("user_id", userId);
    }

    @After
    public void tearDown() {
        AppConfigKeeper.instance.remove("user_id");
        server.stop();
    }

    private static class Owner implements LifecycleOwner {
        /**
         * createUnsafe skips main-thread checks, so the test can move the state directly.
         */
        final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /** Lets the main looper run until the account answer differs from the one given. */
    private static RepAccountInfo awaitAccount(UserAccountViewModel account, RepAccountInfo old) throws InterruptedException {
        // Compares by identity, so any newly posted answer ends the wait, even one equal to the
        // old. The first call passes null to wait for any answer. It gives up after about 4
        // seconds and returns whatever is current.
        for (int i = 0; i < 200 && account.getAccountInfo().getValue() == old; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return account.getAccountInfo().getValue();
    }

    @Test
    public void accountCardShowsCoinsAndTurnsSignedAfterSignIn() throws Exception {
        MallArea.account(server, userId).akb = 350;
        UserAccountViewModel account = new UserAccountViewModel();
        account.userAccountRepository = new UserAccountRepository(api);
        account.loadUserInfo(false);
        RepAccountInfo before = awaitAccount(account, null);

        // Wrapped in an AppCompat theme so the layout's views find the theme attributes they need
        // when inflated.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_surprised_mall, null, false);
        FragmentSurprisedMallBinding binding = (FragmentSurprisedMallBinding)
                new DataBinderMapperImpl().getDataBinder(null, root, R.layout.fragment_surprised_mall);
        Owner owner = new Owner();
        // Only an owner at least STARTED makes LiveData deliver to the binding's observers;
        // RESUMED meets that.
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        // as the tab does: the account LiveData then refreshes the card
        binding.setLifecycleOwner(owner);
        binding.setUserAccountViewModel(account);
        // Runs the bindings now rather than on the next frame, so the text can be checked at once.
        binding.executePendingBindings();
        assertEquals("350", binding.akbText.getText().toString());
        // Level 1 is formatted into its string resource, and the unsigned state shows the
        // mall_text_62 text.
        assertEquals(context.getString(R.string.mall_text_64, "1"), binding.levelText.getText().toString());
        assertEquals(context.getString(R.string.mall_text_62), binding.statusText.getText().toString());

        // Signs in directly through the API, outside the view model, so the card changes only
        // after the reload below.
        ApiResponse<?> signed = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> api.signToday(c));
        assertTrue(signed.isSuccess());
        account.loadUserInfo(true);
        // Passing the earlier answer makes the wait end only when the reload's new object arrives.
        RepAccountInfo after = awaitAccount(account, before);
        binding.executePendingBindings();
        assertEquals(1, after.isSignIn());
        // The card now shows 350 plus one sign-in reward, and the status text carries the unbroken
        // sign-in count.
        assertEquals(String.valueOf(350 + MallArea.SIGN_REWARD), binding.akbText.getText().toString());
        assertEquals(String.format(context.getString(R.string.mall_text_65), after.getUnbrokenCount()),
                binding.statusText.getText().toString());
    }
}
