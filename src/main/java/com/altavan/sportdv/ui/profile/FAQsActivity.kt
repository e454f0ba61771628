/*
 * Builds and shows a fixed FAQ list with four headings, each followed by its questions. initData
 * assembles heading and question entries from string resources in display order, then setFaqRv
 * hands them to a multi-type adapter that renders headings and questions with separate layouts.
 * Tapping a question opens a tips dialog with that entry's details. The root view is padded by the
 * navigation bar insets so content stays clear of the system bar.
 */
package com.altavan.sportdv.ui.profile

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.base.BaseActivity
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.FAQsBean

class FAQsActivity : BaseActivity() {

    private lateinit var faqTitleBar: View
    private lateinit var faqRv: RecyclerView

    override fun getLayoutId(): Int {
        return R.layout.activity_faqs
    }

    override fun initView() {

        // The listener runs on each insets dispatch to cl_faqs, so the padding follows later
        // changes to the navigation bar size.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cl_faqs)) { v: View, insets ->
            applyNavigationInsets(v, insets)
        }
        faqTitleBar = findViewById(R.id.faq_title_bar)
        faqRv = findViewById(R.id.rv_faqs)
        // A color resource loaded through getDrawable yields a plain fill of that color for the
        // title bar background.
        faqTitleBar.setBackground(ContextCompat.getDrawable(this, R.color.white))
        val ivLeftButton = faqTitleBar.findViewById<ImageView>(R.id.iv_left_button)
        val tvTitle = faqTitleBar.findViewById<TextView>(R.id.tv_title)
        ivLeftButton.setOnClickListener {
            onBackClick(it)
        }
        ivLeftButton.setImageResource(com.altavan.icon.R.drawable.icon_back_black)
        tvTitle.text = "FAQs"
        tvTitle.setTextColor(Color.parseColor("#574F61"))
    }

    override fun initData() {

        // The order of adds is the display order: each heading entry goes in just before the
        // questions under it.
        var faqList = ArrayList<FAQsBean>()

        // Questions drop their colons; answers drop the leading item number.
        val appNotes = FAQsBean(true, getString(R.string.app_notes))
        // Unlike the other questions, this one's text is used as-is, and its details are two
        // strings joined without a separator.
        val zyTips = FAQsBean(
            false,
            getString(R.string.zhongyao_tips),
            getString(R.string.app_notes_follows) + getString(R.string.app_notes_use)
        )
        faqList.add(appNotes)
        faqList.add(zyTips)

        val aboutWifi = FAQsBean(true, getString(R.string.about_wifi))
        // Worked case: a resource reading "1.Title:" gives the question "1.Title" and the details
        // "Title:" followed by the follow-up string. replace strips every match, not only the
        // leading one, and both the ASCII and the full-width colon are removed.
        val noWifi = FAQsBean(
            false,
            getString(R.string.not_search_wifi).replace(":", "").replace("：", ""),
            getString(R.string.not_search_wifi)
                .replace("1.", "") + getString(R.string.not_search_wifi_follows)
        )
        val noLinkWifi = FAQsBean(
            false,
            getString(R.string.could_not_link_wifi_follows)
                .replace(":", "").replace("：", ""),
            getString(R.string.could_not_link_wifi_follows)
                .replace("2.", "") + getString(R.string.not_link_wifi_follows)
        )
        val disconnectWifi = FAQsBean(
            false,
            getString(R.string.wifi_disconnect)
                .replace(":", "").replace("：", ""),
            getString(R.string.wifi_disconnect)
                .replace("3.", "") + getString(R.string.wifi_disconnect_follows)
        )
        // The number stripped from the details restarts at 1 in each group and must match the
        // prefix in the resource text, or the prefix stays in the details.
        val connectWifiFailth = FAQsBean(
            false,
            getString(R.string.faqs_wifi_connect_fail).replace(":", "").replace("：", ""),
            getString(R.string.faqs_wifi_connect_fail)
                .replace("4.", "") + getString(R.string._1_wifi_2_icon_3)
        )
        faqList.add(aboutWifi)
        faqList.add(noWifi)
        faqList.add(noLinkWifi)
        faqList.add(disconnectWifi)
        faqList.add(connectWifiFailth)

        val aboutAppUser = FAQsBean(true, getString(R.string.about_app_user))
        val appUse = FAQsBean(
            false, getString(R.string.about_app_use_title)
                .replace(":", "").replace("：", ""),
            getString(R.string.about_app_use_title)
                .replace("1.", "") + getString(R.string.about_app_user_follows)
        )
        val noPreview = FAQsBean(
            false, getString(R.string.without_preview)
                .replace(":", "").replace("：", ""),
            getString(R.string.without_preview)
                .replace("2.", "") + getString(R.string.without_preview_follows)
        )
        val exceptionRecord = FAQsBean(
            false, getString(R.string.record_exception)
                .replace(":", "").replace("：", ""),
            getString(R.string.record_exception)
                .replace("3.", "") + getString(R.string.record_exception_follows)
        )
        val crashApp = FAQsBean(
            false, getString(R.string.crash_app_operartion)
                .replace(":", "").replace("：", ""),
            getString(R.string.crash_app_operartion)
                .replace("4.", "") + getString(R.string.crash_app_operartion_follows)
        )
        faqList.add(aboutAppUser)
        faqList.add(appUse)
        faqList.add(noPreview)
        faqList.add(exceptionRecord)
        faqList.add(crashApp)

        val aboutDownload = FAQsBean(true, getString(R.string.about_download_title))
        val cannotRead = FAQsBean(
            false, getString(R.string.sd_not_read_file)
                .replace(":", "").replace("：", ""),
            getString(R.string.sd_not_read_file)
                .replace("1.", "") + getString(R.string.sd_not_read_file_follows)
        )
        val downloadErr = FAQsBean(
            false, getString(R.string.download_file_error)
                .replace(":", "").replace("：", ""),
            getString(R.string.download_file_error)
                .replace("2.", "") + getString(R.string.download_file_error_follows)
        )
        val cannotExport = FAQsBean(
            false, getString(R.string.not_export)
                .replace(":", "").replace("：", ""),
            getString(R.string.not_export)
                .replace("3.", "") + getString(R.string.not_export_follows)
        )
        val ExportPlayErr = FAQsBean(
            false, getString(R.string.export_play_exception)
                .replace(":", "").replace("：", ""),
            getString(R.string.export_play_exception)
                .replace("4.", "") + getString(R.string.export_play_exception_follows)
        )
        faqList.add(aboutDownload)
        faqList.add(cannotRead)
        faqList.add(downloadErr)
        faqList.add(cannotExport)
        faqList.add(ExportPlayErr)

        setFaqRv(faqList)
    }

    fun setFaqRv(faqList: ArrayList<FAQsBean>) {
        faqRv.layoutManager = LinearLayoutManager(this)
        // A new adapter is created on each call, with item type 1 mapped to the heading layout and
        // type 2 to the question layout; the type itself comes from FAQsBean.
        faqRv.adapter = object : BaseMultiItemQuickAdapter<FAQsBean, BaseViewHolder>(faqList) {
            init {
                addItemType(1, R.layout.faqs_title)
                addItemType(2, R.layout.faqs_content)
            }

            override fun convert(helper: BaseViewHolder, item: FAQsBean) {
                // Any type other than 1 is bound as a question row.
                if (item.itemType == 1) {
                    val faqTitle = helper.getView<TextView>(R.id.tv_faqs_title)
                    faqTitle.text = item.faqContent
                } else {
                    val faqTitle = helper.getView<TextView>(R.id.tv_faqs_content)
                    faqTitle.text = item.faqContent
                    // The listener is reset on every bind, so a recycled row always opens the
                    // details of the item it currently shows; heading rows never get one because
                    // they use a separate view type.
                    helper.itemView.setOnClickListener {
                        onItemClick(item, it)
                    }
                }

            }
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onItemClick(bean: FAQsBean, view: View) {
        // The dialog uses the tips title, the tapped entry's details as its message, and a confirm
        // label taken from another module's resources.
        showLoginTips(R.string.tips_title, bean.faqDetails, com.pelvovik.R.string.sure)
    }

    /**
     * Padding all four sides with the navigation bar insets keeps the title bar and list clear of
     * the system navigation area.
     */
    private fun applyNavigationInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        v.setPadding(
            navigationInsets.left,
            navigationInsets.top,
            navigationInsets.right,
            navigationInsets.bottom
        )
        // The insets are returned unchanged rather than consumed.
        return insets
    }
}
