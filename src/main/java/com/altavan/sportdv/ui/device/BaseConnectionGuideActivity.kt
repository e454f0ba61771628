/*
 * Guides the user from a chosen camera entry to a live connection with that camera. The flow
 * starts at onConnectClick: it checks location services and location permission, reads the phone's
 * current Wi-Fi SSID and compares it with the camera's SSID regex. If the SSID matches,
 * connectDevice opens the camera protocol, checkFirmwareVersion then runs, and finishConnection
 * stores the camera in the history list and posts the model to deviceModelLiveData, whose observer
 * opens the preview screen. If the SSID does not match, the user gets either a step-by-step Wi-Fi
 * prompt or the shared guide dialog, and both can lead back into connectDevice. The addNew flag,
 * the click and mismatch counters and connectDuration only decide which analytics events and
 * labels are sent along the way.
 */
package com.altavan.sportdv.ui.device

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.mylhyl.circledialog.BaseCircleDialog
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.CircleViewHolder
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.params.DialogParams
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.utils.ToastUtil
import com.altavan.commlib.utils.UMengUtils
import com.altavan.community.ui.BaseImmersiveActivity
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.event.ConnectNewDeviceEvent
import com.altavan.sportdv.exception.LowerMinimumVersionException
import com.altavan.sportdv.listener.DeviceNetworkMoniter
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.WifiUtils
import com.altavan.sportdv.widgets.DialogConnectWifiGuideNew
import com.altavan.sportdv.widgets.DialogRequestPermissionsTips
import com.altavan.sportdv.widgets.DialogUpdateFirmwareTips
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Holds the whole connection flow, so a concrete screen only needs to call onConnectClick. It may
 * also set addNew and connectDuration, which feed the analytics reports.
 */
abstract class BaseConnectionGuideActivity : BaseImmersiveActivity() {

    /**
     * Saves the activity's own spu, not a spu derived from deviceModel, and then posts the model.
     * postValue delivers later on the main thread, so the history list is already updated when the
     * preview launches.
     */
    fun finishConnection(deviceModel: String) {
        saveConnectedDevice(spu)
        deviceModelLiveData.postValue(deviceModel)
    }
    /**
     * The activity must be started with a DeviceSpu extra under "DEVICE". Otherwise the cast
     * throws on first access, and nearly every path reads spu.
     */
    val spu by lazy{
        intent.getSerializableExtra("DEVICE") as DeviceSpu
    }

    /**
     * Both counters grow over the activity's lifetime and are never reset here. They are sent as
     * strings, so the third mismatch is reported as "3".
     */
    var connectClickCount = 0
    var wifiMismatchCount = 0

    /**
     * Only read by the connect result reports, which send it as a string. It changes only through
     * setConnectDuration.
     */
    private var connectDuration = 0

    /**
     * true sends "add_new" labels and the newWifiCheckResult event; false sends "history" labels
     * and the historyWifiCheckResult event.
     */
    private var addNew = true

    /**
     * Branches on the activity's spu.skuName, not on the device argument. Only the cube SKU
     * connects straight from the SSID; every other SKU counts as a Wi-Fi mismatch and shows the
     * guide dialog with the device's expected name, password and regex.
     */
    fun connectWifiAndDevice(wifissid: String, device: DeviceSpu) {
        if(spu.skuName == "V50X_CUBE"){
            val deviceModel = CommonConstant.getModelFromWifiName(wifissid)
            LogUtil.logVerbose("deviceModel $deviceModel")
            connectDevice(deviceModel!!)
        }else{
            wifiMismatchCount++
            UMengUtils.reportGoToSettingsClick(
                asContext(),
                if (addNew) "add_new" else "history",
                spu.skuName,
                wifiMismatchCount.toString()
            )

            // guideDialog is one lazily created instance, so each call replaces the previous
            // listener. A matched SSID is turned into a model and connected, while closing the
            // dialog or an error leaves the user on this page.
            guideDialog.setConnectionListener(object : DialogConnectWifiGuideNew.OnConnectionListener {
                override fun onWifiMatched(ssid: String) {
                    val deviceModel = CommonConstant.getModelFromWifiName(ssid)
                    connectDevice(deviceModel!!)
                }

                override fun onCloseClick() {
                    // 关闭或取消
                }

                override fun onConnectionError(errorCode: Int) {
                    // 保持在当前页面
                }
            }).showWifiGuide(supportFragmentManager, device.wifiName, device.wifiPassword, device.spuWifiRegex.pattern)
        }
    }

    /**
     * 检查固件升级版本
     */
    private fun checkFirmwareVersion(deviceModel: String) {
        // Builds a protocol for the model and reads the single Boolean it emits as the "update
        // available" flag. The work runs on the io scheduler, results arrive on the main thread,
        // and autoDispose ends the subscription with the activity.
        val proxy =
            (DeviceProtocolProvider.getInstance().createProtocol(deviceModel).getBatteryLevel() as Observable<Boolean>)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(RxUtils.autoDispose(this))
        proxy.subscribe({ updatable ->
            if (updatable == true) {
                // An update prompt appears only for a camera that is not yet in the stored
                // "device_spu_list". For example, with history [A, B] and an update available,
                // camera C gets the dialog and is saved, while camera A goes straight to
                // finishConnection.
                val data = AppConfigKeeper.instance.getSerializable<ArrayList<DeviceSpu>>("device_spu_list")
                if(data == null || ((data as ArrayList<*>).isEmpty())){
                    // The dialog is shown before the save. If the user cancels, finishConnection
                    // saves again, but saveConnectedDevice removes the old entry first, so the
                    // camera still appears only once.
                    showNewFirmwareDialog(deviceModel)
                    saveConnectedDevice(spu)
                }else{
                    if(!((data as ArrayList<*>).contains(spu))){
                        showNewFirmwareDialog(deviceModel)
                        saveConnectedDevice(spu)
                    }else{
                        finishConnection(deviceModel)
                    }
                }
            } else {
                finishConnection(deviceModel)
            }
        }) { throwable ->
            //版本过低，相机不允许连接
            if (throwable is LowerMinimumVersionException) {
                showNewFirmwareDialog(deviceModel,true)
            } else {
                LogUtil.logDebugWithTagAndException(tag, "检查升级失败", throwable)
                //不阻止连接
                finishConnection(deviceModel)
            }
        }
    }

    /**
     * Location permission is needed to read the current SSID. Both coarse and fine location are
     * requested together, and the code continues only when the combined result is granted.
     */
    fun requestLocationPermission(device: DeviceSpu) {
        val proxy = (requestPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) as Observable<Boolean>)
            .`as`(RxUtils.autoDispose(this))
        proxy.subscribe({ granted ->
            if (granted) {
                val ssid = WifiUtils.getCurrentSsid(asContext())
                LogUtil.logVerbose("checkWifiSSID  getConnectionWifiName ssid $ssid")
                // The SSID is trimmed before matching, so padding around the name does not cause a
                // mismatch.
                if (device.spuWifiRegex.matches(ssid!!.trim())) {
                    // An SSID containing this cube substring goes through connectWifiAndDevice,
                    // which branches again on spu.skuName. Any other matching SSID is mapped to a
                    // model and connected right away.
                    if(ssid.contains("AKASO_V50XCube")){
                        connectWifiAndDevice(ssid,device)
                    }else{
                        val deviceModel = CommonConstant.getModelFromWifiName(ssid)
                        LogUtil.logVerbose("deviceModel $deviceModel")
                        connectDevice(deviceModel!!)
                    }
                    // The "ready" result records the camera as "sku/ssid" and uses the phone's
                    // device id as the connection flow id.
                    if (addNew) {
                        UMengUtils.sendEvent(this,UMengUtils.newWifiCheckResultEvent,HashMap<String,String>().apply {
                            put(UMengUtils.cameraModelKey,"${device.skuName}/$ssid")
                            put(UMengUtils.resultKey,"ready")
                            put(UMengUtils.connectionFlowIdKey,AppUtil.getDeviceId(asContext()))
                        })
                    }else{
                        UMengUtils.sendEvent(this,UMengUtils.historyWifiCheckResultEvent,HashMap<String,String>().apply {
                            put(UMengUtils.cameraModelKey,"${device.skuName}/$ssid")
                            put(UMengUtils.resultKey,"ready")
                            put(UMengUtils.connectionFlowIdKey,AppUtil.getDeviceId(asContext()))
                        })
                    }
                } else {
                    // On a mismatch, the counter is increased before reporting, so the first
                    // mismatch is sent as "1".
                    wifiMismatchCount++
                    UMengUtils.reportGoToSettingsClick(
                        asContext(),
                        if (addNew) "add_new" else "history",
                        spu.skuName,
                        wifiMismatchCount.toString()
                    )

                    // The five SKUs in needsWifiGuide get the numbered text prompt. All other SKUs
                    // get the guide dialog, which watches for the right network itself.
                    if(needsWifiGuide(device)){
                        showWifiPrompt(device)
                    } else {
                        guideDialog.setConnectionListener(object : DialogConnectWifiGuideNew.OnConnectionListener {
                            override fun onWifiMatched(ssid: String) {
                                val deviceModel = CommonConstant.getModelFromWifiName(ssid)
                                connectDevice(deviceModel!!)
                            }

                            override fun onCloseClick() {
                                // 关闭或取消
                            }

                            override fun onConnectionError(errorCode: Int) {
                                // 保持在当前页面
                            }
                        }).showWifiGuide(supportFragmentManager, device.wifiName, device.wifiPassword, device.spuWifiRegex.pattern)
                    }

                    // The "not_ready" events carry only the SKU, since the current SSID did not
                    // belong to this camera.
                    if (addNew) {
                        UMengUtils.sendEvent(this,UMengUtils.newWifiCheckResultEvent,HashMap<String,String>().apply {
                            put(UMengUtils.cameraModelKey,"${device.skuName}")
                            put(UMengUtils.resultKey,"not_ready")
                            put(UMengUtils.connectionFlowIdKey,AppUtil.getDeviceId(asContext()))
                        })
                    }else{
                        UMengUtils.sendEvent(this,UMengUtils.historyWifiCheckResultEvent,HashMap<String,String>().apply {
                            put(UMengUtils.cameraModelKey,"${device.skuName}")
                            put(UMengUtils.resultKey,"not_ready")
                            put(UMengUtils.connectionFlowIdKey,AppUtil.getDeviceId(asContext()))
                        })
                    }
                }
            } else {
                // When permission is denied, a tip dialog offers a shortcut to this app's system
                // settings page.
                showLoginTipsWithListener(R.string.request_location_permission_failed, getString(R.string.get_grant_tips), R.string.ok, View.OnClickListener { AppUtil.openAppDetailsSettings(this) })
            }
        }) { e -> e.printStackTrace() }
    }

    /**
     * Releases any transient protocol and binds the WLAN network before the new connection attempt
     * starts. The 30-second timeout turns a silent camera into an error instead of an open-ended
     * wait.
     */
    fun connectDevice(deviceModel: String) {
        LogUtil.logVerbose("连接型号  ==== $deviceModel Protocol#connectionDevice ")
        DeviceProtocolProvider.getInstance().releaseTransientProtocol()
        DeviceNetworkMoniter.bindToWlanNetwork()
        (DeviceProtocolProvider.getInstance().createProtocol(deviceModel).connectDevice() as Observable<Boolean>)
            .subscribeOn(Schedulers.io()).timeout(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).`as`(RxUtils.autoDispose(this))
            .subscribe(object : HttpObserver<Boolean>(this) {
                override fun onErrorMsg(errorCode: Int, msg: String) {
                    LogUtil.logVerbose("$deviceModel 连接失败 $msg")
                    AnalyticsHelper.reportEvent("连接失败", "失败原因", msg)
                    // This one error message, for this one model, is not treated as a failure: the
                    // flow moves on to the firmware check. Every other error shows a toast with
                    // the error code.
                    if(msg == "请求地址不存在" && deviceModel == "ek7000_mstart"){
                        checkFirmwareVersion(deviceModel)
                    }else{
                        showToast(getString(R.string.connect_fail) + ":" + errorCode)
                    }
                    val ssid = WifiUtils.getSsid(this@BaseConnectionGuideActivity)
                    LogUtil.logWarningWithTag(tag,
                        "connectDevice 失败 === $msg" +
                                "\n                            连接型号 $deviceModel" +
                                "\n                             链接ssid$ssid")
                    // Both branches send the same report; only the final flag differs, which tells
                    // the report whether this was a new device or one from history.
                    if (isAddNew()) {
                        UMengUtils.reportConnectResult(
                            asContext(),
                            "$deviceModel/$ssid",
                            "fail",
                            msg,
                            getConnectDuration().toString(),
                            true
                        )
                    } else {
                        UMengUtils.reportConnectResult(
                            asContext(),
                            "$deviceModel/$ssid",
                            "fail",
                            msg,
                            getConnectDuration().toString(),
                            false
                        )
                    }
                }

                override fun onNext(data: Boolean) {
                    AnalyticsHelper.reportEvent("连接成功", "类型", deviceModel)
                    // The guide dialog is dismissed only while it is attached and visible, because
                    // that is the only case where it is on screen.
                    if(guideDialog != null && guideDialog.isAdded && guideDialog.isVisible){
                        guideDialog.dismiss()
                    }

                    // The firmware check is started before the analytics are sent. Its result
                    // arrives asynchronously and decides whether the preview opens.
                    checkFirmwareVersion(deviceModel)
                    val ssid = WifiUtils.getSsid(asContext())
                    UMengUtils.reportEvent(this@BaseConnectionGuideActivity,UMengUtils.newCameraModelSelectedEvent,UMengUtils.cameraModelKey,"$deviceModel/$ssid")
                    if (isAddNew()) {
                        UMengUtils.reportConnectResult(
                            asContext(),
                            "$deviceModel/$ssid",
                            "success",
                            "",
                            getConnectDuration().toString(),
                            true
                        )
                    } else {
                        UMengUtils.reportConnectResult(
                            asContext(),
                            "$deviceModel/$ssid",
                            "success",
                            "",
                            getConnectDuration().toString(),
                            false
                        )
                    }
                    LogUtil.logWarningWithTag(tag,
                        "connectDevice 成功 === $deviceModel")
                }
            })
    }

    /**
     * Plain accessors for the two values that only steer analytics: connectDuration and addNew.
     */
    fun getConnectDuration(): Int {
        return connectDuration
    }

    fun setConnectDuration(duration: Int) {
        this@BaseConnectionGuideActivity.connectDuration = duration
    }

    fun isAddNew(): Boolean {
        return addNew
    }

    fun setAddNew(addNew: Boolean) {
        this@BaseConnectionGuideActivity.addNew = addNew

    }

    /**
     * The parameter shadows the spu property, so the regex checked here belongs to the device that
     * was passed in. The four numbered steps are joined with blank lines, and trimIndent removes
     * the leading and trailing newline of the template.
     */
    fun showWifiPrompt(spu: DeviceSpu) {
        val title = getString(R.string.device_wifi_con)
        val content =
            ("""
1. ${getString(R.string.connect_wifi_prompt_content)}

2. ${getString(R.string.connect_wifi_prompt_content_1)}

3. ${getString(R.string.connect_wifi_prompt_content_2)}

4. ${getString(R.string.connect_wifi_prompt_content_3)}
""".trimIndent())

        val btnSure = getString(R.string.device_fragment_connect_camera)
        val clickCall = object : BaseFragment.ClickCall {
            override fun onClick() {
                val ssid = WifiUtils.getCurrentSsid(asContext())
                // The button connects directly only when the SSID is non-empty, the regex pattern
                // is non-empty and the SSID matches it. For example, if the user has already
                // joined the camera's network, tapping goes straight to connectDevice.
                if (!TextUtils.isEmpty(ssid)) {
                    if (!TextUtils.isEmpty(spu.spuWifiRegex.pattern)) {
                        if (spu.spuWifiRegex.matches(ssid!!)) {
                            val type =
                                CommonConstant.getModelFromWifiName(ssid)
                            connectDevice(type!!)
                            return
                        }
                    }
                }
                // Reached when any of those checks fails; the system Wi-Fi picker is then opened
                // so the user can choose the camera network.
                AnalyticsHelper.logEvent("点击“连接相机”按钮", null)
                val intent = Intent()
                intent.action = WifiManager.ACTION_PICK_WIFI_NETWORK
                asContext().startActivity(intent)
            }
        }
        showTipDialog(title, content, btnSure, clickCall)
    }

    /**
     * The check box may not exist in a subclass layout, so it is null-checked. Only checking the
     * box is logged; unchecking it sends nothing.
     */
    override fun initView() {
        val checkBox = findViewById<CheckBox>(R.id.sure_check)
        checkBox?.let {
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if(isChecked){
                    AnalyticsHelper.logEvent("勾选操作事项")
                }
            }
        }
    }

    /**
     * Compares against five fixed DeviceSpu constants, using DeviceSpu equality.
     */
    fun needsWifiGuide(spu: DeviceSpu): Boolean {
        return spu == DeviceSpu.BRAVE7 || spu == DeviceSpu.EK7000 || spu == DeviceSpu.BRAVE7LE || spu == DeviceSpu.V50X || spu == DeviceSpu.V50ELITE
    }

    /**
     * A single instance is reused for the whole activity. onDestroy detaches it and clears its
     * listener.
     */
    val guideDialog by lazy {
        DialogConnectWifiGuideNew()
    }

    /**
     * Entry point of the flow. It counts and reports the click, then goes to the permission step
     * only if location services are on; otherwise it offers the system location settings.
     */
    fun onConnectClick() {
        connectClickCount++
        UMengUtils.reportConnectionGuideView(
            this@BaseConnectionGuideActivity,
            if (addNew) "add_new" else "history",
            spu.skuName,
            connectClickCount.toString()
        )

        if (WifiUtils.isLocationEnabled(asContext())) {
            requestLocationPermission(spu)
        } else {
            DialogRequestPermissionsTips().setClickListener(object : DialogRequestPermissionsTips.OnClickListener {
                    override fun onConfirm() {
                        val locationIntent =
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(locationIntent, 887)
                    }

                    override fun onCancel() {}
                })
                .show(supportFragmentManager, "request_permissions")
        }
    }

    /**
     * The observer is registered while the property is being built, with the activity as lifecycle
     * owner. LiveData delivers a value only while the activity is started, so the preview opens
     * once the screen is visible.
     */
    val deviceModelLiveData = MutableLiveData<String?>().apply {
        observe(this@BaseConnectionGuideActivity) { deviceModel ->
            DevicePreviewActivity.launch(asContext(), deviceModel)
        }
    }

    /**
     * Confirm opens the firmware update screen with the current SSID. Cancel continues to the
     * preview unless needUpdate marks the version as too low.
     */
    fun showNewFirmwareDialog(deviceModel:String,needUpdate:Boolean = false) {
        DialogUpdateFirmwareTips().setClickListener(object : DialogUpdateFirmwareTips.OnClickListener {
                override fun onConfirm() {
                    val ssid = WifiUtils.getCurrentSsid(asContext())
                    UpdateFirmwareActivity.launch(asContext(), deviceModel, ssid)
                }

                override fun onCancel() {
                    if(!needUpdate) finishConnection(deviceModel)
                }
            })
            .showUpdateTips(supportFragmentManager, deviceModel, "")
    }

    /**
     * Builds a bottom-aligned dialog and keeps it in the dialog field, so that onResume can tell
     * that this prompt was open when the user left.
     */
    open fun showTipDialog(title: String, text: String?, btnText: String, clickCall: BaseFragment.ClickCall?) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params: DialogParams ->
            params.gravity = Gravity.BOTTOM
        }.setBodyView(com.altavan.commlib.R.layout.dialog_login_tips) { holder: CircleViewHolder ->
            val drawable = CircleDrawable(
                Color.WHITE,
                AutoSizeUtils.mm2px(asContext(), 15f)
            )
            BackgroundHelper.handleBackground(holder.dialogView, drawable)
            holder.setText(com.altavan.commlib.R.id.title, title)
            val subtitle = holder.findViewById<TextView>(com.altavan.commlib.R.id.subtitle)
            subtitle.text = text
            subtitle.textSize = 16f

            val btnView = holder.findViewById<TextView>(R.id.btn_text)
            btnView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            btnView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            // The padding values are raw pixels, not mm or dp.
            btnView.setPadding(0, 35, 0, 35)
            btnView.textSize =  18f
            btnView.background =
                AppCompatResources.getDrawable(asContext(), R.drawable.selector_btn_round_blue)
            btnView.setTextColor(ContextCompat.getColor(asContext(), R.color.white))
            btnView.text = btnText
            btnView.setOnClickListener { view: View? ->
                clickCall?.onClick()
            }

            // The close icon dismisses the dialog through the builder that created it.
            holder.findViewById<View>(com.altavan.commlib.R.id.close).setOnClickListener { view: View? ->
                builder.dismiss()
            }
        }
        // Re-applies the AutoSize global density to the activity's resources before the dialog is
        // shown.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        dialog = builder.show(supportFragmentManager)
    }

    var dialog: BaseCircleDialog? = null
    /**
     * The dialog is removed with commitAllowingStateLoss because the state may already be saved
     * during destroy. Its listener is cleared so it no longer calls back into this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        guideDialog?.let{
            // 安全地移除DialogFragment
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
            it.setConnectionListener(null)
        }
    }

    // 在Activity的生命周期方法中
    override fun onPause() {
        super.onPause()
        // Cancels any pending toast so it does not keep showing after the user leaves this page.
        ToastUtil.cancelToast()
    }

    override fun onResume() {
        super.onResume()
        // If the tip dialog was still visible, the user most likely left for the Wi-Fi picker. It
        // is dismissed and, for guide SKUs whose new SSID matches, the connection is retried; if
        // there is no match, nothing else happens.
        if(dialog?.isVisible == true){
            dialog?.dismiss()
            if (needsWifiGuide(spu)) {
                val ssid = WifiUtils.getCurrentSsid(asContext())
                if (!TextUtils.isEmpty(spu.spuWifiRegex.pattern)) {
                    if (spu.spuWifiRegex.matches(ssid!!)) {
                        val type = CommonConstant.getModelFromWifiName(ssid)
                        connectDevice(type!!)
                    }
                }
            }
        }
    }

    /**
     * 保存SPU设备信息
     */
    fun saveConnectedDevice(spu: DeviceSpu) {
        // Keeps "device_spu_list" in most-recent-first order with no duplicates. For example,
        // saving B into [A, B, C] gives [B, A, C], and saving D into an empty or missing list
        // gives [D].
        val appConfigKeeper = AppConfigKeeper.instance
        // 获取当前已连接设备列表
        var deviceList = appConfigKeeper.getSerializable("device_spu_list") as ArrayList<DeviceSpu>?
        if (deviceList == null || deviceList.isEmpty()) {
            deviceList = ArrayList()
        }

        // 更新设备列表
        if(deviceList.contains(spu)){
            deviceList.remove(spu)
        }
        deviceList.add(0, spu)

        // 保存更新后的设备列表
        val isSuccess = appConfigKeeper.putSerializable("device_spu_list", deviceList)
        LogUtil.logVerboseWithTag(tag, "添加已连接设备: $isSuccess")
        // Subscribers are told about the change after the list has been written.
        RxBus.getInstance().post(ConnectNewDeviceEvent())

        // The first successful save stores "sku/ssid" under LINK_DEVICE_SEND and clears the flag,
        // so later connections never overwrite it.
        if(appConfigKeeper.getBoolean("FIRST_LINK_DEVICE",true)){
            appConfigKeeper.putBoolean("FIRST_LINK_DEVICE",false)
            appConfigKeeper.putString("LINK_DEVICE_SEND","${spu.skuName}/${WifiUtils.getSsid(this)}")
        }
    }
}
