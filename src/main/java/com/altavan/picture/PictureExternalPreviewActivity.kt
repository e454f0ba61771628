/*
 * Shows a swipeable full-screen preview of a LocalMedia list passed in the Intent, with a
 * page-number title and a delete button. initView reads the start position and the list, binds the
 * views and calls setupViewPager. setupViewPager installs the lazily created inner adapter and
 * keeps the title and currentPosition in step with page changes. The adapter reads mediaList
 * directly, caches one inflated page per position, and chooses GIF, network, long-image or plain
 * loading for each item. Deleting shrinks mediaList and forces a full refresh, and onDestroy
 * clears and drops the cache.
 */
package com.altavan.picture

import android.graphics.PointF
import android.net.Uri
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.glide.GlideEngine
import com.altavan.picture.listener.OnImageCompleteCallback
import com.altavan.picture.util.MediaUtils
import com.altavan.picture.util.PictureMimeType
import com.altavan.picture.widget.PreviewViewPager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.altavan.picture.widget.photoview.OnViewTapListener
import com.altavan.picture.widget.photoview.PhotoView
import java.io.File

class PictureExternalPreviewActivity : PictureBaseActivity(),
    View.OnClickListener {


    lateinit var leftBackButton: AlphaImageButton
    lateinit var deleteButton: AlphaImageButton
    lateinit var titleView: TextView                // "当前页 / 总数" 标题
    lateinit var previewPager: PreviewViewPager

    var currentPosition = 0                         // 当前页索引
    /**
     * The adapter's getCount and instantiateItem read this list directly, so removing an item
     * changes the pages once notifyDataSetChanged runs.
     */
    var mediaList: MutableList<LocalMedia> = mutableListOf()

    // 懒加载 Adapter
    private val adapterLazy = lazy { SimpleFragmentAdapter() }
    /**
     * The adapter is created on first read, normally inside setupViewPager, and the same instance
     * is used by onClick and onDestroy.
     */
    private val adapter: SimpleFragmentAdapter by adapterLazy

    // 加载长图
    private fun loadLongImage(
        longImg: SubsamplingScaleImageView,
        longImgUri: Uri,
    ) {
        // Turns on pinch and quick-scale zoom with a 100 ms double-tap animation; the minimum
        // scale type and double-tap dpi are passed as raw ints.
        with(longImg) {
            isQuickScaleEnabled = true
            isZoomEnabled = true
            setDoubleTapZoomDuration(100)
            setMinimumScaleType(2)
            setDoubleTapZoomDpi(2)
        }
        // The starting ImageViewState is scale 0, centre (0,0) and orientation 0, given together
        // with the source.
        longImg.setImage(
            ImageSource.uri(longImgUri),
            ImageViewState(0f, PointF(0f, 0f), 0)
        )
    }

    /**
     * 预览离场动画
     */
    private fun finishWithAnimation() {
        // Only sets the transition, so callers call finish() first and the fade-in and exit
        // animations apply to this closing.
        overridePendingTransition(R.anim.picture_anim_fade_in, R.anim.picture_anim_exit)
    }

    override fun initView() {
        // 从 Intent 中获取当前页索引和列表
        currentPosition = intent.getIntExtra("position", 0)
        val rawList = intent.getSerializableExtra("previewSelectList")
        // The extra must be an ArrayList<LocalMedia> under "previewSelectList"; a missing extra
        // gives null, and the cast to a non-null type throws.
        mediaList = rawList as ArrayList<LocalMedia>

        // 绑定控件
        leftBackButton = findViewById(R.id.left_back)
        deleteButton = findViewById(R.id.ib_delete)
        titleView = findViewById(R.id.picture_title)
        previewPager = findViewById(R.id.preview_pager)

        // 设置点击事件
        leftBackButton.setOnClickListener(this)
        deleteButton.setOnClickListener(this)

        // 初始化 ViewPager
        setupViewPager()
    }

    override fun getLayoutId(): Int {
        return R.layout.picture_activity_external_preview
    }

    /**
     * Nothing to register here because initView already sets the click listeners.
     */
    override fun setListeners() { }

    /**
     * 设置 ViewPager 适配器，并同步更新标题
     */
    private fun setupViewPager() {
        // 初始化标题为 (current + 1) / total
        titleView.text = getString(
            R.string.picture_preview_image_num,
            currentPosition + 1,
            mediaList.size
        )

        // 绑定 Adapter
        previewPager.adapter = adapter
        // Set after the adapter so the pager opens on the page from the Intent; with position 2 of
        // 5 items it shows the third item and the title receives 3 and 5.
        previewPager.currentItem = currentPosition

        // 监听页面切换，更新标题
        previewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Keeps currentPosition equal to the shown page, which the delete handler later uses
            // for the title.
            override fun onPageSelected(newPosition: Int) {
                // 更新标题显示
                titleView.text = getString(
                    R.string.picture_preview_image_num,
                    newPosition + 1,
                    mediaList.size
                )
                // 同步记录当前位置
                currentPosition = newPosition
            }

            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
        })
    }

    /**
     * 处理物理返回键，执行关闭 Activity 并播放离场动画
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // finish() then finishWithAnimation, so the exit transition is applied to this closing.
        finish()
        finishWithAnimation()
    }

    /**
     * 点击事件分发：
     * - 左上角返回按钮 → 退出当前页面
     * - 删除按钮 → 删除当前页图片
     */
    override fun onClick(v: View) {
        when (v.id) {
            // 点击返回
            R.id.left_back -> {
                finish()
                finishWithAnimation()
            }

            // 点击删除
            R.id.ib_delete -> {
                if (mediaList.isNotEmpty()) {
                    // 删除当前显示项
                    val pos = previewPager.currentItem
                    // Uses the pager's current item so the removed entry is the page on screen.
                    val removed = mediaList.removeAt(pos)
                    // 通知 Adapter 移除视图缓存并刷新
                    adapter.removeCachedView(pos)

                    // With the last item gone there is nothing to show, so the page closes through
                    // onBackPressed and the refresh is skipped.
                    if (mediaList.size == 0) {
                        // 已经没有图片了，退出页面
                        onBackPressed()
                        return
                    }

                    // 删除后更新标题为序号 / 总数
                    titleView.text = getString(
                        R.string.picture_preview_image_num,
                        currentPosition + 1,
                        mediaList.size
                    )

                    // 再次确保 currentPosition 指向合理位置
                    currentPosition = pos
                    // Because getItemPosition returns POSITION_NONE, every live page is destroyed
                    // and rebuilt, so later pages pick up the items that shifted down in
                    // mediaList.
                    adapter.notifyDataSetChanged()
                }
            }

            // 其他情况直接返回
            else -> { }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清空 Adapter 中的缓存，避免内存泄漏
        adapter.clearCache()
    }

    /**
     * PagerAdapter 的实现，按位置缓存页面视图。
     */
    @Suppress("UNCHECKED_CAST")
    inner class SimpleFragmentAdapter : PagerAdapter() {
        /**
         * Nullable so clearCache can drop it; after that the non-null assertion in instantiateItem
         * throws, so the adapter is only usable before onDestroy.
         */
        var viewCache: SparseArray<View>? = SparseArray()    // 缓存已创建的 ViewPager 页面视图

        override fun getCount(): Int {
            return mediaList.size
        }

        override fun getItemPosition(obj: Any): Int {
            // Every existing page counts as gone on notifyDataSetChanged, forcing the pager to
            // re-instantiate all of them.
            return POSITION_NONE
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page object is its view, because instantiateItem returns contentView itself.
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A cached view for this position is reused as is; otherwise a new page is inflated
            // and stored under the position key, and either way it is bound below to
            // mediaList[position].
            val cacheRef = viewCache!!
            // 先从缓存中获取；若无则动态加载布局
            val contentView = cacheRef.get(position)
                ?: LayoutInflater.from(container.context)
                    .inflate(R.layout.picture_image_preview, container, false)
                    .also { inflated ->
                        cacheRef.put(position, inflated)
                    }

            // 绑定控件
            val imageView = contentView.findViewById<PhotoView>(R.id.preview_image)
            val longImg = contentView.findViewById<SubsamplingScaleImageView>(R.id.longImg)
            val ivPlay = contentView.findViewById<ImageView>(R.id.iv_play)

            // Safe get media 为空时不做后续展示
            val media = mediaList.getOrNull(position) ?: run {
                container.addView(contentView, 0)
                return contentView
            }

            val currentMediaPath = media.getEditedPath()

            // 是否为网络地址
            val isHttp = PictureMimeType.isHttp(currentMediaPath)
            // 网络地址按路径推断类型，否则使用媒体自身的类型
            val mimeType = if (isHttp) {
                // Network items take their type from path, while the image itself loads from
                // the edited path.
                PictureMimeType.mimeTypeFromPath(media.path)
            } else {
                media.mimeType
            }

            // 是否为长图
            val isMix = MediaUtils.isLongImage(media)
            // 是否为 Gif
            val isGif = PictureMimeType.isGif(mimeType)
            // 是否为视频
            val isVideoMedia = PictureMimeType.isVideo(mimeType)

            // 根据媒体类型控制播放按钮显示
            ivPlay.visibility = if (isVideoMedia) View.VISIBLE else View.GONE

            // 根据是否长图切换 PhotoView 和 SubsamplingScaleImageView 显示
            imageView.visibility = if (isMix && !isGif) View.GONE else View.VISIBLE
            // A long image that is not a GIF goes to the SubsamplingScaleImageView; everything
            // else, including a long GIF, stays in the PhotoView.
            longImg.visibility = if (isMix && !isGif) View.VISIBLE else View.GONE

            // The branches are checked in order, so a network GIF loads as a GIF, a network long
            // image goes to loadLargeImage with both views, and the isMix branch only ever sees
            // local long images.
            when {
                isGif -> {
                    // Gif 加载
                    GlideEngine.loadGifImage(this@PictureExternalPreviewActivity.getContext(), currentMediaPath, imageView)
                }
                isHttp -> {
                    // 网络图片加载
                    GlideEngine.loadLargeImage(
                        contentView.context,
                        currentMediaPath,
                        imageView,
                        longImg,
                        object : OnImageCompleteCallback {
                            override fun onComplete() {
                                this@PictureExternalPreviewActivity.showLoadingDialog()
                            }

                            override fun onCancel() {
                                this@PictureExternalPreviewActivity.dismissLoadingDialog()
                            }
                        }
                    )
                }
                isMix -> {
                    // 长图加载：内容 Uri 直接解析，否则按本地文件处理
                    val longImageUri: Uri = if (PictureMimeType.isContent(currentMediaPath)) {
                        Uri.parse(currentMediaPath)
                    } else {
                        Uri.fromFile(File(currentMediaPath))
                    }
                    loadLongImage(longImg, longImageUri)
                }

                else -> {
                    // 普通图片加载
                    GlideEngine.loadImage(contentView.context, currentMediaPath, imageView)
                }
            }

            // PhotoView 单击退出
            imageView.setOnViewTapListener(object : OnViewTapListener {
                // A single tap on the PhotoView closes the preview with the exit animation, like
                // the long-image click below.
                override fun onViewTap(view: View, x: Float, y: Float) {
                    this@PictureExternalPreviewActivity.finish()
                    this@PictureExternalPreviewActivity.finishWithAnimation()
                }
            })

            // 长图单击退出
            longImg.setOnClickListener {
                this@PictureExternalPreviewActivity.finish()
                this@PictureExternalPreviewActivity.finishWithAnimation()
            }
            // 若非视频，则拦截长按
            if (!isVideoMedia) {
                longImg.setOnLongClickListener {
                    handleImageLongClick(longImg);
                }
            }
            if(!isVideoMedia){
                // PhotoView 长按
                imageView.setOnLongClickListener { handlePhotoLongClick(it) }
            }

            // 视频播放按钮点击
            ivPlay.setOnClickListener {
                // Forwards to handlePlayClick, whose body is empty.
                handlePlayClick( playBtn = ivPlay)
            }

            // 把动态页面加入到 ViewPager 容器中
            container.addView(contentView, 0)
            return contentView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // 移除该 View
            container.removeView(obj as View)
            // 当缓存项超过一定量时，从缓存中移除对应项
            if ((viewCache?.size() ?: 0) > 20) {
                viewCache?.remove(position)
            }
        }

        /**
         * 清空 Adapter 缓存
         */
        fun clearCache() {
            // After this the cache is null and instantiateItem can no longer be called.
            viewCache?.clear()
            viewCache = null
        }

        /**
         * 删除某个位置对应的缓存 View，并确保不越界
         */
        fun removeCachedView(position: Int) {
            // The bound is checked against the cache size, which is the number of stored entries.
            if (position < viewCache?.size() ?: 0) {
                viewCache?.removeAt(position)
            }
        }

        /**
         * 点击播放按钮：不做处理
         */
        fun handlePlayClick( playBtn: View) {
        }

        /**
         * 长按长图：消费事件
         */
        fun handleImageLongClick(view: View): Boolean {
            // Returning true consumes the long press on the long image.
            return true
        }

        /**
         * 长按 PhotoView：消费事件
         */
        fun handlePhotoLongClick(view: View):Boolean{
            // Returning true consumes the long press on the PhotoView.
            return true
        }
    }
}
