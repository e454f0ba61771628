package com.altavan.picture.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.altavan.picture.R
import com.altavan.picture.listener.OnImageCompleteCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Loads pictures into views with Glide, for the picker, its previews, and the community and mall
 * screens. A picture taller than three times its width goes to the long-image view.
 */
object GlideEngine {

    /** The engine itself, for callers that reach it as an instance. */
    @JvmStatic
    val instance: GlideEngine
        get() = this

    /** A picture of a list or grid. */
    @JvmStatic
    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** A picture with a placeholder shown while it loads. */
    @JvmStatic
    fun loadImage(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView)
    }

    /** The same as [loadImage] with a placeholder. */
    @JvmStatic
    fun load(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
        loadImage(context, url, imageView, placeholder)
    }

    /** An animated GIF. */
    @JvmStatic
    fun loadGifImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    /** The cover of an album folder: a small square with rounded corners. */
    @JvmStatic
    fun loadFolderImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).asBitmap().load(url).override(180, 180)
            .transform(CenterCrop(), RoundedCorners(8))
            .placeholder(R.drawable.picture_image_placeholder)
            .into(imageView)
    }

    /**
     * A full-screen picture from the network: a long picture goes to [longImageView], any other to
     * [imageView]. [callback] hears onComplete when loading starts and onCancel when it has ended.
     */
    @JvmStatic
    fun loadLargeImage(
        context: Context,
        url: String?,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView,
        callback: OnImageCompleteCallback?
    ) {
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onLoadStarted(placeholder: Drawable?) {
                callback?.onComplete()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onCancel()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onCancel()
                val isLong = resource.height > resource.width * 3
                longImageView.visibility = if (isLong) View.VISIBLE else View.GONE
                imageView.visibility = if (isLong) View.GONE else View.VISIBLE
                if (isLong) {
                    longImageView.isQuickScaleEnabled = true
                    longImageView.isZoomEnabled = true
                    longImageView.setDoubleTapZoomDuration(100)
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                    longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
                    longImageView.setImage(ImageSource.bitmap(resource), ImageViewState(0f, android.graphics.PointF(0f, 0f), 0))
                } else {
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }
}
