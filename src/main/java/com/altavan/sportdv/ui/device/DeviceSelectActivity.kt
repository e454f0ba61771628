/*
 * Shows a list of supported camera models above a list of nearby Bluetooth devices found by a scan
 * that stops itself after 30 seconds. setListeners reads the select action from the intent and
 * calls loadDevices, which fills the model list and then requests Bluetooth permissions before
 * starting the scan. The scan uses progressBar and foundDeviceCard, so the views bound in initView
 * must exist before it runs. Picking a model stops the scan and routes by select action and model
 * to a live-platform screen, the Wi-Fi picker, or a connect or guide screen. Picking a found
 * device either opens the connect screen or shows a tips dialog, and rapid taps on the title
 * reload the full model list.
 */
package com.altavan.sportdv.ui.device

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.blankj.utilcode.util.NetworkUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.dialog.LinkAKASODeviceTipsDialog
import com.altavan.commlib.dialog.OnCommDialogInterface
import com.altavan.commlib.utils.UMengUtils
import com.altavan.community.ui.BaseImmersiveActivity
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.ui.device.connect.ConnectDeviceUtils
import com.altavan.sportdv.ui.device.connect.DeviceConnectActivity
import com.altavan.sportdv.ui.live.SelectPublishPlatformActivity
import com.altavan.sportdv.utils.AmbaBleHelper
import com.altavan.sportdv.utils.IntentWifiSettingUtils
import com.altavan.sportdv.utils.WifiUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.concurrent.TimeUnit

/**
 * The found-device list, foundAddresses and scanDisposable make up the scan state, and both
 * startBleScan and clearFoundDevices reset the list and the address set together.
 */
class DeviceSelectActivity : BaseImmersiveActivity() {
    companion object {
        /**
         * Logs an analytics event and passes selectAction under "SELECT_ACTION"; onDeviceSelected
         * only navigates for the values 439 and 963, so any other value only reports analytics.
         */
        fun start(context: Context, selectAction: Int) {
            AnalyticsHelper.logEvent("点击添加设备", null)
            val intent = Intent(context, DeviceSelectActivity::class.java)
            intent.putExtra("SELECT_ACTION", selectAction)
            context.startActivity(intent)
        }
    }

    /**
     * Overwritten in setListeners, where a missing extra becomes 963.
     */
    private var selectAction = 0

    /**
     * Timestamp of the previous title tap, used together with clickCount to detect a fast tap
     * sequence.
     */
    private var lastClickTime = 0L
    private var clickCount = 0

    /**
     * The scan is stopped before handling the pick, so it does not keep running behind the next
     * screen.
     */
    private val deviceListAdapter: DeviceListAdapter by lazy {
        DeviceListAdapter(R.layout.item_devices_list).also { adapter ->
            adapter.setOnItemClickListener { _, _, position ->
                stopBleScan()
                (adapter.getItem(position) as? DeviceSpu)?.run {
                    onDeviceSelected(this)
                }
            }
        }
    }

    /**
     * Each row holds the DeviceSpu matched when the device was discovered, so no second lookup is
     * needed on click.
     */
    private val foundDeviceListAdapter: FoundDeviceListAdapter by lazy {
        FoundDeviceListAdapter(R.layout.item_found_bt_device).also { adapter ->
            adapter.setOnItemClickListener { _, _, position ->
                (adapter.getItem(position) as? BleDevice)?.run {
                    // deviceName here is the BluetoothDevice name captured at discovery, not the
                    // name passed to the scan callback. Both branches stop the scan and empty the
                    // found list.
                    if (deviceName.startsWith("AKASO-B8Lite-") || deviceName.startsWith("AKASO-B8-")) {
                        LinkAKASODeviceTipsDialog()
                            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                                AppUtil.openStorePage(
                                    this@DeviceSelectActivity.asContext()
                                )
                            }.setNegativeButton(getString(R.string.cancel)) { _, _ -> //do nothing
                            }.show(supportFragmentManager, "AA")
                        stopBleScan()
                        clearFoundDevices()
                    } else {
                        // Passes both the matched model and the concrete BluetoothDevice, unlike
                        // the model-list path, which passes only the model.
                        DeviceConnectActivity.start(
                            this@DeviceSelectActivity,
                            deviceSpu,
                            bluetoothDevice
                        )
                        stopBleScan()
                        clearFoundDevices()
                    }
                }
            }
        }
    }

    override fun setListeners() {
        selectAction =
            intent.getIntExtra("SELECT_ACTION", 963)
        // false keeps the short list when selectAction is 439; only the hidden title gesture
        // passes true.
        loadDevices(false)
    }

    /**
     * deviceName may be empty when the system reports no name for the device.
     */
    class BleDevice(
        val deviceName: String, val bluetoothDevice: BluetoothDevice, val deviceSpu: DeviceSpu
    )

    override fun initView() {
        titleView = findViewById(R.id.tv_ds_title)
        devicesRecyclerView = findViewById(R.id.devices_list)
        closeIcon = findViewById(R.id.iv_close)
        foundDevicesRecyclerView = findViewById(R.id.rv_found_device_list)
        progressBar = findViewById(R.id.progress_ble_scan)
        foundDeviceCard = findViewById(R.id.card_found_device)

        titleView.setOnClickListener {
            onTitleTapCount()
        }

        /**
         * Spacing is converted from mm units with AutoSizeUtils, so the gap scales with the
         * screen.
         */
        devicesRecyclerView.addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(this)
                .margin(AutoSizeUtils.mm2px(this, 15f)).create()
        )
        deviceListAdapter.bindToRecyclerView(devicesRecyclerView)
        /**
         * Closing only hides and empties the found-device card and ends the scan; the model list
         * stays.
         */
        closeIcon.setOnClickListener {
            stopBleScan()
            clearFoundDevices()
        }
        foundDevicesRecyclerView.adapter = foundDeviceListAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_select
    }

    /**
     * Ends the Bluetooth scan, which the lifecycle-bound timer disposal would not stop on its own.
     */
    override fun onDestroy() {
        stopBleScan()
        super.onDestroy()
    }

    /**
     * A null selection does nothing. Every non-null pick reports analytics and a log line first,
     * and then navigates only for select actions 439 and 963.
     */
    private fun onDeviceSelected(selectItem: DeviceSpu?) {
        selectItem?.let {
            AnalyticsHelper.reportEvent("添加设备", "类型", selectItem.skuName)
            UMengUtils.reportEvent(
                this,
                UMengUtils.newCameraModelSelectedEvent,
                UMengUtils.cameraModelKey,
                selectItem.skuName
            )
            UMengUtils.reportEvent(
                this,
                UMengUtils.newConnectViewEvent,
                UMengUtils.cameraModelKey,
                selectItem.skuName
            )
            LogUtil.logVerboseWithTag("DeviceSelectActivity", "点击连接了${selectItem.skuName}")
            if (selectAction == 439) {
                SelectPublishPlatformActivity.start(this.asContext(), selectItem.skuName)
            } else if (selectAction == 963) {
                // Only the 963 path logs this Firebase event; the 439 path goes straight to
                // platform selection.
                FirebaseAnalytics.getInstance(this).logEvent("设备点击", Bundle().apply {
                    putString("设备名称", selectItem.skuName)
                })
                when (selectItem) {
                    DeviceSpu.KEYCHAIN -> {
                        // With Wi-Fi off the user is sent to the Wi-Fi picker instead of the
                        // guide, and nothing else happens on this tap.
                        if (!NetworkUtils.getWifiEnabled()) {
                            IntentWifiSettingUtils.openWifiPicker(this)
                        } else {
                            DeviceConnectionBannerGuideActivity.start(this, selectItem)
                        }
                    }

                    DeviceSpu.BRAVE8, DeviceSpu.BRAVE8LITE, DeviceSpu.SNX91 -> {
                        // The current Wi-Fi SSID decides the path: a name with one of these
                        // prefixes shows the tips dialog, and any other name opens the connect
                        // screen with the model only.
                        val connectedSsid = WifiUtils.getSsid(this)!!
                        if (connectedSsid.startsWith("AKASO-B8Lite-") || connectedSsid.startsWith("AKASO-B8-")) {
                            LinkAKASODeviceTipsDialog().setPositiveButton(getString(R.string.ok)) { _, _ ->
                                AppUtil.openStorePage(
                                    this@DeviceSelectActivity.asContext()
                                )
                            }.setNegativeButton(getString(R.string.cancel),
                                object : OnCommDialogInterface {
                                    override fun onClick(
                                        dialogFragment: DialogFragment, view: View
                                    ) {

                                    }
                                }).show(this@DeviceSelectActivity.supportFragmentManager, "AA")
                        } else {
                            DeviceConnectActivity.start(this, selectItem)
                        }
                    }

                    else -> {
                        // All remaining models go to the GIF guide screen, with true passed as the
                        // third argument.
                        DeviceConnectionGifGuideActivity.start(this, selectItem, true)
                    }
                }
            }
        }
    }

    private lateinit var titleView: TextView
    private lateinit var devicesRecyclerView: RecyclerView
    private lateinit var closeIcon: ImageView
    private lateinit var foundDevicesRecyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var foundDeviceCard: CardView

    /**
     * Taps less than 2000 ms apart increase clickCount, and a slower tap resets it to 1. For
     * example, tap 1 sets the count to 1 and taps 2 to 20 bring it to 20, so the 21st quick tap
     * loads all models. The count is not reset there, so each further quick tap reloads again, and
     * each reload also restarts the Bluetooth scan.
     */
    private fun onTitleTapCount() {
        if (clickCount >= 20 && System.currentTimeMillis() - lastClickTime < 2000) {
            showToast("显示所有机型")
            loadDevices(true)
        } else {
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                clickCount++
            } else {
                clickCount = 1
            }
        }
        lastClickTime = System.currentTimeMillis()
    }

    /**
     * Replaced by a new list on every load, so the adapter never shares a list with an earlier
     * load.
     */
    private lateinit var devicesBeanList: ArrayList<DeviceSpu>

    private fun loadDevices(showAllDevice: Boolean) {
        devicesBeanList = arrayListOf()
        when {
            // Only a 439 action without the hidden gesture gets this four-model list; every other
            // case shows the full list in the order added, which is the display order.
            selectAction == 439 && !showAllDevice -> {
                devicesBeanList.apply {
                    add(DeviceSpu.V50X)
                    add(DeviceSpu.BRAVE7)
                    add(DeviceSpu.BRAVE7LE)
                    add(DeviceSpu.BRAVE6PLUS)
                }
            }

            else -> {
                devicesBeanList.apply {
                    add(DeviceSpu.EK7000)
                    add(DeviceSpu.EK7000PRO)
                    add(DeviceSpu.BRAVE4)
                    add(DeviceSpu.BRAVE7LE)
                    add(DeviceSpu.V50X)
                    add(DeviceSpu.BRAVE4PRO)
                    add(DeviceSpu.BRAVE7)
                    add(DeviceSpu.V50ELITE)
                    add(DeviceSpu.V50PRO)
                    add(DeviceSpu.BRAVE6PLUS)
                    add(DeviceSpu.KEYCHAIN)
                    add(DeviceSpu.V50PROSE)
                    add(DeviceSpu.BRAVE6PRO)
                    add(DeviceSpu.BRAVE8)
                    add(DeviceSpu.BRAVE4LE)
                    add(DeviceSpu.BRAVE8LITE)
                    add(DeviceSpu.V50X_CUBE)
                    add(DeviceSpu.KEYCHAIN2)
                    add(DeviceSpu.GO9_MSTAR)
                }
            }
        }
        // setNewData replaces the adapter's rows rather than appending.
        deviceListAdapter.setNewData(devicesBeanList)

        // API 31 and above also needs the runtime scan, connect and advertise permissions; older
        // versions request only the two legacy Bluetooth permissions.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE,
            )
        } else {
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        }

        // The scan itself checks the permissions again, so it is started whatever the result
        (requestPermission(*permissions) as Observable<Boolean>).`as`(RxUtils.autoDispose(this@DeviceSelectActivity))
            .subscribe({
                // Runs for any emitted result, including a denial.
                startBleScan()
            }, { it.printStackTrace() })
    }

    /**
     * foundAddresses is cleared together with the rows, so devices seen earlier can be listed
     * again by the next scan.
     */
    fun clearFoundDevices() {
        foundAddresses.clear()
        foundDeviceListAdapter.data.clear()
        foundDeviceListAdapter.notifyDataSetChanged()
        foundDeviceCard.visibility = View.GONE
    }

    /**
     * Deduplicates scan callbacks by MAC address for the current scan.
     */
    val foundAddresses = HashSet<String>()

    //蓝牙搜索的定时器
    private var scanDisposable: Disposable? = null

    /**
     * When Bluetooth is off this returns before touching the list, the progress bar or the timer,
     * so the previous state stays on screen.
     */
    private fun startBleScan() {
        if (!AmbaBleHelper.isBluetoothEnabled()) {
            return
        }

        clearFoundDevices()
        progressBar.visibility = View.VISIBLE
        // Cancels any earlier deadline, so a restarted scan gets a full 30 seconds and only one
        // timer is live.
        scanDisposable?.dispose()
        scanDisposable = Observable.timer(30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                stopBleScan()
            }

        // This set leaves out BLUETOOTH_ADVERTISE, which loadDevices also requests.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
            )
        } else {
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        }

        (requestPermission(*permissions) as Observable<Boolean>).`as`(RxUtils.autoDispose(this))
            .subscribe({ grant ->
                if (grant) {
                    AmbaBleHelper.startScan(object : AmbaBleHelper.OnScanCallBack {
                        override fun onDeviceFound(deviceName: String, device: BluetoothDevice) {
                            // The card is shown on the first callback while the list is still
                            // empty, before the duplicate check and the model match.
                            if (foundDeviceListAdapter.itemCount == 0) {
                                foundDeviceCard.visibility = View.VISIBLE
                            }
                            // The address is recorded even when no model matches, so an unmatched
                            // device is ignored for the rest of this scan.
                            if (foundAddresses.contains(device.address)) {
                                return
                            } else {
                                foundAddresses.add(device.address)
                            }
                            // Matching uses the name from the callback; devices that match no
                            // model are not listed.
                            val spu = ConnectDeviceUtils.matchDeviceSpu(deviceName)
                            if (spu != null) {
                                //过滤空数据
                                try {
                                    // Rows are appended directly to the adapter's data and the
                                    // whole list is refreshed on each new match.
                                    foundDeviceListAdapter.data.add(
                                        BleDevice(
                                            device.name ?: "",
                                            device,
                                            spu
                                        )
                                    )
                                    foundDeviceListAdapter.notifyDataSetChanged()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }, "all")
                } else {
                    // On denial no scan runs, but the progress bar stays visible until the
                    // 30-second timer calls stopBleScan.
                    LogUtil.logVerbose("蓝牙权限缺失")
                }
            }, { it.printStackTrace() })
    }

    /**
     * Called from both item clicks, the close icon, the timer and onDestroy; it runs its steps
     * whether or not a scan is active.
     */
    private fun stopBleScan() {
        progressBar.visibility = View.GONE
        scanDisposable?.dispose()
        AmbaBleHelper.stopScan()
    }
}
