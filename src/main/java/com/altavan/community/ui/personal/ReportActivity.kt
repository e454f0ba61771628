/*
 * Lets a user pick one report reason and submit it. setListeners reads an optional
 * ReqReportDynamic from the "REPORT" extra and fills the reason list, and the adapter's click
 * handler keeps a single selection. The commit button calls commitReport, which checks login and
 * selection. It then sends types 9 and 10 to shieldUser and every other type to reportDynamic.
 * Both requests are disposed at ON_DESTROY, and both show a toast and close the screen on success.
 */
package com.altavan.community.ui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.utils.AccountUtil
import com.altavan.commlib.utils.RxBus
import com.altavan.community.R
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.ReportEvent
import com.altavan.community.bean.ReportReasonItem
import com.altavan.community.bean.req.ReqReportDynamic
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.ioToMain
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ReportActivity : Hilt_ReportActivity() {
    @Inject
    lateinit var remoteDataSource: RemoteDataSource

    /**
     * Set from the launch extra in setListeners. It is null when the activity was launched without
     * a report, and then commitReport sends nothing once its checks pass.
     */
    private var reportRequest: ReqReportDynamic? = null

    @Inject
    lateinit var startManager: IStartModuleActivityManager

    private lateinit var reportList: RecyclerView
    private lateinit var commitButton: Button
    private lateinit var closeButton: ImageView
    /**
     * Created on first access in initView, with the click handler already attached.
     */
    private val adapter by lazy { createAdapter() }

    companion object {
        /**
         * The extra is only added when report is non-null, so setListeners then reads null back.
         */
        fun launch(context: Context, report: ReqReportDynamic?) {
            val intent = Intent(context, ReportActivity::class.java)
            if (null != report) {
                intent.putExtra("REPORT", report)
            }
            context.startActivity(intent)
        }
        private fun createAdapter(): ReportAdapter {
            return ReportAdapter(R.layout.item_report_dynamic).apply {
                // Inside apply, this is the ReportAdapter itself, so the handler can reset the
                // select flag of every item.
                setOnItemClickListener { quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int -> onReasonSelected(this, quickAdapter, view, position) }
            }
        }
        // single choice: only the clicked reason stays selected
        private fun onReasonSelected(reportAdapter: ReportAdapter, quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            reportAdapter.data.forEachIndexed { index, reportReasonItem -> reportReasonItem.select = position == index }
            // A full refresh makes the row that was checked before redraw as unchecked.
            reportAdapter.notifyDataSetChanged()
        }
        private fun onCommitClick(activity: ReportActivity, view: View) {
            activity.commitReport()
        }
        private fun onBackClick(activity: ReportActivity, view: View) {
            activity.finish()
        }
    }
    override fun initView() {
        reportList = findViewById(R.id.rv_report)
        commitButton = findViewById(R.id.btn_commit)
        closeButton = findViewById(R.id.iv_back)
        reportList.adapter = this.adapter
        commitButton.setOnClickListener { onCommitClick(this, it) }
        closeButton.setOnClickListener { onBackClick(this, it) }
    }

    fun commitReport() {
        // When no one is signed in, the call is handed to startModuleFromActivity with a fixed
        // label, and nothing is submitted.
        if (!AccountUtil.isLoggedIn()) {
            startManager.startModuleFromActivity(this, "举报")
            return
        }
        // Takes the first item whose select flag is set; the click handler keeps at most one set.
        val item = adapter.data.firstOrNull { it.select }
        if (null == item) {
            showToast(getString(R.string.s_172))
            return
        }
        reportRequest?.apply {
            // The chosen reason's type is written into the request before any branch sends it.
            this@apply.type = item.type
            // types 9 and 10 are sent through the shield request instead of the report request
            if (this@apply.type == 9) {
                // Shields the dynamic by its id with to-type 0. The !! throws if dynamic or its id
                // is null, but setListeners only offers type 9 when the dynamic has a non-empty
                // id.
                submitReport(this@apply.dynamic?.id!!, 0)
                return
            } else if (this@apply.type == 10) {
                // With no dynamic, toId is used; otherwise the dynamic's uid is used, both with
                // to-type 2.
                if (this@apply.dynamic == null) submitReport(this@apply.toId, 2)
                else submitReport(this@apply.dynamic?.uid!!, 2)
                return
            }
            // Analytics are only sent for reasons that reach reportDynamic, since types 9 and 10
            // returned above.
            this@apply.sendReportAnalytics(item.name)
            // ioToMain moves the result to the main thread, and autoDisposable drops the
            // subscription at ON_DESTROY.
            this@ReportActivity.remoteDataSource.reportDynamic(this@apply).ioToMain()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@ReportActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : HttpObserver<BaseResponse<String>>(this@ReportActivity) {
                    override fun onNext(t: BaseResponse<String>) {
                        showToast(getString(R.string.s_175))
                        finish()
                    }
                    override fun onErrorMsg(errorCode: Int, msg: String?) {
                        // Error code 651 gets its own message; any other error code gets the
                        // general failure text.
                        if (errorCode == 651)  showToast(getString(R.string.s_174))
                        else showToast(getString(R.string.s_173))
                    }
                })
        }
    }

    /**
     * Unlike the reportDynamic path, a success here also posts a ReportEvent on RxBus before the
     * activity finishes.
     */
    private fun submitReport(toId: String, mToType: Int) {
        remoteDataSource.shieldUser(toId, mToType).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : HttpObserver<BaseResponse<String>>(this) {
                override fun onNext(t: BaseResponse<String>) {
                    showToast(getString(R.string.s_175))
                    RxBus.getInstance().post(ReportEvent())
                    finish()
                }
                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    if (errorCode == 651)  showToast(getString(R.string.s_174))
                    else showToast(getString(R.string.s_173))
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.activity_report

    override fun setListeners() {
        // Reads the request back from the "REPORT" extra; the result is null when launch passed
        // none.
        reportRequest = intent.getParcelableExtra("REPORT")
        val data = arrayListOf<ReportReasonItem>()
        data.add(ReportReasonItem(getString(R.string.s_162), 1))
        data.add(ReportReasonItem(getString(R.string.s_163), 2))
        data.add(ReportReasonItem(getString(R.string.s_164), 3))
        data.add(ReportReasonItem(getString(R.string.s_165), 4))
        data.add(ReportReasonItem(getString(R.string.s_166), 5))
        data.add(ReportReasonItem(getString(R.string.s_167), 6))
        data.add(ReportReasonItem(getString(R.string.s_168), 7))
        data.add(ReportReasonItem(getString(R.string.s_169), 8))
        // Reason 9 is added only when the request has a dynamic with a non-empty id, which the
        // type 9 branch in commitReport needs when it dereferences that id. Reason 10 is always
        // added.
        if (null != reportRequest && null != reportRequest?.dynamic?.id && reportRequest?.dynamic?.id!!.isNotEmpty())
            data.add(ReportReasonItem(getString(R.string.s_250), 9))
        data.add(ReportReasonItem(getString(R.string.s_251), 10))
        // Replaces the adapter's data with these reasons, in type order.
        adapter.setNewData(data)
    }
}
