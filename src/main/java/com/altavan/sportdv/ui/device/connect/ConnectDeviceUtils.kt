/*
 * Helpers for the device-joining flow. connectDevice binds to the WLAN network, picks a protocol
 * from the Wi-Fi name and reports either the model or an error message to callbacks.
 * saveConnectedDevice stores the device at the head of a persisted list and posts a
 * ConnectNewDeviceEvent. checkNewVersion either passes the model straight to success or shows a
 * firmware dialog that can route to the update screen. Both Rx chains subscribe on an IO thread,
 * deliver on the main thread and are disposed at ON_DESTROY of the given IView, so that IView must
 * be a LifecycleOwner; the rest matches Bluetooth names to device types.
 */
package com.altavan.sportdv.ui.device.connect

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.base.IView
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.RxBus
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.event.ConnectNewDeviceEvent
import com.altavan.sportdv.exception.LowerMinimumVersionException
import com.altavan.sportdv.listener.DeviceNetworkMoniter
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.ui.device.DevicePreviewActivity
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity
import com.altavan.sportdv.utils.WifiUtils
import com.altavan.sportdv.widgets.DialogUpdateFirmwareTips
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 蓝牙连接相关工具
 */
object ConnectDeviceUtils {

    /**
     * Tag for most log lines here; several lines log under "NewDeviceFragment" instead.
     */
    private const val TAG = "ConnectDeviceUtils"

    /**
     * 连接设备wifi
     * @param ssId WIFI名称
     * @param iView View控制器
     * @param success 成功的回调
     * @param failed 失败的回调
     */
    fun connectDevice(
        ssId: String,
        iView: IView,
        success: ((String) -> Unit),
        failed: ((String) -> Unit)
    ) {
        // Only an IllegalArgumentException thrown while setting up the chain is caught here; it
        // becomes a failed callback with its message, or with a fallback naming the SSID and
        // exception class. Errors emitted by the Observable go to onErrorMsg instead.
        try {
            DeviceNetworkMoniter.bindToWlanNetwork()
            //根据WIFI名称匹配设备型号
            val model = CommonConstant.getModelFromWifiName(ssId)
            val iDeviceProtocol = DeviceProtocolProvider.getInstance()
                .createProtocol(model)
            // connectDevice serves as the connection probe. After 30 s without a result, the timeout
            // error arrives in onErrorMsg. The subscription is disposed at ON_DESTROY, and iView
            // must be a LifecycleOwner or the cast throws.
            (iDeviceProtocol.connectDevice() as Observable<Boolean>)
                .subscribeOn(Schedulers.io())
                //设置30s超时时间
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            iView as LifecycleOwner,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                .subscribe(object : HttpObserver<Boolean>() {
                    // Success is reported for every emitted value, so each emission invokes
                    // success once more.
                    override fun onNext(t: Boolean) {
                        onConnectSuccess(t)
                    }

                    // Receives the errors routed through HttpObserver, including the 30 s timeout,
                    // and reports the message to analytics before deciding the outcome.
                    override fun onErrorMsg(errorCode: Int, msg: String) {
                        AnalyticsHelper.reportEvent("连接失败", "失败原因", msg)
                        // For this one model, this specific not-found message counts as a
                        // successful connection; any other message or model goes to failed.
                        if (msg == "请求地址不存在" && model == "ek7000_mstart") {//该型号返回请求地址不存在时按连接成功处理
                            LogUtil.logWarningWithTag("NewDeviceFragment", "connectDevice 成功")
                            success.invoke(model)
                        } else {
                            failed.invoke(msg)
                        }
                        // The logged SSID is read again from the application context, so it shows
                        // the current network rather than the ssId argument.
                        LogUtil.logWarningWithTag(
                            TAG,
                            "connectDevice 失败 === $msg" +
                                    "\n                            连接型号 $model" +
                                    "\n                             链接ssid${
                                        WifiUtils.getSsid(
                                            SportApplication.getInstance()
                                        )
                                    }"
                        )
                    }

                    // Reports analytics and logs before invoking success with the model; the
                    // connected flag is not read.
                    fun onConnectSuccess(connected: Boolean) {
                        AnalyticsHelper.reportEvent("连接成功", "类型", model)
                        LogUtil.logWarningWithTag(TAG, "connectDevice 成功 === $model")
                        success.invoke(model)
                    }
                })
        } catch (e: IllegalArgumentException) {
            failed(e.message ?: "connect $ssId failed  e: ${e.javaClass.simpleName}")
        }
    }

    /**
     * 保存已连接设备
     * @param device DeviceSPU
     * @param customName 自定义名称
     */
    fun saveConnectedDevice(device: DeviceSpu, customName: String, context: Context) {
        // A missing stored list yields a fresh empty one; the cast is unchecked, so the stored
        // value is assumed to be a list of DeviceSpu.
        val deviceList = AppConfigKeeper.instance
            .getSerializable("device_spu_list") as ArrayList<DeviceSpu>?
            ?: ArrayList()
        // Removal uses equals, so saving a known device moves it to the front instead of
        // duplicating it: [A, B, C] saving B gives [B, A, C].
        if (deviceList.contains(device)) {
            deviceList.remove(device)
        }
        // An empty or whitespace-only name falls back to skuName; the passed device object itself
        // is changed.
        device.customName = customName.ifBlank { device.skuName }
        deviceList.add(0, device)
        // The whole list is written back before the event is posted.
        AppConfigKeeper.instance
            .putSerializable("device_spu_list", deviceList)
        //发送连接新设备成功事件
        RxBus.getInstance().post(ConnectNewDeviceEvent())
        //首次连接设备
        if (AppConfigKeeper.instance.getBoolean("FIRST_LINK_DEVICE", true)) {
            AppConfigKeeper.instance.putBoolean("FIRST_LINK_DEVICE", false)
            //设备首次连接信息上报
            val fistLinkInfo = "相机型号：${device.skuName} 相机SSID：${WifiUtils.getSsid(context)}"
            // Only stored for later; nothing is sent from here.
            AppConfigKeeper.instance.putString("LINK_DEVICE_SEND", fistLinkInfo)
        }
    }

    /**
     * 打开相机画面预览
     * @param context Context
     * @param deviceModel String
     */
    fun openDevicePreview(context: Context, deviceModel: String) {
        DevicePreviewActivity.launch(context, deviceModel)
    }

    /**
     * 检查新版本
     * @param ssid String
     * @param deviceModel String
     * @param iView IView
     * @param success Function1<String, Unit>
     */
    fun checkNewVersion(
        ssid: String,
        deviceModel: String,
        iView: IView,
        success: ((String) -> Unit)
    ) {
        val iDeviceProtocol = DeviceProtocolProvider.getInstance()
            .createProtocol(deviceModel)
        // Devices without update support skip the check and continue with the model at once.
        if (iDeviceProtocol.deviceFeature.isSupportUpdate) {
            LogUtil.logWarningWithTag("NewDeviceFragment", "checkNewVerion")
            //判断新固件版本
            (iDeviceProtocol.batteryLevel as Observable<Boolean>).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            iView as LifecycleOwner,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                .subscribe({
                    // A true result means a newer firmware is available and shows the optional
                    // dialog; false continues normally.
                    handleUpdateCheck(ssid, deviceModel, iView, success, it)
                }, {
                    // Errors are handled separately so a below-minimum firmware can force the
                    // update.
                    handleUpdateError(ssid, deviceModel, iView, success, it)
                })
        } else {
            success(deviceModel)
        }
    }

    /**
     * 处理固件版本检查
     * @param ssid String
     * @param model String
     * @param iView IView
     * @param success Function1<String, Unit>
     * @param res Boolean
     */
    private fun handleUpdateCheck(
        ssid: String,
        model: String,
        iView: IView,
        success: ((String) -> Unit),
        res: Boolean
    ) {
        // Either branch ends in success unless the dialog is shown, where the user's choice
        // decides.
        if (res) {
            //显示固件更新提示对话框
            showNewFwVersionDialog(ssid, model, iView, success)
        } else {//版本正常
            success(model)
        }
    }

    /**
     * 处理固件版本检查错误
     * @param ssid String
     * @param model String
     * @param iView IView
     * @param success Function1<String, Unit>
     * @param t Throwable
     */
    private fun handleUpdateError(
        ssid: String,
        model: String,
        iView: IView,
        success: ((String) -> Unit),
        t: Throwable
    ) {
        // A below-minimum firmware shows the dialog in forced mode, where cancelling does not
        // continue the flow. Any other error is logged and treated as no update, so a failed check
        // never blocks connection.
        if (t is LowerMinimumVersionException) {
            //显示固件更新提示对话框 - 强制更新模式
            showNewFwVersionDialog(ssid, model, iView, success, true)
        } else {
            LogUtil.logDebugWithTagAndException("NewDeviceFragment", "检查升级失败", t)
            success(model)
        }
    }


    /**
     * @param success 成功回调
     * @param dontReminder 为true时取消不继续回调成功
     */
    private fun showNewFwVersionDialog(
        ssid: String,
        model: String,
        iView: IView,
        success: ((String) -> Unit),
        dontReminder: Boolean = false
    ) {
        // A fragment hosts the dialog in its child manager; any other IView is cast to
        // BaseActivity, which throws if it is neither.
        val fragmentManager = if (iView is BaseFragment) {
            iView.childFragmentManager
        } else {
            (iView as BaseActivity).supportFragmentManager
        }
        DialogUpdateFirmwareTips()
            .setClickListener(object : DialogUpdateFirmwareTips.OnClickListener {
                // In forced mode cancelling only closes the dialog and success is never called.
                override fun onCancel() {
                    if (!dontReminder) {
                        success.invoke(model)
                    }
                }

                // Launches the update screen with model and SSID, then finishes the host activity
                // so the connect flow ends here instead of reaching success.
                override fun onConfirm() {
                    if (iView is BaseFragment) {
                        UpdateFirmwareActivity.launch(
                            iView.context,
                            model,
                            ssid
                        )
                        iView.activity?.finish()
                    } else if (iView is BaseActivity) {
                        UpdateFirmwareActivity.launch(iView, model, ssid)
                        iView.finish()
                    }
                }
            })
            .showUpdateTips(fragmentManager, model, "DialogUpdateFirmwareTips")
    }

    /**
     * 蓝牙名称规则(开头为Brave8, B8_, B8L_, B8Lite_, 或包含X91, AKASO_SnapX_)
     * @param bleName 不能为空
     * @return DeviceSPU待连接品牌或型号
     */
    fun matchDeviceSpu(bleName: String): DeviceSpu? {
        // Checks run in order, so a name such as "B8_X91" is BRAVE8, not SNX91. "B8Lite_01" fails
        // the first two checks, since "B8L" is not "B8_", and becomes BRAVE8LITE.
        val device = when {
            bleName.startsWith("Brave8") || bleName.startsWith("B8_") -> DeviceSpu.BRAVE8
            bleName.contains("X91") || bleName.contains("AKASO_SnapX_") -> DeviceSpu.SNX91
            bleName.startsWith("B8L_") || bleName.startsWith("B8Lite_") -> DeviceSpu.BRAVE8LITE
            else -> null
        }
        return device
    }

    /**
     * 匹配蓝牙名称
     * @param bleName 可为空
     * @param deviceName 设备型号
     * @return 蓝牙名称是否匹配
     */
    fun matchesDeviceName(bleName: String?, deviceName: String): Boolean {
        // deviceName must match exactly; a null bleName is always false. The fallback branch
        // accepts both the Brave8 and Lite prefixes but not the hyphenated forms the two named
        // cases also allow.
        return when (deviceName) {
            "Brave8" -> {
                bleName != null && (bleName.startsWith("Brave8") || bleName.startsWith(
                    "B8_"
                ) ||
                        bleName.startsWith("AKASO-B8-"))
            }

            "B8Lite" -> {
                bleName != null && (bleName.startsWith("B8L_") || bleName.startsWith(
                    "B8Lite_"
                ) ||
                        bleName.startsWith("AKASO-B8Lite-"))
            }

            else -> {
                bleName != null && (bleName.startsWith("Brave8") || bleName.startsWith(
                    "B8_"
                ) ||
                        bleName.startsWith("B8L_") || bleName.startsWith("B8Lite_"))
            }
        }
    }

}
