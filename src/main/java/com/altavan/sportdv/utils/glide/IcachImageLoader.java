/*
 * Glide model loader that accepts string models holding a JSON object and fetches them as a
 * ByteBuffer through IcatchImageDataFetcher. handles decides whether a string belongs to this
 * loader, buildLoadData keys the load on the string's hash code, and the nested Factory creates a
 * new loader on each build call.
 */
package com.altavan.sportdv.utils.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;

/**
 * 加载图片ImageLoader
 */
public class IcachImageLoader implements ModelLoader<String, ByteBuffer> {

    /**
     * Returns true only when the string parses as JSON and its top-level value is an object: {}
     * passes, while [1], 42 or malformed text give false.
     */
    public static boolean isValidJsonObject(String json) {

        JsonElement jsonElement;
        try {
            jsonElement = JsonParser.parseString(json);
        } catch(Exception e) {
            return false;
        }
        if( jsonElement == null ) {
            return false;
        }

        if( !jsonElement.isJsonObject() ) {
            return false;
        }

        return true;
    }

    @Override
    public @Nullable
    LoadData<ByteBuffer> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The cache key is built from the model's hashCode, so equal model strings reuse one
        // cached result; the requested width and height do not affect the key.
        return new LoadData<>(new ObjectKey(Integer.valueOf(model.hashCode())), new IcatchImageDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return isValidJsonObject(model);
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
            return new IcachImageLoader();
        }
    }
}
