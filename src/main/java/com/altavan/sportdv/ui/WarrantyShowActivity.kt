/*
 * Shows a localized warranty popup image. On tap, it reports a click event, opens a survey address
 * carrying the device UUID and tracking parameters in a browser, then finishes. The showNew intent
 * extra chooses between two variants: the value 1 uses showNewWarranty with the tappable layout
 * and the *_new images, and any other value uses the button with a localized label. The winPage
 * and warranty extras steer the campaign name and the base address. Views are bound from
 * setListeners through bindViews, while initView only wires the close controls; resources come
 * from the imported commlib R.
 */
package com.altavan.sportdv.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.R
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.sportdv.utils.ClickEventUp

class WarrantyShowActivity : BaseActivity() {
    private lateinit var warrantyImage: ImageView
    private lateinit var actionButton: Button
    private lateinit var warrantyButtonLayout: RelativeLayout
    /**
     * Both the close icon and its surrounding layout finish the activity, so a tap on either one
     * dismisses the popup.
     */
    override fun initView() {
        val closeImage: ImageView = this.findViewById(R.id.iv_warranty_close)
        val layoutCloseImage: LinearLayout = this.findViewById(R.id.ll_warranty_close)
        closeImage.setOnClickListener {
            finish()
        }
        layoutCloseImage.setOnClickListener {
            finish()
        }
    }
    /**
     * A missing showNew extra reads as 0, so only an explicit 1 selects the new variant.
     */
    private fun bindViews() {
        warrantyImage = this.findViewById(R.id.iv_warranty)
        warrantyButtonLayout = this.findViewById(R.id.tv_warranty_btn)
        actionButton = this.findViewById(R.id.iv_warranty_btn)
        val showNew = intent.getIntExtra("showNew", 0)
        if (showNew == 1) {
            showNewWarranty()
        } else {
            // This variant hides the layout and shows the button; showNewWarranty does the
            // opposite, so one tap target is visible.
            warrantyButtonLayout.visibility = View.GONE

            actionButton.visibility = View.VISIBLE
            val winPage = intent.getStringExtra("winPage")
            // Example: winPage "home" gives "device_connect_popup"; any other value, null
            // included, gives "login_popup". The same test picks utm_campaign in the address
            // below.
            val tag = if (winPage == "home") {
                "device_connect_popup"
            } else {
                "login_popup"
            }
            actionButton.setOnClickListener {
                // 触发按钮事件
                ClickEventUp.uploadToken = "popup_v1"

                // Reports the click with the device UUID, popupTag, the action "popup_click", the
                // campaign tag and the page "home", before the browser opens.
                ClickEventUp.eventUpload(AppUtil.getDeviceIdToUUID(asContext()),
                        AppUtil.popupTag,"popup_click" ,
                        tag,"home")
                // Read at click time. Null or empty falls back to the default survey address;
                // otherwise the parameters are appended after "&", so a passed address is expected
                // to carry a query part already.
                val warrantyStr = intent.getStringExtra("warranty")
                val claim: String
                if (winPage == "home") {
                    claim = if (warrantyStr.isNullOrEmpty()) {
                        "https://brand.example/survey-1?d={ ${asContext().let { AppUtil.getDeviceIdToUUID(it) }}}&utm_source=app&utm_medium=popup&utm_content=home&utm_campaign=device_connect_popup&utm_version=popup_v1"
                    } else {
                        "${warrantyStr}&d={ ${asContext().let { AppUtil.getDeviceIdToUUID(it) }}}&utm_source=app&utm_medium=popup&utm_content=home&utm_campaign=device_connect_popup&utm_version=popup_v1"
                    }
                } else {
                    claim = if (warrantyStr.isNullOrEmpty()) {
                        "https://brand.example/survey-1?d={ ${asContext().let { AppUtil.getDeviceIdToUUID(it) }}}&utm_source=app&utm_medium=popup&utm_content=home&utm_campaign=login_popup&utm_version=popup_v1"
                    } else {
                        "${warrantyStr}&d={ ${asContext().let { AppUtil.getDeviceIdToUUID(it) }}}&utm_source=app&utm_medium=popup&utm_content=home&utm_campaign=login_popup&utm_version=popup_v1"
                    }
                }
                // Because the activity finishes after the launch, a back press from the browser
                // does not return to this popup.
                openUrl(claim)
                LogUtil.logVerbose("跳转连接===> $claim")
                finish()
            }
            // The language code picks both the image and the label. A code other than the six
            // listed falls back to the English image and label.
            val language = LanguageUtils.getLanguage(this)
            when (language) {
                "en" -> {
                    Glide.with(this).load(R.drawable.warranty_en).into(warrantyImage)
                    actionButton.text = "Claim Now"
                }

                "ja" -> {
                    Glide.with(this).load(R.drawable.warranty_jp).into(warrantyImage)
                    actionButton.text = "今すぐ申し込む"
                }

                "de" -> {
                    Glide.with(this).load(R.drawable.warranty_de).into(warrantyImage)
                    actionButton.text = "Jetzt einlösen"
                }

                "fr" -> {
                    Glide.with(this).load(R.drawable.warranty_fr).into(warrantyImage)
                    actionButton.text = "Réclamer maintenant"
                }

                "es" -> {
                    Glide.with(this).load(R.drawable.warranty_es).into(warrantyImage)
                    actionButton.text = "Reclamar ahora"
                }

                "it" -> {
                    Glide.with(this).load(R.drawable.warranty_it).into(warrantyImage)
                    actionButton.text = "Ricevi ora"
                }

                else -> {
                    actionButton.text = "Claim Now"
                    Glide.with(this).load(R.drawable.warranty_en).into(warrantyImage)
                }
            }
        }
    }

    /**
     * Targets com.android.browser first with a browsable VIEW intent. If that package has no
     * matching activity, the ActivityNotFoundException is caught, the package is cleared and the
     * intent is resent so any handler can take it. A failure on the second try is not caught here.
     */
    private fun openUrl(claim: String) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(claim))
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            browserIntent.setPackage("com.android.browser")
            try {
                asContext().startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                browserIntent.setPackage(null)
                asContext().startActivity(browserIntent)
            }

    }

    /**
     * Unlike the button variant, this one reads the warranty extra once, when the view is set up.
     * Its click event always uses the "login_popup" campaign, regardless of winPage.
     */
    private fun showNewWarranty() {
        val warrantyStr = intent.getStringExtra("warranty")
        warrantyButtonLayout.visibility = View.VISIBLE

        actionButton.visibility = View.GONE
        val language = LanguageUtils.getLanguage(this)
        when (language) {
            "en" -> {
                Glide.with(this).load(R.drawable.warranty_en_new).into(warrantyImage)
            }
            "ja" -> {
                Glide.with(this).load(R.drawable.warranty_ja_new).into(warrantyImage)
            }
            "de" -> {
                Glide.with(this).load(R.drawable.warranty_de_new).into(warrantyImage)
            }
            "fr" -> {
                Glide.with(this).load(R.drawable.warranty_fr_new).into(warrantyImage)
            }
            "es" -> {
                Glide.with(this).load(R.drawable.warranty_es_new).into(warrantyImage)
            }
            "it" -> {
                Glide.with(this).load(R.drawable.warranty_it_new).into(warrantyImage)
            }

            else -> {
                Glide.with(this).load(R.drawable.warranty_en_new).into(warrantyImage)
            }
        }
        warrantyButtonLayout.setOnClickListener {
            // 触发按钮事件
            val claim: String
            // There are three cases. Null or empty uses the default address with the token
            // popup_v2, and an address containing "survey-1" also uses popup_v2. Any other address
            // uses popup_v2_survey_new. In each case, utm_version in the address matches the token
            // that was set.
            if (warrantyStr.isNullOrEmpty()) {
                ClickEventUp.uploadToken = "popup_v2"
                claim = "https://brand.example/survey-1?d={ ${asContext().let { AppUtil.getDeviceIdToUUID(it) }}}&utm_source=app&utm_medium=popup&utm_content=home&utm_campaign=login_popup&utm_version=popup_v2"
            } else if(warrantyStr.contains("survey-1")){
                ClickEventUp.uploadToken = "popup_v2"
                claim = "${warrantyStr}&d={ ${asContext().let { AppUtil.getDeviceIdToUUID(it) }}}&utm_source=app&utm_medium=popup&utm_content=home&utm_campaign=login_popup&utm_version=popup_v2"
            }else{
                ClickEventUp.uploadToken = "popup_v2_survey_new"
                claim = "${warrantyStr}&d={ ${asContext().let { AppUtil.getDeviceIdToUUID(it) }}}&utm_source=app&utm_medium=popup&utm_content=home&utm_campaign=login_popup&utm_version=popup_v2_survey_new"
            }
            ClickEventUp.eventUpload(AppUtil.getDeviceIdToUUID(asContext()),
                    AppUtil.popupTag,"popup_click" ,
                    "login_popup","home")
            openUrl(claim)
            LogUtil.logVerbose("跳转连接===> $claim")
            finish()
        }
    }


    override fun getLayoutId(): Int = R.layout.dialog_warranty2

    /**
     * bindViews runs here rather than in initView, so the lateinit views it assigns are usable
     * only after this call.
     */
    override fun setListeners() {
        bindViews()
    }
}
