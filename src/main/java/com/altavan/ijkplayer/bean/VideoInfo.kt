package com.altavan.ijkplayer.bean

/**
 * Every field is a fixed constant, so every instance reports the same 1920x1080 h264 stream at 30
 * fps.
 */
class VideoInfo {
    val width: Int = 1920           // 视频编码后宽度
    val height: Int = 1080          // 视频编码后高度
    val fps: Double = 30.0          // 视频帧率
    val bitRate: Long = 27262976L   // 视频码率
    val codecId: String = "h264"    // 视频编码ID

    override fun toString(): String {
        return "MediaInfo(width=$width, height=$height, fps=$fps, bitRate=$bitRate, codecId='$codecId')"
    }
}
