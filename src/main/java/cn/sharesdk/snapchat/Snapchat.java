/*
 * Connects the share framework's Platform base to the Snap Kit libraries: Login Kit for
 * authorization and profile lookup, and Creative Kit for sending one photo or video. Requests
 * enter through checkAuthorize, which for action 9 only checks isClientValid and otherwise checks
 * for a Login Kit session, handing action and data to innerAuthorize when no user is logged in.
 * doShare gets the Creative Kit API and media factory, then picks sharePhoto or shareVideo by
 * share type. Both build content, attach an optional caption, link and sticker, and send it.
 * Results come back through library callbacks and go to the inherited listener, if set, through
 * onComplete or onError; userInfor also writes profile values into db.
 */
package cn.sharesdk.snapchat;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.a.b.j;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.MobSDK;
import com.snapchat.kit.sdk.SnapCreative;
import com.snapchat.kit.sdk.SnapLogin;
import com.snapchat.kit.sdk.core.controller.LoginStateController;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitCompletionCallback;
import com.snapchat.kit.sdk.creative.api.SnapCreativeKitSendError;
import com.snapchat.kit.sdk.creative.exceptions.SnapMediaSizeException;
import com.snapchat.kit.sdk.creative.exceptions.SnapStickerSizeException;
import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;
import com.snapchat.kit.sdk.creative.media.SnapSticker;
import com.snapchat.kit.sdk.creative.models.SnapPhotoContent;
import com.snapchat.kit.sdk.creative.models.SnapVideoContent;
import com.snapchat.kit.sdk.login.models.MeData;
import com.snapchat.kit.sdk.login.models.UserDataResponse;
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback;

import java.io.File;
import java.util.HashMap;

public class Snapchat extends Platform {

    /**
     * Returned by getName.
     */
    public static final String NAME = "Snapchat";
    /**
     * Filled from developer info by initDevInfo or setNetworkDevinfo.
     */
    private String clientId;
    /**
     * Listener from the latest doAuthorize call, kept so the next call can unregister it; it stays
     * null until the first call, which is how doAuthorize tells a first call apart.
     */
    private LoginStateController.OnLoginStateChangedListener loginStateListener;

    public Snapchat(){
        // Sets the inherited pkgName to the Android package name of the client app.
        pkgName = "com.snapchat.android";
    }

    public void initDevInfo(String sortId) {
        // Reads the value stored under the key clientId; sortId is not used.
        clientId = getDevinfo("clientId");
    }

    public void setNetworkDevinfo() {
        // Passes both key names to getNetworkDevinfo and stores the result, overwriting any value
        // set by initDevInfo.
        clientId = getNetworkDevinfo("client_id_unsafe", "clientId");
    }

    @Override
    public boolean checkAuthorize(int action, Object data) {
        // Action 9 needs only the installed client, not a login: it returns true when
        // isClientValid holds, and otherwise reports SnapchatClientNotExistException and returns
        // false.
        if (action == 9) {
            if (!isClientValid) {
                if (listener != null) {
                    listener.onError(this, 9, new SnapchatClientNotExistException());
                }
                return false;
            }
            return true;
        }
        // Every other action requires an existing Login Kit session.
        boolean isLogin = SnapLogin.isUserLoggedIn(MobSDK.getContext());
        SSDKLog.b().a("SnapChat isUserLoggedIn: " + isLogin);
        if(isLogin){
            return true;
        }else {
            // With no session, innerAuthorize gets the original action and data, and false is
            // returned.
            innerAuthorize(action, data);
            return false;
        }
    }

    /**
     * Starts the Login Kit token grant and listens for its outcome. Success calls afterRegister(1,
     * null), and failure reports an error under action 1. Each call replaces the state listener
     * registered by the previous call. Anything thrown while setting up is logged and reported
     * under action 1.
     */
    public void doAuthorize(String[] permissions) {
        try {
            // Must be computed before the field is overwritten below, because it decides both the
            // removal here and whether the start listener is added further down.
            boolean firstAuthorize = loginStateListener == null;
            if (!firstAuthorize) {
                // Removes the previous call's listener so that one login does not trigger
                // afterRegister or onError once for each earlier call.
                SnapLogin.getLoginStateController(MobSDK.getContext()).removeOnLoginStateChangedListener(loginStateListener);
            }
            loginStateListener = new LoginStateController.OnLoginStateChangedListener() {
                @Override
                public void onLoginSucceeded() {
                    db.putToken("testsss");
                    afterRegister(1, null);
                }

                @Override
                public void onLoginFailed() {
                    Throwable throwable = new Throwable("Snapchat authorize onLoginFailed");
                    if (listener != null) {
                        listener.onError(Snapchat.this, 1, throwable);
                    }

                }

                @Override
                public void onLogout() {
                    SSDKLog.b().a("Snapchat doAuthorize onLogout ");
                }
            };
            // The grant is started first and the listener registered after it; the outcome reaches
            // this class only through the listener callbacks, not as a return value.
            SnapLogin.getAuthTokenManager(MobSDK.getContext()).startTokenGrant();
            SnapLogin.getLoginStateController(MobSDK.getContext()).addOnLoginStateChangedListener(loginStateListener);

            // The start listener is never removed, so it is added only on the first call; adding
            // it each time would stack one more listener per call.
            if (firstAuthorize) {
                SnapLogin.getLoginStateController(MobSDK.getContext()).addOnLoginStartListener(new LoginStateController.OnLoginStartListener() {
                    @Override
                    public void onLoginStart() {
                        SSDKLog.b().a("Snapchat doAuthorize onLoginStart ");
                    }
                });
            }
        }catch(Throwable e){
            SSDKLog.b().a("doAuthorize catch " + e);
            if (listener != null) {
                listener.onError(this, 1, e);
            }
        }
    }

    public void doShare(ShareParams shareParams) {
        // Sharing needs the installed client; without it the error goes to the listener and no
        // Creative Kit call is made.
        if (!isClientValid) {
            if (listener != null) {
                Throwable throwable = new Throwable("please install client ");
                listener.onError(this, 9, throwable);
            }
            return;
        }

        // All five values are read up front and passed on; which of them matter depends on the
        // share type chosen below.
        String text = shareParams.getText();
        String url = shareParams.getUrl();
        File fileImage = shareParams.getFileImage();
        File fileVideo = shareParams.getFileVideo();
        File stickImage = shareParams.getStickerFile();

        int shareType = shareParams.getShareType();
        // Declared outside the try so both stay in scope for the switch.
        SnapCreativeKitApi snapCreativeKitApi = null;
        SnapMediaFactory snapMediaFactory = null;
        try {
            snapCreativeKitApi = SnapCreative.getApi(MobSDK.getContext());
            snapMediaFactory = SnapCreative.getMediaFactory(MobSDK.getContext());
        }catch (Throwable t){
            // The error is reported only when a listener is set; either way the method returns
            // here.
            if(listener != null){
                SSDKLog.b().a("snap init fail");
                listener.onError(this, 9, t);
            }
            return;
        }

        // This switch runs only when the catch above was not reached.
        switch (shareType) {
            // Share type 2 routes to sharePhoto with the image file.
            case 2: {
                //share image
                sharePhoto(snapCreativeKitApi, snapMediaFactory, fileImage, stickImage, text, url);
            }
            break;
            // Share type 6 routes to shareVideo with the video file instead of the image file.
            case 6: {
                //share video
                shareVideo(snapCreativeKitApi, snapMediaFactory, fileVideo, stickImage, text, url);
            }
            break;
            // Any other share type sends nothing and reports an error, because this class builds
            // only photo and video content.
            default:{
                if (listener != null) {
                    Throwable throwable = new Throwable("Please set setShareType ");
                    listener.onError(this, 9, throwable);
                }
            }
            break;
        }
    }

    public int getVersion() {
        return 1;
    }

    public int getPlatformId() {
        return 66;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Does nothing. Likewise timeline, getFriendList and doCustomerProtocol do nothing, and the
     * list queries below return null.
     */
    public void follow(String uid) {
    }

    @Override
    public void timeline(int friendsOnly, int page, String account) {

    }

    @Override
    public HashMap<String, Object> getFollowings(int friendsOnly, int cursor, String account) {
        return null;
    }

    @Override
    public HashMap<String, Object> getFollowers(int friendsOnly, int cursor, String account) {
        return null;
    }

    @Override
    public void getFriendList(int cursor, int size, String account) {

    }

    @Override
    public HashMap<String, Object> getBilaterals(int cursor, int size, String account) {
        return null;
    }

    /**
     * uid is not used: the query string is fixed and asks for the me object's externalId, bitmoji
     * avatar and displayName.
     */
    public void userInfor(String uid) {
        try {
            // Results reach the listener only through this callback; the catch below covers only
            // what fetchUserData itself throws.
            SnapLogin.fetchUserData(MobSDK.getContext(), "{me{externalId,bitmoji{avatar},displayName}}", null, new FetchUserDataCallback() {
                @Override
                public void onSuccess(UserDataResponse response) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    // A missing response or data object is reported as an error under action 8, so
                    // onComplete is never called with an empty map.
                    if(response == null || response.getData()==null){
                        SSDKLog.b().a("Snapchat onSuccess but getData = null");
                        if (listener != null) {
                            listener.onError(Snapchat.this, 8, new Throwable("Snapchat onSuccess but getData = null"));
                        }
                        return;
                    }
                    MeData meData = response.getData().getMe();
                    if(meData==null){
                        SSDKLog.b().a("Snapchat onSuccess but meData = null");
                        if (listener != null) {
                            listener.onError(Snapchat.this, 8, new Throwable("Snapchat onSuccess but meData = null"));
                        }
                        return;
                    }

                    // Same object as meData, read through the response again.
                    String displayName = response.getData().getMe().getDisplayName();
                    // displayName, avatar, mojiId and packJson are put in the result only when
                    // bitmoji data is present. Otherwise res holds externalId alone, even when a
                    // display name exists.
                    if (meData.getBitmojiData()!=null) {
                        String avatar = meData.getBitmojiData().getAvatar();
                        res.put("avatar", null);
                        String mojiId = meData.getBitmojiData().getId();
                        String packsJson = meData.getBitmojiData().getPacksJson();

                        res.put("displayName", displayName);
                        res.put("avatar", avatar);
                        res.put("mojiId", mojiId);
                        res.put("packJson", packsJson);

                        // Only non-empty values are written to db, so an empty field leaves any
                        // earlier stored value in place, while res still carries the null or empty
                        // value.
                        if (!TextUtils.isEmpty(displayName)) {
                            db.put("displayName", displayName);
                        }
                        if (!TextUtils.isEmpty(avatar)) {
                            db.put("avatar", avatar);
                        }
                        if (!TextUtils.isEmpty(mojiId)) {
                            db.put("mojiId", mojiId);
                        }
                        if (!TextUtils.isEmpty(packsJson)) {
                            db.put("packJson", packsJson);
                        }
                    }

                    // externalId goes into the result even when null, but it becomes the stored
                    // user id only when non-empty.
                    String externalId = response.getData().getMe().getExternalId();
                    res.put("externalId", externalId);
                    if (!TextUtils.isEmpty(externalId)) {
                        db.putUserId(externalId);
                    }

                    // Example: a response with externalId "x1" and no bitmoji data gives
                    // onComplete the map {externalId=x1} and stores x1 as the user id.
                    if (listener != null) {
                        listener.onComplete(Snapchat.this, 8, res);
                    }
                }
                @Override
                public void onFailure(boolean b, int i) {
                    Throwable throwable = new Throwable("get userInfor onFailure");
                    if (listener != null) {
                        listener.onError(Snapchat.this, 8, throwable);
                    }
                    SSDKLog.b().a("Snapchat getUserInfo failed,boolean: " + b + "int i: " + i);
                }
            });
        }catch(Throwable t){
            // Errors thrown while starting the request go to the listener under the same action 8.
            if (listener!= null) {
                listener.onError(this, 8, t);
            }
        }
    }

    @Override
    public HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> data) {
        return null;
    }

    @Override
    public void doCustomerProtocol(String url, String method, int customerAction, HashMap<String, Object> values, HashMap<String, String> filePathes) {

    }

    @Override
    public boolean hasShareCallback() {
        return false;
    }

    @Override
    public j.a filterShareContent(ShareParams shareParams, HashMap<String, Object> response) {
        return null;
    }

    /**
     * Builds video content from fileVideo and sends it through Creative Kit; sharePhoto follows
     * the same steps for an image.
     */
    private void shareVideo(SnapCreativeKitApi snapCreativeKitApi, SnapMediaFactory snapMediaFactory, File fileVideo, File stickImage,
                            final String text, final String url) {
        if (fileVideo != null) {
            try {
                // Size problems with the video or sticker file surface as the exceptions caught
                // below, and nothing is sent in that case.
                SnapVideoContent snapVideo = new SnapVideoContent(snapMediaFactory.getSnapVideoFromFile(fileVideo));
                SSDKLog.b().a("Snapchat share Video file path: " + fileVideo.getAbsolutePath());
                // A null or empty caption or link is skipped rather than set.
                if (!TextUtils.isEmpty(text)) {
                    snapVideo.setCaptionText(text);
                }
                if (!TextUtils.isEmpty(url)) {
                    snapVideo.setAttachmentUrl(url);
                }
                if (stickImage != null) {
                    // Every sticker gets the same fixed size, position and rotation, whatever the
                    // dimensions of its file.
                    SnapSticker snapSticker = snapMediaFactory.getSnapStickerFromFile(stickImage);
                    snapSticker.setHeight(300f);
                    snapSticker.setWidth(300f);
                    snapSticker.setPosX(0.2f);
                    snapSticker.setPosY(0.8f);
                    snapSticker.setRotationDegreesClockwise(345f);
                    snapVideo.setSnapSticker(snapSticker);
                }
                // Success calls onComplete with null data; on a send error the listener receives a
                // new Throwable instead of the SnapCreativeKitSendError.
                snapCreativeKitApi.sendWithCompletionHandler(snapVideo, new SnapCreativeKitCompletionCallback() {
                    @Override
                    public void onSendFailed(SnapCreativeKitSendError snapCreativeKitSendError) {
                        Throwable throwable = new Throwable("snapchat onSendFailed");
                        if (listener != null) {
                            listener.onError(Snapchat.this, 9, throwable);
                        }
                    }
                    @Override
                    public void onSendSuccess() {
                        if (listener != null) {
                            listener.onComplete(Snapchat.this, 9, null);
                        }
                    }
                });
            } catch (SnapMediaSizeException sE) {
                // The specific catches must come before Throwable, because Java rejects a catch
                // made unreachable by an earlier one; all three report the same way under action
                // 9.
                if(listener!=null) listener.onError(this, 9, sE);
            } catch (SnapStickerSizeException tE) {
                if(listener!=null) listener.onError(this, 9, tE);
            } catch (Throwable throwable) {
                if(listener!=null) listener.onError(this, 9, throwable);
            }
        }else {
            // A null video file ends the call with an error, and no content is built.
            if (listener != null) {
                Throwable throwable = new Throwable("Snapchat video file is null, must be set one");
                listener.onError(this, 9, throwable);
            }
        }
    }


    /**
     * Same flow as shareVideo, but with SnapPhotoContent built from fileImage.
     */
    private void sharePhoto(SnapCreativeKitApi snapCreativeKitApi, SnapMediaFactory snapMediaFactory, File fileImage, File stickImage,
                            final String text, final String url) {
        if (fileImage != null) {
            try {
                SnapPhotoContent snapPhoto = new SnapPhotoContent(snapMediaFactory.getSnapPhotoFromFile(fileImage));
                SSDKLog.b().a("Snapchat share image path: " + fileImage.getAbsolutePath());
                if (!TextUtils.isEmpty(text)) {
                    snapPhoto.setCaptionText(text);
                }
                if (!TextUtils.isEmpty(url)) {
                    snapPhoto.setAttachmentUrl(url);
                }
                if (stickImage != null) {
                    SnapSticker snapSticker = snapMediaFactory.getSnapStickerFromFile(stickImage);
                    snapSticker.setHeight(300f);
                    snapSticker.setWidth(300f);
                    snapSticker.setPosX(0.2f);
                    snapSticker.setPosY(0.8f);
                    snapSticker.setRotationDegreesClockwise(345f);
                    snapPhoto.setSnapSticker(snapSticker);
                }

                // Both callbacks use action 9, the same action as the synchronous errors, so the
                // listener sees send results and build failures under one action.
                snapCreativeKitApi.sendWithCompletionHandler(snapPhoto, new SnapCreativeKitCompletionCallback() {
                    public void onSendFailed(SnapCreativeKitSendError sendError) {
                        Throwable throwable = new Throwable("snapchat onSendFailed");
                        if (listener != null) {
                            listener.onError(Snapchat.this ,9, throwable);
                        }

                    }

                    public void onSendSuccess() {
                        if (listener != null) {
                            listener.onComplete(Snapchat.this ,9, null);
                        }
                    }
                });
            } catch (SnapMediaSizeException sE) {
                // Each failure type reaches the listener as the thrown object itself.
                if (listener != null) {
                    listener.onError(this, 9, sE);
                }
            } catch (SnapStickerSizeException tE) {
                if (listener != null) {
                    listener.onError(this, 9, tE);
                }
            } catch (Throwable throwable) {
                if (listener != null) {
                    listener.onError(this, 9, throwable);
                }
            }
        } else {
            // A null image file is reported without calling the factory or the API.
            if (listener != null) {
                Throwable throwable = new Throwable("Snapchat image file is null, must be set one");
                listener.onError(this, 9, throwable);
            }
        }
    }

}
