/*
 * Runs the device home screen: a list of saved camera SKUs read from app config, a carousel of
 * featured videos, a guide banner and a refreshed firmware table. Tapping a saved SKU's connect
 * button goes through location services, location permission and a Wi-Fi SSID check, then the
 * protocol's connectDevice probe. On success checkNewVersion runs, and its result or error posts
 * the model to deviceModelLiveData, whose observer opens the preview screen. The saved list lives
 * under the device_spu_list key; removing or reordering entries rewrites that key and redraws the
 * rows. Network and bus subscriptions are dropped at ON_DESTROY.
 */
package com.altavan.sportdv.ui.device

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.dialog.LinkAKASODeviceTipsDialog
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.utils.ToastUtil
import com.altavan.commlib.utils.UMengUtils
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.bean.DynamicBean
import com.altavan.community.ui.dynamics.DynamicDetailsActivity
import com.altavan.community.ui.dynamics.DynamicVideoDetailsActivity
import com.altavan.community.utils.ioToMain
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.BaseResponse
import com.altavan.sportdv.bean.GuideServiceBean
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.db.entity.FirmwareVersionBean
import com.altavan.sportdv.event.ConnectNewDeviceEvent
import com.altavan.sportdv.listener.DeviceNetworkMoniter
import com.altavan.sportdv.net.HttpMethods
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.ui.device.adapter.NewDeviceAdapter
import com.altavan.sportdv.ui.device.bean.DeviceEx
import com.altavan.sportdv.ui.device.connect.DeviceConnectActivity
import com.altavan.sportdv.utils.ClickEventUp
import com.altavan.sportdv.utils.IntentWifiSettingUtils
import com.altavan.sportdv.utils.NetworkUtils
import com.altavan.sportdv.utils.WifiUtils
import com.altavan.sportdv.widgets.DialogRequestPermissionsTips
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.concurrent.TimeUnit

class NewDeviceFragment : BaseFragment() {

    /**
     * Carries the model to open in preview; postValue accepts calls from any thread, and the
     * observer set up in init receives the value on the main thread while the fragment is at least
     * started, keeping only the latest of several quick posts.
     */
    val deviceModelLiveData = MutableLiveData<String>()

    /**
     * Counts connect results, success or failure, since the last onResume and is sent with each
     * result, so a second try in one visit reports 2.
     */
    var connectAttempts  = 0

    private val videoAdapter by lazy { createVideoAdapter() }

    private val deviceAdapter by lazy { createDeviceAdapter() }

    /**
     * Tapping a video opens the video details screen with the tapped item; a null item from
     * getItem is ignored.
     */
    private fun createVideoAdapter(): DeviceVideoAdapter {
        val adp = DeviceVideoAdapter(com.altavan.community.R.layout.item_device_video)
        adp.setOnItemClickListener { adapter, view, position ->
            val item: DynamicBean? = adp.getItem(position)
            if (item != null) {
                DynamicVideoDetailsActivity.start("精彩时刻", requireContext(), item)
            }
        }
        return adp
    }

    /**
     * Child clicks go to onDeviceChildClick for connect or delete, and whole-row clicks go to
     * onDeviceItemClick, which reacts only on the placeholder row.
     */
    private fun createDeviceAdapter(): NewDeviceAdapter {
        val adp = NewDeviceAdapter()
        adp.setOnItemChildClickListener { adapter, view, position ->
            onDeviceChildClick(adp, view, position)
        }
        adp.setOnItemClickListener { adapter, view, position ->
            onDeviceItemClick(adp, position)
        }
        return adp
    }

    private fun onDeviceItemClick( adp: NewDeviceAdapter, position: Int) {
        val deviceEx = adp.getItem(position)
        // Only the placeholder row, the single DeviceEx without a device that refreshDeviceList
        // shows when nothing is saved, opens device selection; rows holding a saved device ignore
        // whole-row taps.
        if (deviceEx == null || deviceEx.device != null) return
        //添加设备
        DeviceSelectActivity.start(
            requireContext(),
            963
        )
    }

    private fun onDeviceChildClick(adp: NewDeviceAdapter, view: View?, position: Int) {
        if(view?.id == R.id.link_btn){
            // The device may be null here; connectClick then records only the menu click.
            connectClick(adp.getItem(position)?.device)
        } else if (view?.id == R.id.del_device) {
            //删除设备
            val deviceEx = adp.getItem(position) ?: return
            // A row without a device has nothing to delete, so no dialog appears.
            val deviceSpu = deviceEx.device ?: return
            showRemoveDeviceDialog(deviceSpu)
        }
    }

    init {
        // Registered with the fragment itself as lifecycle owner, so the observer fires only while
        // the fragment is at least started and is removed when it is destroyed.
        deviceModelLiveData.observe(this, Observer {
            openDevicePreview(it)
        })
    }

    private fun openDevicePreview(deviceModel: String) {
        DevicePreviewActivity.launch(context, deviceModel)
    }

    private fun checkNewVersion(deviceModel: String) {
        // A fresh protocol for the model; only models whose feature set reports update support go
        // through the asynchronous branch.
        val fp = DeviceProtocolProvider.getInstance().createProtocol(deviceModel)
        if (fp.deviceFeature.isSupportUpdate) {
            // A true result, a false result and an error all end in postDeviceModel, and doFinally
            // hides the loading indicator that checkWifiSsid showed, whichever way the stream
            // ends.
            LogUtil.logWarningWithTag("NewDeviceFragment","checkNewVerion")
            (fp.batteryLevel as Observable<Boolean>).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { hideLoading() }
                .`as`(RxUtils.autoDispose(this))
                .subscribe(
                    { needUpdate ->
                        if (needUpdate) {
                            postDeviceModel(deviceModel)
                        } else {
                            postDeviceModel(deviceModel)
                        }
                    },
                    {
                        LogUtil.logDebugWithTagAndException(
                            "NewDeviceFragment",
                            "检查升级失败",
                            it
                        )
                        postDeviceModel(deviceModel)
                    }
                )
        } else {
            // Without update support the loading indicator is hidden and the preview is posted at
            // once.
            hideLoading()
            LogUtil.logWarningWithTag("NewDeviceFragment","not SupportUpdate start DevicePreviewActivity")
            postDeviceModel(deviceModel)
        }
        // Runs right after the check is started, not after its result, so the saved list is
        // reordered while the check may still be pending.
        updateDeviceSpuList(deviceModel)
        UMengUtils.reportEvent(requireContext(),UMengUtils.historyConnectViewEvent,UMengUtils.cameraModelChoiceEvent,deviceModel)
    }

    /**
     * requestPermission comes from BaseFragment and emits whether both location permissions were
     * granted; the subscription is dropped at ON_DESTROY.
     */
    private fun requestLocationPermission(device: DeviceSpu) {
        (requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) as Observable<Boolean>)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                {
                    onLocationPermissionResult(device, it)
                },
                {
                    printError(it)
                }
            )
    }

    private fun onLocationPermissionResult(device: DeviceSpu, granted: Boolean) {
        if (granted) {
            // The SSID is read only after location permission is granted, since Android withholds
            // it otherwise; the check is then posted to the UI thread, and nothing runs if the
            // fragment has no activity.
            val currentSsid = WifiUtils.getCurrentSsid(context)
            activity?.runOnUiThread {
                checkWifiSsid(currentSsid, device)
            }
        } else {
            // On denial a tip explains the failure, and its button opens the app's system settings
            // page so location can be granted there.
            showLoginTips(R.string.request_location_permission_failed, getString(R.string.get_grant_tips), R.string.ok, object: BaseFragment.ClickCall {
                override fun onClick() {
                    AppUtil.openAppDetailsSettings(requireContext())
                }
            })
        }
    }

    private fun checkWifiSsid(ssid: String?, spu: DeviceSpu) {
        // The model is derived from the current SSID; ssid must be non-null for the regex match
        // below.
        val deviceModel = CommonConstant.getModelFromWifiName(ssid)
        LogUtil.logVerbose("wifi ssid $ssid deviceModel$deviceModel ")
        // A match means the phone is already on the selected SKU's Wi-Fi, so the app tries to
        // connect; otherwise it guides the user to join that network.
        if (spu.spuWifiRegex.matches(ssid!!)) {
            showLoading()
            // An SSID that maps to V50X Cube while the chosen SKU is another model goes to the GIF
            // guide instead of connecting.
            if (deviceModel == "V50X Cube" && spu.skuName != "V50X_CUBE") {
                DeviceConnectionGifGuideActivity.start(requireContext(), spu, isNewPage = false)
            } else {
                // The keychain SKU waits 2000 ms on the main looper before connecting; other SKUs
                // connect at once. The !! needs the SSID to map to a model.
                if(spu == DeviceSpu.KEYCHAIN){
                    mainHandler.postDelayed(Runnable {
                        connectDevice(deviceModel!!)
                    }, 2000)
                }else{
                    connectDevice(deviceModel!!)
                }
                // Reports a ready Wi-Fi check whose camera value is skuName, a slash and the SSID,
                // with the device UUID as connection flow id.
                val map = HashMap<String, String>()
                map[UMengUtils.cameraModelKey] = spu.skuName + "/" + ssid
                map[UMengUtils.resultKey] = "ready"
                map[UMengUtils.connectionFlowIdKey] = AppUtil.getDeviceIdToUUID(context)
                UMengUtils.sendEvent(context,UMengUtils.historyWifiCheckResultEvent,map)
            }
        } else {
            // Not on the SKU's network: each SKU family gets its own way of joining it.
            when (spu) {
                DeviceSpu.KEYCHAIN -> {
                    //连接钥匙扣
                    if(!com.blankj.utilcode.util.NetworkUtils.getWifiEnabled()){
                        IntentWifiSettingUtils.openWifiPicker(requireContext())
                    }else{
                        DeviceConnectionBannerGuideActivity.start(requireContext(), spu)
                    }
                }
                DeviceSpu.BRAVE8LITE, DeviceSpu.BRAVE8, DeviceSpu.SNX91 -> {
                    //统一处理BRAVE8LITE, BRAVE8
                    val isLogicError = ssid.startsWith("AKASO-B8Lite-") || ssid.startsWith("AKASO-B8-")
                    if (isLogicError) {
                        LinkAKASODeviceTipsDialog().setPositiveButton(getString(R.string.ok)){_, _ ->
                            AppUtil.openStorePage(requireContext())
                        }.setNegativeButton(getString(R.string.cancel)){_, _ ->

                        }.show(childFragmentManager, "AA")
                        return
                    } else {
                        DeviceConnectActivity.start(requireContext(), spu)
                    }
                }
                else-> {
                    // Every other SKU gets the GIF connection guide.
                    DeviceConnectionGifGuideActivity.start(requireContext(), spu, isNewPage = false)
                }
            }
            // Reached by each unmatched-SSID path except the prefix dialog, recording which SKU's
            // preconnect guide was viewed.
            UMengUtils.reportEvent(requireContext(),UMengUtils.historyPreconnectViewEvent,UMengUtils.cameraModelChoiceEvent,spu.skuName)
        }
    }

    private fun printError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Main-looper handler for the delayed keychain connect; it is used only from methods, so it is
     * initialized before any use even though it is declared after the init block.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Network binding happens before the request is built, so connectDevice goes over the bound WLAN.
     */
    private fun connectDevice(deviceModel: String) {
        DeviceNetworkMoniter.bindToWlanNetwork()
        // connectDevice serves as the reachability probe: any onNext counts as connected, whatever its
        // Boolean. A stall past 15 s ends in a timeout error.
        (DeviceProtocolProvider.getInstance().createProtocol(deviceModel)
            .connectDevice() as Observable<Boolean>)
            .subscribeOn(Schedulers.io())
            .timeout(15, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<Boolean>(this) {
                // Any emission counts as success: the attempt counter rises, checkNewVersion takes
                // over the loading indicator and the preview, and the result is reported with
                // model, SSID and attempt count.
                override fun onNext(t: Boolean) {
                    connectAttempts++
                    AnalyticsHelper.reportEvent("连接成功","类型",deviceModel)
                    LogUtil.logWarningWithTag(
                        "NewDeviceFragment",
                        "connectDevice 成功 === $deviceModel"
                    )
                    checkNewVersion(deviceModel)
                    UMengUtils.reportConnectResult(requireContext(),
                        deviceModel+"/"+WifiUtils.getSsid(context),
                        "success","",connectAttempts.toString(), false)
                }

                // The failure path hides loading first, then either shows the connect-failed toast
                // or, in one case, carries on as if connected.
                override fun onErrorMsg(errorCode: Int, msg: String) {
                    connectAttempts++
                    AnalyticsHelper.reportEvent("连接失败","失败原因",msg)
                    hideLoading()
                    // For ek7000_mstart this exact error message is treated as reachable and goes
                    // on to checkNewVersion without the toast; the attempt is still counted and
                    // reported as a failure below.
                    if (msg == "请求地址不存在" && deviceModel == "ek7000_mstart"){
                        checkNewVersion(deviceModel)
                    } else {
                        showToast(getString(R.string.connect_fail))
                    }
                    // The SSID is read again at failure time for the log line and the fail report.
                    val ssid = WifiUtils.getSsid(requireContext())
                    LogUtil.logWarningWithTag(
                        "NewDeviceFragment",
                        "connectDevice 失败 === $msg" +
                                "\n 连接型号 $deviceModel" +
                                "\n 链接ssid" + ssid
                    )
                    UMengUtils.reportConnectResult(requireContext(),
                        deviceModel+"/"+ssid,
                        "fail",msg,connectAttempts.toString(), false)
                }
            })
    }

    private lateinit var devices_list: RecyclerView

    private lateinit var add_device_btn: AlphaImageButton
    private lateinit var tv_title: TextView

    private lateinit var video_pager: ViewPager2

    override fun initView() {
        // Views are looked up from the inflated layout here, so every lateinit view field is
        // usable only after initView.
        devices_list = requireView().findViewById(R.id.devices_list)
        add_device_btn = requireView().findViewById(R.id.add_device_btn)
        tv_title = requireView().findViewById(R.id.tv_title)
        video_pager = requireView().findViewById(R.id.video_pager)
        banner_device = requireView().findViewById(R.id.banner_device)
        tv_video_title = requireView().findViewById(R.id.tv_video_title)

        // A transparent divider (color 0) of 15 AutoSize mm is drawn before the first row and
        // after the last as well, giving even spacing around every card.
        devices_list.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(context)
                .thickness(AutoSizeUtils.mm2px(requireContext(), 15F))
                .color(0)
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create()
        )

        add_device_btn.setOnClickListener { onAddDeviceClick(it) }
        tv_title.setOnClickListener { onTitleClick(it) }
        // Reading the lazy adapters here builds them, together with their click handlers.
        devices_list.adapter = deviceAdapter
        video_pager.adapter = videoAdapter
        // Keeps three pages on each side of the current one laid out, and MarginPageTransformer
        // puts the same 15 mm gap between pages.
        video_pager.offscreenPageLimit = 3
        video_pager.setPageTransformer(MarginPageTransformer(AutoSizeUtils.mm2px(requireContext(), 15F)))
    }

    private lateinit var tv_video_title: TextView

    /**
     * Title and pager are shown or hidden together; loadVideos passes whether any video with files
     * remains.
     */
    private fun setVideoVisibility(visibility: Boolean) {
        val i = if (visibility) View.VISIBLE else View.GONE
        tv_video_title.visibility = i
        video_pager.visibility = i
    }

    /**
     * Public entry into the preview flow, called by FirmwareUpdateDialogListener on cancel and by
     * checkNewVersion after its check; postValue accepts calls from background threads.
     */
    fun postDeviceModel(deviceModel: String) {
        deviceModelLiveData.postValue(deviceModel)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_new
    }

    override val name: String
        get() {
        return "主页_设备"
    }

    private fun showRemoveDeviceDialog(device: DeviceSpu) {
        // showTips hands the clicked view to the lambda, and onRemoveDeviceConfirm decides by that
        // view's id whether removal happens.
        showTips(getString(com.altavan.community.R.string.s_33), com.pelvovik.R.string.sure, R.string.cancel) { view ->
            onRemoveDeviceConfirm(device, view)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume, so reported attempt counts cover only the current visit to this
        // screen.
        connectAttempts = 0
        // Logs a Firebase screen_view with a fixed class and screen name each time the screen
        // resumes.
        Firebase.analytics.logEvent("screen_view") {
            this.param("screen_class", "NewDeviceFragment")
            this.param("screen_name", "设备界面")
        }
    }

    override fun setListeners() {
        // Initial loads: saved devices, featured videos and the firmware table, followed by the
        // bus subscription and the banner request.
        refreshDeviceList()
        loadVideos()
        loadFirmwareVersions()
        (RxBus.getInstance().toFlowable(ConnectNewDeviceEvent::class.java) as Flowable<ConnectNewDeviceEvent>)
            .`as`(
                AutoDispose.autoDisposable<ConnectNewDeviceEvent>(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe({
                // Every ConnectNewDeviceEvent, including the one posted after a removal, reloads
                // the list from app config.
                onConnectNewDevice(it)
            }, {
                // An error ends this RxJava subscription, and it is only logged.
                onDeviceEventError(it)
            })
        bindBanner()
    }

    private lateinit var banner_device: Banner<GuideServiceBean.ItemsBean, BannerImageAdapter<GuideServiceBean.ItemsBean>>
    /**
     * Backing list shared with bannerAdapter by reference; bindBanner refills it in place instead
     * of handing the adapter a new list.
     */
    private val bannerItems = arrayListOf<GuideServiceBean.ItemsBean>()
    private val bannerAdapter = object: BannerImageAdapter<GuideServiceBean.ItemsBean>(bannerItems) {
        override fun onBindView(
            holder: BannerImageHolder?,
            data: GuideServiceBean.ItemsBean,
            position: Int,
            size: Int,
        ) {
            // holder must be non-null; each image loads with a RoundedCorners radius of 30 px.
            Glide.with(holder!!.itemView)
                .load(data.imgUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                .into(holder.imageView)
            // The click starts a plain worker thread, so openSurvey, with its network check and
            // event upload, runs off the main thread.
            holder.itemView.setOnClickListener {
                Thread {
                    openSurvey()
                }.start()
            }
        }
    }

    private fun openSurvey() {
        // With a network it uploads a click event and opens the survey in whatever app handles the
        // link; without one the retry toast is posted to the UI thread, since this runs on a
        // worker thread.
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            val deviceId = AppUtil.getDeviceIdToUUID(requireContext())

            ClickEventUp.eventUpload(
                deviceId,
                "banner",
                "entry_click",
                "",
                "device_page")
            // The device UUID goes into the d query parameter wrapped in braces, followed by fixed
            // tracking parameters naming the banner source.
            val url = "https://survey.example/survey-1?d={" +
                    "${AppUtil.getDeviceIdToUUID(requireContext())}" +
                    "}&utm_source=app&utm_medium=banner&utm_content=device_page&utm_campaign=banner_device"

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } else {
            activity?.runOnUiThread {
                showRetryToast()
            }
        }
    }

    private fun showRetryToast(){
        ToastUtil.showToast(requireContext(), requireContext().getString(R.string.internet_retry))
    }

    private fun bindBanner() {
        // Fetches guide banner items for the current app language; the request is dropped at
        // ON_DESTROY.
        HttpMethods.getInstance().cnestApi.getServiceItemGuide(LanguageUtils.getLanguage(requireContext()))
            .compose(RxUtils.composeIoScheduler())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object: HttpObserver<BaseResponse<GuideServiceBean>>(){
                override fun onNext(t: BaseResponse<GuideServiceBean>) {
                    // A null items list keeps the previous items; otherwise the shared list is
                    // replaced in place.
                    t.data.items?.let {
                        bannerItems.clear()
                        bannerItems.addAll(it)
                    }
                    // Adapter and settings are applied on every response: a rounding of 30, a
                    // lifecycle observer tied to this fragment, a 4000 ms loop and a circle
                    // indicator.
                    banner_device.setBannerRound(30F)
                        .setAdapter(bannerAdapter)
                        .addBannerLifecycleObserver(this@NewDeviceFragment)
                        .setLoopTime(4000)
                        .setIndicator(CircleIndicator(requireContext()))
                }

                override fun onErrorMsg(errorCode: Int, msg: String) {

                }

            })
    }

    /**
     * Always reports the connect menu click, then needs a non-null SKU to go further.
     */
    private fun connectClick(selectDeviceSpu: DeviceSpu?) {
        UMengUtils.reportEvent(
            requireContext(),
            UMengUtils.menuClickEvent,
            UMengUtils.menuNameKey,
            "connect"
        )
        if (selectDeviceSpu != null) {
            LogUtil.logVerboseWithTag("NewDeviceFragment", "点击连接了${selectDeviceSpu.skuName}")
            // Any transient protocol left from an earlier attempt is released before a new connect
            // starts.
            DeviceProtocolProvider.getInstance().releaseTransientProtocol()
            UMengUtils.reportCameraConnect(requireContext(),selectDeviceSpu.skuName,"history_page")
            // Location services must be on as well as the permission, because reading the SSID
            // depends on both; otherwise a tip dialog offers the system location settings.
            if (WifiUtils.isLocationEnabled(context)) {
                requestLocationPermission(selectDeviceSpu)
            } else {
                val tips = DialogRequestPermissionsTips()
                tips.setClickListener(object : DialogRequestPermissionsTips.OnClickListener {
                    override fun onConfirm() {
                        val locationSettingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(locationSettingsIntent, 887)
                    }

                    override fun onCancel() {

                    }
                })
                tips.show(childFragmentManager, "request_permissions")
            }
        }
    }

    private fun onAddDeviceClick(v: View) {
        //添加设备
        DeviceSelectActivity.start(
            requireContext(),
            963
        )
    }

    private fun onTitleClick(v: View) {
    }

    private fun onConnectNewDevice(event: ConnectNewDeviceEvent) {
        // ConnectNewDeviceEvent is posted without arguments, so the list is always re-read from
        // app config.
        refreshDeviceList()
    }

    private fun refreshDeviceList() {
        // The saved SKUs are a serialized ArrayList under device_spu_list; the nullable cast lets
        // a missing entry fall into the empty branch.
        val list = AppConfigKeeper.instance.getSerializable("device_spu_list") as ArrayList<DeviceSpu>?
        LogUtil.logVerbose("获取已连接的设备 ${list?.size}")
        // With saved SKUs each becomes a DeviceEx row and the add button shows, so two saved
        // models give two rows; with none, one empty DeviceEx placeholder fills the list, the add
        // button hides, and tapping the placeholder opens device selection.
        if (!list.isNullOrEmpty()) {
            add_device_btn.visibility = View.VISIBLE
            val adp = deviceAdapter
            adp.setNewData(list.mapTo(ArrayList(list.size)) { DeviceEx(it) })
        } else {
            deviceAdapter.setNewData(mutableListOf(DeviceEx()))
            add_device_btn.visibility = View.GONE
        }
    }

    private fun onDeviceEventError(ex: Throwable) {
        LogUtil.logDebugException("更新已连接的设备出错", ex)
    }

    private fun onRemoveDeviceConfirm(device: DeviceSpu, view: View) {
        // Only a click on the btn_left_text view removes the SKU; any other view id leaves the
        // list unchanged.
        if (view.id == com.altavan.commlib.R.id.btn_left_text) {
            val kp = AppConfigKeeper.instance
            val list = kp.getSerializable("device_spu_list") as ArrayList<DeviceSpu>?
            if (list != null && !list.isNullOrEmpty()) {
                // remove drops the first equal SKU, the list is written back, and the bus event
                // makes refreshDeviceList redraw the rows.
                list.remove(device)
                kp.putSerializable("device_spu_list", list)
                RxBus.getInstance().post(ConnectNewDeviceEvent())
            }
        }
    }

    private fun updateDeviceSpuList(deviceModel: String) {
        val kp = AppConfigKeeper.instance
        // Requires a saved list; with one or zero entries nothing is reordered.
        val list = kp.getSerializable<ArrayList<DeviceSpu>>("device_spu_list")!!
        if (list.size > 1) {
            // Moves the SKU matching the current SSID to the front, so [A, B, C] while on C's
            // Wi-Fi becomes [C, A, B]. If that SKU was not saved, remove changes nothing and it is
            // still inserted first, growing the list by one; the !! needs the SSID to map to some
            // SKU.
            val connectedDevice = CommonConstant.findSpuByWifiName(WifiUtils.getCurrentSsid(context))
            list.remove(connectedDevice)
            list.add(0, connectedDevice!!)
            kp.putSerializable("device_spu_list", list)
            refreshDeviceList()
        }
    }

    private fun loadVideos() {
        // Requests page 1 with 10 featured works and keeps only the list from the response.
        HttpMethods.getInstance().cnestApi.getWonderfulWorks(1, 10)
            .map { it.data.list }
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object : HttpObserver<List<DynamicBean>>() {
                override fun onNext(t: List<DynamicBean>) {
                    val list = ArrayList<DynamicBean>()
                    // Items without files are dropped because DeviceVideoAdapter reads each item's
                    // first file; for example 10 returned with 3 file-less leaves 7, and none left
                    // hides the section.
                    for(obj in t){
                        if (obj.files.isNullOrEmpty())continue
                        list.add(obj)
                    }
                    val count: Int = list.size
                    setVideoVisibility(count > 0)
                    videoAdapter.setNewData(list)
                }

                override fun onErrorMsg(errorCode: Int, msg: String) {
                }
            })
    }

    /**
     * The cloud's current firmware of each model replaces the firmware table, which the protocols'
     * update checks and the firmware update screen read. On error the table is left as it was.
     */
    private fun loadFirmwareVersions() {
        HttpMethods.getInstance().cnestApi
            .getVersionList(LanguageUtils.toServerLanguage(LanguageUtils.getCurrentLanguage()))
            .subscribeOn(Schedulers.io())
            .doOnNext { list ->
                val dao = LocalDataBase.getInstance().firmwareDAO
                // Runs in doOnNext on the io thread before the switch to main, so the table is
                // cleared and refilled off the main thread before onNext logs the count.
                dao.clearAll()
                dao.insertAll(list)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object : HttpObserver<List<FirmwareVersionBean>>() {
                override fun onNext(t: List<FirmwareVersionBean>) {
                    LogUtil.logVerbose("firmware versions " + t.size)
                }

                override fun onErrorMsg(errorCode: Int, msg: String) {
                }
            })
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; nothing in this class reads
         * arguments.
         */
        public fun newInstance(): NewDeviceFragment {
            val args = Bundle()
            val fragment = NewDeviceFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
