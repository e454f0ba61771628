/*
 * Links the app to YouTube live streaming through Google Sign-In and the calls on GoogleAPI. login
 * signs out any current account and starts the sign-in screen, while publishLive starts it under
 * another request code; onSignInResult, given the activity result, either reports a profile or
 * hands the server auth code to bindLiveStream. That chain trades the code for a token, creates a
 * broadcast, finds or creates a stream titled streamTitle, binds the two and passes the stream's
 * ingestion URL to the publish listener on the main thread. Listeners, publish params, token and
 * the running subscription sit in shared mutable fields set by the entry methods.
 */
package com.altavan.thirdplatform.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.altavan.thirdplatform.IPlatformClient;
import com.altavan.thirdplatform.OnPulisherUrlListener;
import com.altavan.thirdplatform.ProfileCallBack;
import com.altavan.thirdplatform.R;
import com.altavan.thirdplatform.RetrofitClient;
import com.altavan.thirdplatform.bean.PlatFormProfile;
import com.altavan.thirdplatform.bean.PublishLiveParams;
import com.altavan.thirdplatform.google.bean.CdnBean;
import com.altavan.thirdplatform.google.bean.ContentDetailsBean;
import com.altavan.thirdplatform.google.bean.GoogleToken;
import com.altavan.thirdplatform.google.bean.IngestionInfoBean;
import com.altavan.thirdplatform.google.bean.LiveBroadcast;
import com.altavan.thirdplatform.google.bean.LiveStream;
import com.altavan.thirdplatform.google.bean.LiveStreamList;
import com.altavan.thirdplatform.google.bean.ReqLiveBroadcast;
import com.altavan.thirdplatform.google.bean.ReqLiveSteam;
import com.altavan.thirdplatform.google.bean.SnippetBean;
import com.altavan.thirdplatform.google.bean.StatusBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

public class GooglePlatformClient implements IPlatformClient {

    public final Context context;
    public final GoogleSignInClient signInClient;
    public final String serverClientId;
    public final String secretId;
    public final String apiKey;
    public final GoogleAPI api;
    public ProfileCallBack profileCallBack;
    /**
     * Set by obtainToken as each token arrives and cleared on sign-out; fetchLiveStream and the
     * bindLiveStream chain read it directly, so it must be non-null before they call the API.
     */
    public GoogleToken token;
    /**
     * The running publish chain; bindLiveStream disposes it before starting another, so at most
     * one chain from this client is live at a time.
     */
    public Disposable disposable;
    public OnPulisherUrlListener publishUrlListener;
    /**
     * Saved by publishLive and read only later, when the broadcast request is built after the
     * sign-in result returns.
     */
    public PublishLiveParams publishParams;
    /**
     * Formats the scheduled start as local time followed by a numeric zone offset, such as
     * 10:01:30 then +0000.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    public String platformName = "GooglePlatform";
    /**
     * Shared by the created broadcast and stream; fetchLiveStream finds an existing stream by
     * exact match on this title.
     */
    public String streamTitle = "EXAMPLECAM-LIVE";

    public GooglePlatformClient(Context context) {
        // Only the application context is stored, so the passed Activity is not kept alive by this
        // client.
        this.context = context.getApplicationContext();
        // Asks for the YouTube scope plus an ID token and a server auth code for the same server
        // client ID; the auth code is what obtainToken later exchanges for an access token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube"))
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestServerAuthCode(context.getString(R.string.server_client_id))
                .build();

        signInClient = GoogleSignIn.getClient(context, gso);
        serverClientId = context.getString(R.string.server_client_id);
        secretId = context.getString(R.string.google_secret_id);
        apiKey = context.getString(R.string.google_api_key);
        api = RetrofitClient.getInstance().getGoogleApi();
    }

    @Override
    public void publishLive(Activity activity, PublishLiveParams params, OnPulisherUrlListener listener) {
        this.publishUrlListener = listener;
        this.publishParams = params;
        // Publishing needs an earlier sign-in: with one present the sign-in intent runs again to
        // get a fresh server auth code, without one the listener fails at once.
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (lastSignedInAccount != null) { //已经登录过
            // 523: publish request code, handled in onSignInResult
            activity.startActivityForResult(signInClient.getSignInIntent(), 523);
        } else {
            listener.onFailed(new Throwable("尚未登录过!"));
        }

    }


    @Override
    public void login(Activity activity, ProfileCallBack profileCallBack) {
        this.profileCallBack = profileCallBack;
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (lastSignedInAccount != null) {//already login
            // Signing out clears the current account before the new sign-in. onComplete runs on
            // success and failure alike and clears the token in both, but launches only on
            // success; on failure the failure listener launches instead, so sign-in starts exactly
            // once either way.
            signInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            token = null;
                            if (task.isSuccessful()) {
                                launchSignIn(activity);
                            }
                        }
                    }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    token = null;
                    launchSignIn(activity);
                }
            });
        } else {
            launchSignIn(activity);
        }
    }


    @Override
    public void fetchProfile(ProfileCallBack profileCallBack) {
        // Reports only when an account is already signed in; otherwise no callback is made at all.
        // The profile's token holds the server auth code, not an access token.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            PlatFormProfile platFormProfile = new PlatFormProfile();
            platFormProfile.setUserName(account.getDisplayName());
            platFormProfile.setUserId(account.getId());
            platFormProfile.setToken(account.getServerAuthCode());
            platFormProfile.setAvatar(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
            profileCallBack.onSuccess(platFormProfile);
        }
    }

    public final void launchSignIn(Activity activity) {
        // Sign-in needs Google Play services; any status other than SUCCESS goes to the login
        // callback instead of starting the intent.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            // 592: login request code, handled in onSignInResult
            activity.startActivityForResult(signInClient.getSignInIntent(), 592);
        } else {
            if (profileCallBack != null) {
                profileCallBack.onFailed(new IllegalArgumentException("GooglePlayServices Not Available"));
            }
        }
    }

    /**
     * Receives the results of the two sign-in intents; other request codes are ignored, and
     * resultCode is not read because the task from the intent decides success or failure.
     */
    public void onSignInResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 592) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which routes
                // the error to the login callback.
                GoogleSignInAccount acct = task.getResult(ApiException.class);
                PlatFormProfile platFormProfile = new PlatFormProfile();
                platFormProfile.setUserName(acct.getDisplayName());
                platFormProfile.setUserId(acct.getId());
                platFormProfile.setToken(acct.getServerAuthCode());
                platFormProfile.setAvatar(acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null);

                if (profileCallBack != null) {
                    profileCallBack.onSuccess(platFormProfile);
                }

            } catch (ApiException e) {
                if (profileCallBack != null) {
                    profileCallBack.onFailed(e);
                }
            }
        } else if (requestCode == 523) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Publishing goes on with the fresh server auth code, which bindLiveStream always
                // exchanges for a new token.
                bindLiveStream(account.getServerAuthCode());
            } catch (ApiException e) {
                // publishUrlListener was set by publishLive before this request code could be
                // started.
                publishUrlListener.onFailed(e);
            }

        }
    }


    public final void bindLiveStream(String serverAuthCode) {
        // Disposing the previous chain keeps an earlier publish attempt from delivering a second
        // URL or error to the listener.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Steps run in order: token, broadcast, stream, bind; a failing step skips the rest and
        // reaches the error consumer.
        disposable = obtainToken(serverAuthCode)
                .flatMap(new Function<GoogleToken, ObservableSource<LiveBroadcast>>() {
                    @Override
                    public ObservableSource<LiveBroadcast> apply(GoogleToken googleToken) throws Exception {
                        // The googleToken argument is not read; the token field already holds it,
                        // because doOnNext in obtainToken stores each token before it reaches this
                        // flatMap.
                        return api.createLiveBroadcast(token.getAuthorization(), apiKey, buildBroadcastRequest(publishParams));
                    }
                })
                .flatMap(new Function<LiveBroadcast, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(LiveBroadcast liveBroadcast) throws Exception {
                        // The stream lookup starts only after the broadcast exists, and its result
                        // is bound to that broadcast by ID.
                        return fetchLiveStream()
                                .flatMap(new Function<LiveStream, ObservableSource<String>>() {
                                    @Override
                                    public ObservableSource<String> apply(LiveStream liveStream) throws Exception {
                                        return api.bindBroadcast(token.getAuthorization(), apiKey, liveBroadcast
                                                .getId(), liveStream.getId()).map(new Function<ResponseBody, String>() {
                                            @Override
                                            public String apply(ResponseBody responseBody) throws Exception {
                                                //获取rtmp地址
                                                IngestionInfoBean infoBean = liveStream.getCdn().getIngestionInfo();
                                                // The publish URL joins the ingestion address and
                                                // stream name with a slash, so address A and name N
                                                // give A/N; the bind response body is ignored.
                                                return infoBean.getIngestionAddress() + "/" + infoBean.getStreamName();
                                            }
                                        });
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        publishUrlListener.onUrlReceived(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        publishUrlListener.onFailed(throwable);
                    }
                });
    }

    /**
     * Requests a new stream titled streamTitle with RTMP ingestion and variable frame rate and
     * resolution; marking it reusable lets the same stream be bound to later broadcasts, so
     * fetchLiveStream can find and rebind it by title.
     */
    public final ReqLiveSteam buildStreamRequest() {
        SnippetBean snippetBean = new SnippetBean();
        snippetBean.setTitle(streamTitle);
        snippetBean.setDescription("ExampleCam Youtube Live Stream");
        CdnBean cdnBean = new CdnBean();
        cdnBean.setFrameRate("variable");
        cdnBean.setIngestionType("rtmp");
        cdnBean.setResolution("variable");
        ContentDetailsBean detailsBean = new ContentDetailsBean();
        detailsBean.setReusable(true);
        ReqLiveSteam reqLiveSteam = new ReqLiveSteam();
        reqLiveSteam.setSnippet(snippetBean);
        reqLiveSteam.setCdn(cdnBean);
        reqLiveSteam.setContentDetails(detailsBean);
        return reqLiveSteam;
    }

    public final ReqLiveBroadcast buildBroadcastRequest(PublishLiveParams params) {
        SnippetBean snippetBean = new SnippetBean();
        snippetBean.setTitle(streamTitle);
        snippetBean.setDescription(params.getDesc());
        // Start is scheduled one minute from now: a call at 10:00:30 local time gives 10:01:30
        // with the zone offset appended.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        String startTime = dateFormat.format(calendar.getTime());
        snippetBean.setScheduledStartTime(startTime);
        // Auto start and auto stop let the broadcast go live and end with the incoming stream
        // without separate transition calls.
        ContentDetailsBean detailsBean = new ContentDetailsBean();
        detailsBean.setEnableClosedCaptions(true);
        detailsBean.setEnableContentEncryption(true);
        detailsBean.setEnableDvr(true);
        detailsBean.setEnableEmbed(false);
        detailsBean.setRecordFromStart(true);
        detailsBean.setStartWithSlate(true);
        detailsBean.setEnableAutoStart(true);
        detailsBean.setEnableAutoStop(true);
        StatusBean statusBean = new StatusBean();
        // Privacy defaults to public; code 301 maps to private and 544 to unlisted, and any other
        // value stays public.
        String privacy = "public";
        switch (params.getPrivacy()) {
            case 301:
                privacy = "private";
                break;
            case 544:
                privacy = "unlisted";
                break;

        }
        statusBean.setPrivacyStatus(privacy);
        statusBean.setSelfDeclaredMadeForKids(false);

        ReqLiveBroadcast reqLiveBroadcast = new ReqLiveBroadcast();
        reqLiveBroadcast.setSnippet(snippetBean);
        reqLiveBroadcast.setContentDetails(detailsBean);
        reqLiveBroadcast.setStatus(statusBean);
        return reqLiveBroadcast;
    }

    public final Observable<LiveStream> fetchLiveStream() {

        // Needs a non-null token; the first stream whose title equals streamTitle is reused, and
        // only when none matches is a new one created.
        return api.listLiveStreams(token.getAuthorization(), apiKey)
                .flatMap(new Function<LiveStreamList, ObservableSource<LiveStream>>() {
                    @Override
                    public ObservableSource<LiveStream> apply(LiveStreamList liveStreamList) throws Exception {
                        List<LiveStream> streams = liveStreamList.getItems();
                        LiveStream obtainStream = null;
                        // An empty item list skips the loop and falls through to creating a
                        // stream.
                        for (LiveStream liveStream : streams) {
                            if ((liveStream.getSnippet().getTitle().equals(streamTitle))) {
                                obtainStream = liveStream;
                                break;
                            }
                        }
                        if (obtainStream != null) {
                            return Observable.just(obtainStream);
                        }
                        return api.createLiveStream(token.getAuthorization(), apiKey, buildStreamRequest());
                    }
                });
    }

    /**
     * A cached token is returned only when no server auth code is given; a given code is always
     * exchanged for a fresh token.
     */
    public final Observable<GoogleToken> obtainToken(String serverAuthCode) {
        if (token != null && serverAuthCode == null) {
            return Observable.just(token);
        }
        // The auth code grant returns a new token; doOnNext caches it in the token field before
        // downstream steps run, which they need because they read the field rather than the
        // emitted value.
        return api.requestToken(serverAuthCode, serverClientId, secretId, "", "authorization_code")
                .doOnNext(new Consumer<GoogleToken>() {
                    @Override
                    public void accept(GoogleToken googleToken) throws Exception {
                        token = googleToken;
                    }
                });
    }
}
