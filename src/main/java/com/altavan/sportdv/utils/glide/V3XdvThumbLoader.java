package com.altavan.sportdv.utils.glide;

import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 加载V3远程xdv文件的缩略图
 */
public class V3XdvThumbLoader implements ModelLoader<String, InputStream> {
    /**
     * Every fetcher built by this loader shares this client.
     */
    public final Call.Factory client;

    public V3XdvThumbLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(String model, int width, int height,
                                               Options options) {
        // The cache key is the hash code of the model string.
        ObjectKey key = new ObjectKey(model.hashCode());
        return new LoadData<>(key, new V3XdvThumbDataFetcher(client, model));
    }

    @Override
    public boolean handles(String model) {
        // "xdv-v3-thumb-" does not start with "xdv-thumb-", so XdvThumbLoader never claims these
        // models and each model goes to one loader.
        return !TextUtils.isEmpty(model) && model.startsWith("xdv-v3-thumb-");
    }

    /**
     * The factory for {@link V3XdvThumbLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        /**
         * Volatile so the double-checked locking in getDefaultClient never hands out a half-built
         * client.
         */
        public static volatile Call.Factory sharedClient;

        public final Call.Factory client;

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            // Every factory made with this constructor shares one lazily created OkHttpClient.
            this(getDefaultClient());
        }

        private static Call.Factory getDefaultClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         */
        public Factory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each loader gets the client held by this factory, so no new connection pool is made
            // per loader.
            return new V3XdvThumbLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }
}
