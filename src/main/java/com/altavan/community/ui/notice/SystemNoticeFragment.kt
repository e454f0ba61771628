/*
 * Shows the system notice list below a header row for the audit notice group, loads it on start
 * and on pull-to-refresh, and routes taps. A tap first sends the read request through
 * ReadMessageObserver, which clears that row's dot, then opens the notice's detail according to
 * detailPathType. The adapter and header are lazy and are first touched in initView after the list
 * view is found; the header starts hidden and opens the audit notice list when tapped.
 */
package com.altavan.community.ui.notice

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.altavan.commlib.AppUtil
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.utils.LanguageUtils
import com.altavan.commlib.utils.RxBus
import com.altavan.community.R
import com.altavan.community.bean.SystemNoticeBean
import com.altavan.community.event.EventUploadEvent
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.ioToMain
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class SystemNoticeFragment : Hilt_SystemNoticeFragment() {
    private lateinit var systemNoticeList: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout

    private val viewModel by viewModels<NoticeViewModel>()
    /**
     * createHeaderView inflates against systemNoticeList, so this must not be read before initView
     * assigns that list.
     */
    val headerView by lazy { createHeaderView() }
    val adapter by lazy { createAdapter() }
    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    private fun createAdapter(): SystemNoticeAdapter {
        return SystemNoticeAdapter(R.layout.item_system_notice).apply {
            // Here position is the data index, used for getItem and passed on to
            // ReadMessageObserver, which adds the header count itself.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    // The read request goes out on every tap, even when there is no detail path or
                    // the type is "0".
                    markAsRead(it, position)
                    if (!it.detailPath.isNullOrEmpty()) {
                        // For example "a/b" becomes "a/b?language=X" and "a/b?x=1" becomes
                        // "a/b?x=1&language=X", where X is the parameter for the current language.
                        var detailUrl = if (it.detailPath.contains("?")) {
                            "${it.detailPath}&language=${LanguageUtils.getLanguageParam(LanguageUtils.getCurrentLanguage())}"
                        } else {
                            "${it.detailPath}?language=${LanguageUtils.getLanguageParam(LanguageUtils.getCurrentLanguage())}"
                        }
                        when(it.detailPathType){
                            "0" -> {
                                // 无需跳转
                            }
                            "1" -> {
                                //公用WEBVIEW
                                if (it.msgTitle == null) {
                                    // The default title is written back to the bean, so later taps
                                    // on this row reuse it.
                                    it.msgTitle = getString(R.string.s_133)
                                }
                                startModuleActivityManager.startModuleWithParams(context, it.msgTitle, detailUrl)
                            }
                            "2" -> {
                                //外链
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    setData(Uri.parse(detailUrl))
                                }
                                startActivity(intent)
                            }
                            "3" -> {
                                //问卷调查
                                RxBus.getInstance().post(EventUploadEvent())
                                // This type ignores detailPath and opens a fixed survey address
                                // carrying the device id, after posting an EventUploadEvent.
                                detailUrl = "https://survey.example/survey-1?d={ ${AppUtil.getDeviceId(context)}}&utm_source=app&utm_medium=notice&utm_content=notice_page&utm_campaign=notice_entry"
                                val intent = Intent().apply {
                                    action = Intent.ACTION_VIEW
                                    data = Uri.parse(detailUrl)
                                }
                                startActivity(intent)
                            }
                            else -> {
                                //默认跳转方式
                                val intent = Intent().apply {
                                    action = Intent.ACTION_VIEW
                                    // The fallback uses the raw detailPath, without the language
                                    // parameter added above.
                                    data = Uri.parse(it.detailPath)
                                }
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun markAsRead(msgItem: SystemNoticeBean, position: Int) {
        // ReadMessageObserver clears the dot as soon as this subscription starts, before the
        // server answers.
        viewModel.requestMessage(msgItem.id)
            .ioToMain()
            .subscribe(ReadMessageObserver(msgItem, this, position))
    }

    override fun initView() {
        systemNoticeList = requireView().findViewById(R.id.system_notice_list)
        refreshLayout = requireView().findViewById(R.id.refreshlayout)
        // Color 0 is fully transparent, so this only adds spacing of 10 converted by
        // AutoSizeUtils.mm2px between rows, with firstLineVisible also adding spacing above the
        // first row.
        systemNoticeList.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(requireContext()).color(
                0
            ).thickness(AutoSizeUtils.mm2px(requireContext(), 10F))
                .firstLineVisible(true).create()
        )
        systemNoticeList.adapter = adapter
        // The header becomes the adapter's first position, ahead of every notice row.
        adapter.addHeaderView(headerView)
        refreshLayout.setOnRefreshListener {
            loadData()
        }

        // The header stays hidden here until other code makes it visible.
        headerView.visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.activity_notice_system

    override val name: String get() = "系统通知"

    private fun createHeaderView(): View {
        return layoutInflater.inflate(R.layout.item_system_notice, systemNoticeList, false).apply {
            setOnClickListener {
                openAuditNoticeList(it)
            }
            findViewById<TextView>(R.id.system_notice_title).setText(R.string.s_19)
        }
    }

    private fun loadData() {
        // doFinally stops the spinner after success, error or disposal. The subscription is
        // disposed at ON_DESTROY, and a result replaces the whole list through setNewData.
        viewModel.getSystemNotices(requireContext())
            .ioToMain()
            .doFinally { stopRefresh() }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<List<SystemNoticeBean>>() {
                override fun onNext(t: List<SystemNoticeBean>) {
                    adapter.setNewData(t)
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    showToast(msg.orEmpty())
                }
            })
    }

    private fun stopRefresh() {
        // Turns the indicator off only when it is showing.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    override fun setListeners() {
        // Shows the spinner for the first load, and loadData's doFinally turns it off again.
        refreshLayout.isRefreshing = true
        loadData()
    }

    private fun openAuditNoticeList(view: View) {
        AuditNoticeListActivity.start(requireContext())
    }
}
