/*
 * Lists the current user's drafts from two stores: local dynamic drafts from DynamicDraftUtil and
 * edit drafts from SdkEntry. The two are merged into one list of Draft entries and sorted by time,
 * and the list is rebuilt on every resume. send_btn switches a select mode that shows a bottom bar
 * for deleting the chosen entries or selecting all of them. canExit leaves select mode before
 * allowing exit, and both the in-screen back button and the activity's back press go through it.
 * Tapping an item outside select mode opens that draft in its matching editor.
 */
package com.altavan.community.ui.draft

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelvovik.api.SdkEntry
import com.altavan.commlib.utils.AccountUtil
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.community.R
import com.altavan.community.base.BaseListFragment
import com.altavan.community.bean.Draft
import com.altavan.community.bean.DynamicDraft
import com.altavan.community.ui.adapter.dynamicdraftadapter.DynamicDraftAdapter
import com.altavan.community.ui.create.DynamicCreateActivity
import com.altavan.community.utils.DynamicDraftUtil
import com.altavan.community.utils.ioToMain
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable

class DynamicDraftFragment : BaseListFragment<Draft>() {
    lateinit var tvCheck: CheckBox
    lateinit var mAdapter: DynamicDraftAdapter
    lateinit var btn_back: AlphaImageButton
    lateinit var send_btn: AlphaTextView
    lateinit var bottom_layout: LinearLayout
    lateinit var btn_delete: AlphaImageButton

    /**
     * Passed to SdkEntry.onEditDraft; the result comes back through the activity's forwarded
     * onActivityResult.
     */
    val editRequestCode = 123

    override fun getLayoutId(): Int = R.layout.fragment_denamic_draft

    override val name: String get() = ""

    /**
     * Refresh and paging are off because loadData reads the whole list of drafts at once.
     */
    override val isRefreshEnabled: Boolean
        get() = false

    override val isPagingEnabled: Boolean
        get() = false

    override fun onResume() {
        super.onResume()
        // Reloading here makes drafts created, edited or deleted in other screens show up on
        // return.
        loadData()
    }

    override fun initAdapter() {
        tvCheck = requireView().findViewById(R.id.tvCheck)
        btn_back = requireView().findViewById(R.id.btn_back)
        send_btn = requireView().findViewById(R.id.send_btn)
        bottom_layout = requireView().findViewById(R.id.bottom_layout)
        btn_delete = requireView().findViewById(R.id.btn_delete)

        btn_back.setOnClickListener {
            if (canExit()) {
                activity?.finish()
            }
        }
        // send_btn both enters and leaves select mode, swapping its text between two string
        // resources and redrawing every row for the new mode.
        send_btn.setOnClickListener {
            if (mAdapter.isSelectMode()) {
                mAdapter.setSelectMode(false)
                bottom_layout.visibility = View.GONE
                send_btn.setText(R.string.s_29)
            } else {
                mAdapter.setSelectMode(true)
                bottom_layout.visibility = View.VISIBLE
                send_btn.setText(R.string.s_11)
            }
            mAdapter.notifyDataSetChanged()
        }
        // Each selected entry is deleted from the store it came from; the dynamic and edit parts
        // are checked separately. After the reload, the programmatic click leaves select mode.
        btn_delete.setOnClickListener {
            val data = mAdapter.data
            data.forEach {
                if (it.isSelect) {
                    if (it.dynamicDraft != null) {
                        DynamicDraftUtil.deleteDraft(it.dynamicDraft!!.id)
                    }
                    val editVideoDraft = it.editVideoDraft
                    if (editVideoDraft != null) {
                        SdkEntry.deleteDraft(requireContext(), editVideoDraft)
                    }
                }
            }
            loadData()
            send_btn.performClick()
        }
        tvCheck.setOnClickListener {
            mAdapter.setAllSelected(tvCheck.isChecked)
        }

    }

    /**
     * Returns false and leaves select mode when it is on, so the first back only ends the
     * selection.
     */
    fun canExit(): Boolean {
        if (mAdapter.isSelectMode()) {
            send_btn.performClick()
            return false
        }
        return true
    }

    override fun createAdapter(): BaseQuickAdapter<Draft, *> {
        // The adapter reports a boolean that keeps tvCheck in step with the rows' selection.
        mAdapter = DynamicDraftAdapter {
            tvCheck.isChecked = it
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val draft = mAdapter.getItem(position)
            if (draft != null && !mAdapter.isSelectMode()) {
                // Only a dynamic draft with draftId -1 opens DynamicCreateActivity; an edit draft
                // opens in the SdkEntry editor instead.
                if (draft.dynamicDraft?.draftId == -1) {
                    draft.dynamicDraft?.let {
                        DynamicCreateActivity.startWithDraft(requireActivity(), it)
                    }
                }

                draft.editVideoDraft?.let {
                    SdkEntry.onEditDraft(requireContext(), it, editRequestCode)
                }
            }
        }
        return mAdapter
    }

    override fun loadData() {
        Observable.create<List<Draft>> {
            val list = ArrayList<Draft>()
            val dynamicDrafts = DynamicDraftUtil.getDrafts()
            val editIdList = ArrayList<Int>()
            val dynamicList = ArrayList<DynamicDraft>()
            // A user draft whose draftId is not -1 stores the id of an SDK draft. For example,
            // user draftIds [-1, 7, 9] and SDK ids [7, 8] give one dynamic entry plus the SDK
            // draft 7; drafts 8 and 9 are left out.
            dynamicDrafts.forEach {
                // Only the current user's drafts; draftId -1 marks a plain dynamic draft
                if (it.loginId == AccountUtil.userId) {
                    if (it.draftId == -1) {
                        dynamicList.add(it)
                    } else {
                        editIdList.add(it.draftId)
                    }
                }
            }
            val draftList = SdkEntry.getDraftList(requireContext())
            val filter = draftList.filter {
                editIdList.contains(it.id)
            }
            list.addAll(dynamicList.map {
                Draft(it, null)
            })
            list.addAll(filter.map {
                Draft(null, it)
            })

            // Sorted in ascending order of getTime().
            if (list.size > 1) {
                list.sortBy {
                    it.getTime()
                }
            }
            it.onNext(list)
            it.onComplete()
        }
            .ioToMain()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe({
                setData(it)
            }, {
                // Any error while building the list shows the error state instead of the data.
                showErrorState(getString(R.string.s_45))
            })
    }
}
