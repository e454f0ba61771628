/*
 * Shows media folders as rows with a cover image, a title, an image count and a sign that appears
 * when the folder has checked items. bindFolders replaces the whole folder list and redraws every
 * row. Tapping a row moves the single checked flag onto that folder, redraws, and then reports the
 * folder to the listener set by setOnAlbumItemClickListener. The folder objects are changed in
 * place, so their isChecked flags also change in the list that getFolders returns.
 */
package com.altavan.picture.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.altavan.picture.R
import com.altavan.picture.entity.LocalMediaFolder
import com.altavan.picture.glide.GlideEngine
import com.altavan.picture.listener.OnAlbumItemClickListener

class PictureAlbumDirectoryAdapter : RecyclerView.Adapter<PictureAlbumDirectoryAdapter.ViewHolder>() {

    private var albumItemListener: OnAlbumItemClickListener? = null

    /**
     * Declared nullable, but every assignment in this class replaces null with an empty list.
     */
    private var folders: List<LocalMediaFolder>? = arrayListOf()

    fun bindFolders(folders: List<LocalMediaFolder>?) {
        this.folders = folders ?: arrayListOf()
        notifyDataSetChanged()
    }

    /**
     * Returns the held list itself, not a copy, so callers see the isChecked changes that row
     * clicks make.
     */
    fun getFolders(): List<LocalMediaFolder> {
        return folders ?: arrayListOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.picture_album_folder_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return folders?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding for a position past the end of the list, which leaves the holder
        // as it was.
        folders?.getOrNull(position)?.run {
            var folderName: String? = this.name
            val imageNum = this.imageNum
            val firstImagePath = this.firstImagePath
            val isChecked = this.isChecked
            var checkedNum = this.checkedNum
            // INVISIBLE rather than GONE keeps the sign's space in the layout, so the other views
            // keep their places.
            if (checkedNum > 0) {
                holder.sign.visibility = View.VISIBLE
            } else {
                holder.sign.visibility = View.INVISIBLE
            }
            // The row's selected state follows the folder's isChecked flag, which only the click
            // handler below sets.
            holder.itemView.isSelected = isChecked
            val context = holder.itemView.context
            GlideEngine.loadFolderImage(
                context,
                firstImagePath,
                holder.firstImage
            )

            // Only the folder with ofAllType == -1 keeps its own name; the others show the camera roll title
            val title =
                if (ofAllType == -1) folderName else context.getString(R.string.picture_camera_roll)

            holder.folderName.text = title!!
            // imageNum fills the format argument of the count string, so a folder with 12 images
            // shows 12 there.
            holder.folderCount.text =
                context.getString(R.string.picture_camera_roll_num, imageNum)
            holder.itemView.setOnClickListener {
                folders?.let { list ->
                    for (folder in list) folder.isChecked = false
                }

                // Inside run, this is the bound folder. Clearing every flag first and then setting
                // this one leaves exactly one folder checked.
                this.isChecked = true
                // A full redraw is needed because the row that was checked before may be anywhere
                // in the list and must lose its selected state.
                notifyDataSetChanged()
                // position is the value captured when the row was bound.
                albumItemListener?.run {
                    onAlbumItemClick(
                        position,
                        bucketId,
                        name,
                        data
                    )
                }
            }
        }
    }

    fun setOnAlbumItemClickListener(listener: OnAlbumItemClickListener?) {
        albumItemListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val firstImage: ImageView = itemView.findViewById(R.id.first_image)

        val folderName: TextView = itemView.findViewById(R.id.tv_folder_name)

        val sign: TextView = itemView.findViewById(R.id.tv_sign)

        val folderCount: TextView = itemView.findViewById(R.id.tv_folder_count)
    }

}
