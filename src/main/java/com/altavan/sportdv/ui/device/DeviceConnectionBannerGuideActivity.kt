/*
 * Shows a swipeable set of guide images for connecting a camera and lets the user move on once
 * they tick a confirmation box. The images are picked by the device's skuName. initView binds the
 * views and attaches a lazily built quick adapter to a ViewPager2. setListeners fills that adapter
 * with the guide list and gives the page indicator the same count. While the pager scrolls, the
 * tips text and the indicator follow the current page, and for KEYCHAIN the pager height is
 * recomputed. The next button routes to onNextClick, which goes no further until the checkbox is
 * ticked.
 */
package com.altavan.sportdv.ui.device

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.community.widget.BannerIndicatorView
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceGuideBean
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.utils.ClickEventUp

import me.jessyan.autosize.utils.AutoSizeUtils

import kotlin.math.min

class DeviceConnectionBannerGuideActivity : NewBaseConnectionGuideActivity() {
    companion object {
        fun start(context: Context, device: DeviceSpu) {
            val intent = Intent(context, DeviceConnectionBannerGuideActivity::class.java)
            intent.putExtra("DEVICE", device)
            context.startActivity(intent)
        }
    }

    private lateinit var viewPager: ViewPager2
    private lateinit var deviceNameView: TextView
    private lateinit var operatingTipsView: TextView
    private lateinit var indicatorView: BannerIndicatorView
    private lateinit var sureCheck: CheckBox
    private lateinit var previewButton: Button
    private lateinit var tipsView: TextView

    /**
     * Built on first access; each page loads its item's drawableRes into the item layout's image
     * view through Glide.
     */
    private val adapter by lazy {
        object :
            BaseQuickAdapter<DeviceGuideBean, BaseViewHolder>(R.layout.item_connect_guide) {

            override fun convert(holder: BaseViewHolder, item: DeviceGuideBean?) {
                Glide.with(asContext()).load(item?.drawableRes).into(holder.getView<ImageView>(R.id.image))
            }
        }
    }

    override fun initView() {
        super.initView()
        viewPager = findViewById(R.id.viewpager2)
        deviceNameView = findViewById(R.id.tv_main_dv_name)
        operatingTipsView = findViewById(R.id.tv_operating_tips)
        indicatorView = findViewById(R.id.indicator)
        sureCheck = findViewById(R.id.sure_check)
        previewButton = findViewById(R.id.btn_main_preview)
        tipsView = findViewById(R.id.tv_tips)
        deviceNameView.text = deviceSpu.skuName
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // ViewPager2 calls this repeatedly during a swipe, and position is the page currently
            // at the leading edge, so the tips text and the indicator follow that page until the
            // swipe settles.
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                val item = adapter.getItem(position)!!
                // Pages with empty or null tips hide the tips view entirely (GONE), so the space
                // it took is freed.
                if (!TextUtils.isEmpty(item.tips)) {
                    operatingTipsView.visibility = View.VISIBLE
                    operatingTipsView.text = item.tips
                } else {
                    operatingTipsView.visibility = View.GONE
                }
                indicatorView.setCurrentPosition(position)
                // Only KEYCHAIN resizes the pager: its third page (index 2) gets the taller shape,
                // and every other page gets the shorter one.
                if (deviceSpu == DeviceSpu.KEYCHAIN) {
                    val isThird = position == 2
                    if (isThird) {
                        updateViewPagerHeight(true)
                    } else {
                        updateViewPagerHeight(false)
                    }
                }
            }
        })
        deviceNameView.text = deviceSpu.skuName
        previewButton.setOnClickListener(this::onNextClick)
    }

    override fun getAnchorView(): View = viewPager

    override fun getLayoutId(): Int = R.layout.activity_device_connection_banner_guide

    /**
     * Height is derived from the current layout width. With a width of 910 px, the third page asks
     * for 1000 px (910 / 0.91), cut down to the gap above tipsView minus the indicator, the tips
     * text and two 15 mm margins. Other pages get 623 px (910 / 1.46).
     */
    private fun updateViewPagerHeight(isThird: Boolean) {
        val lp = viewPager.layoutParams
        if (isThird) {
            // Taller page, but never taller than the space left above the tips text
            lp.height = min(
                (lp.width / 0.91f).toInt(),
                tipsView.top - viewPager.top - indicatorView.height - operatingTipsView.height - AutoSizeUtils.mm2px(asContext(), 15f) * 2
            )
        } else {
            lp.height = (lp.width / 1.46f).toInt()
        }
        // Assigning the params back makes the view request a new layout with the changed height.
        viewPager.layoutParams = lp
    }

    /**
     * Uses indicatorView, which is bound in initView, so it must run after initView or the
     * lateinit access throws.
     */
    override fun setListeners() {
        super.setListeners()
        // The unchecked cast treats whatever getDeviceGuides returns for this skuName as
        // DeviceGuideBean items. The indicator count comes from the same list, so there is one dot
        // per page.
        val items: List<DeviceGuideBean> = CommonConstant.getDeviceGuides(deviceSpu.skuName) as List<DeviceGuideBean>
        adapter.setNewData(items)
        indicatorView.setItemCount(items.size)
    }

    /**
     * An unticked checkbox only shows a toast and returns, so no analytics are logged and no
     * permission check starts. Otherwise the click is logged, checkLocationPermission(false) is
     * called, and a camera_connect event is uploaded with the device UUID.
     */
    fun onNextClick(v: View) {
        if (!sureCheck.isChecked) {
            showToast(getString(com.altavan.community.R.string.s_36))
            return
        }
        AnalyticsHelper.logEvent("点击“下一步”按钮")
        checkLocationPermission(false)
        ClickEventUp.eventUpload(AppUtil.getDeviceIdToUUID(this), "", "camera_connect", "", "")
    }
}
