/*
 * Moves file bytes to and from the camera over a separate data socket, while commands and replies
 * go through AmbaCmdSocketClient. For downloads, getImage and getThumbnail take the fair lock and
 * open a fresh socket. They send a command and block until its JSON reply gives a size, then
 * readData pulls that many bytes from mInputStream; their finally block closes the socket and
 * releases the lock. Uploads chain header building, a command carrying that header, streaming the
 * file over outputStream, and a wait for a device event. A Cancelable can end a blocked wait
 * through its cancel listener, or stop a read loop between reads.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.net.protocol.DeviceHost
import com.altavan.commlib.LogUtil
import com.altavan.ijkplayer.IjkFFmpegInvoke
import com.altavan.sportdv.listener.Cancelable
import com.altavan.sportdv.utils.MD5Utils
import io.reactivex.Observable
import io.reactivex.internal.observers.BlockingLastObserver
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject

/**
 * mp4、jpg文件通道客户端
 *
 */
object AmbaDataSocketClient {
    val TAG = "RxDataSocketClinet"
    /**
     * Set by connectSocket, and every read path uses it, so reading before the first connect
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mInputStream: InputStream
    var outputStream: OutputStream? = null
    /**
     * Replaced on each connectSocket call, so closeSocket always acts on the most recently created
     * socket.
     */
    lateinit var socket: Socket
    /**
     * Fair lock, so waiting callers get it in arrival order; getImage and getThumbnail hold it for
     * their whole transfer, while the upload path connects without taking it.
     */
    val lock = ReentrantLock(true)


    /**
     * Opens a new socket with a 30-second connect timeout and 5132800-byte buffers, then stores
     * its streams. connect throws when it fails, and the loop checks isConnected at most twice,
     * with i at 0 and then 2.
     */
    fun connectSocket(): Boolean {
        socket = Socket()
        val dstAddress = InetSocketAddress(DeviceHost.host("192.168.42.1"), DeviceHost.port(8787))
        socket.connect(dstAddress, 30000)
        socket.receiveBufferSize = 5132800
        socket.sendBufferSize = 5132800
        socket.keepAlive = true
        val receiveBufferSize = socket.receiveBufferSize
        val sendSize = socket.sendBufferSize
        var i = 0
        while (i < 3) {
            if (socket.isConnected) {
                mInputStream = socket.getInputStream()
                outputStream = socket.getOutputStream()
                return true
            }
            i += 2
        }
        return false
    }

    /**
     * Runs inside the caller's try block, so even if connectSocket throws, the caller's finally
     * still reaches closeAndUnlock and releases the lock.
     */
    private fun connectLocked() {
        lock.lock()
        connectSocket()

    }

    /**
     * Downloads a whole file by sending command 1285 with the name, waiting up to 30 seconds for
     * the reply, reading its size field and then reading that many bytes. Returns null if
     * cancelled before or after the wait; other exceptions are logged and rethrown.
     */
    fun getImage(fileName: String, cancelable: Cancelable): ByteBuffer? {
        try {
            connectLocked()
            if (cancelable.isCancelled) {
                return null
            }
            LogUtil.logVerboseWithTag(TAG, "getImage $fileName")
            var sizeData: String? = null
            // The cancel listener disposes this observer and counts it down, so blockingGet
            // returns at once, with no value, instead of waiting out the timeout; the isCancelled
            // check after it then returns null.
            var sizeObserver = BlockingLastObserver<String>()
            cancelable.setOnCancelListener {
                cancelUploadWait(fileName, sizeObserver)
            }
            AmbaCmdSocketClient.sendCommand(1285, fileName)
                .timeout(30, TimeUnit.SECONDS)
                .subscribe(sizeObserver)
            sizeData = sizeObserver.blockingGet()

            if (cancelable.isCancelled) {
                return null
            }
            // optInt gives 0 when size is missing, and readData then skips its loop and returns an
            // empty buffer.
            return readData(JSONObject(sizeData).optInt("size"), fileName, cancelable)
        } catch (error: Exception) {
            LogUtil.logDebugWithTagAndException(TAG, "getImage  $fileName", error)
            throw error
        } finally {
            closeAndUnlock()
        }
    }

    /**
     * Closes before unlocking, so no other caller can replace socket between the close and the
     * release.
     */
    private fun closeAndUnlock() {
        closeSocket()
        lock.unlock()
    }

    /**
     * Sends command 1287 with the file name and blocks on an io thread for up to 30 seconds; any
     * error is only logged, so cancel paths calling this never throw from it.
     */
    fun stopFileTransfer(fileName: String) {
        try {
            val result =
                AmbaCmdSocketClient.sendCommand(1287, fileName)
                    .subscribeOn(Schedulers.io())
                    .timeout(30, TimeUnit.SECONDS)
                    .blockingSubscribe()
        } catch (e: Exception) {
            LogUtil.logDebugException(e.message, e)
        }
    }

    /**
     * Like cancelUploadWait, dispose drops the pending reply and countDown wakes the thread
     * blocked in blockingGet.
     */
    private fun cancelThumbWait(s: String, observer: BlockingLastObserver<String>) {
        observer.dispose()
        observer.countDown()
    }

    private fun cancelUploadWait(s: String, observer: BlockingLastObserver<String>) {
        observer.dispose()
        observer.countDown()
    }


    /**
     * Fetches a preview. A name ending in mp4, in any case, is requested in mode "idr", and the
     * returned frame is converted to JPEG; any other name is requested in mode "thumb" and
     * returned as read. For example, "CLIP.MP4" lowercases to "clip.mp4" and takes the idr path.
     */
    fun getThumbnail(fileName: String, cancelable: Cancelable): ByteBuffer? {
        try {
            connectLocked()
            if (cancelable.isCancelled) {
                return null
            }
            LogUtil.logVerboseWithTag(TAG, "getThumb $fileName")
            val lowercase = fileName.lowercase(Locale.ROOT)
            var isMp4 = lowercase.endsWith("mp4")
            val down_mode =
                if (isMp4) "idr" else "thumb"
            var sizeData: String? = null
            var sizeObserver = BlockingLastObserver<String>()
            cancelable.setOnCancelListener {
                cancelThumbWait(fileName, sizeObserver)
            }
            AmbaCmdSocketClient.sendCommand(
                1025,
                fileName,
                down_mode
            )
                .timeout(30, TimeUnit.SECONDS)
                .subscribe(sizeObserver)
            sizeData = sizeObserver.blockingGet()
            if (cancelable.isCancelled) {
                return null
            }
            val size = JSONObject(sizeData).optInt("size")

            var data: ByteBuffer? = null
            if (isMp4) {
                val idr = readData(size, fileName, cancelable)
                if (idr != null) {
                    // readData wraps a fresh array holding exactly the bytes read, so array()
                    // passes only the frame. The JPEG buffer wrapped here has position 0, while
                    // the thumb branch returns readData's buffer positioned at its end.
                    val bytes = IjkFFmpegInvoke.idrFrameToJpeg(idr.array())
                    data = ByteBuffer.wrap(bytes)
                    idr.clear()
                }
            } else {
                data = readData(size, fileName, cancelable)
            }
            if (data != null) {
                data.capacity()
            }
            return data
        } catch (err: Exception) {
            LogUtil.logDebugWithTag(TAG, "getThumb $fileName  err")
            throw err
        } finally {
            closeAndUnlock()
        }

    }

    /**
     * Shuts down both directions, then closes. Any failure, including a socket that is already
     * closed, is logged and swallowed, so repeated calls are tolerated.
     */
    fun closeSocket() {
        try {
            socket.shutdownInput()
            socket.shutdownOutput()
            socket.close()
        } catch (e: Exception) {
            LogUtil.logDebugException("关闭dataSocket错误", e)
        }

    }

    /**
     * Skips only what available() reports at this moment; bytes the device sends later still
     * arrive on the stream.
     */
    fun clearInputBuffer() {
        val cnt = mInputStream.available().toLong()
        LogUtil.logDebug("清空流缓存区 ${cnt} ")
        if (cnt > 0) {
            mInputStream.skip(cnt)
        }
    }

    /**
     * Builds a cold chain, so nothing runs until subscription. doFinally closes the socket on
     * completion, error or disposal.
     */
    fun uploadFile(
        srcFile: File,
        uploadFileName: String,
        progress: (Float) -> Unit
    ): Observable<Boolean> {
        return Observable.fromCallable {
            val header = buildUploadHeader(srcFile, uploadFileName)
            header
        }.flatMap {
            checkResponse(it)
        }.flatMap {
            return@flatMap streamFileUpload(srcFile, uploadFileName, progress, it)
        }.concatMap { waitForUploadComplete(it) }.doFinally { closeSocket() }
    }

    /**
     * Opens the data socket as a side effect before command 1286 goes out, so the stream exists
     * when bytes are written; the header carries the file's MD5, offset 0, its length and the
     * target name.
     */
    private fun buildUploadHeader(
        srcFile: File,
        uploadFileName: String,
    ): JSONObject {
        connectSocket()
        val header = JSONObject();
        header.put("md5sum", MD5Utils.getFileMD5(srcFile))
        header.put("offset", 0)
        header.put("size", srcFile.length())
        header.put("param", uploadFileName)
        return header
    }

    /**
     * Any reply that arrives within 30 seconds maps to true; an error or a timeout ends the whole
     * upload chain.
     */
    private fun checkResponse(it: JSONObject): Observable<Boolean> {
        return AmbaCmdSocketClient.sendRequestWithData(1286, it)
            .timeout(30, TimeUnit.SECONDS)
            .map {
                return@map true
            }
    }

    /**
     * Copies the file to outputStream in 1024-byte chunks, flushing each one, and reports progress
     * as sent/total. For example, 2048 of 4096 bytes reports 0.5. An empty file never enters the
     * loop, so progress is never called for it.
     */
    private fun streamFileUpload(
        srcFile: File,
        uploadFileName: String,
        progress: (Float) -> Unit,
        it: Boolean
    ) = Observable.create<Boolean> {
        var fis: FileInputStream? = null
        try {
            val inBuf = ByteArray(1024)
            fis = FileInputStream(srcFile)
            var lenData = 0
            val sizeSource = srcFile.length().toInt()
            var sizeReadble = 0
            var reportTime = 0L
            while (fis.read(inBuf).also { lenData = it } != -1) {
                // Here it is the emitter of Observable.create, not the Boolean parameter. On
                // disposal the device is told the sent byte count, and the method returns without
                // emitting.
                if (it.isDisposed) {
                    notifyTransferAborted(uploadFileName, sizeReadble)
                    return@create
                }
                outputStream?.write(inBuf, 0, lenData)
                outputStream?.flush()
                sizeReadble += lenData
                val reportInterval = System.currentTimeMillis()
                // reportTime starts at 0, so the first chunk always reports; after that, a report
                // comes at most about once a second, plus once when the last byte is sent.
                if (reportInterval - reportTime > 1000 || sizeReadble >= sizeSource) {
                    reportTime = reportInterval
                    progress.invoke((sizeReadble).toFloat() / sizeSource.toFloat())
                }
            }
            fis.close()
        } catch (e: Exception) {
            if (!it.isDisposed) {
                it.onError(e)
            }
            e.printStackTrace()
        } finally {
            fis?.close()
        }
        it.onNext(true)
        it.onComplete()
    }



    /**
     * Sends command 1287 with the name and the number of bytes already written, blocking up to 30
     * seconds; failures are only logged.
     */
    private fun notifyTransferAborted(uploadFileName: String, alreadySentSize: Int) {
        try {
            var json = JSONObject()
            json.put("param", uploadFileName)
            json.put("sent_size", alreadySentSize)
            AmbaCmdSocketClient.sendRequestWithData(1287, json)
                .subscribeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .blockingSubscribe()
        } catch (e: Exception) {
            LogUtil.logDebugException(e.message, e)
        }
    }

    /**
     * Finishes on the first event 7 from the command channel, or errors if none comes within 30
     * seconds. The socket is closed here and again in uploadFile's doFinally, which closeSocket
     * tolerates.
     */
    private fun waitForUploadComplete(it: Boolean) =
        AmbaCmdSocketClient.observeEvents(7)
            .take(1)
            .timeout(30, TimeUnit.SECONDS)
            .map {
                closeSocket()
                return@map true
            }

    /**
     * Buffers total bytes from mInputStream in memory and returns them with position at the end,
     * so a reader must flip or rewind first. Returns null on a negative total, a cancel, a socket
     * timeout, an over-long read or any other IOException.
     */
    private fun readData(
        total: Int,
        fileName: String?,
        cancel: Cancelable?
    ): ByteBuffer? {
        if (total < 0) {
            return null
        }
        val idr = ByteArrayOutputStream()
        try {
            var lenData = 0

            val buffer = ByteArray(1024)
            val startTime = System.currentTimeMillis()
            var reportTime = 0L
            val sizeSource = total
            while (lenData < total) {
                try {

                    // Cancel is checked before each read; it asks the device to stop, drops
                    // buffered input and returns null.
                    if (cancel != null && cancel.isCancelled) {
                        if (fileName != null) {
                            stopFileTransfer(fileName)
                        }
                        clearInputBuffer()
                        return null
                    }
                    val read = mInputStream.read(buffer)
                    if (read > 0) {
                        // Rejects a read longer than the bytes still owed. For example, with total
                        // 1500 and 1024 already read, at most 476 may arrive, so a second read of
                        // 1024 lands here and the catch below turns it into null.
                        if (read > total - lenData) {
                            throw BufferOverflowException()
                        }
                        lenData += read
                        idr.write(buffer, 0, read);
                    }
                } catch (e: SocketTimeoutException) {
                    return null
                } catch (e: BufferOverflowException) {
                    return null
                }
                val reportInterval = System.currentTimeMillis()
                if (reportInterval - reportTime > 1000 || lenData >= sizeSource) {
                    val percent = lenData.toLong() * 100 / sizeSource
                    reportTime = reportInterval
                }
            }
            val endTime = System.currentTimeMillis()
            val bytes = idr.toByteArray()
            val result = ByteBuffer.wrap(bytes)
            result.position(bytes.size)
            return result

        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Copies from mInputStream into dstPath until at least size bytes are written, creating parent
     * directories first. It neither connects nor takes the lock, so mInputStream must already
     * belong to a connected socket. IO errors are printed and rethrown.
     */
    fun downloadToFile(dstPath: String, size: Long) {
        var fis: FileOutputStream? = null
        try {
            val parentFile = File(dstPath).parentFile
            if (parentFile.exists() == false) {
                parentFile.mkdirs()
            }
            var lenData = 0
            val buffer = ByteArray(1024)
            fis = FileOutputStream(dstPath)
            var reportTime = 0L
            while (lenData < size) {
                try {
                    val read = mInputStream.read(buffer)
                    if (read < 0) {
                        throw IOException("stream ended before $size bytes")
                    }
                    fis.write(buffer, 0, read);
                    lenData += read
                } catch (e: SocketTimeoutException) {
                    // A timeout only retries the read, so a silent device keeps this loop waiting
                    // rather than failing it.
                    continue
                }
                val percent = (lenData).toLong() * 100 / size
                val reportInterval = System.currentTimeMillis()
                if (reportInterval - reportTime > 1000 || lenData >= size) {
                    reportTime = reportInterval

                }
            }
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            fis?.close()
        }

    }

}
