/*
 * A test screen for an iCatch camera that binds a set of buttons, text fields and a scrolling
 * message view from the test layout, then in setListeners requests storage permissions and
 * subscribes to a photo command. It builds an IcatchProtocol for the EK7000 iCatch model through
 * DeviceProtocolProvider and subscribes to its takePhoto observable, bound to this activity's
 * lifecycle by RxUtils.autoDispose. Any emitted value is logged and leads to onInitSuccess, while
 * an error is only logged. On every pause the activity logs and calls cleanup.
 */
package com.altavan.sportdv.ui.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.icatch.IcatchProtocol;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;

import io.reactivex.Observable;

public class IcatchTestDeviceActivity extends BaseActivity {

    /**
     * Log tag shared by onPause and the takePhoto observer.
     */
    public String tag3 = "TestDeviceActivity";

    public static void start(Context context) {
        Intent intent = new Intent(context, IcatchTestDeviceActivity.class);
        context.startActivity(intent);
    }

    public StringBuilder logBuilder = new StringBuilder();

    public Button photoModeButton,
            videoModeButton,
            timePhotoModeButton,
            timeVideoModeButton,
            takePhotoButton,
            takeVideoButton,
            stopVideoButton,
            startTimeLapseButton,
            stopTimeLapseButton,
            mediaButton,
            currentModeButton,
            getPropDetailsButton;

    public EditText propIdEdit,
        propValueEdit,
        burstNumEdit;

    public TextView msgText;

    /**
     * Assigned in setListeners from DeviceProtocolProvider, so it stays null until setListeners
     * has run.
     */
    public IcatchProtocol protocol;

    private void initViews(){
        photoModeButton = findViewById(R.id.btn_photo_mode);
        videoModeButton = findViewById(R.id.btn_video_mode);
        timePhotoModeButton = findViewById(R.id.btn_time_photo_mode);
        timeVideoModeButton = findViewById(R.id.btn_btn_time_video_mode);
        takePhotoButton = findViewById(R.id.btn_take_photo);
        takeVideoButton = findViewById(R.id.btn_take_video);
        stopVideoButton = findViewById(R.id.btn_stop_video);
        startTimeLapseButton = findViewById(R.id.btn_start_time_lapse);
        stopTimeLapseButton = findViewById(R.id.btn_stop_time_lapse);
        mediaButton = findViewById(R.id.btn_media);
        currentModeButton = findViewById(R.id.btn_current_mode);

        propIdEdit = findViewById(R.id.et_prop_id);
        getPropDetailsButton = findViewById(R.id.btn_get_prop_details);
        msgText = findViewById(R.id.tv_msg);

        propValueEdit = findViewById(R.id.et_prop_value);
        burstNumEdit = findViewById(R.id.et_burst_num);
    }

    @Override
    public void initView() {
        initViews();
        // Lets the message TextView scroll its own text once the text is taller than the view.
        msgText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cleanup runs on each pause, which can happen many times before onDestroy.
        LogUtil.logVerboseWithTag(tag3, "onPause: ");
        cleanup();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListeners() {
        // requestPermissions only exists from API 23 (M), hence the version check; 221 is the
        // request code reported back with the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 221);
        }

        // The provider's result is cast to IcatchProtocol, so the EK7000 iCatch model must map to
        // that class or a ClassCastException is thrown here; the takePhoto result is cast to
        // Observable<Boolean> in the same way.
        protocol = (IcatchProtocol) DeviceProtocolProvider.getInstance().createProtocol(DevicePlatform.EK7000_ICATCH.getDevicelModel());
        ((Observable<Boolean>) protocol.takePhoto())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {

                    @Override
                    public void onNext(Boolean value) {
                        // Every emitted value, true or false, is logged and leads to
                        // onInitSuccess.
                        LogUtil.logVerboseWithTag(tag3, "onNext: " + value);
                        onInitSuccess();
                    }

                    @Override
                    public void onErrorMsg(int errorCode, String errorMsg) {
                        // HttpObserver hands failures here as a code and a message; only a fixed
                        // log line is written.
                        LogUtil.logVerboseWithTag(tag3, "初始化失败!");
                    }
                });
    }

    public void onInitSuccess() {
    }

    public void cleanup() {
    }

}
