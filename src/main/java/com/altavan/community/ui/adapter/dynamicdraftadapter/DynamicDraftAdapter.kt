/*
 * Shows draft entries in two layouts chosen per item, and tracks a selection mode. The adapter
 * selects a provider per Draft, DYNAMIC_TYPE or VIDEO_TYPE. Before each bind it places selectMode
 * in the ViewHolder's associatedObject, which the providers read to show or hide the checkbox.
 * Toggling a checkbox writes Draft.isSelect, then calls back into updateSelectAllState, which
 * reports through selectAllCall whether every draft is selected.
 */
package com.altavan.community.ui.adapter.dynamicdraftadapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.altavan.community.bean.Draft

class DynamicDraftAdapter(private val selectAllCall: (Boolean) -> Unit) :
    MultipleItemRvAdapter<Draft, BaseViewHolder>(null) {
    companion object {
        const val DYNAMIC_TYPE: Int = 1
        const val VIDEO_TYPE: Int = 2
    }

    init {
        // The providers in registerItemProvider are registered through this call, before any
        // binding.
        finishInitialize()
    }

    override fun registerItemProvider() {

        mProviderDelegate.registerProvider(DynamicDraftProvider {
            updateSelectAllState()
        })
        mProviderDelegate.registerProvider(VideoDraftProvider {
            updateSelectAllState()
        })
    }

    private var selectMode = false

    fun updateSelectAllState() {
        // Reports false at the first unselected draft. Only when none is found, including an empty
        // list, does it report true.
        for (mutableLiveData in data) {
            if (!mutableLiveData.isSelect) {
                selectAllCall(false)
                return
            }
        }
        selectAllCall(true)
    }


    override fun convert(helper: BaseViewHolder, item: Draft) {
        // Providers cast this to Boolean, so it must be set before super.convert hands over to
        // them.
        helper.associatedObject = selectMode
        super.convert(helper, item)
    }


    override fun getViewType(t: Draft): Int {
        // Drafts without dynamicDraft go to VideoDraftProvider, which returns early if
        // editVideoDraft is also null.
        return if (t.dynamicDraft != null) {
            DYNAMIC_TYPE
        } else {
            VIDEO_TYPE
        }
    }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    fun setSelectMode(value: Boolean) {
        // Clears every selection on a mode switch but does not notify the adapter, so visible rows
        // show the change only on their next bind.
        for (draft in data) {
            draft.isSelect = false
        }
        this.selectMode = value
    }

    fun setAllSelected(isSelect: Boolean) {
        for (mutableLiveData in data) {
            mutableLiveData.isSelect = isSelect
        }
        // Rows are rebound so the checkboxes show the new state. Each provider removes its
        // listener before setting isChecked, so this does not call updateSelect per row.
        notifyDataSetChanged()
    }

}
