/*
 * A manual test screen for a camera reached over a command socket and a data socket. Each button
 * goes through viewClick by view id to a call on AmbaCmdSocketClient, AmbaDataSocketClient or a
 * lazily built AmbaProtocol. Each of those Rx chains is bound with bindLifecycle, so it is
 * disposed at ON_DESTROY. setListeners echoes every message from the command client's subject into
 * tvMsg. The lateinit views must be set by initView before any click or message reaches them, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package com.altavan.sportdv.ui.devicetest

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.altavan.commlib.base.BaseActivity
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DevicePlatform
import com.altavan.sportdv.net.protocol.amba.AmbaCmdSocketClient
import com.altavan.sportdv.net.protocol.amba.AmbaDataSocketClient
import com.altavan.sportdv.net.protocol.amba.AmbaProtocol
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File

class AmbaTestActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AmbaTestActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The on-screen log; it is only appended to, never cleared.
     */
    private lateinit var tvMsg: TextView

    /**
     * These inputs are read only by the custom-command button.
     */
    private lateinit var etMsgId: EditText
    private lateinit var etParams: EditText
    private lateinit var etType: EditText
    private lateinit var etMode: EditText
    private lateinit var etDir: EditText
    /**
     * Read as the thumbnail id by btn_get_thumb and as the local firmware path by btn_update_fw.
     */
    private lateinit var etFileName: EditText

    /**
     * Built on first use, which is the first connect click; later clicks reuse the same instance.
     */
    private val protocol: AmbaProtocol by lazy { createProtocol() }

    override fun getLayoutId(): Int {
        return R.layout.activity_amba_test
    }

    override fun initView() {
        tvMsg = findViewById(R.id.tv_msg)
        etMsgId = findViewById(R.id.et_msg_id)
        etParams = findViewById(R.id.et_params)
        etType = findViewById(R.id.et_type)
        etMode = findViewById(R.id.et_mode)
        etDir = findViewById(R.id.et_dir)
        etFileName = findViewById(R.id.et_file_name)
    }

    /**
     * The command socket is closed after super.onDestroy(), by which time bindLifecycle has
     * disposed the ON_DESTROY-bound chains.
     */
    override fun onDestroy() {
        super.onDestroy()
        AmbaCmdSocketClient.closeAsync()
    }

    /**
     * Dispatches on view id; ids with empty branches do nothing. Chains ending in subscribe { }
     * drop what they emit, so output appears only through the message subject log.
     */
    @SuppressLint("CheckResult")
    fun viewClick(view: View) {
        when (view.id) {
            R.id.btn_connect -> {
                // The connection is made on the io thread. Only success writes to the log, on the main thread.
                protocol.connectDevice()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifecycle()
                    .subscribe({
                        // This is appended directly, without the newline that appendLog adds.
                        tvMsg.append("连接成功")
                    }, {
                        appendLog("连接失败: ${it.message}")
                    })
            }

            R.id.btn_disconnect -> {
                // Despite the button id, this only requests session info on the io thread and
                // drops the reply.
                AmbaCmdSocketClient.getSessionInfo()
                    .subscribeOn(Schedulers.io())
                    .bindLifecycle()
                    .subscribe { }
            }

            R.id.btn_connect_data -> {
            }

            R.id.btn_disconnect_data -> {
                // Called directly on the calling thread, with no scheduler.
                AmbaDataSocketClient.closeSocket()
            }

            R.id.btn_record,
            R.id.btn_stop_record,
            R.id.btn_photo,
            R.id.btn_stop_photo -> {

            }

            R.id.btn_all_setting -> {
                AmbaCmdSocketClient.getStatus()
                    .subscribeOn(Schedulers.io())
                    .bindLifecycle()
                    .subscribe { }
            }

            R.id.btn_all_file -> {
                AmbaCmdSocketClient.getModeInfo()
                    .subscribeOn(Schedulers.io())
                    .bindLifecycle()
                    .subscribe { }
            }

            R.id.btn_custom_cmd -> {
                val inputMsgId = etMsgId.text.toString() // 输入框原始内容
                val inputParams = etParams.text.toString()
                val inputType = etType.text.toString()// 输入的type
                val inputMode = etMode.text.toString()
                val inputDir = etDir.text.toString()

                // 解析msg_id
                val parsedMsgId = if (inputMsgId.lowercase().startsWith("0x")) {
                    // 16进制转10进制
                    val hexStr = inputMsgId.substring(2) // 去掉0x前缀
                    // A "0x" or "0X" prefix is parsed as hex, so "0x1F" gives 31. Unparsable hex
                    // such as "0xG1" returns from viewClick, and nothing is sent.
                    hexStr.toIntOrNull(16) ?: return // 16进制转Int
                } else {
                    // Otherwise the text is parsed as decimal, so "257" gives 257 and "-5" gives
                    // -5. "3.0" yields null, so viewClick returns without sending.
                    inputMsgId.toIntOrNull() ?: return // 10进制直接转Int
                }

                // token and msg_id are always set. The other keys are added only when their input
                // is not blank.
                val reqJson = JSONObject().apply {
                    put("token", AmbaCmdSocketClient.getToken())
                    put("msg_id", parsedMsgId)
                    if (inputParams.isNotBlank()) {
                        // "12" is sent as the number 12, but "-1" is not digits only, so it is
                        // sent as the string "-1".
                        if (TextUtils.isDigitsOnly(inputParams)) {
                            put("param", inputParams.toInt())
                        } else {
                            put("param", inputParams)
                        }
                    }
                    if (inputType.isNotBlank()) {
                        // type, mode and dir are always sent as strings, so "1" stays "1".
                        put("type", inputType)
                    }
                    if (inputMode.isNotBlank()) {
                        put("mode", inputMode)
                    }
                    if (inputDir.isNotBlank()) {
                        put("dir", inputDir)
                    }
                }
                // The parsed id goes both as an argument and inside the JSON body.
                AmbaCmdSocketClient.sendRequestWithData(parsedMsgId, reqJson)
                    .subscribeOn(Schedulers.io())
                    .bindLifecycle()
                    .subscribe { }
            }

            R.id.btn_get_thumb -> {
                val drID = etFileName.text.toString()
                // doOnSubscribe opens the data socket on the io thread before getThumbnail is
                // subscribed. Each reply's size then sets how much is downloaded, into a file
                // named with the current time. doFinally closes the socket on completion, error or
                // disposal.
                AmbaCmdSocketClient
                    .getThumbnail(drID)
                    .doOnSubscribe { AmbaDataSocketClient.connectSocket() }
                    .doOnNext { thumb ->
                        AmbaDataSocketClient.downloadToFile(
                            "/sdcard/SampleCam/amba/thumb_${System.currentTimeMillis()}..h264", thumb.size
                        )
                    }
                    .doFinally { AmbaDataSocketClient.closeSocket() }
                    .subscribeOn(Schedulers.io())
                    .bindLifecycle()
                    .subscribe { AmbaDataSocketClient.closeSocket() }
            }

            R.id.btn_update_fw -> {
                val dir = etFileName.text.toString()
                // The steps run in order: upload the local file, wait for a command event, then
                // send request 8 with the same remote path.
                AmbaDataSocketClient.uploadFile(
                    File(dir), "/tmp/SD0/AmbaSysFW.bin"
                ) { }
                    // uploadFile connects the data socket itself and closes it when it ends.
                    .concatMap {
                        // take(1) ends the inner stream at the first event 7, so concatMap can
                        // move on to the next step.
                        AmbaCmdSocketClient.observeEvents(7).take(1)
                    }
                    .concatMap {
                        AmbaCmdSocketClient.sendRequest(8, "/tmp/SD0/AmbaSysFW.bin")
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifecycle()
                    .subscribe { }

            }
        }
    }

    @SuppressLint("CheckResult")
    override fun setListeners() {
        // Observed on the main thread because appendLog touches tvMsg, and bound until ON_DESTROY.
        AmbaCmdSocketClient.getMessageSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle()
            .subscribe { msg ->
                appendLog(msg)
            }
    }

    private fun createProtocol(): AmbaProtocol {
        return AmbaProtocol(DevicePlatform.BRAVE8_AMBA.devicelModel)
    }

    // 绑定生命周期，默认在 ON_DESTROY 时自动解除订阅
    private fun <T> Observable<T>.bindLifecycle(
        untilEvent: Lifecycle.Event? = Lifecycle.Event.ON_DESTROY
    ): ObservableSubscribeProxy<T> {
        // With null, AutoDispose picks the end event from the current state, so a subscription
        // made in onCreate ends at onDestroy. Otherwise it ends at the given event.
        return if (untilEvent == null) {
            this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@AmbaTestActivity)))
        } else {
            this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@AmbaTestActivity, untilEvent)))
        }
    }

    /**
     * Each message gets its own line.
     */
    private fun appendLog(msg: String) {
        tvMsg.append(msg)
        // 换行
        tvMsg.append("\n")
    }
}
