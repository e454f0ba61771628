/*
 * Glide model loader for thumbnail requests, chosen by the .hyt_amba_thumb suffix alone, that
 * creates one AmbaThumbDataFetcher per request. Factory returns a new loader on each build.
 */
package com.altavan.sportdv.utils.glide.ambaloader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.nio.ByteBuffer

class AmbaThumbLoader : ModelLoader<String, ByteBuffer>{
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<ByteBuffer>? {
        val video = AmbaThumbDataFetcher(model)
        // The key is the hash of the full model string including the suffix, so it comes from a
        // different string than the full image's key for the same file.
        return ModelLoader.LoadData(ObjectKey(model.hashCode()), video)
    }

    /**
     * Unlike AmbaImgLoader, no folder prefix is checked, so any string ending in the suffix is
     * taken.
     */
    override fun handles(model: String): Boolean = model.endsWith(".hyt_amba_thumb")

    class Factory : ModelLoaderFactory<String, ByteBuffer> {
        override fun teardown() {
        }

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, ByteBuffer> {
            return AmbaThumbLoader()
        }
    }
}
