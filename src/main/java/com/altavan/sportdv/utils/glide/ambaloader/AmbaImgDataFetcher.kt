/*
 * Fetches a full image for a Glide request by asking AmbaDataSocketClient for the bytes at the
 * model path and passing the returned ByteBuffer to Glide's callback. Each loadData call creates a
 * new Cancelable and stores it in currentCancelable, so a later cancel() from Glide can reach the
 * transfer in progress. Results are reported as REMOTE data.
 */
package com.altavan.sportdv.utils.glide.ambaloader

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.altavan.sportdv.listener.Cancelable
import com.altavan.sportdv.net.protocol.amba.AmbaCmdSocketClient
import com.altavan.sportdv.net.protocol.amba.AmbaDataSocketClient
import java.nio.ByteBuffer

internal class AmbaImgDataFetcher(private val model: String) : DataFetcher<ByteBuffer>{
    private val cmdClient = AmbaCmdSocketClient
    private val dataClient = AmbaDataSocketClient
    private val logTag: String = AmbaImgDataFetcher::class.java.simpleName

    /**
     * Set by loadData before the transfer starts; it is null until the first load, and cancel()
     * does nothing in that case.
     */
    private var currentCancelable: Cancelable? = null

    override fun getDataClass(): Class<ByteBuffer> {
        return ByteBuffer::class.java
    }

    override fun cleanup() {
        Thread.currentThread().name
    }

    override fun cancel() {
        currentCancelable?.let {
            it.cancel()
        }
        Thread.currentThread().name
    }

    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in ByteBuffer>
    ) {
        Thread.currentThread().name
        try {
            val cancelable = Cancelable()
            currentCancelable = cancelable
            // The callback runs on the same thread once getImage returns; an exception from
            // getImage or from onDataReady ends in onLoadFailed.
            val image = dataClient.getImage(model, cancelable)
            callback.onDataReady(image)
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }
}
