/*
 * Shows a dialog where the user ticks system labels and types custom labels, with the state held
 * in DynamicLabelViewModel. The view model's uiState supplies the system label list, and
 * selectedLabels sets which tags are ticked and how many more may be ticked. Its userLabels field
 * fills the custom tag row. Ticking or unticking a tag, tapping a custom tag or confirming typed
 * text calls back into the view model, whose observed lists then redraw the flow layouts. The
 * viewModel field has to be assigned before onViewCreated, because while it is null nothing is
 * observed or loaded.
 */
package com.altavan.community.ui.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.base.BaseDialogFragment
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.flowlayout.FlowLayout
import com.altavan.commlib.widget.flowlayout.TagAdapter
import com.altavan.commlib.widget.flowlayout.TagFlowLayout
import com.altavan.commlib.widget.loadsir.LoadingCallback
import com.altavan.commlib.widget.loadsir.register2
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.commlib.widget.loadsir.showLoading
import com.altavan.community.R
import com.altavan.community.bean.Label
import com.altavan.community.bean.SystemLabel
import com.altavan.community.ui.dynamics.viewmodel.DynamicLabelViewModel
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import me.jessyan.autosize.utils.AutoSizeUtils

class DynamicLabelDialog : BaseDialogFragment() {

    companion object {
        /**
         * Lists the hardware keys that confirm typed custom label text: Enter, Space, numpad Enter
         * and D-pad centre.
         */
        fun isConfirmKey(keyCode: Int): Boolean {
            return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
        }
    }

    /**
     * Nullable and public so the caller can inject it; every use goes through ?. so a null model
     * silently skips observing and loading.
     */
    var viewModel: DynamicLabelViewModel? = null
    lateinit var loadService: LoadService<*>

    private lateinit var layoutContent: ConstraintLayout
    private lateinit var close: AlphaImageButton
    private lateinit var systemLabel: TagFlowLayout
    private lateinit var userLabel: TagFlowLayout

    //系统标签
    private val systemLabels = mutableListOf<Label>()
    /**
     * Created lazily on first use in onViewCreated and built over the systemLabels list, which
     * updateSelection refills in place.
     */
    private val systemLabelAdapter by lazy { createSystemLabelAdapter() }

    //自定义标签
    private val userLabels = mutableListOf<Label>()
    private val userLabelAdapter by lazy { createUserLabelAdapter() }


    /**
     * Width fills the parent and height is 554 AutoSize mm units converted to pixels for this
     * device.
     */
    override fun getDialogSize(): IntArray {
        return intArrayOf(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AutoSizeUtils.mm2px(requireContext(), 554f)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_label_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutContent = requireView().findViewById(R.id.layout_content)
        close = requireView().findViewById(R.id.close)
        systemLabel = requireView().findViewById(R.id.system_label)
        userLabel = requireView().findViewById(R.id.user_label)

        // The retry callback shows the loading page again and reloads the system labels.
        loadService = layoutContent.register2({ retryLoad() }, LoadingCallback::class.java)

        viewModel?.uiState?.observe(this) { onStateChanged(it) }
        viewModel?.selectedLabels?.observe(this) { onSystemLabelsChanged(it) }
        viewModel?.userLabels?.observe(this) { onUserLabelsChanged(it) }

        close.setOnClickListener {
            onCloseClick(it)
        }

        systemLabel.adapter = systemLabelAdapter

        userLabel.adapter = userLabelAdapter
        userLabel.setOnTagClickListener { view, position, parent -> onUserTagClick(view, position, parent) }

        // Uses system labels already cached in uiState, or starts a load whose result arrives
        // through the uiState observer.
        refreshLabels()
    }

    private fun retryLoad() {
        loadService.showLoading()
        viewModel?.loadSystemLabels()
    }

    private fun onStateChanged(state: UpdateUiState<MutableList<SystemLabel>>) {
        if (state.isSuccess) {
            @Suppress("UNCHECKED_CAST") val list = state.data as List<Label>?
            showLabelsDelayed(list)
        } else {
            loadService.showError(state.errorMsg)
        }
    }

    private fun onSystemLabelsChanged(systemLabels: List<Label>?) {
        // The argument comes from selectedLabels, so it holds the selected labels. It is
        // not the system label list that the field of the same name holds.
        updateMaxSelectCount(systemLabels!!)
        // Ticks are re-derived from the current system list in uiState, so they follow
        // selectedLabels even when the change did not start in the flow layout.
        @Suppress("UNCHECKED_CAST") val list = viewModel?.uiState?.value?.data as List<Label>?
        updateSelection(systemLabelAdapter, this.systemLabels, list)
    }

    private fun onUserLabelsChanged(userLabels: List<Label>?) {
        this.userLabels.clear()
        // A null list leaves the custom row empty apart from the input slot.
        this@DynamicLabelDialog.userLabels.addAll(userLabels ?: emptyList())
        userLabelAdapter.notifyDataChanged()
    }

    private fun onCloseClick(it: View?) {
        // Closes without throwing even when it runs after the fragment's state has been saved.
        dismissAllowingStateLoss()
    }

    private fun refreshLabels() {
        @Suppress("UNCHECKED_CAST") val list = viewModel?.uiState?.value?.data as List<Label>?
        if (list.isNullOrEmpty()) {
            viewModel?.loadSystemLabels()
        } else {
            showLabelsDelayed(list)
        }
    }

    private fun onUserTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
        // The ?.let skips the input slot, for which getItem yields no label. Returning true
        // consumes the click.
        userLabelAdapter.getItem(position)?.let { viewModel?.removeLabel(it) }
        return true
    }

    private fun createUserLabelAdapter(): TagAdapter<Label> {
        return object : TagAdapter<Label>(userLabels) {
            override fun getCount(): Int {
                val count = super.getCount()
                // Adds one trailing slot for the input field while fewer than 5 custom labels
                // exist. For example, 3 labels give 4 views, the fourth being the input, and 5
                // labels give 5 views with no input.
                return if (count < 5) count + 1 else count
            }

            override fun getView(parent: FlowLayout, position: Int, t: Label?): View {
                // A null item marks the extra input slot that getCount appended.
                return if (t == null) {
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_add_label, parent, false)
                    val labelText = view.findViewById<EditText>(R.id.label_text)
                    labelText.setOnEditorActionListener { textView, actionId, event -> onEditorAction(labelText, textView, actionId, event) }
                    view
                } else {
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_custom_label, parent, false)
                    val labelText: TextView = view.findViewById(R.id.label_text)
                    labelText.text = t.text
                    view
                }
            }
        }
    }

    private fun onEditorAction(
        labelText: EditText,
        textView: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Soft keyboard actions arrive with a null event, while hardware keys arrive with an
        // event. Only ACTION_DOWN counts, so one key press adds the label once and not again on
        // key up.
        val noKeyEveDone =
            event == null && (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
        val keyEveDone = event != null && isConfirmKey(event.keyCode) && event.action == KeyEvent.ACTION_DOWN
        if (noKeyEveDone || keyEveDone) {
            // Blank or whitespace-only text shows s_190. Otherwise the trimmed text is offered to
            // the view model, and a false result or a missing model shows s_187. True is returned
            // in both cases, so the action counts as handled even when it is rejected.
            if (labelText.text.toString().trim().isEmpty()) {
                ToastUtils.showLong(R.string.s_190)
            } else {
                if (viewModel?.tryAddUserLabel(labelText.text.toString().trim()) != true) {
                    ToastUtils.showLong(R.string.s_187)
                }
            }
            return true
        }
        return false
    }

    private fun createSystemLabelAdapter(): TagAdapter<Label> {
        return object : TagAdapter<Label>(this@DynamicLabelDialog.systemLabels) {
            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                // The view model's resulting selectedLabels change comes back through
                // onSystemLabelsChanged, which recomputes the limit and re-applies the ticks.
                getItem(position)?.let { viewModel?.addLabel(it) }
            }

            override fun onUnselected(position: Int, view: View?) {
                super.onUnselected(position, view)
                getItem(position)?.let { viewModel?.removeLabelFromLists(it) }
            }

            override fun getView(parent: FlowLayout, position: Int, t: Label): View {
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_label, parent, false)
                // The root of item_label must be a TextView, or this cast throws.
                val label = view as TextView
                label.text = t.text
                return view
            }
        }
    }

    /**
     * Labels are matched by text and not by identity, so equal texts from different lists count as
     * the same label. For example, selected texts ["a","c"] over labels [a,b,c] give the selected
     * indices {0,2}. A null items list leaves the adapter empty.
     */
    private fun updateSelection(adapter: TagAdapter<Label>, labels: MutableList<Label>, items: List<Label>?) {
        labels.clear()
        val selected = viewModel?.selectedLabels?.value?.map { it.text } ?: emptyList()
        items?.let { labels.addAll(it) }
        val select = mutableSetOf<Int>()
        labels.forEachIndexed { index, label ->
            if (selected.contains(label.text)) select.add(index)
        }
        adapter.setSelectedList(select)
        adapter.notifyDataChanged()
    }

    private fun updateMaxSelectCount(systemLabels: List<Label>) {
        // With the default limit of 5, 2 selected labels and nothing yet ticked in the flow
        // layout, the limit becomes 3 + 0 = 3. At or above the limit it is pinned to the
        // current selection size, so no further tag can be ticked.
        val maxSelectCount = (viewModel?.maxLabelCount ?: 5) - systemLabels.size
        systemLabel.setMaxSelectCount(
            if (maxSelectCount > 0) {
                maxSelectCount + systemLabel.selectedList.size
            } else {
                systemLabel.selectedList.size
            }
        )
    }

    private fun showLabelsDelayed(list: List<Label>?) {
        // After 200 ms the success page is shown first, then the list is filled and its ticks are
        // applied.
        layoutContent.postDelayed({
            loadService.showSuccess()
            updateSelection(systemLabelAdapter, systemLabels, list)
        }, 200)
    }
}
