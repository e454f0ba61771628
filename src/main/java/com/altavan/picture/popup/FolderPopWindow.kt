/*
 * Shows a drop-down popup window listing album folders in a RecyclerView, backed by a
 * PictureAlbumDirectoryAdapter. Callers feed it with bindFolders, mark folders that hold selected
 * media with markSelectedFolders, and read folders back by position. showAsDropDown and dismiss
 * keep the arrow icon and the background fade in step with the window. They share a dismissing
 * flag so that a nested dismiss call is ignored. Tapping the dimmed background closes the window.
 */
package com.altavan.picture.popup

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.altavan.picture.R
import com.altavan.picture.adapter.PictureAlbumDirectoryAdapter
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.entity.LocalMediaFolder
import com.altavan.picture.listener.OnAlbumItemClickListener
import com.altavan.picture.util.AnimUtils
import com.altavan.picture.util.ScreenUtils
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Des：选择文件夹
 */
class FolderPopWindow(private val context: Context) : PopupWindow() {

    /**
     * Dimmed backdrop: it fades in when the window shows, fades out on dismiss, and closes the
     * window when tapped.
     */
    private lateinit var rootViewBg: View
    private lateinit var adapter: PictureAlbumDirectoryAdapter
    private lateinit var mRecyclerView: RecyclerView
    /**
     * The caller sets this; its drawable and rotation follow the open or closed state, and a null
     * value skips that step.
     */
    var arrowView: ImageView? = null
    var rootView: View? = null

    /**
     * This must stay declared above the init block, because initializers run in order and
     * initViews reads layoutView.
     */
    private val layoutView: View =
        LayoutInflater.from(context).inflate(R.layout.picture_window_folder, null)

    private val arrowUpDrawable by lazy {
        ContextCompat.getDrawable(
            context, R.drawable.picture_icon_arrow_up
        )
    }
    private val arrowDownDrawable by lazy {
        ContextCompat.getDrawable(
            context, R.drawable.picture_icon_arrow_down
        )
    }

    /**
     * Focusable together with outside-touchable lets a touch outside the window, or the back key,
     * close it.
     */
    init {
        this.contentView = layoutView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.animationStyle = R.style.PictureThemeWindowStyle
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.update()
        initViews()
    }

    /**
     * Computed once, on first use, as 60% of the screen height; for example, a 2000 px screen
     * gives 1200 px.
     */
    private val maxListHeight: Int by lazy {
        (ScreenUtils.getScreenHeight(context) * 0.6).toInt()
    }

    fun bindFolders(folders: List<LocalMediaFolder>) {
        adapter.bindFolders(folders)
        // Up to 8 folders, the list wraps its content; with 9 or more it is capped at
        // maxListHeight and scrolls.
        mRecyclerView.layoutParams.height = if (folders.size > 8)
            maxListHeight
        else
            ViewGroup.LayoutParams.WRAP_CONTENT
    }


    /**
     * Returns null when the list is empty or position is at or past its end; for example, size 3
     * with position 3 gives null.
     */
    fun getFolder(position: Int): LocalMediaFolder? {
        return if (adapter.getFolders().isNotEmpty() && position < adapter.getFolders().size) {
            adapter.getFolders()[position]
        } else {
            null
        }
    }

    /**
     * Gives the adapter's folder list typed as MutableList through a cast.
     */
    fun getFolders(): MutableList<LocalMediaFolder> = adapter.getFolders() as MutableList<LocalMediaFolder>

    /**
     * True only while super.dismiss runs, so a dismiss call made during that time returns at once.
     */
    private var dismissing = false

    override fun dismiss() {
        if (dismissing) return

        // Starts the short background fade and resets the arrow before the window is hidden.
        rootViewBg.animate().alpha(0f)
            .setDuration(50).start()

        arrowView?.setImageDrawable(arrowDownDrawable)
        AnimUtils.rotateArrow(arrowView, false)
        // The flag is raised just around super.dismiss and lowered right after, so later dismiss
        // calls work again.
        dismissing = true
        super.dismiss()
        dismissing = false
    }

    /***
     * 初始化选择相册listview
     */
    fun initViews() {
        rootViewBg = layoutView.findViewById(R.id.rootViewBg)

        adapter = PictureAlbumDirectoryAdapter()
        mRecyclerView = layoutView.findViewById(R.id.folder_list)
        // Draws a 0.5 mm grey divider between folder rows, converted to pixels by AutoSizeUtils.
        mRecyclerView.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(context)
                .thickness(AutoSizeUtils.mm2px(context, 0.5F))
                .color(Color.parseColor("#454545"))
                .create()
        )
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adapter

        rootView = layoutView.findViewById(R.id.rootView)

        rootViewBg.setOnClickListener { dismiss() }
    }

    val isFoldersEmpty: Boolean
        get() = adapter.getFolders().isEmpty()

    fun setOnAlbumItemClickListener(listener: OnAlbumItemClickListener?) {
        adapter.setOnAlbumItemClickListener(listener)
    }

    /**
     * 设置选中状态
     *
     * @param images
     */
    fun markSelectedFolders(images: List<LocalMedia>) {
        // Any failure while marking is printed and swallowed, so the folder list may be left
        // partly updated.
        try {
            val folders = adapter.getFolders()
            val foldersSize = folders.size
            val imagesSize = images.size
            for (i in 0 until foldersSize) {
                val folder = folders[i]
                // Each folder is reset to 0 first, so folders whose media are no longer selected
                // lose their mark.
                folder.checkedNum = 0
                for (j in 0 until imagesSize) {
                    val media = images[j]
                    // Matches on folder name; a folder with bucketId -1 is marked whenever images
                    // is not empty.
                    if ((folder.name == media.parentFolderName
                                || folder.bucketId == -1L)
                    ) {
                        // The value is 1 on the first match, not a count of matching images.
                        folder.checkedNum = 1
                        break
                    }
                }
            }
            // Rebinding hands the same, now updated, list back to the adapter so the rows can
            // redraw their marks.
            adapter.bindFolders(folders)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showAsDropDown(anchor: View) {
        try {
            // On API 24 only, the window is placed with showAtLocation at the anchor's bottom edge
            // in window coordinates, with gravity 0 and x 0.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                val location = IntArray(2)
                anchor.getLocationInWindow(location)
                showAtLocation(anchor, 0, 0, location[1] + anchor.height)
            } else {
                super.showAsDropDown(anchor)
            }

            // Clears the flag in case an earlier dismiss left it set.
            dismissing = false

            arrowView?.setImageDrawable(arrowUpDrawable)
            AnimUtils.rotateArrow(arrowView, true)

            // The background fades in over 250 ms after a 250 ms delay, once the window is on
            // screen.
            rootViewBg
                .animate()
                .alpha(1f)
                .setDuration(250)
                .setStartDelay(250)
                .start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
