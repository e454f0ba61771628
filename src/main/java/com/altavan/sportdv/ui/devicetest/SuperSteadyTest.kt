/*
 * Test screen that runs a stabilising video conversion on a video the user picks. The chooser
 * result (request 123) is resolved to a file path. The start button then loads a raw config into
 * `ConfigManager` under "B8" and probes the video's mime, frame rate, size and bitrate. It passes
 * those to `VideoConverter`, which writes an .mp4 next to the input. Converter callbacks report
 * progress, completion and errors back to the text view through the UI-thread helpers. The copy
 * button copies the "video" asset folder to /sdcard/DCIM. Setup requests storage permissions and
 * lists the AVC codec capabilities.
 */
package com.altavan.sportdv.ui.devicetest

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.UriUtils
import com.sydalix.supersteady.ConfigManager
import com.altavan.commlib.AssetUtils
import com.altavan.commlib.base.BaseActivity
import com.altavan.sportdv.R
import com.altavan.supersteady.codec.VideoConverter
import java.io.IOException

class SuperSteadyTest : BaseActivity() {
    /**
     * Resolved on first use, so it must not be read before the layout has been set.
     */
    val outputView: TextView by lazy { findViewById(R.id.text) }

    /**
     * Empty means no video has been chosen yet; startConversion refuses to run in that case.
     */
    private var videoPath: String = ""
    override fun initView() {
        findViewById<View>(R.id.btn_select)
            .setOnClickListener {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.setType("video/*")
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // Request code 123 is what onActivityResult matches. The same number is also used
                // for the permission request in setListeners.
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), 123)
            }
        findViewById<View>(R.id.btn_start).setOnClickListener { startConversion() }
        findViewById<View>(R.id.btn_copy).setOnClickListener {
            try {
                AssetUtils.copyAssets(this, "video", "/sdcard/DCIM")
                outputView.text = "复制成功"
            } catch (e: IOException) {

                e.printStackTrace()
                e.message
                Toast.makeText(this, "复制失败" + e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            123 -> if (resultCode == RESULT_OK) {
                val fileUri = data!!.data
                // The picked Uri is turned into a real file path, because both the extractor and
                // the converter take a path, not a Uri.
                val filePath = UriUtils.uri2File(fileUri).getAbsolutePath()

                videoPath = filePath
                outputView.text = videoPath
                "" + fileUri + "_" + filePath
            }
        }
    }

    /**
     * Start conversion of the selected video
     */
    protected fun startConversion() {
        // The raw text, not the parsed number, is what ends up in the output file name.
        val et_rote_str = findViewById<EditText>(R.id.et_clip_rote).text.toString()
        // Non-numeric input stops here, before any config load or extraction.
        val fClipAngle = et_rote_str.toFloatOrNull() ?: return
        try {
            // The buffer is sized from available() and filled with one read. A read failure is
            // only logged, and the conversion goes on without a loaded config.
            resources.openRawResource(com.altavan.supersteady.R.raw.kdconfig).use { `is` ->
                val kdconfig = ByteArray(`is`.available())
                `is`.read(kdconfig, 0, `is`.available())
                ConfigManager.getInstance().loadConfig("B8", String(kdconfig))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (videoPath.isEmpty()) {
            outputView.text = ("No MOV file(s) in folder " + videoPath)
            return
        }
        outputView.text = (videoPath)
        outputView.append("\n start")


        // These defaults are used when probing fails. Frame rate stays 0 if the track has no
        // KEY_FRAME_RATE, so the output name then carries "_0".
        var mimeType: String = MediaFormat.MIMETYPE_VIDEO_AVC // "video/avc"
        var width = 1920
        var height = 1440
        var bitrate = 11059200
        var frameRate: Int = 0

        try {
            val extractor = MediaExtractor()
            var format: MediaFormat? = null

            extractor.setDataSource(videoPath)
            // The first track whose mime starts with "video/" wins; any later video tracks are
            // ignored.
            for (i in 0 until extractor.trackCount) {
                val trackFormat = extractor.getTrackFormat(i)
                val trackMime = trackFormat.getString(MediaFormat.KEY_MIME)!!
                if (trackMime.startsWith("video/")) {
                    if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                    }
                    mimeType = trackFormat.getString(MediaFormat.KEY_MIME)!!
                    format = trackFormat
                    break
                }
            }

            // Without a video track the extractor is released and nothing is converted; the view
            // then shows only the path and "start".
            if (format == null) {
                extractor.release()
                return
            }
            if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                width = format.getInteger(MediaFormat.KEY_WIDTH)
            } else {
                width = 1920
            }
            if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                height = format.getInteger(MediaFormat.KEY_HEIGHT)
            } else {
                height = 1440
            }

            extractor.release()

            //////////---------------提取数据
            val retriever = MediaMetadataRetriever()
            // Retriever metadata overrides the extractor's width and height. If a key is missing,
            // parsing throws and the outer catch keeps whatever was assigned so far. For example,
            // new width and height are kept with the default bitrate when only the bitrate key is
            // absent.
            try {
                retriever.setDataSource(videoPath)
                width =
                    Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                height =
                    Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                var bitrateTemp =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!
                bitrate = bitrateTemp.toInt()
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Taken before the converter is built, so the reported time covers setup as well as
        // conversion.
        val startTime = System.currentTimeMillis()
        val sets: VideoConverter.EncodeSetting = VideoConverter.EncodeSetting()
        sets.mime = mimeType
        sets.width = width
        sets.height = height
        sets.bitrate = bitrate
        // Cuts at the last dot, or keeps the whole path if there is none. Example:
        // /sdcard/DCIM/a.mov at 1920x1080, 30 fps, with input "1.2" gives
        // /sdcard/DCIM/a_1920x1080_30_crop_1.2.mp4.
        val firstDotPos = videoPath!!.lastIndexOf(".")
        val outPath = videoPath!!.substring(0, if (firstDotPos >= 0) firstDotPos else videoPath.length) +
                "_" + width + "x" + height + "_" + frameRate +
                "_crop_" + et_rote_str +
                ".mp4"
        outputView.append("\n output $outPath")
        val videoConverter: VideoConverter = VideoConverter(
            "B8",
            videoPath,
            outPath,
            sets,
            object : VideoConverter.VideoConverterListener {

                // The elapsed milliseconds are shown as seconds, e.g. 12345 → 12.345. The finished
                // file is then reopened so its actual size and bitrate can be appended below.
                override fun onComplete() {
                    val timeCost = System.currentTimeMillis() - startTime
                    setOutputAsync(
                        "Conversion takes: " + timeCost / 1000.0 + " seconds.\n" + outPath
                    )


                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(outPath)
                    var width =
                        Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    var height =
                        Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                    var bitrate =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!.toInt()
                    retriever.release()
                    appendOutputAsync(
                        "\n" + width + "x" + height + " bitrate" + bitrate
                    )
                }


                override fun onError(errorCode: Int, errorMsg: String) {
                    setOutputAsync(
                        "Conversion error: " + errorCode + " " + errorMsg
                    )
                }

                // The value is multiplied by 100 and truncated, e.g. 0.456 → 45%. Each update
                // replaces the whole text.
                override fun onProgress(progress: Float) {
                    setOutputAsync(
                        "Progress: " + (progress * 100).toInt() + "%"
                    )
                }
            })
        // Exceptions from the conversion itself are only logged; the listener's onError is the
        // route for converter-reported failures.
        try {
            videoConverter.convert()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the view's text from any thread by posting to the UI thread.
     */
    protected fun setOutputAsync(result: String) {
        runOnUiThread(object : Runnable {
            override fun run() {
                outputView.text = result
            }
        })
    }

    /**
     * Same as setOutputAsync but appends, so the completion details stay below the timing line.
     */
    protected fun appendOutputAsync(result: String) {
        runOnUiThread(object : Runnable {
            override fun run() {
                outputView.append(result)
            }
        })
    }

    /**
     * MediaCodecList(0) covers the regular codecs. For each codec, every supported type containing
     * "avc" triggers a block of ranges queried for the given mime. A codec listing two such types
     * is therefore printed twice.
     */
    protected fun logCodecCapabilities(mine: String) {
        val list = MediaCodecList(0)
        for (codecInfo in list.codecInfos) {
            for (type in codecInfo.supportedTypes) {
                if (type.contains("avc")) {
                    val videoCaps =
                        codecInfo.getCapabilitiesForType(mine).videoCapabilities // "video/avc"
                    val builder = StringBuilder()
                    builder.append("===").append(codecInfo.name).append("===")
                    builder.append("\n").append("bitrateRange" + videoCaps.bitrateRange)
                    builder.append("\n").append("supportedWidths" + videoCaps.supportedWidths)
                    builder.append("\n").append("supportedHeights" + videoCaps.supportedHeights)
                    builder.append("\n")
                        .append("supportedFrameRates" + videoCaps.supportedFrameRates)
                    builder.append("\n")
                    outputView.append(builder)
                }
            }
        }
    }


    override fun setListeners() {
        // Runtime permission requests exist only from Android M on; older versions grant these at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                123
            )
        }

        logCodecCapabilities(
            MediaFormat.MIMETYPE_VIDEO_AVC
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_super_steady_test
    }

    companion object {
        /**
         * Launches the screen from any context, with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, SuperSteadyTest::class.java)
            context.startActivity(intent)
        }
    }
}
