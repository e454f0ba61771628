/*
 * Shows one device photo in a zoomable view, with a loading indicator while Glide fetches it.
 * newInstance stores the media bean and position as fragment arguments, and setListeners reads
 * them back. If the bean is missing it finishes the host; otherwise it loads thumbUrl for videos
 * or sourceUrl for other media into the PhotoView. initView must run before setListeners because
 * both lateinit views are used there. Glide requests are paused in onPause and resumed in
 * onResume.
 */
package com.altavan.sportdv.ui.media

import android.graphics.drawable.Drawable
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.altavan.picture.widget.photoview.PhotoView
import com.altavan.commlib.base.BaseFragment
import com.altavan.sportdv.R
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.widgets.LoadingView

class ImageDetailFragment : BaseFragment() {

    companion object{
        @JvmStatic
        fun newInstance(position: Int, mediaBean: MediaBean) = ImageDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable("KEY_MEDIA_BEAN", mediaBean)
                putInt("POSITION", position)
            }
        }
    }

    private val tag = ImageDetailFragment::class.java.simpleName

    private lateinit var loadingView: LoadingView

    private lateinit var photoView: PhotoView

    /**
     * Stays null until setListeners runs, so the safe calls in onPause and onResume do nothing
     * before that.
     */
    private var requestManager: RequestManager? = null

    private var mediaBean: MediaBean? = null

    private var position = 0
    override val name: String
        get() {
        return "设备图片详情"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_image_detail
    }

    override fun initView() {
        loadingView = requireView().findViewById(R.id.glide_loading_view)
        photoView = requireView().findViewById(R.id.photoView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        requestManager?.pauseRequests()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only requests that onPause actually paused.
        if (requestManager?.isPaused==true){
            requestManager?.resumeRequests()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun setListeners() {
        // Falls back to 0 when there are no arguments.
        position = arguments?.getInt("POSITION") ?: 0
        mediaBean = arguments?.getSerializable("KEY_MEDIA_BEAN") as MediaBean?
        if (mediaBean == null){
            activity?.finish()
            return
        }

        // Glide.with(fragment) ties the requests to this fragment's lifecycle.
        requestManager = Glide.with(this)

        loadingView.show()

        // Both callbacks hide the indicator and return false, so Glide still sets the loaded image
        // or the error drawable on the target.
        val requestListener = object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                loadingView.hide()
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                loadingView.hide()
                return false
            }
        }

        // The cache signature is the URL's hashCode, so the same URL always maps to the same cache
        // key.
        if (mediaBean!!.isVideo){
            requestManager!!.load(mediaBean!!.thumbUrl)
                .signature(ObjectKey(mediaBean!!.thumbUrl.hashCode()))
                .listener(requestListener)
                .into(photoView)
        }else{
            requestManager!!.load(mediaBean!!.sourceUrl)
                .signature(ObjectKey(mediaBean!!.sourceUrl.hashCode()))
                .listener(requestListener)
                .into(photoView)
        }

    }
}
