/*
 * Turns a typed RTMP address into a QR code for the camera, combined with the live Wi-Fi name and
 * password saved through SPUtils. onStart reloads the saved SSID and password each time the screen
 * becomes visible and rechecks whether the start button may be enabled. A TextWatcher repeats that
 * check after every edit of the URL. Tapping start builds the QR text in a format chosen by the
 * device model from the launching Intent and opens LiveQrcodeActivity with it.
 */
package com.altavan.sportdv.ui.live;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.utils.SPUtils;

public class CustomPublishInfoActivity extends BaseActivity {

    public TextView titleText, ssidText;

    public EditText streamUrlEdit;

    public FrameLayout startPublishLayout;

    /**
     * Model string from the DEVICE_MODE extra, compared with DevicePlatform models in showQrCode.
     */
    public String deviceMode;

    /**
     * deviceMode must equal one of the model strings checked in showQrCode, otherwise the QR
     * content ends up empty.
     */
    public static void start(Context context, String deviceMode) {
        Intent intent = new Intent(context, CustomPublishInfoActivity.class);
        intent.putExtra("DEVICE_MODE", deviceMode);
        context.startActivity(intent);
    }

    /**
     * Saved live Wi-Fi credentials, reloaded in onStart; they are empty strings when nothing has
     * been saved.
     */
    public String ssid, pwd;

    public Gson gson;

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        ssidText = findViewById(R.id.tv_ssid);

        streamUrlEdit = findViewById(R.id.et_stream_url);

        startPublishLayout = findViewById(R.id.fl_start_publish);

        findViewById(R.id.tv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.fl_start_publish).setOnClickListener(this::onStartPublishClick);
        findViewById(R.id.cl_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 983 is the Wi-Fi picker's request code; the SSID shown here is read from SPUtils
                // in onStart rather than from the returned Intent.
                startActivityForResult(new Intent(CustomPublishInfoActivity.this, SelectLiveWifiActivity.class), 983);
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void initView() {
        initViews();
    }

    public final void updateSubmitEnabled() {
        String streamUrl = streamUrlEdit.getText().toString();
        if (TextUtils.isEmpty(streamUrl)) {
            startPublishLayout.setEnabled(false);
        } else {
            if (!streamUrl.toLowerCase().startsWith("rtmp")) {
                startPublishLayout.setEnabled(false);
            } else {
                if (TextUtils.isEmpty(ssid)) {
                    startPublishLayout.setEnabled(false);
                } else {
                    startPublishLayout.setEnabled(true);
                }
            }
        }
    }

    /**
     * The button is disabled unless updateSubmitEnabled passed, and that check reruns after every
     * edit, so the URL read here starts with rtmp.
     */
    public final void onStartPublishClick(View view) {
        String streamUrl = streamUrlEdit.getText().toString();
        showQrCode(streamUrl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_publish_info;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start so the SSID label and the button state follow the latest saved
        // values.
        ssid = SPUtils.getString("SP_LIVE_WIFI_SSID", "");
        pwd = SPUtils.getString("SP_LIVE_WIFI_PWD", "");
        ssidText.setText(ssid);
        updateSubmitEnabled();
    }

    @Override
    public void setListeners() {
        // getStringExtra gives null when the extra is missing; showQrCode then matches no model.
        deviceMode = getIntent().getStringExtra("DEVICE_MODE");

        gson = new GsonBuilder().disableHtmlEscaping().create();

        streamUrlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after each edit so the button tracks the URL as it is typed.
                updateSubmitEnabled();
            }
        });
    }

    /**
     * The parameter holds the stream URL. The result is one of three formats: a JSON write command
     * ending in an asterisk, with transID 0 and the live address named custom; a URL/SSID/PWD
     * string ending in END; or a bracketed SSID/PWD/URL list.
     */
    public final void showQrCode(String personDetails) {
        String qrContent = "";
        if (DevicePlatform.BRAVE7LE_ICATCH.getDevicelModel().equals(deviceMode)) {
            String ssidStr = this.ssid;
            String platform = "custom";
            qrContent = String.format("{\"transID\":0,\"operation\":\"write\",\"SSIDs\":{\"curID\":1,\"SSID1\":{\"id\":1,\"name\":\"%s\",\"SSID\":\"%s\",\"password\":\"%s\"}},\"liveAddrs\":{\"curID\":1,\"liveAddr1\":{\"id\":1,\"name\":\"%s\",\"addr\":\"%s\"}}}*", ssidStr, ssidStr,
                    pwd, platform, personDetails);
        } else if (DevicePlatform.V50X_HISI.getDevicelModel().equals(deviceMode) || DevicePlatform.BRAVE7_HISI.getDevicelModel().equals(deviceMode)) {
            qrContent = String.format("URL=\"%s\"SSID=\"%s\"PWD=\"%s\"END", personDetails, this.ssid, pwd);
        } else if (DevicePlatform.BRAVE6PLUS_HISI.getDevicelModel().equals(deviceMode)) {
            qrContent = String.format("[SSID:\"%s\",PWD:\"%s\",URL:\"%s\"]", this.ssid, pwd, personDetails);
        }
        // Started even when no model matched and qrContent is still empty.
        LiveQrcodeActivity.start(this, qrContent);
    }
}
