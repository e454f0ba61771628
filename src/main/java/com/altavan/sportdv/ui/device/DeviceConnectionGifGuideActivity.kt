/*
 * Shows one guide image for connecting a camera and reports analytics when the user continues or
 * opens the FAQs. The image is animated as a GIF except for a listed set of models. start passes
 * the DeviceSpu and an IS_NEW_PAGE flag. initView stores that flag through setAddNew, defaulting
 * to true, binds the views and picks the tips text. setListeners loads the first guide item and
 * the model-specific warning. The stored flag, read back through isAddNew(), chooses between
 * add-new and history events both when the screen loads and when the next button is pressed.
 * onNextClick raises an attempt counter before reporting and then calls onConnectClick.
 */
package com.altavan.sportdv.ui.device

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.UMengUtils
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceGuideBean
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.ui.profile.FAQsActivity
import com.altavan.sportdv.utils.ClickEventUp
import com.altavan.sportdv.utils.ClickUtil

class DeviceConnectionGifGuideActivity : BaseConnectionGuideActivity() {
    companion object {
        fun start(context: Context, device: DeviceSpu, isNewPage: Boolean) {
            val intent = Intent(context, DeviceConnectionGifGuideActivity::class.java)
            intent.putExtra("DEVICE", device)
            intent.putExtra("IS_NEW_PAGE", isNewPage)
            context.startActivity(intent)
        }
    }

    private lateinit var tipsView: TextView
    private lateinit var deviceNameView: TextView
    private lateinit var sureCheck: CheckBox
    private lateinit var previewButton: Button
    private lateinit var guideImage: AppCompatImageView
    private lateinit var faqsLayout: LinearLayout
    private lateinit var warningView: TextView

    override fun initView() {
        super.initView()
        setAddNew(intent.getBooleanExtra("IS_NEW_PAGE", true))
        tipsView = findViewById(R.id.tv_main_tips)
        deviceNameView = findViewById(R.id.tv_main_dv_name)
        previewButton = findViewById(R.id.btn_main_preview)
        sureCheck = findViewById(R.id.sure_check)
        guideImage = findViewById(R.id.iv_device_guide)
        faqsLayout = findViewById(R.id.ll_device_faqs)
        warningView = findViewById(R.id.tv_warning_tips)
        // Models in isSpecialDevice get connect_tips_0; any other model keeps the text tipsView
        // already has.
        val isSpecialDevice = isSpecialDevice()
        if (isSpecialDevice) {
            tipsView.text = getString(R.string.connect_tips_0)
        }
        deviceNameView.text = spu.skuName
        previewButton.setOnClickListener(this::onNextClick)
        faqsLayout.setOnClickListener(this::onFaqsClick)
    }

    /**
     * Only EK7000 and GO9_MSTAR show a warning. EK7000 stacks three strings on separate lines.
     * GO9_MSTAR joins two strings with no separator and narrows the text with 150 px side padding
     * given in raw pixels. Every other model hides the view.
     */
    private fun updateWarningTips() {
        when (spu) {
            DeviceSpu.EK7000 -> {
                warningView.visibility = View.VISIBLE
                warningView.text = getString(R.string.faqs_tips) + "\n" + getString(R.string.press_wifi) + "\n" + getString(
                    R.string.press_close_wifi
                )
            }

            DeviceSpu.GO9_MSTAR -> {
                warningView.visibility = View.VISIBLE
                warningView.setPadding(150, 0, 150, 0)
                warningView.text = getString(R.string.faqs_tips) + getString(R.string.keychain3_wifi_tips)
            }

            else -> {
                warningView.visibility = View.GONE
            }
        }
    }

    /**
     * True for exactly eight models. These get the connect_tips_0 text and a still image, while
     * every other model gets an animated GIF.
     */
    private fun isSpecialDevice(): Boolean {
        return spu == DeviceSpu.BRAVE7 || spu == DeviceSpu.BRAVE6PLUS || spu == DeviceSpu.V50ELITE || spu == DeviceSpu.V50X || spu == DeviceSpu.BRAVE4 || spu == DeviceSpu.BRAVE4PRO || spu == DeviceSpu.V50PRO || spu == DeviceSpu.BRAVE7LE
    }

    override fun getLayoutId(): Int = R.layout.activity_device_connection_guide

    /**
     * Needs guideImage and warningView bound by initView. It also needs a guide list with at least
     * one item, because get(0) throws on an empty list. Only the first guide item is ever shown.
     */
    override fun setListeners() {
        val items: List<DeviceGuideBean> = CommonConstant.getDeviceGuides(spu.skuName) as List<DeviceGuideBean>
        val isSpecialDevice = isSpecialDevice()
        if (isSpecialDevice) {
            // Special models load the resource as a plain drawable. The else branch uses asGif()
            // so Glide decodes it as an animated GIF.
            Glide.with(this)
                .load(items.get(0).drawableRes)
                .into(guideImage)
        } else {
            Glide.with(this)
                .asGif()
                .load(items.get(0).drawableRes)
                .into(guideImage)
        }
        updateWarningTips()

        // The preconnect view event is sent only in the add-new flow; history entries send nothing
        // here.
        if (isAddNew()) {
            UMengUtils.reportEvent(this, UMengUtils.newPreconnectViewEvent, UMengUtils.cameraModelKey, spu.skuName)
        }
    }

    fun onNextClick(v: View) {
        // Taps that ClickUtil reports as fast clicks are dropped and only logged, before the
        // checkbox or the counter is touched.
        if (ClickUtil.isFastClick()) {
            LogUtil.logDebugWithTag("devuser", "快速点击")
            return
        }
        if (!sureCheck.isChecked) {
            showToast(getString(com.altavan.community.R.string.s_36))
            return
        }
        // The counter rises before any event is built, so the attemptNo sent includes this click.
        // For example, a stored 2 is reported as 3. An unticked checkbox returns earlier and does
        // not count as an attempt.
        setConnectDuration(getConnectDuration() + 1)
        AnalyticsHelper.logEvent("点击“下一步”按钮")
        ClickEventUp.eventUpload(AppUtil.getDeviceIdToUUID(this), "", "camera_connect", "", "")
        UMengUtils.reportCameraConnect(this, spu.skuName, "add_page")
        // The add-new event also carries the device UUID as the connection flow id; the history
        // event sends only the model and the attempt number.
        if (isAddNew()) {
            val map = hashMapOf<String, Any?>()
            map[UMengUtils.cameraModelKey] = spu.skuName
            map[UMengUtils.attemptNoKey] = getConnectDuration()
            map[UMengUtils.connectionFlowIdKey] = AppUtil.getDeviceIdToUUID(asContext())
            UMengUtils.sendEvent(this, UMengUtils.newCameraLivePreviewClickEvent, map)
        } else {
            val map = hashMapOf<String, Any?>()
            map[UMengUtils.cameraModelKey] = spu.skuName
            map[UMengUtils.attemptNoKey] = getConnectDuration()
            UMengUtils.sendEvent(this, UMengUtils.historyLivePreviewClickEvent, map)
        }
        // Connecting starts only after all the events above have been sent.
        onConnectClick()
    }

    fun onFaqsClick(v: View) {
        if (ClickUtil.isFastClick()) {
            LogUtil.logDebugWithTag("devuser", "快速点击")
            return
        }
        // The FAQ screen opens before the event is sent. The event tags the flow as add_new or
        // history from isAddNew().
        ActivityUtils.startActivity(Intent(this, FAQsActivity::class.java))
        val map = hashMapOf<String, Any?>()
        map[UMengUtils.cameraModelKey] = spu.skuName
        map[UMengUtils.entrySourceKey] = if (isAddNew()) "add_new" else "history"
        map[UMengUtils.connectionFlowIdKey] = AppUtil.getDeviceIdToUUID(asContext())
        UMengUtils.sendEvent(this, UMengUtils.cameraFaqClickEvent, map)
    }
}
