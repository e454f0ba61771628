/*
 * Supplies the pages of a ViewPager preview, one per LocalMedia in the held list. instantiateItem
 * builds or reuses a page view from a SparseArray keyed by position, then picks how to show the
 * media: Glide into a PhotoView for GIFs and ordinary images, a SubsamplingScaleImageView for long
 * non-GIF images, plus a play button for videos. Taps on either image view call the callback's
 * onBackPressed. The list is filled through addMedia or setMediaList, and because getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.altavan.picture.adapter

import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.altavan.picture.R
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.glide.GlideEngine
import com.altavan.picture.helper.PictureSelectionConfig
import com.altavan.picture.util.JumpUtils
import com.altavan.picture.util.MediaUtils
import com.altavan.picture.util.PictureMimeType
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.altavan.picture.widget.photoview.OnViewTapListener
import com.altavan.picture.widget.photoview.PhotoView

import java.io.File

class PictureSimpleFragmentAdapter(
    private val config: PictureSelectionConfig, private val callback: OnCallBackActivity?
) :
    PagerAdapter() {
    /**
     * Page views by position; null after clearViewCache, after which pages are inflated fresh each
     * time and never stored.
     */
    private var viewCache: SparseArray<View>? = SparseArray()
    private var mediaList: MutableList<LocalMedia?>? = null
    /**
     * Appends to the current list, creating it on first use; a null argument changes nothing.
     */
    fun addMedia(images: MutableList<LocalMedia?>?) {
        if (images == null) {
            return
        }
        if (mediaList == null) {
            mediaList = ArrayList()
        }
        mediaList!!.addAll(images)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        // Cached views are only evicted once the cache holds more than 20; below that a destroyed
        // page keeps its view for reuse by instantiateItem.
        if (viewCache != null && viewCache!!.size() > 20) {
            viewCache!!.remove(position)
        }
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list change what getCount
     * and getMedia report.
     */
    fun setMediaList(data: MutableList<LocalMedia?>?) {
        mediaList = data
    }

    /**
     * Empties and drops the cache for good, since nothing in this class recreates it.
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
            viewCache = null
        }
    }

    /**
     * Enables pinch and double-tap zoom, then loads the image tiled from the URI with an explicit
     * starting view state.
     */
    fun displayLongImage(uri: Uri, longImg: SubsamplingScaleImageView) {
        longImg.setQuickScaleEnabled(true)
        longImg.setZoomEnabled(true)
        longImg.setDoubleTapZoomDuration(100)
        longImg.setMinimumScaleType(2)
        longImg.setDoubleTapZoomDpi(2)
        longImg.setImage(ImageSource.uri(uri), ImageViewState(0f, PointF(0f, 0f), 0))
    }

    override fun getCount(): Int {
        return if (mediaList != null) {
            mediaList!!.size
        } else {
            0
        }
    }

    /**
     * Null for a missing or empty list, and getOrNull also gives null for an out-of-range
     * position, e.g. position 5 with 3 items.
     */
    fun getMedia(position: Int): LocalMedia? {
        return if (mediaList != null && !mediaList!!.isEmpty()) mediaList!!.getOrNull(position) else null
    }

    val mediaCount: Int
        get() = if (mediaList != null) mediaList!!.size else 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var contentView = if (viewCache != null) viewCache!![position] else null
        if (contentView == null) {
            contentView =
                LayoutInflater.from(container.context).inflate(R.layout.picture_image_preview, container, false)
            if (viewCache != null) {
                viewCache!!.put(position, contentView)
            }
        }
        val imageView = contentView!!.findViewById<PhotoView>(R.id.preview_image)
        val longImg = contentView.findViewById<SubsamplingScaleImageView>(R.id.longImg)
        val iv_play = contentView.findViewById<ImageView>(R.id.iv_play)
        val media = getMedia(position)
        if (media != null) {
            val pictureType = media.mimeType
            val path = media.path
            val isGif = PictureMimeType.isGif(pictureType)
            iv_play.setVisibility(if (PictureMimeType.isVideo(pictureType)) View.VISIBLE else View.GONE)
            iv_play.setOnClickListener(View.OnClickListener {
                val intent = Intent()
                val bundle = Bundle()
                bundle.putBoolean("isExternalPreviewVideo", true)
                bundle.putString("videoPath", path)
                intent.putExtras(bundle)
                JumpUtils.jumpToVideoPlay(container.context, bundle, 166)
            })
            val isLongImg = MediaUtils.isLongImage(media)
            // For a long non-GIF image the PhotoView hides and the subsampling view shows; a GIF
            // stays in the PhotoView even when it is long.
            imageView.setVisibility(if (isLongImg && !isGif) View.GONE else View.VISIBLE)

            imageView.setOnViewTapListener(object : OnViewTapListener {
                override fun onViewTap(view: View?, x: Float, y: Float) {
                    if (callback != null) {
                        callback.onBackPressed()
                    }
                }
            })
            longImg.setVisibility(if (isLongImg && !isGif) View.VISIBLE else View.GONE)
            longImg.setOnClickListener(View.OnClickListener { callback?.onBackPressed() })
            if (isGif) {
                GlideEngine.loadGifImage(contentView.context, path, imageView)
            } else {
                if (isLongImg) {
                    // Paths recognised as content URIs are parsed as they are; anything else is
                    // treated as a file path.
                    val uri = (if (PictureMimeType.isContent(path)) Uri.parse(path) else Uri.fromFile(File(path)))
                    displayLongImage(uri, longImg)
                } else {
                    GlideEngine.loadImage(contentView.context, path, imageView)
                }
            }
        }
        container.addView(contentView, 0)
        return contentView
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * The page object returned by instantiateItem is the view itself, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    interface OnCallBackActivity {
        fun onBackPressed()
    }

    companion object
}
