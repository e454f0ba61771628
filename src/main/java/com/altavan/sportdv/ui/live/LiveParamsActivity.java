/*
 * Starts a live stream on a third-party platform and hands the returned stream address to the
 * camera as a QR code. setListeners reads the platform and device model from the Intent, creates a
 * ThirdPlatformManager and one ProfileCallBack, and requests the profile at once. Tapping the
 * platform row logs in through the same callback. The start button turns on once a profile is held
 * and a saved Wi-Fi SSID exists. Tapping it sends the description and chosen privacy id to
 * publishLive, whose URL is formatted per device model and shown by LiveQrcodeActivity. Every
 * activity result is forwarded to the platform manager.
 */
package com.altavan.sportdv.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.sportdv.widgets.LiveParamsLayout;
import com.altavan.thirdplatform.OnPulisherUrlListener;
import com.altavan.thirdplatform.PlatForm;
import com.altavan.thirdplatform.ProfileCallBack;
import com.altavan.thirdplatform.ThirdPlatformManager;
import com.altavan.thirdplatform.bean.PlatFormProfile;
import com.altavan.thirdplatform.bean.PublishLiveParams;

import java.util.Arrays;

public class LiveParamsActivity extends BaseActivity {

    public TextView titleText, ssidText, usernameText, descText, startPublishText;

    public LiveParamsLayout privacyLayout;

    public FrameLayout startPublishLayout;

    /**
     * From the serializable PLAT_FORM extra; used for the title, login, publishing and the
     * platform name in the QR text.
     */
    public PlatForm platForm;

    public ThirdPlatformManager platformManager;

    public String deviceMode;

    /**
     * One callback shared by getProfile in setListeners and login in onPlatformClick, so both
     * paths update the same profile field and views.
     */
    public ProfileCallBack profileCallBack;

    public ImageView avatarImage;

    /**
     * Created with Glide.with(this), so avatar loads follow this activity's lifecycle.
     */
    public RequestManager glideManager;

    public static void start(Context context, PlatForm platForm, String deviceMode) {
        Intent intent = new Intent(context, LiveParamsActivity.class);
        intent.putExtra("PLAT_FORM", platForm);
        intent.putExtra("DEVICE_MODE", deviceMode);
        context.startActivity(intent);
    }

    public String ssid;
    /**
     * Set only by profileCallBack.onSuccess, so it stays null until then and keeps the start
     * button disabled.
     */
    public PlatFormProfile profile;

    public String pwd;

    public Gson gson;

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        ssidText = findViewById(R.id.tv_ssid);

        avatarImage = findViewById(R.id.iv_platform_avatar);
        usernameText = findViewById(R.id.tv_platform_username);
        descText = findViewById(R.id.et_publish_desc);

        privacyLayout = findViewById(R.id.lp_privacy);

        startPublishText = findViewById(R.id.tv_start_publish);
        startPublishLayout = findViewById(R.id.fl_start_publish);

        findViewById(R.id.tv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.cl_wifi).setOnClickListener(this::onWifiClick);
        findViewById(R.id.cl_platform).setOnClickListener(this::onPlatformClick);
        findViewById(R.id.lp_privacy).setOnClickListener(this::onPrivacyClick);
        findViewById(R.id.fl_start_publish).setOnClickListener(this::onStartPublishClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onWifiClick(View v) {
        Intent intent = new Intent(LiveParamsActivity.this, SelectLiveWifiActivity.class);
        // Uses the same 983 request code as the custom-address screen; the Wi-Fi values are reread
        // from SPUtils in onStart.
        startActivityForResult(intent, 983);
    }

    @Override
    public void initView() {
        initViews();
    }

    /**
     * The button needs both a non-empty saved SSID and a non-null profile; for example, SSID cam
     * with no sign-in yet leaves it disabled.
     */
    public void updatePublishEnabled() {
        if (TextUtils.isEmpty(ssid)) {
            startPublishLayout.setEnabled(false);
        } else {
            if (profile == null) {
                startPublishLayout.setEnabled(false);
            } else {
                startPublishLayout.setEnabled(true);
            }
        }
    }

    public final void onPlatformClick(View view) {
        // profileCallBack hides the loading indicator on both success and failure.
        showLoading();
        platformManager.login(this, platForm, profileCallBack);
    }

    public final void onPrivacyClick(View view) {
        privacyLayout.showOptions();
    }

    public final void onStartPublishClick(View view) {
        PublishLiveParams liveParams = new PublishLiveParams();
        liveParams.setDesc(descText.getText().toString());
        // getCurrentItem gives one of the three items built in setListeners, and its id is sent as
        // the privacy value.
        liveParams.setPrivacy(privacyLayout.getCurrentItem().id);
        showLoading();
        // Both outcomes hide the loading indicator; a failure only shows a toast, leaving the
        // button available for another try.
        platformManager.publishLive(this, platForm, liveParams, new OnPulisherUrlListener() {
            @Override
            public void onUrlReceived(String url) {
                hideLoading();
                showQrCodeForUrl(url);
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast(getString(R.string.platform_auth_erro));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed on whatever its request code, including the Wi-Fi picker's 983.
        platformManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on each start so the SSID label and the button state follow the latest saved
        // values.
        ssid = SPUtils.getString("SP_LIVE_WIFI_SSID", "");
        pwd = SPUtils.getString("SP_LIVE_WIFI_PWD", "");
        ssidText.setText(ssid);
        updatePublishEnabled();
    }

    @Override
    public void setListeners() {
        gson = new GsonBuilder().disableHtmlEscaping().create();

        // The PLAT_FORM extra must be present: with null, the switch in getPlatformTitle would
        // throw a NullPointerException.
        platForm = (PlatForm) getIntent().getSerializableExtra("PLAT_FORM");
        deviceMode = getIntent().getStringExtra("DEVICE_MODE");

        titleText.setText(getPlatformTitle(platForm));
        usernameText.setText(getString(R.string.live_params_sign_in_platform, PlatForm.getLivePlatFormName(platForm)));
        glideManager = Glide.with(this);
        platformManager = new ThirdPlatformManager(getApplicationContext());
        profileCallBack = new ProfileCallBack() {
            @Override
            public void onSuccess(PlatFormProfile info) {
                // The profile is stored before updatePublishEnabled, which is what lets the button
                // turn on.
                profile = info;
                usernameText.setText(info.getUserName());
                avatarImage.setVisibility(View.VISIBLE);
                glideManager.load(info.getAvatar()).into(avatarImage);
                updatePublishEnabled();
                hideLoading();
            }

            @Override
            public void onFailed(Throwable throwable) {
                hideLoading();
                // The title is set again from the platform on failure.
                titleText.setText(getPlatformTitle(platForm));
                showToast(getString(R.string.platform_auth_erro));
                LogUtil.logDebugWithTag("PublishInfoActivity", throwable.toString());
            }
        };
        // The profile is fetched at setup with the shared callback, without waiting for a tap on
        // the platform row.
        platformManager.getProfile(platForm, profileCallBack);

        LiveParamsLayout.Item everyoneItem = new LiveParamsLayout.Item(976, getString(R.string.publish_live_params_privacy_every_one));
        LiveParamsLayout.Item friendsItem = new LiveParamsLayout.Item(544, getString(R.string.publish_live_params_privacy_all_frend));
        LiveParamsLayout.Item selfItem = new LiveParamsLayout.Item(301, getString(R.string.publish_live_params_privacy_self));
        // everyoneItem is passed as the initially selected item.
        privacyLayout.setItems(R.drawable.publish_info_ic_privacy, getString(R.string.publish_live_params_privacy_title), everyoneItem, Arrays.asList(everyoneItem, friendsItem, selfItem));
    }

    /**
     * Returns the YouTube title for GOOGLE and the Facebook title for FACEBOOK; every other
     * platform gets an empty string.
     */
    public final String getPlatformTitle(PlatForm platForm) {
        String title = "";
        switch (platForm) {
            case GOOGLE:
                title = getString(R.string.publish_live_params_title_youtube);
                break;
            case FACEBOOK:
                title = getString(R.string.publish_live_params_title_facebook);
                break;
        }
        return title;
    }

    /**
     * Uses the same three formats as CustomPublishInfoActivity.showQrCode, except that the JSON
     * variant carries transID 3 and names liveAddr1 after getLivePlatFormName instead of custom.
     * For example, with SSID cam, password pw and returned URL u, the addr field is u and the name
     * is the platform's live name.
     */
    private void showQrCodeForUrl(String personDetails) {
        String qrContent = "";
        if (DevicePlatform.BRAVE7LE_ICATCH.getDevicelModel().equals(deviceMode)) {
            LogUtil.logDebug("");
            String ssidStr = this.ssid;
            String platform = PlatForm.getLivePlatFormName(platForm);
            qrContent = String.format("{\"transID\":3,\"operation\":\"write\",\"SSIDs\":{\"curID\":1,\"SSID1\":{\"id\":1,\"name\":\"%s\",\"SSID\":\"%s\",\"password\":\"%s\"}},\"liveAddrs\":{\"curID\":1,\"liveAddr1\":{\"id\":1,\"name\":\"%s\",\"addr\":\"%s\"}}}*", ssidStr, ssidStr,
                    pwd, platform, personDetails);
        } else if (DevicePlatform.V50X_HISI.getDevicelModel().equals(deviceMode) || DevicePlatform.BRAVE7_HISI.getDevicelModel().equals(deviceMode)) {
            qrContent = String.format("URL=\"%s\"SSID=\"%s\"PWD=\"%s\"END", personDetails, this.ssid, pwd);
        } else if (DevicePlatform.BRAVE6PLUS_HISI.getDevicelModel().equals(deviceMode)) {
            qrContent = String.format("[SSID:\"%s\",PWD:\"%s\",URL:\"%s\"]", this.ssid, pwd, personDetails);
        }
        // An unmatched device model still opens the QR screen, with empty content.
        LiveQrcodeActivity.start(this, qrContent);
    }
}
