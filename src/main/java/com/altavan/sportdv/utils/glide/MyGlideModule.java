/*
 * Registers the app's camera loaders with Glide so String models can be turned into ByteBuffer or
 * InputStream data.
 */
package com.altavan.sportdv.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.altavan.sportdv.utils.glide.ambaloader.AmbaImgLoader;
import com.altavan.sportdv.utils.glide.ambaloader.AmbaThumbLoader;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * On an AppGlideModule, this annotation makes Glide's annotation processor build the app's Glide
 * setup from this class.
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts each loader ahead of the existing ones for its type pair, so the last one
        // prepended is tried first: for String to ByteBuffer the order is AmbaImgLoader,
        // AmbaThumbLoader, IcachImageLoader, then IcachThumbLoader, and each can decline through
        // its handles check.
        registry.prepend(String.class, ByteBuffer.class, new IcachThumbLoader.Factory());
        registry.prepend(String.class, ByteBuffer.class, new IcachImageLoader.Factory());
        registry.prepend(String.class, InputStream.class, new XdvThumbLoader.Factory());
        registry.prepend(String.class, InputStream.class, new V3XdvThumbLoader.Factory());
        registry.prepend(String.class, ByteBuffer.class, new AmbaThumbLoader.Factory());
        registry.prepend(String.class, ByteBuffer.class, new AmbaImgLoader.Factory());
    }
}
