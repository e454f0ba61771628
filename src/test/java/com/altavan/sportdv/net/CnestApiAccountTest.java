/*
 * Runs the app's account, notice and version calls through its CnestApi Retrofit interface against
 * a CloudServer that is started fresh for each test and stopped after it. api() builds the client
 * as the app does, and every call is read with blockingFirst, so each answer is in hand before the
 * next request goes out. The token field is the shared state: JUnit makes a new instance for each
 * test, so it starts null, and a test sets it after logging in so that later requests carry a
 * "token" header. Assertions check both returned data and the numeric codes the server gives when
 * it refuses a request.
 */
package com.altavan.sportdv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altavan.sportdv.bean.AppVersionBean;
import com.altavan.sportdv.bean.BaseResponse;
import com.altavan.sportdv.bean.NotifcationBean;
import com.altavan.sportdv.bean.ResultEntity;
import com.altavan.sportdv.bean.rep.RepOAuth;
import com.altavan.sportdv.bean.req.ReqMailRegister;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.sportdv.utils.gson.BaseResponseJsonDeserializer;
import com.altavan.user.bean.UserInfo;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.FirmwareArea;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The account jobs through the app's cloud API (CnestApi, its answer beans and the app's
 * BaseResponse deserializer) against the cloud stand-in: register, log in, profile, password
 * reset, third-party sign-in, notices, log out and delete, firmware and app versions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CnestApiAccountTest {
    /**
     * A new server for every test, so no account, notice or firmware carries over from one test to
     * the next.
     */
    private CloudServer server;
    /**
     * Read by the interceptor on every request, so setting it after an api() is built still
     * changes what that client sends.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() gives the address the server actually
        // got.
        server = CloudServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The API as the app builds it: Gson with the BaseResponse deserializer, Rx calls, the token header. */
    private CnestApi api() {
        // With no token the request goes on unchanged; otherwise a copy with the "token" header is
        // sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> token == null ? chain.proceed(chain.request())
                        : chain.proceed(chain.request().newBuilder().addHeader("token", token).build()))
                .build();
        // The Gson converter parses answers with the app's BaseResponse deserializer, and the Rx
        // adapter makes calls return Observables that blockingFirst waits on.
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(BaseResponse.class, new BaseResponseJsonDeserializer()).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(CnestApi.class);
    }

    /**
     * Fails the test if either registration or login is refused, and returns the login's data,
     * which callers use as the token; only email, password, surname and name are sent, through
     * toMap.
     */
    private String registerAndLogin(String email, String password) {
        ReqMailRegister request = new ReqMailRegister();
        request.email = email;
        request.passWord = password;
        request.surname = "Ann";
        request.name = "Lee";
        assertTrue(api().register(request.toMap()).blockingFirst().isSuccess());
        BaseResponse<String> login = api().login(email, password).blockingFirst();
        assertTrue(login.isSuccess());
        return login.getData();
    }

    @Test
    public void registerWithEmailAndNameThenLogInReadsTheUser() {
        // An address no one has registered gets code 201, not success; once an account has it,
        // checkEmail succeeds, as the next test shows.
        BaseResponse<Object> check = api().checkEmail("ann@example.com").blockingFirst();
        assertFalse(check.isSuccess());
        assertEquals(201, check.getCode());

        token = registerAndLogin("ann@example.com", "secret1");
        UserInfo user = api().getUserInfoByToken(token).blockingFirst().getData();
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("Ann", user.getFirstName());
        assertEquals("Lee", user.getLastName());
        // isVerify is boxed; the int cast unboxes it so the numeric assertEquals is used, and a
        // new account reads 0.
        assertEquals(0, (int) user.isVerify());
    }

    @Test
    public void wrongPasswordAndTakenEmailAreRefusedWithTheirCodes() {
        // The token is not kept, so the calls below go without a header.
        registerAndLogin("bob@example.com", "secret1");
        BaseResponse<String> wrong = api().login("bob@example.com", "nope").blockingFirst();
        assertFalse(wrong.isSuccess());
        assertEquals(511, wrong.getCode());
        assertNull(wrong.getData());

        ReqMailRegister again = new ReqMailRegister();
        again.email = "bob@example.com";
        again.passWord = "other1";
        // Registering an address that is already taken answers 506.
        assertEquals(506, api().register(again.toMap()).blockingFirst().getCode());
        assertTrue(api().checkEmail("bob@example.com").blockingFirst().isSuccess());

        // Empty email and password get 512, a different code from the 511 for a wrong password.
        assertEquals(512, api().login("", "").blockingFirst().getCode());
    }

    @Test
    public void callsWithoutAValidTokenAreRefused() {
        // No header at all gets 520, while a token the server never issued gets 503, the same code
        // as a logged-out token below.
        assertEquals(520, api().getUserInfo().blockingFirst().getCode());
        token = "not-a-token";
        assertEquals(503, api().getUserInfo().blockingFirst().getCode());
    }

    @Test
    public void profileUpdateAndAvatarChangeWhatLaterReadsReturn() {
        token = registerAndLogin("cid@example.com", "secret1");
        // getUserInfo has no token argument and relies on the header from the token field.
        UserInfo user = api().getUserInfo().blockingFirst().getData();
        user.setFirstName("Cid");
        user.setSex(1);
        user.setBirthday("1990-05-01");
        user.setLocation("Canada Toronto");
        user.setLocationCode("CA.ON");
        assertTrue(api().updateUserInfo(user).blockingFirst().isSuccess());

        // A multipart "file" part of three bytes; the data in the answer is the avatar value the
        // profile must hold afterwards.
        okhttp3.MultipartBody.Part part = okhttp3.MultipartBody.Part.createFormData("file", "avatar.jpg",
                okhttp3.RequestBody.create(new byte[]{1, 2, 3}, okhttp3.MediaType.parse("image/*")));
        String avatar = api().uploadUserHeadImg(part).blockingFirst().getData();

        UserInfo after = api().getUserInfo().blockingFirst().getData();
        assertEquals("Cid", after.getFirstName());
        assertEquals(1, (int) after.getSex());
        assertEquals("1990-05-01", after.getBirthday());
        assertEquals("CA.ON", after.getLocationCode());
        assertEquals(avatar, after.getAvatar());
        // The email must come through the profile update unchanged.
        assertEquals("cid@example.com", after.getEmail());
    }

    @Test
    public void forgotPasswordNeedsAKnownAccount() {
        // An unknown address gets 510, the code a deleted account's login also gets below.
        assertEquals(510, api().forgetPassword("nobody@example.com").blockingFirst().getCode());
        registerAndLogin("dee@example.com", "secret1");
        assertTrue(api().forgetPassword("dee@example.com").blockingFirst().isSuccess());
    }

    @Test
    public void thirdPartySignInRegistersOnceThenLogsInAndIsListed() {
        // An openId bound to no account answers 202 rather than logging in.
        BaseResponse<String> unknown = api().threeLoginOrCheck("g-123", "", 2).blockingFirst();
        assertEquals(202, unknown.getCode());

        Map<String, Object> bind = new HashMap<>();
        bind.put("openId", "g-123");
        bind.put("userOauthType", 2);
        bind.put("email", "eve@example.com");
        bind.put("passWord", "secret1");
        bind.put("surname", "Eve");
        // Creates the account with its binding and returns a token, which the header then carries
        // on later calls.
        token = api().threeRegistOrLogin(bind).blockingFirst().getData();
        assertNotNull(token);

        assertTrue(api().threeLoginOrCheck("g-123", "", 2).blockingFirst().isSuccess());
        String userId = api().getUserInfo().blockingFirst().getData().getUserId();
        List<RepOAuth> bindings = api().getUserOauthList(userId).blockingFirst().getData();
        assertEquals(1, bindings.size());
        assertEquals(2, bindings.get(0).getUserOauthType());

        // After this call the binding list is empty, so the binding made above has been removed.
        assertTrue(api().addOrDelUserOauthBind(userId, "g-123", 2, 0, "").blockingFirst().isSuccess());
        assertTrue(api().getUserOauthList(userId).blockingFirst().getData().isEmpty());
    }

    @Test
    public void noticeIsUnreadUntilMarkedRead() {
        // The notice is published before the user exists and is still listed for them, with state
        // 0 until it is marked.
        AccountArea.addNotice(server, "Welcome", "Read me", 1, "https://example.com/notice.html");
        token = registerAndLogin("fay@example.com", "secret1");
        String userId = api().getUserInfo().blockingFirst().getData().getUserId();
        NotifcationBean notice = api().getNotifyCenterList("en", userId).blockingFirst().getData().get(0);
        assertEquals("Welcome", notice.getMsgTitle());
        assertEquals(0, notice.getState());
        // Marking the notice with 1 makes the next list show it with state 1.
        assertTrue(api().insertNotifyCenter(notice.getId(), userId, 1).blockingFirst().isSuccess());
        assertEquals(1, api().getNotifyCenterList("en", userId).blockingFirst().getData().get(0).getState());
    }

    @Test
    public void logOutEndsTheTokenAndDeletingNeedsThePassword() {
        token = registerAndLogin("gus@example.com", "secret1");
        // The first token is kept because the field is replaced by the next login's token.
        String first = token;
        assertTrue(api().exitLog(first).blockingFirst().isSuccess());
        // After exitLog the old token is still sent in the header and is refused with 503.
        assertEquals(503, api().getUserInfo().blockingFirst().getCode());

        token = api().login("gus@example.com", "secret1").blockingFirst().getData();
        // Deletion needs the account's password: a wrong one gets 511, and after the right one a
        // login gets 510, as for an unknown address.
        assertEquals(511, api().userLogout(token, "wrong").blockingFirst().getCode());
        assertTrue(api().userLogout(token, "secret1").blockingFirst().isSuccess());
        assertEquals(510, api().login("gus@example.com", "secret1").blockingFirst().getCode());
    }

    @Test
    public void firmwareAndAppVersionsComeFromWhatWasPublished() throws Exception {
        FirmwareArea.addFirmware(server, "BRAVE8", "V1.0.2", "V1.0.0", "fixes", new byte[]{9, 8, 7});
        FirmwareVersionBean firmware = api().getVersionOne("BRAVE8", "en").blockingFirst();
        assertEquals("V1.0.2", firmware.getVersion_name());
        // The file size comes back as the string "3", the length of the three bytes published.
        assertEquals("3", firmware.getFileSize());

        FirmwareArea.addAppVersion(server, "5", "1.5", "1", "faster");
        FirmwareArea.addAppVersion(server, "7", "1.7", "3", "newest");
        // Two app versions are published; the answer carries version code 7 and type 3, both from
        // the second one.
        ResultEntity<AppVersionBean> version = api().checkAppVersion("en").blockingFirst();
        assertEquals("7", version.getRetEntity().getVersionCode());
        assertEquals("3", version.getRetEntity().getType());
    }
}
