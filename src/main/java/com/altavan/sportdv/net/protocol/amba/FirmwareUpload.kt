/*
 * Uploads the given File under the fixed remote name through the data socket and passes progress
 * to a no-op callback.
 */
package com.altavan.sportdv.net.protocol.amba

import io.reactivex.ObservableSource
import java.io.File

class FirmwareUpload(private val remoteName: String) : (File) -> ObservableSource<Boolean> {
    override fun invoke(t: File): ObservableSource<Boolean> {
        return AmbaDataSocketClient.uploadFile(t, remoteName, FirmwareProgressIgnore)
    }
}
