/*
 * Shows a dialog listing tasks fetched through SurprisedTaskViewModel, with a LoadSir cover over
 * the content that switches between loading, error and success. Once the view exists,
 * onActivityCreated wires the list, the close button and the load service, then observes the view
 * model's task state and requests data. On success, personal and daily tasks are filtered and
 * labelled by type in mapTaskText and wrapped into sectioned Task rows for the sticky header list.
 * Tapping a row's child view starts a module chosen by the task's action, and the dialog then
 * closes.
 */
package com.altavan.mall.ui.dialogFragment

import com.altavan.mall.util.ext.setupRecyclerView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.loadsir.LoadingCallback
import com.altavan.commlib.widget.loadsir.register2
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.commlib.widget.loadsir.showLoading
import com.altavan.commlib.widget.stickyheader.StickyHeaderDecoration
import com.altavan.mall.R
import com.altavan.mall.model.Task
import com.altavan.mall.model.rep.RepDailyTask
import com.altavan.mall.ui.adapter.TaskAdapter
import com.altavan.mall.viewmodel.SurprisedTaskViewModel
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.utils.AutoSizeUtils
import javax.inject.Inject

/**
 * @Description 小惊喜任务列表弹框
 */
@AndroidEntryPoint
class SurprisedTaskDialogFragment : Hilt_SurprisedTaskDialogFragment() {
    private var loadService: LoadService<*>? = null
    private val viewModel by viewModels<SurprisedTaskViewModel>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var closeButton: AlphaImageButton
    private lateinit var contentLayout: LinearLayout

    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_surprised_task, container, false)
    }

    /**
     * The width fills the parent; the height is 447 mm converted to pixels by AutoSizeUtils for
     * the current context, so the fragment must be attached when this is called.
     */
    override fun getDialogSize(): IntArray? {
        return intArrayOf(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AutoSizeUtils.mm2px(requireContext(), 447f)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView = requireView().findViewById(R.id.novice_list)
        closeButton = requireView().findViewById(R.id.btn_close)
        contentLayout = requireView().findViewById(R.id.content_layout)
        // The first access here creates the lazy adapter, and the same instance feeds the sticky
        // header decoration so headers line up with the rows.
        recyclerView.setupRecyclerView(adapter)
        recyclerView.addItemDecoration(StickyHeaderDecoration(adapter))
        closeButton.setOnClickListener { onCloseClick(it) }
        // The load service is registered before loadData so the observer's showSuccess and
        // showError calls have a target; its retry callback goes through onRetry.
        loadService = contentLayout.register2({ onRetry() }, LoadingCallback::class.java)
        loadData()
    }

    private val adapter: TaskAdapter by lazy { return@lazy createAdapter() }

    private fun loadData() {
        // Each emission rebuilds the whole list, because bindTasks replaces the adapter data
        // rather than appending to it.
        viewModel.taskState.observe(this) {
            if (it.isSuccess) {
                loadService?.showSuccess()
                bindTasks(it.data?.personTask, it.data?.everyDayTask)
            } else {
                loadService?.showError(it.errorMsg)
            }
        }
        viewModel.loadData()
    }

    /**
     * Sets the text and title resources on the given object in place and returns that same object,
     * or returns null for any type not listed so that bindTasks drops the task. Types 2 and 11
     * share one pair, as do 19 and 23; for example, type 13 gets mall_text_88 and mall_text_95.
     */
    private fun mapTaskText(it: RepDailyTask): RepDailyTask? {
        when (it.type) {
            2, 11 -> {
                it.textRes = R.string.mall_text_91
                it.titleRes = R.string.mall_text_96
            }

            13 -> {
                it.textRes = R.string.mall_text_88
                it.titleRes = R.string.mall_text_95
            }

            15 -> {
                it.textRes = R.string.mall_text_89
                it.titleRes = R.string.mall_text_97
            }

            20 -> {
                it.textRes = R.string.mall_text_92
                it.titleRes = R.string.mall_text_98
            }

            21 -> {
                it.textRes = R.string.mall_text_90
                it.titleRes = R.string.mall_text_99
            }

            22 -> {
                it.textRes = R.string.mall_text_93
                it.titleRes = R.string.mall_text_100
            }

            19, 23 -> {
                it.textRes = R.string.mall_text_87
                it.titleRes = R.string.mall_text_94
            }

            26 -> {
                it.textRes = R.string.mall_text_123
                it.titleRes = R.string.mall_text_167
            }

            36 -> {
                it.textRes = R.string.mall_text_120
                it.titleRes = R.string.mall_text_122
            }

            38 -> {
                it.textRes = R.string.mall_text_119
                it.titleRes = R.string.coin_detail_text_38
            }

            else ->
                return null
        }
        return it
    }

    /**
     * A click on a row's child view looks up the row at that position and passes its wrapped task
     * on; a missing item yields null, and the dialog still closes.
     */
    private fun createAdapter() = TaskAdapter().apply {
        setOnItemChildClickListener { adapter, view, position ->
            onTaskClick(
                getItem(position)?.task
            )
        }
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * Shows the loading cover again before requesting; the result comes back through the observer
     * set up in loadData.
     */
    private fun onRetry() {
        loadService?.showLoading()
        viewModel.loadData()
    }

    /**
     * 按任务动作跳转对应页面，然后关闭弹框
     */
    private fun onTaskClick(data: RepDailyTask?) {
        // A null task, or an action other than 1, 2 or 3, starts nothing, but the dialog is still
        // dismissed below.
        data?.let {
            when (data.action) {
                1 -> {
                    startModuleActivityManager.startModule(requireContext(), 4)
                }
                2 -> {
                    startModuleActivityManager.startHomeModule(requireContext())
                }
                3 -> {
                    startModuleActivityManager.startModule(requireContext(), 0)
                }
            }
        }
        dismissAllowingStateLoss()
    }

    /**
     * Personal tasks go first as section 1 under the mall_text_85 header, then daily tasks as
     * section 2 under mall_text_86. Tasks rejected by mapTaskText are skipped, so two null lists
     * produce an empty list.
     */
    private fun bindTasks(personTask: List<RepDailyTask>?, everyDayTask: List<RepDailyTask>?) {
        val tasks = mutableListOf<Task>()
        personTask?.forEach {
            mapTaskText(it)?.let { task ->
                tasks.add(Task(1, getString(R.string.mall_text_85), task))
            }
        }
        everyDayTask?.forEach {
            mapTaskText(it)?.let { task ->
                tasks.add(
                    Task(
                        2,
                        getString(R.string.mall_text_86), task
                    )
                )
            }

        }
        adapter.setNewData(tasks)
    }

    companion object
}
