/*
 * Binds a Draft that holds an editVideoDraft into the same item_dynamic_draft layout. It shows the
 * draft's cover, always shows the play marker, and uses the fixed s_15 text with its create time.
 * The checkbox works as in DynamicDraftProvider: it is visible only in select mode, with isSelect
 * written back and updateSelect called on each toggle.
 */
package com.altavan.community.ui.adapter.dynamicdraftadapter

import android.widget.CheckBox
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.altavan.community.R
import com.altavan.community.bean.Draft
import com.altavan.community.utils.setImage

class VideoDraftProvider(
    private val updateSelect: () -> Unit
) :
    BaseItemProvider<Draft, BaseViewHolder>() {


    override fun viewType(): Int {
        return DynamicDraftAdapter.VIDEO_TYPE
    }

    override fun layout(): Int {
        return R.layout.item_dynamic_draft
    }

    override fun convert(helper: BaseViewHolder, data: Draft, position: Int) {
        // This cast throws if associatedObject is anything but a non-null Boolean, so it relies on
        // DynamicDraftAdapter.convert setting it.
        val showCheckBox: Boolean = helper.associatedObject as Boolean
        // With no editVideoDraft the bind stops here, leaving the recycled view's earlier content.
        val editVideoDraft = data.editVideoDraft ?: return
        helper.setImage(R.id.ivItemImage, editVideoDraft.cover)
        helper.setVisible(R.id.video_play, true)
        helper.setText(R.id.create_time, String.format(mContext.getString(R.string.s_14), TimeUtils.millis2String(editVideoDraft.createTime)))
        // The text is always the s_15 string, since a video draft carries no text.
        helper.setText(R.id.dynamic_text, mContext.getString(R.string.s_15))
        helper.setGone(R.id.tvCheck, showCheckBox)
        // Removing the listener before setting isChecked keeps rebinding from changing the
        // previous row's Draft.
        helper.getView<CheckBox>(R.id.tvCheck).setOnCheckedChangeListener(null)
        helper.getView<CheckBox>(R.id.tvCheck).isChecked = data.isSelect
        helper.getView<CheckBox>(R.id.tvCheck).setOnCheckedChangeListener { _, isChecked ->
            data.isSelect = isChecked
            updateSelect()
        }
    }
}
