/*
 * Shows a device's settings as a sectioned list and lets the user change them. loadSettings
 * fetches the camera settings, appends the system settings, and gives the combined
 * DeviceSettingEntity rows to the adapter. Item clicks are routed by each setting's UI type to a
 * confirmation dialog, a separate parameter screen, or cycleSettingValue, which flips a two-valued
 * setting. setParamValue and cycleSettingValue reload the list after a successful change.
 * touchBlocked is shared across these paths: a toggle sets it, dispatchTouchEvent swallows every
 * touch while it holds, and a failure or a finished reload clears it.
 */
package com.altavan.sportdv.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionMultiEntity;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.dialog.CommonTipsDialog;
import com.altavan.commlib.dialog.OnCommDialogInterface;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.commlib.utils.UMengUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity;
import com.altavan.sportdv.utils.UICommonUtils;
import com.altavan.sportdv.utils.WifiUtils;
import com.altavan.sportdv.widgets.BottomPushSettingDialog;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Device settings activity.
 */
public class DeviceSettingsActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public BaseSectionMultiItemQuickAdapter adapter;
    public String deviceMode;
    public SwipeRefreshLayout refreshLayout;
    /**
     * While true, dispatchTouchEvent consumes every touch. cycleSettingValue sets it. It is
     * cleared on a failed change, on a load error, or one second after a successful load.
     */
    public boolean touchBlocked = false;
    /**
     * Version text taken from the first loaded row whose display name matches the version label.
     * Once found it is not searched for again, and startFirmwareUpdate turns a null into an empty
     * string before passing it on.
     */
    public String firmwareVersion;
    public TextView titleView;
    /**
     * Firmware-update header row. Non-null means it has already been inflated and added, which
     * stops checkFirmwareUpdate from adding a second header on later reloads.
     */
    public View upgradeView;
    /**
     * Protocol for the current device model, created in setListeners from deviceMode. Every fetch
     * and update in this class goes through it.
     */
    public IDeviceProtocol deviceProtocol;
    /**
     * Work mode passed in through start. It is sent with every protocol request and decides
     * whether the camera section gets the video or the photo title.
     */
    public WorkMode workMode;
    public BottomPushSettingDialog pushSettingDialog;
    /**
     * The last confirmation dialog shown, kept so onStop can dismiss it.
     */
    public CommonTipsDialog tipsDialog;

    /**
     * Bind views.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.rv_settings);
        refreshLayout = findViewById(R.id.refreshLayout);
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.iv_left_button).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Bind listeners.
     */
    private void bindListeners() {
        // Pull-to-refresh reloads with needRefresh true, so the spinner is hidden again when the
        // load succeeds or fails.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onRefresh() {
        loadSettings(true);
    }

    /**
     * Start.
     */
    public static void start(Activity context, int requestCode, String mode, WorkMode workMode) {
        // These extra keys must match the ones initView reads; workMode travels as a Serializable.
        Intent intent = new Intent(context, DeviceSettingsActivity.class);
        intent.putExtra("DEVICE_MODE", mode);
        intent.putExtra("DEVICE_WORK_MODE", workMode);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView() {
        bindViews();
        Intent intent = getIntent();
        workMode = (WorkMode) intent.getSerializableExtra("DEVICE_WORK_MODE");
        // deviceMode must not be null, because the bind code and setParamValue call equals on it.
        deviceMode = intent.getStringExtra("DEVICE_MODE");
        pushSettingDialog = new BottomPushSettingDialog(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Puts 4 dp of spacing between rows, converted to pixels for this screen.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewLinearSpaceItemDecoration.Builder(asContext())
                .margin(UICommonUtils.dp2px(asContext(), 4f))
                .create();
        recyclerView.addItemDecoration(itemDecoration);
        // Header rows use the title layout. Setting rows use one layout per UI type: the dialog,
        // show-only and without-next types share the list layout and differ only in which views
        // the bind code shows, while toggles get the switch layout.
        adapter = new BaseSectionMultiItemQuickAdapter<DeviceSettingEntity, BaseViewHolder>(
                R.layout.item_device_setting_type_title, new ArrayList<>()) {
            {
                // Layout for each item type; toggles use the switch layout
                this.addItemType(DeviceSettingEntity.UI_TYPE_DIALOG, R.layout.item_device_setting_type_list);
                this.addItemType(DeviceSettingEntity.UI_TYPE_ONLY_SHOW, R.layout.item_device_setting_type_list);
                this.addItemType(DeviceSettingEntity.UI_TYPE_WITHOUT_NEXT, R.layout.item_device_setting_type_list);
                this.addItemType(DeviceSettingEntity.UI_TYPE_TOGGLE, R.layout.item_device_setting_type_switch);
            }

            // Binds one setting row. An exception thrown while binding is printed and the row is
            // left partly bound. Examples are a ClassCastException when a toggle's valid value is
            // not a Boolean, or a NullPointerException when params are missing.
            @Override
            public void convert(BaseViewHolder helper, DeviceSettingEntity item) {
                try {
                    helper.setText(R.id.tv_attr_name, item.t.getDisplayName());
                    switch (item.getItemType()) {
                        case DeviceSettingEntity.UI_TYPE_TOGGLE:
                            boolean isCheck = (boolean) item.t.getParams().getValidValue();
                            Switch shShopBoard = (Switch) helper.getView(R.id.current_params_switch);
                            shShopBoard.setChecked(isCheck);
                            shShopBoard.setOnCheckedChangeListener((buttonView, isChecked) ->
                                    this.onSwitchChanged(item, buttonView, isChecked));
                            break;
                        case DeviceSettingEntity.UI_TYPE_DIALOG:
                            // Grayed rows are disabled and drawn at 30% opacity. The else branch
                            // restores both, because holders are reused for other rows.
                            if (item.t.isWhetherToGray()) {
                                helper.itemView.setEnabled(false);
                                helper.itemView.setAlpha(0.3f);
                            } else {
                                helper.itemView.setEnabled(true);
                                helper.itemView.setAlpha(1f);
                            }
                            helper.setText(R.id.tv_attr_current_params, item.t.getParams().getDisplayName())
                                    .setVisible(R.id.tv_attr_current_params, true)
                                    .setVisible(R.id.ib_right, true);
                            // isEmpty is true when the description has text. setGone shows the
                            // description view only in that case.
                            boolean isEmpty = !TextUtils.isEmpty(item.t.getSettingDesc());
                            if (isEmpty) {
                                helper.setText(R.id.tv_setting_desc, item.t.getSettingDesc());
                            }
                            helper.setGone(R.id.tv_setting_desc, isEmpty);
                            break;

                        case DeviceSettingEntity.UI_TYPE_ONLY_SHOW:
                            helper.setVisible(R.id.tv_attr_current_params, false)
                                    .setVisible(R.id.ib_right, true);
                            break;

                        case DeviceSettingEntity.UI_TYPE_WITHOUT_NEXT:
                            // A row without params shows no value text and no arrow. The text is
                            // also cleared, since the holder may still show another row's value.
                            if (item.t.getParams() != null) {
                                helper.setText(R.id.tv_attr_current_params, item.t.getParams().getDisplayName())
                                        .setVisible(R.id.tv_attr_current_params, true)
                                        .setVisible(R.id.ib_right, false);
                                // On the Keychain3 model the value text is reduced to 12 sp.
                                if (deviceMode.equals("Keychain3")) {
                                    TextView textView = (TextView) helper.getView(R.id.tv_attr_current_params);
                                    textView.setTextSize(12);
                                }
                            } else {
                                helper.setText(R.id.tv_attr_current_params, "")
                                        .setVisible(R.id.tv_attr_current_params, false)
                                        .setVisible(R.id.ib_right, false);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only a change made by the user's finger counts. A recycled holder keeps its old
            // listener when convert calls setChecked, but isPressed is false for that call, so
            // rebinding never sends a change to the device.
            public final void onSwitchChanged(DeviceSettingEntity item, CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    cycleSettingValue(item.t, true);
                }
            }

            @Override
            public void convertHead(BaseViewHolder helper, DeviceSettingEntity item) {
                helper.setText(R.id.tv_group_title, item.header);
            }
        };
        recyclerView.setAdapter(adapter);
        bindListeners();
    }

    /**
     * Adds the firmware-update header once and asks getBatteryLevel for a boolean that shows or
     * hides the new-version tip inside it. Errors are ignored, so the tip stays as inflated.
     * Tapping the header calls startFirmwareUpdate.
     */
    public final void checkFirmwareUpdate() {
        if (upgradeView != null) return;
        upgradeView = LayoutInflater.from(asContext()).inflate(R.layout.layout_item_upgrade,
                recyclerView, false);
        ((Observable<Boolean>) deviceProtocol.getBatteryLevel()).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only the tip text inside the header is toggled; the header itself stays
                        // visible.
                        upgradeView.findViewById(R.id.tv_new_verion_tips)
                                .setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                    }
                });
        adapter.addHeaderView(upgradeView);
        upgradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFirmwareUpdate();
            }
        });
    }

    /**
     * Calls getBatteryLevel again on each tap. True opens UpdateFirmwareActivity with the model,
     * the phone's current Wi-Fi SSID and the known firmware version. False shows a tips dialog
     * with the update description instead. onErrorMsg is empty, so a failed request shows nothing
     * from here.
     */
    public final void startFirmwareUpdate() {
        ((Observable<Boolean>) deviceProtocol.getBatteryLevel()).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            String ssid = WifiUtils.getSsid(asContext());
                            if (firmwareVersion == null) {
                                firmwareVersion = "";
                            }
                            UpdateFirmwareActivity.launchWithVersion(asContext(), deviceMode,
                                    ssid, firmwareVersion);
                        } else {
                            showLoginTips(R.string.tips_title,
                                    getString(R.string.update_fw_succed_desc), R.string.ok);
                        }
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                    }
                });
    }

    /**
     * Fetch system settings.
     */
    public Observable fetchSystemSettings() {
        // Requests the list with the argument 304 for the current work mode and turns it into rows
        // with the system header first. subscribeOn puts the request on the IO scheduler.
        return ((Observable<List<Setting>>) deviceProtocol.setWorkModeValue(workMode, 304))
                .subscribeOn(Schedulers.io())
                .map(this::buildSystemEntities);
    }

    /**
     * Fetch camera settings.
     */
    public Observable fetchCameraSettings() {
        // Same request with the argument 303; buildCameraEntities turns the result into the camera
        // section.
        return ((Observable<List<Setting>>) deviceProtocol.setWorkModeValue(workMode, 303))
                .subscribeOn(Schedulers.io())
                .map(this::buildCameraEntities);
    }

    /**
     * Always starts with the system header, so an empty settings list still gives one header row.
     */
    public final List buildSystemEntities(List objects) {
        List<DeviceSettingEntity> list = new ArrayList<>();
        String systemTitle = getString(R.string.set_dvr_system_title);
        list.add(new DeviceSettingEntity(true, systemTitle));
        for (Setting item : (List<Setting>) objects) {
            list.add(new DeviceSettingEntity(item));
        }
        return list;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as consumed without passing it to any view. This blocks
        // taps, scrolls and pull-to-refresh until touchBlocked is cleared.
        if (touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final List buildCameraEntities(List objects) {
        // An empty camera list gives no rows at all, not even a header, unlike
        // buildSystemEntities.
        if (objects.size() == 0) return new ArrayList();
        List<DeviceSettingEntity> list = new ArrayList<>();
        // 依据拍照模式和录像模式添加title
        String cameraTitle;
        if (workMode.isVideo()) {
            cameraTitle = getString(R.string.set_item_video);
        } else {
            cameraTitle = getString(R.string.set_photo_title);
        }
        list.add(new DeviceSettingEntity(true, cameraTitle));
        for (Setting item : (List<Setting>) objects
        ) {
            list.add(new DeviceSettingEntity(item));
            // When a row's display name equals the image-format label and it has params, the
            // display name of the selected value is reported as an analytics event through
            // UMengUtils. This happens on every load.
            if (item.getDisplayName() != null && item.getDisplayName().equals(getString(R.string.image_format)) && item.getParams() != null) {
                UMengUtils.reportEvent(asContext(), UMengUtils.shootingParametersEvent, UMengUtils.formatKey, item.getParams().getDisplayName());
            }
        }
        return list;
    }

    /**
     * Routes a tap by the setting's own uiType. ONLY_SHOW asks for confirmation. DIALOG opens
     * DeviceSetParamActivity with the current value's key. TOGGLE flips the value directly. A
     * uiType of 0, drawn as WITHOUT_NEXT, matches no case here, so the tap does nothing.
     */
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        DeviceSettingEntity item = (DeviceSettingEntity) adapter.getItem(i);
        if (item.isHeader) return; // header不能点击
        Setting setting = item.t;
        switch (setting.getUiType()) {
            case DeviceSettingEntity.UI_TYPE_ONLY_SHOW:
                showConfirmDialog(setting.getDisplayName(), setting.getParams().getDisplayName(), setting.getKey());
                break;
            case DeviceSettingEntity.UI_TYPE_DIALOG:
                DeviceSetParamActivity.start(this, workMode, deviceMode, setting.getKey(),
                        setting.getDisplayName(), setting.getParams().getKey());
                // Disable the item briefly so it is not opened twice
                view.setClickable(false);
                view.postDelayed(() -> view.setClickable(true), 500);
                break;
            case DeviceSettingEntity.UI_TYPE_TOGGLE:
                cycleSettingValue(setting, true);
                break;
            default:
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_device_settings;
    }

    /**
     * Fetches the system rows and appends them to the given camera list, returning that same list.
     * The camera section therefore always comes before the system section.
     */
    public final ObservableSource appendSystemSettings(List list) {
        return this.fetchSystemSettings()
                .map(settings -> {
                    list.addAll((List) settings);
                    return list;
                });
    }

    @Override
    public boolean isImmersiveEnabled() {
        return true;
    }

    /**
     * Sends the chosen option's key as the new value for the setting's key, after logging the
     * option.
     */
    public final ObservableSource buildSetParamRequest(Setting setting, Params subParam) {
        LogUtil.logVerboseWithTag("DeviceSettingAct", "要设置的参数" + subParam.toString());
        return deviceProtocol.updateParam(workMode, setting.getKey(), subParam.getKey());
    }

    /**
     * Load settings.
     *
     * @param needRefresh Need refresh.
     */
    public void loadSettings(boolean needRefresh) {
        ((ObservableSubscribeProxy) fetchCameraSettings()
                .flatMap(objects -> appendSystemSettings((List) objects))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this)))
                .subscribe(new HttpObserver<List<DeviceSettingEntity>>() {
                    // Runs on the main thread with the combined camera and system rows and
                    // replaces the adapter data as a whole.
                    @Override
                    public void onNext(List list) {
                        adapter.setNewData(list);
                        // Header rows have a null t and are skipped. The first setting whose
                        // display name equals the version label supplies the version from its
                        // params display name.
                        if (firmwareVersion == null) {
                            for (Object datum : list
                            ) {
                                DeviceSettingEntity entity = (DeviceSettingEntity) datum;
                                if (entity.t != null && getString(R.string.set_dvr_version)
                                        .equals(entity.t.getDisplayName() != null ? entity.t.getDisplayName() : "")) {
                                    firmwareVersion = entity.t.getParams().getDisplayName();
                                    break;
                                }
                            }
                        }
                        IDeviceProtocol protocol = deviceProtocol;
                        // Only models whose feature set reports update support get the upgrade
                        // header.
                        if (protocol.getDeviceFeature().isSupportUpdate()) {
                            checkFirmwareUpdate();
                        }
                        if (needRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                        // touchBlocked is released one second after the list is replaced,
                        // including loads that did not start from a toggle.
                        refreshLayout.postDelayed(() -> this.refreshLoop(), 1000);
                    }

                    public final void refreshLoop() {
                        DeviceSettingsActivity.this.touchBlocked = false;
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        // A failed load clears touchBlocked at once and shows a load-failed toast;
                        // the rows already in the adapter stay.
                        if (needRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                        touchBlocked = false;
                        ToastUtil.showToast(DeviceSettingsActivity.this, getString(R.string.brvah_load_failed));
                    }

                    @Override
                    public void onStart() {
                        // The spinner is shown only for loads that ask for it. onNext and
                        // onErrorMsg hide it under the same condition.
                        super.onStart();
                        if (needRefresh) {
                            refreshLayout.setRefreshing(true);
                        }
                    }
                });
    }

    /**
     * Sends one key/value update with a 30 second timeout. On success it shows a toast and reloads
     * with the spinner. A false result only shows the failure toast.
     */
    public final void setParamValue(String key, String value) {
        ((Observable<Boolean>) deviceProtocol.updateParam(workMode, key, value))
                .timeout(30L, TimeUnit.SECONDS)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {
                    @Override
                    public void onNext(Boolean bool) {
                        if (bool) {
                            showToast(getString(R.string.preview_set_ok));
                            loadSettings(true);
                        } else {
                            showToast(getString(R.string.preview_set_fail));
                        }
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        // Codes 2011 and 2016 share the missing-SD-card toast, and 2017 shows the
                        // SD-card error toast. 2013 starts MainActivity instead of showing a
                        // message.
                        switch (code) {
                            case 2011:
                            case 2016:
                                showToast(getString(R.string.sdcard_not_exist));
                                break;
                            case 2013:
                                MainActivity.start(DeviceSettingsActivity.this);
                                break;
                            case 2017:
                                showToast(getString(R.string.sdcard_exception));
                                break;
                            default:
                                if (deviceMode.equals("Keychain3") && key.equals("FactoryReset")) {
                                    // No failure message for a factory reset on this model
                                } else {
                                    showToast(getString(R.string.preview_set_fail));
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Flips a two-option setting by sending whichever option is not current. Example: options on
     * and off with on current; the filter drops on and one update request sets off. If there is
     * only one option, nothing passes the filter and defaultIfEmpty delivers false. touchBlocked
     * is set first and stays set until the reload or a failure path clears it.
     */
    public final void cycleSettingValue(Setting setting, boolean needRefresh) {
        touchBlocked = true;
        ((ObservableSubscribeProxy) ((Observable<List<Params>>) deviceProtocol.setParameter(workMode, setting.getKey()))
                .doOnNext(params -> {
                    // Throwing here ends the stream before any update request is sent.
                    if (params.size() > 2) { // a toggle may have at most two values
                        throw new IllegalArgumentException("该设置不能为布尔类型" + params.toString());
                    }
                })
                .flatMap(Observable::fromIterable)
                .filter(subParam -> !subParam.getKey().equals(setting.getParams().getKey()))
                .flatMap(subParam -> buildSetParamRequest(setting, subParam))
                .defaultIfEmpty(false)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this)))
                .subscribe(new HttpObserver<Boolean>(this) {
                    @Override
                    public void onNext(Boolean bool) {
                        // True reloads the list, passing needRefresh on. False, including the
                        // single-option case, shows the failure toast and unblocks touches at
                        // once.
                        if (bool) {
                            showToast(getString(R.string.preview_set_ok));
                            loadSettings(needRefresh);
                        } else {
                            showToast(getString(R.string.preview_set_fail));
                            touchBlocked = false;
                        }
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        // Any error, including more than two options, shows the failure toast and
                        // unblocks touches.
                        showToast(getString(R.string.preview_set_fail));
                        touchBlocked = false;
                    }
                });
    }

    /**
     * Builds a bottom-aligned dialog. Only the confirm button sends the change, calling
     * setParamValue with the key and an empty value.
     */
    public final void showConfirmDialog(String title, String msg, final String key) {
        tipsDialog = new CommonTipsDialog(asContext(),
                Gravity.BOTTOM)
                .setTitle(title)
                .setMessage(msg)
                .setConfirmButton(getString(R.string.ok), new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment dialog, View view) {
                        dialog.dismiss();
                        setParamValue(key, "");
                    }
                })
                .setCancelButton(getString(R.string.cancel), new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment dialog, View view) {
                        dialog.dismiss();
                    }
                });
        tipsDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any screen started for a result triggers a reload; the request code is
        // not checked.
        if (resultCode == RESULT_OK) {
            loadSettings(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A separate protocol instance for the same model is passed this activity through
        // isConnected. The list is then reloaded on every resume, including the first.
        IDeviceProtocol protocol = DeviceProtocolProvider.getInstance().createProtocol(deviceMode);
        protocol.isConnected(this);
        loadSettings(true);
    }


    /**
     * Settings list entry: a section header or a single setting.
     */
    public class DeviceSettingEntity extends SectionMultiEntity<Setting> {
        /**
         * UI type codes as stored in each Setting. getItemType also returns them as the adapter's
         * view types.
         */
        public static final int UI_TYPE_DIALOG = 201;
        public static final int UI_TYPE_TOGGLE = 202;
        public static final int UI_TYPE_ONLY_SHOW = 203;
        public static final int UI_TYPE_WITHOUT_NEXT = 204;

        /**
         * New header entity.
         *
         * @param isHeader Is header.
         * @param header   Header title.
         */
        public DeviceSettingEntity(boolean isHeader, String header) {
            super(isHeader, header);
        }

        /**
         * New setting entity.
         *
         * @param item Item.
         */
        public DeviceSettingEntity(Setting item) {
            super(item);
        }

        @Override
        public int getItemType() {
            // A Setting whose uiType is 0 is shown with the WITHOUT_NEXT layout.
            int uiType = this.t.getUiType();
            if (uiType == 0) {
                uiType = UI_TYPE_WITHOUT_NEXT;
            }
            return uiType;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tipsDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss can throw after the
            // activity has saved its state.
            tipsDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void setListeners() {
        titleView.setText(R.string.set_video_title);
        // deviceProtocol is created here, not in initView. loadSettings and every update call
        // depend on this having run first.
        deviceProtocol = DeviceProtocolProvider.getInstance().createProtocol(deviceMode);
    }
}
