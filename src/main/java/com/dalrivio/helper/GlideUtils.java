package com.dalrivio.helper;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading of the SDK's lists and dialogs. A radius of 0 loads without rounded corners.
 */
public class GlideUtils {

    private static RequestOptions options(int radiusPx) {
        return radiusPx > 0 ? RequestOptions.bitmapTransform(new RoundedCorners(radiusPx)) : new RequestOptions();
    }

    public static void loadRoundImage(RequestManager requestManager, ImageView imageView, String url, int radiusPx) {
        requestManager.load(url).apply(options(radiusPx)).into(imageView);
    }

    /**
     * An animated (GIF) drawable resource.
     */
    public static void loadGif(RequestManager requestManager, ImageView imageView, int resId, int radiusPx) {
        requestManager.load(resId).apply(options(radiusPx)).into(imageView);
    }
}
