/*
 * Loads images for the PictureSelector picker through Glide, handing out one shared engine from
 * createGlideEngine. Every load, and each request pause or resume, first passes canLoad. Calls
 * made with a null context or with a finishing or destroyed activity are dropped silently, with no
 * Glide request started for them.
 */
package com.altavan.commlib.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * PictureSelector's image loading done with Glide: the picker's grid, album covers and previews.
 * Nothing is loaded into a finished or destroyed activity.
 */
public class Glide4Engine implements ImageEngine {
    /**
     * Created lazily by createGlideEngine. The engine keeps no other state, so one instance can
     * serve every picker screen.
     */
    private static Glide4Engine instance;

    private Glide4Engine() {
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each create an instance.
     */
    public static synchronized Glide4Engine createGlideEngine() {
        if (instance == null) {
            instance = new Glide4Engine();
        }
        return instance;
    }

    /**
     * An activity passes only while it is neither finishing nor destroyed, so no request is tied
     * to a screen that is going away. Any other non-null context, such as the application, passes.
     */
    private static boolean canLoad(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (canLoad(context)) {
            // override caps the decoded size at maxWidth by maxHeight pixels instead of the
            // ImageView's own size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            // The cover is decoded as a bitmap at 180 by 180, which sizeMultiplier 0.5 halves to
            // 90 by 90. It is then center-cropped and given 8-pixel rounded corners.
            Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                    .transform(new CenterCrop(), new RoundedCorners(8)).into(imageView);
        }
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            // Grid cells decode at a fixed 200 by 200 and are center-cropped to fill the square.
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }
    }

    @Override
    public void pauseRequests(Context context) {
        if (canLoad(context)) {
            // Pausing and resuming act only on the Glide requests tied to this context.
            Glide.with(context).pauseRequests();
        }
    }

    @Override
    public void resumeRequests(Context context) {
        if (canLoad(context)) {
            Glide.with(context).resumeRequests();
        }
    }
}
