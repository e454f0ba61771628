/*
 * Binds the view type 3 row of a video dynamic to a LiteVideoPlayer. It sizes the player from the
 * first file's original dimensions and sets up playback lazily from the file's original URL with
 * the new URL as the thumbnail. The player is tagged with videoPlayerTag and the row position, and
 * is given a source label chosen by listType.
 */
package com.altavan.community.ui.dynamics.adapter

import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.widget.player.LiteVideoPlayer
import me.jessyan.autosize.utils.AutoSizeUtils

class VideoItemProvider(
    val listType: Int,
    private val videoPlayerTag: String
) : TextContentItemProvider() {
    override fun layout(): Int = R.layout.item_dynamic_type_video

    override fun viewType(): Int = 3

    override fun convert(helper: BaseViewHolder, data: DynamicBean, position: Int) {
        super.convert(helper, data, position)
        val fileBean = data.files[0]
        val videoplayer: LiteVideoPlayer = helper.getView(R.id.videoplayer)
        videoplayer.video = data
        videoplayer.source = getSourceName()
        val layoutParams = videoplayer.layoutParams as ConstraintLayout.LayoutParams
        // Missing dimensions default to 4 and 3. When both are 0 the division gives NaN, which the
        // next line replaces with 4/3.
        var aspectRatio = (fileBean.oldWidth?.toFloat() ?: 4f) / (fileBean.oldHeight?.toFloat() ?: 3f)
        aspectRatio = if (aspectRatio.isNaN()) 1.3333334f else aspectRatio
        layoutParams.dimensionRatio = aspectRatio.toString()
        layoutParams.width = AutoSizeUtils.mm2px(mContext, 345f)
        layoutParams.height = 0
        // Landscape rows fix the width at 345 units and let the height follow the ratio. Portrait
        // rows (ratio below 1) fix the height instead. For example, 1080x1920 gives 0.5625, so the
        // height is 345 units and a width of 0 is resolved from the ratio.
        if (aspectRatio < 1f) {
            layoutParams.width = 0
            layoutParams.height = AutoSizeUtils.mm2px(mContext, 345f)
        }
        videoplayer.setUpLazy(
            fileBean.oldUrl, true,
            null, null, "这是title"
        )
        // The duration is converted to Int and then multiplied by 1000.
        videoplayer.setVideoInitDuration(fileBean.duration.toInt() * 1000)
        videoplayer.playTag = videoPlayerTag
        // The layout position, together with the tag, identifies this row's player.
        videoplayer.setPlayPosition(helper.layoutPosition)
        videoplayer.setNeedShowWifiTip(false)
        videoplayer.setAutoFullWithSize(false)
        videoplayer.setReleaseWhenLossAudio(false)
        videoplayer.setThumbUrl(fileBean.newUrl)
        videoplayer.setIsTouchWiget(false)
    }

    // Source label reported to the player for the list this item is shown in
    fun getSourceName(): String {
        // Values other than 500, 501, 503 and 504 fall back to the last label.
        return when (listType) {
            500 -> "推荐"
            501 -> "个人页"
            503 -> "话题界面"
            504 -> "动态"
            else -> "作品详情页"
        }
    }
}
