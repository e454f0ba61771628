/*
 * Glide model loader for strings ending in .icach_thumb: it strips the last extension and hands
 * the rest to IcatchThumbDataFetcher, which returns the data as a ByteBuffer. The nested Factory
 * creates a new loader on each build call.
 */
package com.altavan.sportdv.utils.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

/**
 * 加载icach_thumb文件
 */
public class IcachThumbLoader implements ModelLoader<String, ByteBuffer> {

    @Override
    public @Nullable
    LoadData<ByteBuffer> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The string is cut at its last dot, so a/b.jpg.icach_thumb becomes a/b.jpg; any model
        // accepted by handles contains that dot, while the cache key still uses the full model
        // string.
        String baseUrl = model.substring(0, model.lastIndexOf("."));
        return new LoadData<>(new ObjectKey(Integer.valueOf(model.hashCode())), new IcatchThumbDataFetcher(baseUrl));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.endsWith(".icach_thumb");
    }


    public static class Factory implements ModelLoaderFactory<String, ByteBuffer> {
        public Factory() {
        }

        @Override
        public void teardown() {

        }

        @Override
        public @NonNull
        ModelLoader<String, ByteBuffer> build(@NonNull MultiModelLoaderFactory unused) {
            return new IcachThumbLoader();
        }
    }
}
