package com.altavan.ijkplayer.bean

/**
 * A video file's stream figures, filled in by IjkFFmpegInvoke.getVideoInfo from the file's own
 * headers; the initial values are those of an instance nothing has filled.
 */
class VideoInfo {
    var width: Int = 1920           // 视频编码后宽度
    var height: Int = 1080          // 视频编码后高度
    var fps: Double = 30.0          // 视频帧率
    var bitRate: Long = 27262976L   // 视频码率
    var codecId: String = "h264"    // 视频编码ID

    override fun toString(): String {
        return "MediaInfo(width=$width, height=$height, fps=$fps, bitRate=$bitRate, codecId='$codecId')"
    }
}
