/*
 * Binds a Draft that holds a dynamicDraft into item_dynamic_draft. It shows the first path as the
 * image, a play marker when the first list entry has editInfo, and a formatted install time. The
 * text falls back to string s_15 when empty. The checkbox is visible only when the adapter's
 * selectMode, passed in associatedObject, is true. Its changes are written to Draft.isSelect and
 * reported through updateSelect.
 */
package com.altavan.community.ui.adapter.dynamicdraftadapter

import android.widget.CheckBox
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.community.R
import com.altavan.community.bean.Draft
import com.altavan.community.utils.setImage

class DynamicDraftProvider(private val updateSelect: () -> Unit) :
    BaseItemProvider<Draft, BaseViewHolder>() {


    override fun viewType(): Int {
        return DynamicDraftAdapter.DYNAMIC_TYPE
    }

    override fun layout(): Int {
        return R.layout.item_dynamic_draft
    }

    override fun convert(helper: BaseViewHolder, data: Draft, position: Int) {
        // The cast throws if helper.associatedObject is anything but a non-null Boolean.
        val showCheckBox: Boolean = helper.associatedObject as Boolean
        // Returns after the cast, so a draft without dynamicDraft keeps whatever the recycled view
        // last showed.
        val dynamicDraft = data.dynamicDraft ?: return
        helper.setImage(R.id.ivItemImage, dynamicDraft.getFirstPath())
        helper.setVisible(R.id.video_play, dynamicDraft.list.firstOrNull()?.editInfo != null)
        // The s_14 string is the format template, and the install time is turned into a date text
        // by TimeUtils.
        helper.setText(R.id.create_time, String.format(mContext.getString(R.string.s_14), TimeUtils.millis2String(dynamicDraft.installTime)))
        helper.setText(
            R.id.dynamic_text,
            if (dynamicDraft.text.isNullOrEmpty()) mContext.getString(R.string.s_15) else dynamicDraft.text
        )
        // setGone shows the checkbox when showCheckBox is true and hides it otherwise.
        helper.setGone(R.id.tvCheck, showCheckBox)
        // Removed first so that setting isChecked on a recycled view does not fire the previous
        // row's listener and change another Draft.
        helper.getView<CheckBox>(R.id.tvCheck).setOnCheckedChangeListener(null)
        helper.getView<CheckBox>(R.id.tvCheck).isChecked = data.isSelect
        // Each toggle writes to this row's Draft and lets the adapter recompute the select-all
        // state.
        helper.getView<CheckBox>(R.id.tvCheck).setOnCheckedChangeListener { _, isChecked ->
            data.isSelect = isChecked
            updateSelect()
        }
    }
}
