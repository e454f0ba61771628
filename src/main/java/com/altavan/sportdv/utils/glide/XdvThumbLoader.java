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
 * 加载V5远程xdv文件的缩略图
 */
public class XdvThumbLoader implements ModelLoader<String, InputStream> {
    public final Call.Factory client;

    public XdvThumbLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(String model, int width, int height,
                                               Options options) {
        // The cache key is the hash code of the model string.
        ObjectKey key = new ObjectKey(model.hashCode());
        return new LoadData<>(key, new XdvThumbDataFetcher(client, model));
    }

    @Override
    public boolean handles(String model) {
        // Only models with this prefix reach XdvThumbDataFetcher. The prefix is removed again when
        // the URL is built.
        return !TextUtils.isEmpty(model) && model.startsWith("xdv-thumb-");
    }

    /**
     * The factory for {@link XdvThumbLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        /**
         * Volatile so the double-checked locking in getDefaultClient never exposes a half-built
         * client.
         */
        public static volatile Call.Factory sharedClient;

        public final Call.Factory client;

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            // Every factory made this way shares one lazily created OkHttpClient.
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
            // Each loader reuses this factory's client, so there is no separate connection pool
            // per loader.
            return new XdvThumbLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }
}
