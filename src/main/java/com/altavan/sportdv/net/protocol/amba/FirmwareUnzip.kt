/*
 * Unzips a firmware archive into a "firmware" folder next to it, then emits the resulting File
 * once and completes. invoke ignores its String argument. Because the work sits inside
 * Observable.create, nothing happens until a subscription, and it runs again for each subscriber.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.utils.ZipUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import java.io.File

class FirmwareUnzip(private val zipFile: File) : (String) -> ObservableSource<File> {
    companion object {
        fun unzipFirmware(zipFile: File, emitter: ObservableEmitter<File>) {
            val parent = zipFile.parent
            val unzipDir = File(parent, "firmware")
            // An exception thrown here is caught by create and sent to onError, so onNext and
            // onComplete are skipped.
            val unzipFile = ZipUtils.unzipFile(zipFile.absolutePath, unzipDir.absolutePath)
            emitter.onNext(unzipFile)
            emitter.onComplete()
        }
    }

    override fun invoke(t: String): ObservableSource<File> {
        return Observable.create {
            unzipFirmware(zipFile, it)
        }
    }
}
