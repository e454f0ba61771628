/*
 * Runs a fixed 30-second scan countdown and lists the devices that subclasses feed in through
 * addDevice, leaving the actual discovery to the four abstract hooks. startScan subscribes an
 * RxJava timer that resets the list and UI groups on start, updates the countdown text each second
 * and switches to the result view on completion. The subscription is tied to ON_DESTROY and calls
 * onScanStopped whenever it is disposed. Tapping connect on a row either shows a store-page dialog
 * for two name prefixes or stops the scan and asks DeviceConnectActivity to open the Bluetooth or
 * Wi-Fi connect screen.
 */
package com.altavan.sportdv.ui.device.connect

import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.AppUtil
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.dialog.LinkAKASODeviceTipsDialog
import com.altavan.sportdv.R
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 扫描连接设备
 */
abstract class AbstractScanDeviceFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var researchText: TextView
    private lateinit var tipsGroup: Group
    private lateinit var scanningGroup: Group
    private lateinit var scannedGroup: Group
    private lateinit var contDownText: TextView
    private lateinit var scanCountText: TextView
    /**
     * Holds the current scan subscription. connectDevice disposes it, which fires onScanStopped
     * through doOnDispose.
     */
    private var disposable: Disposable? = null
    /**
     * Cleared at the start of every scan, and subclasses reach it through getFoundDevices.
     */
    private val foundDevices: HashSet<String> = HashSet()

    /**
     * Created on first access, at the latest when initView attaches it. Its child-click listener
     * reacts only to the connect button.
     */
    val adapter: BaseQuickAdapter<Device, BaseViewHolder> by lazy {
        ScanDeviceAdapter(R.layout.item_search_bt_device).apply {
            setOnItemChildClickListener { _, v, position ->
                when (v.id) {
                    R.id.tv_connect -> {
                        val item = getItem(position)
                        if (item != null) {
                            // Devices whose names start with either prefix are not connected here.
                            // A dialog offers to open the app store page instead, and cancel just
                            // closes it.
                            if (item.name.startsWith("AKASO-B8Lite-")
                                || item.name.startsWith("AKASO-B8-")
                            ) {
                                LinkAKASODeviceTipsDialog().setPositiveButton(
                                    getString(R.string.ok)
                                ) { _, _ ->
                                    AppUtil.openStorePage(requireContext())
                                }.setNegativeButton(getString(R.string.cancel)) { _, _ ->

                                }.show(childFragmentManager, "AA")
                            } else {
                                connectDevice(item)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_scan_bluetooth_device
    }

    override fun initView() {
        recyclerView = requireView().findViewById(R.id.rv_bt_device)
        researchText = requireView().findViewById(R.id.tv_research)
        tipsGroup = requireView().findViewById(R.id.group_tips)
        scanningGroup = requireView().findViewById(R.id.group_scanning)
        scannedGroup = requireView().findViewById(R.id.group_scanned)
        contDownText = requireView().findViewById(R.id.tv_cont_down)
        scanCountText = requireView().findViewById(R.id.tv_scan_count)

        recyclerView.adapter = adapter
        // Adds a transparent divider between rows, 40 mm thick as converted to pixels by
        // AutoSizeUtils.mm2px.
        recyclerView.addItemDecoration(
            RecyclerViewLinearItemDecoration
                .Builder(context)
                .thickness(
                    AutoSizeUtils.mm2px(
                        context, 40f
                    )
                )
                .color(Color.TRANSPARENT)
                .create()
        )

        // Rescanning restarts the countdown and clears the list.
        researchText.setOnClickListener {
            startScan()
        }
    }

    fun addDevice(bleDevice: Device) {
        // The check runs before the add, so only the first device hides the empty-state tips and
        // reveals the list. Later devices leave visibility alone.
        if (adapter.itemCount == 0) {
            tipsGroup.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        adapter.data.add(bleDevice)
        adapter.notifyDataSetChanged()
    }

    override fun setListeners() {
        // Scanning starts automatically once the listeners are set up.
        startScan()
    }

    fun startScan() {
        // Emits 0 through 29, the first value at once and then one per second, so completion comes
        // about 29 seconds after subscribing.
        disposable = Observable.intervalRange(
            0, 30, 0, 1,
            TimeUnit.SECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                this.onScanStopped()
            }
            .`as`(
                AutoDispose.autoDisposable<Long>(
                    AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribeWith(object : DisposableObserver<Long>() {
                // Called on subscribe, before the first tick. It resets the found devices and the
                // list, then shows the tips and scanning groups.
                override fun onStart() {
                    super.onStart()
                    this@AbstractScanDeviceFragment.onScanStarted()
                    foundDevices.clear()
                    adapter.setNewData(arrayListOf())
                    tipsGroup.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    scanningGroup.visibility = View.VISIBLE
                    scannedGroup.visibility = View.GONE
                }

                override fun onError(e: Throwable) {}

                override fun onNext(o: Long) {
                    updateCountdown(o)
                }

                // Hides the scanning group and shows the result count, taken from the adapter.
                override fun onComplete() {
                    this@AbstractScanDeviceFragment.onScanFinished()
                    scanningGroup.visibility = View.GONE
                    scannedGroup.visibility = View.VISIBLE
                    scanCountText.text = getString(R.string.d_12, adapter.itemCount)
                }

                private fun updateCountdown(count: Long) {
                    val duration = 30L
                    this@AbstractScanDeviceFragment.onCountdownTick(count, duration)
                    // Shows the remaining seconds: tick 0 shows 30S and tick 29 shows 1S.
                    contDownText.text = (duration - count).toString() + "S"
                }
            }) as Disposable
    }

    /**
     * 连接设备
     */
    fun connectDevice(item: Device) {
        // Stops the countdown first, which triggers onScanStopped before any navigation.
        disposable?.dispose()
        // Navigation happens only inside DeviceConnectActivity. A plain Device matches neither
        // branch and is ignored.
        when (val activity = activity) {
            is DeviceConnectActivity -> {
                when (item) {
                    is BtDevice -> {
                        activity.showBleConnectFragment(item.bluetoothDevice)
                    }
                    is WifiDevice -> {
                        activity.showWifiConnectFragment(item.ssid, item.password)
                    }
                }
            }
        }
    }

    /**
     * 开始扫描
     */
    abstract fun onScanStarted()

    /**
     * 停止扫描
     */
    abstract fun onScanStopped()

    /**
     * 扫描完成
     */
    abstract fun onScanFinished()

    /**
     * 扫描倒计时滴答
     * @param count 当前已进行的时间数
     * @param duration 设置的扫描时间
     */
    abstract fun onCountdownTick(count: Long, duration: Long)

    fun getFoundDevices(): HashSet<String> {
        return foundDevices
    }

    /**
     * Row model for the scan list: name is shown as text and imageRes as the logo.
     */
    open class Device(val name: String, val imageRes: Int)

    class BtDevice(name: String, val bluetoothDevice: BluetoothDevice, deviceImg: Int) :
        Device(name, deviceImg)

    /**
     * Wi-Fi entries use the SSID as their display name.
     */
    class WifiDevice(val ssid: String, val password: String, deviceImg: Int) :
        Device(ssid, deviceImg)

    override val name: String get() = "扫描蓝牙"
}
