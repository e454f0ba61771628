/*
 * Drives Facebook login, profile fetch and live-video creation through the Facebook SDK's
 * LoginManager, using one CallbackManager registered in the constructor. LoginManager reports
 * every result through that single callback. So each entry point first stores its activity,
 * listener and pendingAction code, and the callback branches on pendingAction to either create the
 * live video or load the profile. Results only arrive if the host forwards onActivityResult to
 * this client. Authorization errors are retried up to three times, one second apart; other
 * outcomes reset the retry count and clear the stored activity.
 */
package com.altavan.thirdplatform.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.altavan.thirdplatform.IPlatformClient;
import com.altavan.thirdplatform.OnPulisherUrlListener;
import com.altavan.thirdplatform.ProfileCallBack;
import com.altavan.thirdplatform.RetrofitClient;
import com.altavan.thirdplatform.bean.PlatFormProfile;
import com.altavan.thirdplatform.bean.PublishLiveParams;
import com.altavan.thirdplatform.facebook.bean.StreamUrlBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FaceBookPlatformClient implements IPlatformClient {

    /**
     * Set by publishLive and login and cleared after each final outcome. A non-null value is what
     * allows an authorization error to be retried.
     */
    public Activity activity;

    public ProfileCallBack profileCallback;

    /**
     * publishWithToken calls this without a null check, so it must be set before the publish flow
     * reaches that point.
     */
    public OnPulisherUrlListener publishListener;

    public CallbackManager callbackManager;

    // 251 发布直播 135 登录
    public int pendingAction;

    public String tag = "FaceBookPlatform";

    public Disposable retryDisposable;

    /**
     * Set by publishLive and read by publishWithToken for the privacy code and description, so
     * publishLive has to run before a publish succeeds.
     */
    public PublishLiveParams liveParams;

    /**
     * Kept so that a new publish can cancel a createLiveVideo request that is still running.
     */
    public Disposable publishDisposable;

    public FaceBookPlatformClient() {
        // LoginManager is obtained through getInstance, so every client built this way registers a
        // callback on the same LoginManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    // Shared across all login attempts of this client. It is reset to zero on
                    // every final outcome, so the next flow starts with a full three retries.
                    private int retryCount = 0;

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        retryCount = 0;
                        AccessToken accessToken = loginResult.getAccessToken();
                        Set<String> permissions = accessToken.getPermissions();
                        Arrays.toString(permissions.toArray());
                        // Dispatches on the action recorded by the last publishLive or login. Any
                        // other value, such as the initial 0, does nothing here but still clears
                        // activity.
                        switch (pendingAction) {
                            case 251:
                                publishWithToken(accessToken);
                                break;
                            case 135:
                                if (profileCallback != null) {
                                    fetchProfileWithToken(accessToken, profileCallback);
                                }
                                break;
                        }
                        activity = null;
                    }

                    @Override
                    public void onCancel() {
                        retryCount = 0;
                        switch (pendingAction) {
                            case 251:
                                if (publishListener != null) {
                                    publishListener.onFailed(new Throwable("Cancel"));
                                }
                                break;
                            case 135:
                                if (profileCallback != null) {
                                    profileCallback.onFailed(new Throwable("Cancel"));
                                }
                                break;
                        }
                        activity = null;
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.getClass().toString();
                        // Only authorization failures while an activity is still stored are
                        // retried; every other error goes straight to the failure branch below.
                        if (error instanceof FacebookAuthorizationException && !(activity == null)) {
                            // Uses pre-increment, so failures 1, 2 and 3 each schedule a retry and
                            // the fourth reports the error. Example: after three retries, a fourth
                            // authorization error resets the count to 0 and calls onFailed.
                            if (++retryCount <= 3) { //重组请求 重到授权界面
                                // Waits one second, then repeats the original logIn on the main
                                // thread, asking for the permissions that match pendingAction.
                                retryDisposable = Observable.timer(1, TimeUnit.SECONDS)                                                        //重试间隔
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) {
                                                switch (pendingAction) {
                                                    case 251:
                                                        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE)
                                                                .logIn(activity, Arrays.asList("public_profile", "publish_video"));
                                                        break;
                                                    case 135:
                                                        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE)
                                                                .logIn(activity, Arrays.asList("public_profile"));
                                                        break;
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        });
                            } else {
                                // Retries are used up: the error goes to the listener for the
                                // pending action and the flow ends.
                                retryCount = 0;
                                switch (pendingAction) {
                                    case 251:
                                        if (publishListener != null) {
                                            publishListener.onFailed(error);
                                        }
                                        break;
                                    case 135:
                                        if (profileCallback != null) {
                                            profileCallback.onFailed(error);
                                        }
                                        break;
                                }
                                activity = null;
                            }
                        } else {
                            // The error is not an authorization failure, or no activity is stored,
                            // so it fails at once with no retry.
                            retryCount = 0;
                            switch (pendingAction) {
                                case 251:
                                    if (publishListener != null) {
                                        publishListener.onFailed(error);
                                    }
                                    break;
                                case 135:
                                    if (profileCallback != null) {
                                        profileCallback.onFailed(error);
                                    }
                                    break;
                            }
                            activity = null;
                        }
                    }

                });
    }

    @Override
    public void publishLive(Activity activity, PublishLiveParams publishLiveParams, OnPulisherUrlListener publishListener) {
        // These fields are stored before logIn because the result arrives later through the
        // constructor's callback, which reads them. Unlike login, this method does not log out
        // first.
        this.activity = activity;
        pendingAction = 251;
        liveParams = publishLiveParams;
        this.publishListener = publishListener;
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE)
                .logIn(activity, Arrays.asList("public_profile", "publish_video"));
    }


    @Override
    public void login(Activity activity, ProfileCallBack callBack) {
        // Clears the current Facebook session so the login below starts fresh instead of reusing
        // the existing token.
        LoginManager.getInstance().logOut();
        profileCallback = callBack;
        pendingAction = 135;
        this.activity = activity;
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE)
                .logIn(activity, Arrays.asList("public_profile"));
    }

    @Override
    public void fetchProfile(ProfileCallBack callBack) {
        // Uses only the cached token. If there is none, or it has expired, callBack is never
        // called, and failures from the Graph request are not passed on either.
        final AccessToken tk = AccessToken.getCurrentAccessToken();
        if (tk != null && !tk.isExpired()) {
            fetchProfileWithToken(tk, new ProfileCallBack() {
                @Override
                public void onSuccess(PlatFormProfile profile) {
                    callBack.onSuccess(profile);
                }

                @Override
                public void onFailed(Throwable throwable) {

                }
            });
        }
    }

    public final void publishWithToken(AccessToken accessToken) {
        // Cancels an earlier request that is still running, so only the newest result reaches
        // publishListener.
        if (publishDisposable != null && !publishDisposable.isDisposed()) {
            publishDisposable.dispose();
        }
        String privacy = "";
        // Maps the privacy code to Graph's privacy JSON: 301 gives SELF, 544 gives ALL_FRIENDS,
        // and any other value gives EVERYONE. liveParams must be non-null at this point.
        switch (liveParams.getPrivacy()) {
            case 301:
                privacy = "{'value' : 'SELF'}";
                break;
            case 544:
                privacy = "{'value' : 'ALL_FRIENDS'}";
                break;
            default:
                privacy = "{'value' : 'EVERYONE'}";
                break;
        }
        // The title is fixed and the description comes from liveParams. The request runs on the io
        // scheduler; the secure stream URL, or any HTTP or parse error, is delivered to
        // publishListener on the main thread.
        publishDisposable = RetrofitClient.getInstance().getFaceBookApi().createLiveVideo(accessToken.getToken(), privacy, "DEMOCAM-LIVE", liveParams.getDesc())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Consumer<StreamUrlBean>() {
                            @Override
                            public void accept(StreamUrlBean streamUrlBean) {
                                publishListener.onUrlReceived(streamUrlBean.getSecure_stream_url());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                publishListener.onFailed(throwable);
                            }
                        }
                );
    }

    public final void fetchProfileWithToken(final AccessToken accessToken, final ProfileCallBack callBack) {
        // Builds a Graph "me" request; the callback runs once the asynchronous request completes.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    String id = object.optString("id");
                    String name = object.optString("name");
                    // The avatar is read from the nested picture.data.url object returned for the
                    // picture field requested below.
                    String avatar = object.optJSONObject("picture").optJSONObject("data").optString("url");
                    // The token comes from the AccessToken used for the request, not from the
                    // response.
                    String access_token = accessToken.getToken();
                    PlatFormProfile platFormProfile = new PlatFormProfile();
                    platFormProfile.setToken(access_token);
                    platFormProfile.setUserId(id);
                    platFormProfile.setUserName(name);
                    platFormProfile.setAvatar(avatar);
                    if (callBack != null) {
                        callBack.onSuccess(platFormProfile);
                    }
                } else {
                    // A null object means the request failed, so the message is built from the
                    // response's error.
                    if (callBack != null) {
                        callBack.onFailed(new Throwable(response.getError().toString()));
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        // The fields asked of Graph; the callback above reads id, name and the nested picture URL.
        parameters.putString("fields", "id,name,link,birthday,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The host activity's onActivityResult must call this; it is the only path by which
     * LoginManager results reach the callback registered in the constructor.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //facebook回调 返回登录结果
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
