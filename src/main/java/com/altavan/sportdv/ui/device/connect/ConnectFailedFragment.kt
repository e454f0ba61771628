/*
 * Screen shown after a failed connection: a checkbox enables a button that opens a Wi-Fi guide
 * dialog prefilled with the SSID and password from the arguments, falling back to the device's own
 * Wi-Fi name and password. When the dialog reports a matching network, the fragment retries
 * ConnectDeviceUtils.connectDevice with itself as the lifecycle-bound view. On success a hosting
 * DeviceConnectActivity is asked to show its initial fragment. showConnectGuide reads deviceSpu,
 * which is only assigned in setListeners, so that must have run before the button is clicked.
 */
package com.altavan.sportdv.ui.device.connect

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import com.altavan.commlib.base.BaseFragment
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.widgets.DialogConnectWifiGuideNew

/**
 * 连接失败
 */
class ConnectFailedFragment : BaseFragment() {

    /**
     * Assigned from the "DEVICE" argument in setListeners; reading it earlier throws.
     */
    lateinit var deviceSpu: DeviceSpu
    /**
     * Null when newInstance got no SSID; the guide then uses deviceSpu.wifiName.
     */
    private var ssid: String? = null
    private var pwd: String? = null
    private lateinit var cbConfirm: CheckBox
    private lateinit var btnShowPwd: Button
    /**
     * Created on first use and reused on later clicks; its listener is replaced on each show.
     */
    private val guideDialog by lazy {
        DialogConnectWifiGuideNew()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_connect_bt_device_failed
    }

    override val name: String
        get() {
        return "设备连接失败"
    }

    override fun initView() {
        cbConfirm = requireView().findViewById(R.id.cb_confirm)
        btnShowPwd = requireView().findViewById(R.id.btn_show_pwd)

        // The guide button stays enabled only while the checkbox is checked; its initial state
        // comes from the layout.
        cbConfirm.setOnCheckedChangeListener { _, isChecked ->
            btnShowPwd.isEnabled = isChecked
        }

        btnShowPwd.setOnClickListener {
            showConnectGuide()
        }
    }

    override fun setListeners() {
        // Throws if the "DEVICE" argument is missing, since null is cast to a non-null type.
        deviceSpu = arguments?.getSerializable("DEVICE") as DeviceSpu
        ssid = arguments?.getString("KEY_SSID")
        pwd = arguments?.getString("KEY_PWD")
    }

    private fun showConnectGuide() {
        guideDialog.setConnectionListener(object : DialogConnectWifiGuideNew.OnConnectionListener {
            override fun onWifiMatched(ssID: String) {
                // Loading is hidden in both callbacks, so a retry never leaves it showing.
                showLoading()
                // If the host is not a DeviceConnectActivity, success only hides the loading
                // indicator.
                ConnectDeviceUtils.connectDevice(
                    ssID,
                    this@ConnectFailedFragment,
                    success = {
                        if (activity is DeviceConnectActivity) {
                            (activity as DeviceConnectActivity).showInitialFragment()
                        }
                        hideLoading()
                    },
                    failed = {
                        hideLoading()
                        showToast(getString(R.string.connect_fail))
                    }
                )
            }

            // Raised by the dialog before any connect attempt, so no loading indicator needs
            // hiding.
            override fun onConnectionError(errorCode: Int) {
                showToast(getString(R.string.connect_fail))
            }

            override fun onCloseClick() {
            }
        }).showWifiGuide(
            childFragmentManager,
            ssid ?: deviceSpu.wifiName,
            pwd ?: deviceSpu.wifiPassword,
            deviceSpu.spuWifiRegex.pattern
        )
    }

    companion object {
        fun newInstance(
            deviceSpu: DeviceSpu,
            ssid: String?,
            pwd: String?
        ): ConnectFailedFragment {
            // The bundle keys must match the ones read in setListeners; a null ssid or pwd is
            // stored as null and falls back to the device defaults.
            val fragment = ConnectFailedFragment()
            val bundle = Bundle().apply {
                putString("KEY_SSID", ssid)
                putString("KEY_PWD", pwd)
                putSerializable("DEVICE", deviceSpu)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
