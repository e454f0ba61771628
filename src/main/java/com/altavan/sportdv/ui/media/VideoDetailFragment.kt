/*
 * Plays one device video as a page inside the media details pager. setListeners reads the device
 * model, position and media bean from the arguments and asks DeviceProtocolProvider for a
 * protocol. The protocol decides the player setup: iCatch files use JSON parsed from sourceUrl,
 * while Hisi3 and other devices use playbackUrl with Ijk-based engines. It then loads the
 * thumbnail as the poster and registers a playback listener that locks pager swiping, back and
 * menu while the video prepares. onPause releases or pauses playback depending on whether this
 * page is the host's current position; onResume continues paused playback.
 */
package com.altavan.sportdv.ui.media

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.evsalor.reliant.customer.type.ICatchFile
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseFragment
import com.altavan.sportdv.R
import com.altavan.sportdv.db.entity.MediaBean
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider
import com.altavan.sportdv.net.protocol.IDeviceProtocol
import com.altavan.sportdv.net.protocol.hyt.Brave7Hisi3Protocol
import com.altavan.sportdv.net.protocol.icatch.IcatchProtocol
import com.altavan.sportdv.player.JZMediaICatchPlayback
import com.altavan.sportdv.player.JZMediaIjk
import com.altavan.sportdv.player.JZMediaIjkHisi3
import com.altavan.sportdv.player.AltavanJzvdStd
import com.altavan.sportdv.utils.GsonUtil

class VideoDetailFragment : BaseFragment() {

    companion object{
        @JvmStatic
        fun newInstance(deviceModel: String, position: Int, mediaBean: MediaBean) = VideoDetailFragment().apply {
            arguments = Bundle().apply {
                putString("DEVICE_MODE", deviceModel)
                putSerializable("KEY_MEDIA_BEAN", mediaBean)
                putInt("position", position)
            }
        }
    }

    private val tag = VideoDetailFragment::class.java.simpleName

    private lateinit var videoView: AltavanJzvdStd

    private var mediaBean: MediaBean? = null

    /**
     * Created on first access, so onPause and onResume can use it even when setListeners returned
     * early.
     */
    private val requestManager: RequestManager by lazy {
        Glide.with(this)
    }

    /**
     * Set in setListeners; onPause uses it to choose between release and pause for the visible
     * page.
     */
    private var protocol: IDeviceProtocol? = null

    private var position = 0
    /**
     * These three views belong to the host activity and are looked up by ID, so they are nullable
     * and used with safe calls.
     */
    private var viewPager: ViewPager2? = null
    private var backButton: ImageButton? = null
    private var menuButton: ImageView? = null
    override val name: String
        get() {
        return "设备视频详情"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_detail
    }

    override fun initView() {
        videoView = requireView().findViewById(R.id.videoView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        requestManager.pauseRequests()
        if (activity is MediaDetailsListActivity) {
            // The host's current page; when it equals this fragment's position, this video is the
            // one on screen.
            val centerPosition = (activity as MediaDetailsListActivity).position
            if (position == centerPosition) {
                try {
                    // For iCatch playback the player is released entirely; other protocols are
                    // paused so that onResume can continue them.
                    if (protocol is IcatchProtocol) {
                        Jzvd.releaseAllVideos()
                    } else {
                        Jzvd.goOnPlayOnPause()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    // Off-screen pages release the players only when their bean is a video; if
                    // this throws, for example because mediaBean is null, the players are released
                    // anyway.
                    if (mediaBean!!.isVideo) {
                        Jzvd.releaseAllVideos()
                    }
                } catch (throwable: Exception) {
                    Jzvd.releaseAllVideos()
                }
            }
        } else {
            // With any other host, playback is only paused.
            Jzvd.goOnPlayOnPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (requestManager.isPaused){
            requestManager.resumeRequests()
        }
        // Only a player left in the paused state is resumed.
        if (videoView.state == Jzvd.STATE_PAUSE) Jzvd.goOnPlayOnResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun setListeners() {
        if (arguments==null){
            activity?.finish()
            return
        }
        val deviceModel = arguments?.getString("DEVICE_MODE")
        position = arguments?.getInt("position") ?: 0
        mediaBean = arguments?.getSerializable("KEY_MEDIA_BEAN") as MediaBean?
        if (deviceModel.isNullOrEmpty() || mediaBean == null){
            activity?.finish()
            return
        }else{
            protocol = DeviceProtocolProvider.getInstance().createProtocol(deviceModel)
            if (protocol is IcatchProtocol){
                // 播放设备视频
                val iCatchFile = GsonUtil.fromJson(mediaBean!!.sourceUrl, ICatchFile::class.java)
                videoView.setUp(JZDataSource(iCatchFile),
                    JzvdStd.SCREEN_NORMAL,
                    JZMediaICatchPlayback::class.java)
            }else if (protocol is Brave7Hisi3Protocol){
                LogUtil.logVerbose("Playback " + mediaBean?.playbackUrl)
                // The empty string is the title passed to the player.
                videoView.setUp(mediaBean!!.playbackUrl, ""
                    , JzvdStd.SCREEN_NORMAL
                    , JZMediaIjkHisi3::class.java)
            }else{
                LogUtil.logVerbose("Playback " + mediaBean?.playbackUrl)
                videoView.setUp(mediaBean!!.playbackUrl, ""
                    , JzvdStd.SCREEN_NORMAL
                    , JZMediaIjk::class.java)
            }

            // The loading state lasts until the poster request ends; both callbacks below call
            // onStateNormal, so it clears whether the thumbnail loads or fails.
            videoView.showLoading()

            viewPager = requireActivity().findViewById(R.id.browser_viewPager)
            backButton = requireActivity().findViewById(R.id.btn_browser_back)
            menuButton = requireActivity().findViewById(R.id.file_operation_menu)

            val requestListener = object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    videoView.onStateNormal()
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    videoView.onStateNormal()
                    return false
                }
            }
            // Uses the URL's hashCode as the cache signature, the same scheme as
            // ImageDetailFragment.
            requestManager.load(mediaBean!!.thumbUrl)
                .signature(ObjectKey(mediaBean!!.thumbUrl.hashCode()))
                .listener(requestListener)
                .into(videoView.posterImageView)

            // Each callback toggles the same four controls: pager swipe, back button, menu button
            // and the host's backEnabled. Here the host is cast to MediaDetailsListActivity,
            // checked only for null.
            videoView.setOnPlaybackListener(object : AltavanJzvdStd.OnPlaybackListener{
                override fun onComplete() {
                    viewPager?.isUserInputEnabled = true
                    backButton?.isEnabled = true
                    menuButton?.isEnabled = true
                    if (activity != null){
                        (activity as MediaDetailsListActivity).backEnabled = true
                    }
                }

                override fun onError() {
                    viewPager?.isUserInputEnabled = true
                    backButton?.isEnabled = true
                    menuButton?.isEnabled = true
                    if (activity != null){
                        (activity as MediaDetailsListActivity).backEnabled = true
                    }
                }

                // While the player prepares, the user cannot swipe away, go back or open the menu.
                override fun onPreparing() {
                    viewPager?.isUserInputEnabled = false
                    backButton?.isEnabled = false
                    menuButton?.isEnabled = false
                    if (activity != null){
                        (activity as MediaDetailsListActivity).backEnabled = false
                    }
                }

                // Navigation is re-enabled once playback starts, matching the complete and error
                // callbacks.
                override fun startPlaying() {
                    viewPager?.isUserInputEnabled = true
                    backButton?.isEnabled = true
                    menuButton?.isEnabled = true
                    if (activity != null){
                        (activity as MediaDetailsListActivity).backEnabled = true
                    }
                }

            })
        }


    }
}
