/*
 * Binds WebFilterInfo entries to filter thumbnails, each with a name, a cover, a selection ring
 * and download progress. The selected item is tracked by adapter position in selectedPosition.
 * Download progress is tracked per position in progressMap: updateProgress fills it, and the entry
 * is removed when progress reaches 100 or when updateLocalPath stores the downloaded path and
 * saves the item through FilterData. Each bind reads both values to set the checked state, the
 * progress and the text activation.
 */
package com.altavan.picture.adapter

import android.text.TextUtils
import android.util.SparseArray
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.picture.R
import com.dalrivio.camera.model.WebFilterInfo
import com.dalrivio.publik.database.FilterData
import com.pelvovik.ui.ExtCircleSimpleDraweeView

class PictureFilterItemAdapter :
    BaseQuickAdapter<WebFilterInfo, BaseViewHolder>(R.layout.picture_item_filter) {

    /**
     * Keyed by adapter position. An entry exists only while that item has a progress report below
     * 100 and no local path has been stored.
     */
    val progressMap = SparseArray<Int>()

    private var selectedPosition = 0

    fun getSelectedPosition() = selectedPosition

    override fun convert(helper: BaseViewHolder, item: WebFilterInfo) {
        helper.setText(R.id.filter_text, item.name)
        val cover = item.cover
        // A cover made only of digits is taken as a drawable resource id. Any other cover, an
        // empty one included, is passed to Glide to load.
        if (!TextUtils.isEmpty(cover) && TextUtils.isDigitsOnly(cover)) {
            helper.setImageResource(R.id.filter_image, cover.toInt())
        } else {
            Glide.with(helper.itemView).load(item.cover).into(helper.getView<ImageView>(R.id.filter_image))
        }
        updateItemState(helper, item)
    }

    fun updateLocalPath(nItemId: Int, path: String?): WebFilterInfo? {
        val filterInfo = getItem(nItemId)
        filterInfo?.localPath = path
        FilterData.getInstance().update(filterInfo)
        progressMap.remove(nItemId)
        notifyItemChanged(nItemId)
        return filterInfo
    }

    fun updateProgress(nItemId: Int, progress: Int) {
        progressMap.put(nItemId, progress)
        // A report of 100 removes the entry, so the next bind falls back to the default progress.
        if (progress == 100) {
            progressMap.remove(nItemId)
        }
        notifyItemChanged(nItemId)
    }

    /**
     * With notify set to false, the position changes without a redraw, and rows show the new
     * selection only when they are bound again.
     */
    fun setSelectedPosition(position: Int, notify: Boolean = true) {
        selectedPosition = position
        if (notify) {
            notifyDataSetChanged()
        }
    }

    private fun updateItemState(helper: BaseViewHolder, item: WebFilterInfo) {
        val isSelected = selectedPosition == helper.adapterPosition
        val filterImage = helper.getView<ExtCircleSimpleDraweeView>(R.id.filter_image)
        filterImage.setChecked(isSelected)
        // With no entry, progress defaults to 100 for the selected item and 0 for the others. For
        // example, an unselected item with 40 stored shows 40, and a selected item with nothing
        // stored shows 100.
        val progress = progressMap.get(helper.adapterPosition, if (isSelected) 100 else 0)
        filterImage.setProgress(progress)
        val filterText = helper.getView<TextView>(R.id.filter_text)
        filterText.isActivated = isSelected
    }

}
