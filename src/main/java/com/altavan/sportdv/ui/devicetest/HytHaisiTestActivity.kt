/*
 * Lets the user pick any file through the system chooser, copies its bytes into a fixed cache
 * file, and on the update button asks the device API to check an upgrade package before uploading
 * that file. The check sends the typed version name and the file length. Only after the check
 * emits does the file go up as the multipart part "fw". The shared `zipFile` is set only by a
 * finished copy, so a file must be selected before update does anything. Every step and error is
 * appended to the message view.
 */
package com.altavan.sportdv.ui.devicetest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.altavan.sportdv.R
import com.altavan.sportdv.net.api.HisiDVApi
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider
import com.altavan.sportdv.net.protocol.IDeviceProtocol
import com.altavan.sportdv.utils.MediaFileUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

@AndroidEntryPoint
class HytHaisiTestActivity : Hilt_HytHaisiTestActivity() {
    lateinit var btn_select_file: Button
    lateinit var btn_update: Button
    lateinit var tv_msg: TextView
    lateinit var et_version_name: EditText


    /**
     * Stays null until a copy completes; each new copy resets it first, so a failed copy leaves
     * nothing for upload to send.
     */
    var zipFile: File? = null

    val selectRequestCode = 1
    lateinit var protocol: IDeviceProtocol
    override fun initView() {
        btn_select_file = findViewById(R.id.btn_select_file)
        btn_update = findViewById(R.id.btn_update)
        tv_msg = findViewById(R.id.tv_msg)
        et_version_name = findViewById(R.id.et_version_name)

        btn_select_file.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(
                Intent.createChooser(intent, "Choose File to Upload"),
                selectRequestCode
            )
        }
        btn_update.setOnClickListener { uploadFile() }

    }


    /**
     * Posts to the UI thread so the Rx callbacks can report from whatever thread they run on; each
     * message goes on its own line.
     */
    fun postMessage(msg: String) {
        runOnUiThread {
            tv_msg.append("\n")
            tv_msg.append(msg)
        }

    }


    fun uploadFile() {
        // With no copied file this does nothing and shows no message.
        zipFile?.also { file ->

            hytApi.checkUpgradePktInfo("Brave7", et_version_name.text.toString(), zipFile?.length() ?: 0L)
                .flatMap {
                    // The check result is shown first; the upload request is only built and sent
                    // once the check has emitted.
                    postMessage(it)
                    val requestFile = RequestBody.create("*/*".toMediaTypeOrNull(), file)
                    val part = MultipartBody.Part.createFormData("fw", zipFile?.name, requestFile)
                    hytApi.uploadFile(part)
                }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({ postMessage(it) }, { postMessage(it.toString()) }, { })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            selectRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result triggers a copy; cancelling the chooser keeps any
                    // previously copied file.
                    val selectedFile = data!!.data
                    copyUriToZip(selectedFile)
                }
            }
        }
    }

    /**
     * Any earlier copy is deleted because the cache name is fixed. A null Uri or a stream that
     * cannot be opened ends in the catch branch, where both ends are closed, the error is posted
     * and `zipFile` stays null.
     */
    fun copyUriToZip(file: Uri?) {
        tv_msg.append("\n")
        tv_msg.append(file.toString())
        var source: Source? = null
        var blackHoleSink: BufferedSink? = null
        try {
            val inputStream = file?.let { contentResolver.openInputStream(it) }
            source = inputStream?.source()

            val cacheFile = MediaFileUtils.getCacheFile("brave7Test.zip")
            zipFile = null
            if (cacheFile.exists()) {
                cacheFile.delete()
            }
            blackHoleSink = cacheFile.sink().buffer()
            val bufferedSink = blackHoleSink.buffer
            // Reads up to 200 * 1024 = 204800 bytes into the sink's buffer per pass, then emits
            // them to the file so the buffer never holds more than one chunk.
            while (source!!.read(bufferedSink, 200 * 1024) != -1L) {
                blackHoleSink.emit()
            }
            source.close()
            blackHoleSink.close()
            zipFile = cacheFile
            tv_msg.append(zipFile?.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { source?.close() }
            runCatching { blackHoleSink?.close() }
            postMessage(e.toString())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hyt_haisi_test
    }


    @Inject
    lateinit var hytApi: HisiDVApi
    /**
     * Builds the device protocol from the model passed in the launching intent's "deviceMOdel"
     * extra.
     */
    override fun setListeners() {
        val deviceModel = intent.getStringExtra("deviceMOdel")
        protocol = DeviceProtocolProvider.getInstance().createProtocol(deviceModel)
    }
}
