/*
 * Backs the picker's RecyclerView with two lists: data for the cells and selectData for the chosen
 * media, whose order gives each item's number. Binding looks up a cell's media in selectData by id
 * and path, so a selection passed in from elsewhere still marks matching cells. Checkbox taps edit
 * selectData, renumber it, redraw every cell and hand the live list to the listener. Cell taps
 * only report the media and its position.
 */
package com.altavan.picture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altavan.commlib.utils.ToastUtil
import com.altavan.picture.R
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.glide.GlideEngine
import com.altavan.picture.helper.PictureSelectionConfig
import com.altavan.picture.listener.OnPhotoSelectChangedListener
import com.altavan.picture.util.DateUtils
import com.altavan.picture.util.PictureMimeType

/**
 * The picker's media grid: one cell a media (thumbnail, video length, GIF mark, check box with the
 * selection order). Tapping the check box selects or unselects the media within the config's
 * limits and reports the whole selection; tapping the cell reports the media and its position.
 */
class PictureImageGridAdapter(
    private val context: Context,
    private val config: PictureSelectionConfig
) : RecyclerView.Adapter<PictureImageGridAdapter.ViewHolder>() {

    /** The grid's media, in order; the screen adds pages to it directly. */
    val data: ArrayList<LocalMedia> = ArrayList()
    /**
     * The order of this list is the selection order; renumber writes it into each media's num and
     * isChecked.
     */
    private val selectData: ArrayList<LocalMedia> = ArrayList()
    private var listener: OnPhotoSelectChangedListener<LocalMedia>? = null

    fun setOnPhotoSelectChangedListener(listener: OnPhotoSelectChangedListener<LocalMedia>?) {
        this.listener = listener
    }

    /** Replaces the grid's media. */
    fun bindData(list: List<LocalMedia>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    /** Replaces the selection (a copy of the given list), renumbering it in its order. */
    fun bindSelectData(list: List<LocalMedia>) {
        // Copying first keeps later changes to the caller's list out of the selection. It also
        // keeps the call correct when given getSelectedData() itself, which clear would otherwise
        // empty before addAll.
        val copy = ArrayList(list)
        selectData.clear()
        selectData.addAll(copy)
        // There is no notify here, so cells already bound keep their old marks until the caller
        // redraws.
        renumber()
    }

    /**
     * Returns the live list, not a copy; changes made through it skip renumber.
     */
    fun getSelectedData(): ArrayList<LocalMedia> = selectData

    fun getSize(): Int = data.size

    fun isDataEmpty(): Boolean = data.isEmpty()

    fun getItem(position: Int): LocalMedia? = data.getOrNull(position)

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.picture_image_grid_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val media = data[position]
        GlideEngine.loadImage(context, media.path, holder.ivPicture)
        val isVideo = PictureMimeType.isHasVideo(media.mimeType)
        holder.tvDuration.visibility = if (isVideo) View.VISIBLE else View.GONE
        if (isVideo) {
            holder.tvDuration.text = DateUtils.formatDuration(media.duration)
        }
        holder.tvIsGif.visibility = if (PictureMimeType.isGif(media.mimeType)) View.VISIBLE else View.GONE
        val index = indexOfSelected(media)
        holder.tvCheck.isSelected = index >= 0
        // With checkNumMode the cell shows the 1-based selection order, so the second media chosen
        // reads 2.
        holder.tvCheck.text = if (index >= 0 && config.checkNumMode) (index + 1).toString() else ""
        holder.btnCheck.setOnClickListener { changeCheckboxState(media) }
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is read at tap time, so it follows moves made since binding;
            // it can be NO_POSITION (-1) while the cell is being removed.
            listener?.onItemChanged(media, holder.bindingAdapterPosition)
        }
    }

    /** Selects or unselects the media; a new choice beyond maxSelectNum (maxVideoSelectNum for videos) is refused with a toast. */
    private fun changeCheckboxState(media: LocalMedia) {
        val index = indexOfSelected(media)
        if (index >= 0) {
            // Unselecting shifts later items down, and renumber then gives them their new numbers.
            // For example, removing number 2 of 3 turns the old 3 into 2.
            selectData.removeAt(index)
        } else {
            if (selectData.size >= config.maxSelectNum) {
                ToastUtil.showToast(context, context.getString(R.string.picture_message_max_num, config.maxSelectNum))
                return
            }
            if (PictureMimeType.isHasVideo(media.mimeType)
                && selectData.count { PictureMimeType.isHasVideo(it.mimeType) } >= config.maxVideoSelectNum) {
                ToastUtil.showToast(context, context.getString(R.string.picture_message_video_max_num, config.maxVideoSelectNum))
                return
            }
            selectData.add(media)
        }
        renumber()
        // Every cell is redrawn because removing one item changes the numbers shown on other
        // cells.
        notifyDataSetChanged()
        listener?.onSelectionChanged(selectData)
    }

    private fun indexOfSelected(media: LocalMedia): Int =
        selectData.indexOfFirst { it.id == media.id && it.path == media.path }

    private fun renumber() {
        // Numbers run from 1 in list order.
        selectData.forEachIndexed { i, media ->
            media.num = i + 1
            media.isChecked = true
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPicture: ImageView = itemView.findViewById(R.id.ivPicture)
        val tvCheck: TextView = itemView.findViewById(R.id.tvCheck)
        val btnCheck: View = itemView.findViewById(R.id.btnCheck)
        val tvDuration: TextView = itemView.findViewById(R.id.tv_duration)
        val tvIsGif: TextView = itemView.findViewById(R.id.tv_isGif)
    }
}
