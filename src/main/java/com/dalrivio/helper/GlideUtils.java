package com.dalrivio.helper;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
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

    /**
     * An animated (GIF) image from a url.
     */
    public static void loadRoundGif(RequestManager requestManager, ImageView imageView, String url, int radiusPx) {
        requestManager.asGif().load(url).apply(options(radiusPx)).into(imageView);
    }

    /**
     * A thumbnail of the given size; loadDefault (when not 0 and centerCrop is set) is shown while
     * loading and on failure.
     */
    public static void loadImage(RequestManager requestManager, ImageView imageView, String url, boolean centerCrop,
                                 int width, int height, int radiusPx, int loadDefault) {
        RequestOptions options = new RequestOptions().override(width, height);
        if (centerCrop) {
            options = radiusPx > 0 ? options.transform(new CenterCrop(), new RoundedCorners(radiusPx)) : options.centerCrop();
            if (loadDefault != 0) {
                options = options.placeholder(loadDefault).error(loadDefault);
            }
        } else if (radiusPx > 0) {
            options = options.transform(new RoundedCorners(radiusPx));
        }
        requestManager.load(url).apply(options).into(imageView);
    }
}
