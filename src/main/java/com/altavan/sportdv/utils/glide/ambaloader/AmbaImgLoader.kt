/*
 * Glide model loader that takes string paths of full images on the camera and creates one
 * AmbaImgDataFetcher per request. Factory returns a new loader on every build call.
 */
package com.altavan.sportdv.utils.glide.ambaloader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.nio.ByteBuffer

class AmbaImgLoader : ModelLoader<String, ByteBuffer>{
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<ByteBuffer>? {
        val video = AmbaImgDataFetcher(model)
        // The cache key is the Int hashCode of the path, so two paths with equal hashes share a
        // cache entry.
        return ModelLoader.LoadData(ObjectKey(model.hashCode()), video)
    }

    /**
     * Accepts paths under the fixed camera folder prefix but leaves thumbnail requests to
     * AmbaThumbLoader: a path with the prefix ending in a.jpg is handled, but the same path plus
     * .hyt_amba_thumb is not.
     */
    override fun handles(model: String): Boolean =
        model.startsWith("/tmp/SD0/AMBA/AKASO/") && !model.endsWith(".hyt_amba_thumb")

    class Factory : ModelLoaderFactory<String, ByteBuffer> {
        override fun teardown() {
        }

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, ByteBuffer> {
            return AmbaImgLoader()
        }
    }
}
