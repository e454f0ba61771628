/*
 * Fetches a thumbnail for a Glide request. The model is a file path with the .hyt_amba_thumb
 * suffix added, and loadData strips that suffix before asking AmbaDataSocketClient for the
 * thumbnail. Each load stores a new Cancelable so cancel() can stop the transfer, and the
 * Cancelable is cleared once getThumbnail returns. A null result becomes an IOException, and both
 * that and any thrown exception go through onLoadFailed.
 */
package com.altavan.sportdv.utils.glide.ambaloader

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.altavan.sportdv.listener.Cancelable
import com.altavan.sportdv.net.protocol.amba.AmbaDataSocketClient
import java.io.IOException
import java.nio.ByteBuffer

internal class AmbaThumbDataFetcher(private val model: String) : DataFetcher<ByteBuffer> {
    private val dataClient = AmbaDataSocketClient
    private val logTag: String = AmbaThumbDataFetcher::class.java.simpleName
    private var currentCancelable: Cancelable? = null

    override fun getDataClass(): Class<ByteBuffer> {
        return ByteBuffer::class.java
    }

    override fun cleanup() {
        Thread.currentThread().name
    }

    override fun cancel() {
        Thread.currentThread().name
        currentCancelable?.cancel()
    }


    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in ByteBuffer>,
    ) {
        Thread.currentThread().name
        // Cuts at the last occurrence of the suffix, so /x/a.mp4.hyt_amba_thumb gives /x/a.mp4.
        // AmbaThumbLoader only routes strings ending in the suffix, so the suffix is found.
        val filePath = model.substring(0, model.lastIndexOf(".hyt_amba_thumb"))
        try {
            val cancelable = Cancelable()
            currentCancelable = cancelable
            val thumbImg = dataClient.getThumbnail(filePath, cancelable)
            // Cleared after a normal return, so a later cancel() finds no token; if getThumbnail
            // throws, the token stays set.
            currentCancelable = null
            // A null result is turned into an IOException so Glide still gets a failure callback
            // instead of no callback.
            if (thumbImg == null) {
                callback.onLoadFailed(IOException("load thumb failed"))
            } else {
                callback.onDataReady(thumbImg)
            }
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }

        return
    }

    override fun getDataSource(): DataSource = DataSource.REMOTE
}
