package com.altavan.sportdv.net.protocol.amba

import com.altavan.commlib.exception.ApiException
import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.bean.device.amba.rep.RepThumb
import com.altavan.sportdv.net.protocol.DeviceHost
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 命令通道客户端：JSON 消息经 TCP 7878 收发。每条请求带 token 与 msg_id，相机以同一 msg_id 且带 rval
 * 的消息应答；不带 rval 的消息（如 msg_id 7）是相机主动推送的事件。
 */
object AmbaCmdSocketClient {

    private const val PORT = 7878
    private const val REPLY_TIMEOUT_SECONDS = 30L

    private var socket: Socket? = null
    private var output: OutputStream? = null
    private var token = 0

    /**
     * Every message the camera sends, replies and events alike, as JSON text.
     */
    private val messageSubject = PublishSubject.create<String>().toSerialized()

    /**
     * The mode the last mode command was sent for.
     */
    var workMode: WorkMode? = null

    @Synchronized
    fun connect() {
        if (socket?.isConnected == true && socket?.isClosed == false) {
            return
        }
        val s = Socket()
        s.connect(InetSocketAddress(DeviceHost.host("192.168.42.1"), DeviceHost.port(PORT)), 10000)
        s.keepAlive = true
        socket = s
        output = s.getOutputStream()
        val reader = Thread({ readMessages(s) }, "AmbaCmdSocketReader")
        reader.isDaemon = true
        reader.start()
    }

    /**
     * Splits the stream into JSON objects by matching braces; the camera sends them back to back.
     */
    private fun readMessages(s: Socket) {
        try {
            val reader = InputStreamReader(s.getInputStream(), Charsets.UTF_8)
            val sb = StringBuilder()
            var depth = 0
            var inString = false
            var escaped = false
            while (true) {
                val c = reader.read()
                if (c < 0) {
                    break
                }
                val ch = c.toChar()
                if (depth == 0 && ch != '{') {
                    continue
                }
                sb.append(ch)
                if (inString) {
                    if (escaped) {
                        escaped = false
                    } else if (ch == '\\') {
                        escaped = true
                    } else if (ch == '"') {
                        inString = false
                    }
                    continue
                }
                when (ch) {
                    '"' -> inString = true
                    '{' -> depth++
                    '}' -> {
                        depth--
                        if (depth == 0) {
                            messageSubject.onNext(sb.toString())
                            sb.setLength(0)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // The socket was closed.
        }
        // The camera ended the connection (or it was closed here): the next connect opens a new one.
        synchronized(this) {
            if (socket === s) {
                socket = null
                output = null
                try {
                    s.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    fun startSession(): Observable<String> {
        token = 0
        return sendRequestWithData(257, JSONObject())
            .doOnNext { json -> token = JSONObject(json).optInt("param") }
    }

    fun getToken(): Int = token

    fun getMessageSubject(): Observable<String> = messageSubject

    /**
     * Sends one command and emits the camera's reply to it. A negative rval ends in ApiException
     * with that value.
     */
    fun sendCommand(
        msgId: Int,
        param: String? = null,
        type: String? = null,
        workModeName: String? = null
    ): Observable<String> {
        val json = JSONObject()
        if (param != null) {
            json.put("param", param)
        }
        if (type != null) {
            json.put("type", type)
        }
        if (workModeName != null) {
            json.put("mode", workModeName)
        }
        return sendRequestWithData(msgId, json)
    }

    fun sendRequest(msgId: Int, param: String?): Observable<String> = sendCommand(msgId, param)

    /**
     * Sends the given JSON with token and msg_id added and emits the reply with the same msg_id.
     */
    fun sendRequestWithData(msgId: Int, data: JSONObject): Observable<String> {
        return Observable.defer {
            data.put("token", token)
            data.put("msg_id", msgId)
            val reply = messageSubject
                .filter { json ->
                    val obj = JSONObject(json)
                    obj.optInt("msg_id") == msgId && obj.has("rval")
                }
                .take(1)
                .timeout(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .map { json ->
                    val rval = JSONObject(json).optInt("rval")
                    if (rval < 0) {
                        throw ApiException(rval, "msg_id $msgId rval $rval")
                    }
                    json
                }
                .replay()
            reply.connect()
            write(data.toString())
            reply
        }
    }

    @Synchronized
    private fun write(text: String) {
        val out = output ?: throw IOException("command socket not connected")
        out.write(text.toByteArray(Charsets.UTF_8))
        out.flush()
    }

    /**
     * Messages from the camera whose msg_id is one of the given ids.
     */
    fun observeEvents(vararg msgIds: Int): Observable<String> {
        return messageSubject.filter { json -> JSONObject(json).optInt("msg_id") in msgIds }
    }

    /**
     * Reads the current value of a setting (its id encoded for reading) in the given mode.
     */
    fun getSettingValue(settingID: String, mode: String): Observable<String> {
        return sendCommand(AmbaConstant.encodeSettingId(settingID.toInt()), workModeName = mode)
    }

    fun getThumbnail(fileName: String): Observable<RepThumb> {
        return sendCommand(1025, fileName, "thumb")
            .map { json -> Gson().fromJson(json, RepThumb::class.java) }
    }

    fun getSessionInfo(): Observable<String> = sendCommand(258)

    fun getStatus(): Observable<String> = sendCommand(3)

    fun getModeInfo(): Observable<String> = sendCommand(1282)

    /**
     * Ends the session and closes the socket on a background thread.
     */
    fun closeAsync() {
        val s = socket ?: return
        val out = output
        socket = null
        output = null
        Thread {
            try {
                out?.write(JSONObject().put("token", token).put("msg_id", 258).toString().toByteArray(Charsets.UTF_8))
                out?.flush()
            } catch (e: IOException) {
                // The camera is already gone.
            }
            try {
                s.close()
            } catch (e: IOException) {
            }
        }.start()
    }
}
