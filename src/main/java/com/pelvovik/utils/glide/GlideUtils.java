/*
 * Wraps Glide loading behind static calls. Most loaders build RequestOptions with an optional
 * RoundedCorners or CenterCrop transform, a fixed or caller-given override size, and the shared
 * loading drawable as placeholder and error image. They then pass those options to
 * loadWithOptions, which picks GIF or ordinary decoding from the path. The resource, GIF-only and
 * signature loaders call the RequestManager directly instead. loadBitmap stands apart: it stores a
 * Bitmap in a TimeDataInfo, asynchronously for GIFs and by blocking for other images, and then
 * notifies the listener.
 */
package com.pelvovik.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.dalrivio.common.R;

import java.util.Objects;

import java.lang.reflect.Field;

/**
 * Glide 图片加载统一工具类
 */
public class GlideUtils {

    /**
     * Shared by every call that uses it, so callers must not change it in place; loadImageResized
     * clones it before calling override for that reason, while apply only merges it into a
     * request.
     */
    public static final RequestOptions placeholderOptions = new RequestOptions()
            .error(R.drawable.vecommon_loading)
            .placeholder(R.drawable.vecommon_loading);

    /**
     * Same placeholder and error drawable as placeholderOptions plus a fixed 200x200 decode size;
     * loadResourceDefault, loadImageDefault and loadImageWithSignature apply it as is.
     */
    public static final RequestOptions sizedPlaceholderOptions = new RequestOptions()
            .override(200, 200)
            .error(R.drawable.vecommon_loading)
            .placeholder(R.drawable.vecommon_loading);

    // ==================== Bitmap 加载 ====================

    /**
     * 加载 Bitmap 到 TimeDataInfo
     * GIF 取解码器推进后的帧，其他图片按 360x480 同步加载
     */
    public static void loadBitmap(Context context, String url, TimeDataInfo info,
                                  EditDataHandler.OnChangeDataListener listener) {
        // Any failure in either branch is caught below and only printed, so info may be left
        // without a bitmap and the listener is not called.
        try {
            // This check is case-sensitive, unlike the lowercased check in loadWithOptions. The
            // GIF branch returns at once and sets the bitmap later in onResourceReady; the other
            // branch blocks until its load finishes.
            if (!TextUtils.isEmpty(url) && url.contains("gif")) {
                // The memory cache is skipped and nothing is written to disk, so each call fetches
                // and decodes the GIF afresh instead of reusing a cached drawable.
                Glide.with(context)
                        .asGif()
                        .load(url)
                        .apply(new RequestOptions().override(200, 200))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<GifDrawable>() {
                            @Override
                            public void onResourceReady(
                                    GifDrawable drawable,
                                    Transition<? super GifDrawable> transition) {
                                // Takes a frame from inside the animation instead of the first
                                // frame. It reads the drawable's GifFrameLoader through the
                                // private frameLoader field of its constant state, then that
                                // loader's private gifDecoder field.
                                Bitmap bitmap;
                                try {
                                    Class clazz = Class
                                            .forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                                    Field mFMax = clazz.getDeclaredField("frameLoader");
                                    mFMax.setAccessible(true);
                                    Object mMFC = mFMax.get(drawable.getConstantState());

                                    Class<?> mFMaxClass = Class
                                            .forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                                    Field mFV = mFMaxClass.getDeclaredField("gifDecoder");
                                    mFV.setAccessible(true);
                                    GifDecoder gifDecoder = (GifDecoder) mFV.get(mMFC);
                                    // The reset followed by five advances moves the decoder five
                                    // frames on from its start, wrapping if the GIF is shorter.
                                    // getNextFrame then decodes the frame at that position.
                                    gifDecoder.resetFrameIndex();
                                    gifDecoder.advance();
                                    gifDecoder.advance();
                                    gifDecoder.advance();
                                    gifDecoder.advance();
                                    gifDecoder.advance();
                                    bitmap = gifDecoder.getNextFrame();
                                } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                                    e.printStackTrace();
                                    // If the reflection path is unavailable, the drawable's first
                                    // frame is used instead, so a bitmap is still produced.
                                    bitmap = drawable.getFirstFrame();
                                }

                                Bitmap tempBitmap = null;
                                if (bitmap != null) {
                                    // Gives info a separate mutable ARGB_8888 bitmap instead of
                                    // the one that came from the decoder or drawable. A null frame
                                    // stays null.
                                    tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }

                                info.setBitmap(tempBitmap);
                                if (listener != null) {
                                    // Runs only after info has its bitmap, so the listener sees
                                    // the new image. The non-GIF branch makes the same call.
                                    listener.updateTimeData(null, -1);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                Objects.toString(placeholder);
                            }
                        });
            } else {
                // submit(360, 480) loads at that target size, and get() blocks the calling thread
                // until the bitmap is ready or the load throws.
                FutureTarget<Bitmap> futureTarget = Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .submit(360, 480);
                info.setBitmap(futureTarget.get());
                if (listener != null) {
                    listener.updateTimeData(null, -1);
                }
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // The exception is swallowed here, so the interrupt flag is set again to let
                // callers see that the thread was interrupted.
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
    }

    // ==================== 通用图片加载 ====================

    /**
     * 通用图片加载（支持 GIF）
     */
    public static void loadWithOptions(RequestManager requestManager, ImageView imageView,
                                       String path, RequestOptions options) {
        RequestBuilder<?> call;
        // A null path skips the check and goes to a plain load. A path such as "anim.GIF" matches
        // after lowercasing and is decoded as a GIF.
        if (path != null && path.toLowerCase().contains("gif")) {
            call = requestManager.asGif().load(path);
        } else {
            call = requestManager.load(path);
        }
        call.apply(options).into(imageView);
    }

    // ==================== 资源图片加载 ====================

    /**
     * 加载资源图片（圆角 1）
     */
    public static void loadResource(RequestManager requestManager, ImageView imageView, int resId) {
        loadRoundedResource(requestManager, imageView, resId, 1);
    }

    /**
     * 加载资源图片（指定圆角，0 表示无圆角）
     */
    public static void loadRoundedResource(RequestManager requestManager, ImageView imageView,
                                           int resId, int radius) {
        // A radius of 1 or more adds RoundedCorners. Zero or less keeps only the 200x200 size, so
        // no corner transform is built.
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new RoundedCorners(radius))
                    .override(200, 200)
                : new RequestOptions().override(200, 200);
        // The returned value is ignored because these calls change the freshly built, unlocked
        // options in place.
        options.error(R.drawable.vecommon_loading).placeholder(R.drawable.vecommon_loading);
        requestManager.load(resId).apply(options).into(imageView);
    }

    // ==================== 网络图片加载 ====================

    /**
     * 加载网络图片（圆角 1）
     */
    public static void loadImage(RequestManager requestManager, ImageView imageView, String url) {
        // Shows the default placeholder, decodes at 200x200 and uses a corner radius of 1.
        loadImageWithRadius(requestManager, imageView, url, true, 200, 200, 1);
    }

    /**
     * 加载网络图片（指定圆角，0 表示无圆角）
     */
    public static void loadRoundedImage(RequestManager requestManager, ImageView imageView,
                                        String url, int radius) {
        // With radius 0 no override is set, so the image is sized to the view rather than to
        // 200x200 as in the rounded case.
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new RoundedCorners(radius))
                    .override(200, 200)
                : new RequestOptions();
        options.error(R.drawable.vecommon_loading).placeholder(R.drawable.vecommon_loading);
        loadWithOptions(requestManager, imageView, url, options);
    }

    /**
     * 加载网络图片（指定宽高，圆角 2）
     */
    public static void loadImageWithSize(RequestManager requestManager, ImageView imageView,
                                         String url, int width, int height) {
        // Uses the default placeholder and a radius of 2, with the caller's width and height as
        // the decode size.
        loadImageWithRadius(requestManager, imageView, url, true, width, height, 2);
    }

    /**
     * 加载网络图片（可控占位图、宽高和圆角）
     */
    public static void loadImageWithRadius(RequestManager requestManager, ImageView imageView,
                                           String url, boolean needHolder, int width, int height, int radius) {
        loadImageFull(requestManager, imageView, url, needHolder, width, height, radius, R.drawable.vecommon_loading);
    }

    /**
     * 完整参数的网络图片加载
     */
    public static void loadImageFull(RequestManager requestManager, ImageView imageView,
                                     String url, boolean useHolder, int width, int height,
                                     int radius, int holderId) {
        // Unlike the guarded loaders, this builds the RoundedCorners transform for any radius, so
        // 0 does not mean "no corners" here. dontAnimate turns off the transition when the image
        // appears.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .override(width, height)
                .dontAnimate();
        // With useHolder false, neither a placeholder nor an error image is set. A holderId of 0
        // falls back to the shared loading drawable.
        if (useHolder) {
            if (holderId != 0) {
                options.placeholder(holderId).error(holderId);
            } else {
                options.placeholder(R.drawable.vecommon_loading).error(R.drawable.vecommon_loading);
            }
        }
        loadWithOptions(requestManager, imageView, url, options);
    }

    // ==================== 裁剪图片加载 ====================

    /**
     * 加载裁剪后的图片（圆角）
     */
    public static void loadCroppedImage(RequestManager requestManager, ImageView imageView,
                                        String url, int radius) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image. With
        // radius 0 neither transform nor the 200x200 size is applied.
        RequestOptions options = radius > 0
                ? new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(radius))
                    .override(200, 200)
                : new RequestOptions();
        options.error(R.drawable.vecommon_loading).placeholder(R.drawable.vecommon_loading);
        loadWithOptions(requestManager, imageView, url, options);
    }

    // ==================== 本地资源加载 ====================

    /**
     * 以 GIF 形式加载资源图片
     */
    public static void loadRoundedResourceFromLocal(RequestManager requestManager, ImageView imageView,
                                                    int resId, int radius) {
        // Sets no placeholder or error drawable, unlike loadRoundedResource, which uses the same
        // radius and size rules.
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
        // Calls load directly, which decodes a GIF resource as well as a static one.
        requestManager.load(resId).apply(options).into(imageView);
    }

    // ==================== 带占位图加载 ====================

    /**
     * 以 GIF 形式加载网络图片（带默认占位图）
     */
    public static void loadImageWithPlaceholder(RequestManager requestManager, ImageView imageView,
                                                String url, int radius) {
        loadImageWithCorners(requestManager, imageView, url, radius, R.drawable.vecommon_loading);
    }

    /**
     * 以 GIF 形式加载网络图片（带指定占位图和圆角）
     */
    public static void loadImageWithCorners(RequestManager requestManager, ImageView imageView,
                                            String url, int radius, int placeholderId) {
        // Always decodes with asGif, whatever the URL. loadWithOptions, by contrast, picks the
        // decoder from the path.
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
        // The same drawable serves as both placeholder and error image.
        options.error(placeholderId).placeholder(placeholderId);
        requestManager.asGif().load(url).apply(options).into(imageView);
    }

    // ==================== 默认配置加载 ====================

    /**
     * 加载资源图片（带默认占位图）
     */
    public static void loadResourceDefault(RequestManager requestManager, ImageView imageView, int resId) {
        // Loads the resource with the shared 200x200 placeholder options. No rounding is applied.
        requestManager.load(resId).apply(sizedPlaceholderOptions).into(imageView);
    }

    /**
     * 加载普通图片（自动判断 GIF，带默认占位图）
     */
    public static void loadImageDefault(RequestManager requestManager, ImageView imageView, String path) {
        // Passes through loadWithOptions, so a path containing "gif" is still decoded as a GIF.
        loadWithOptions(requestManager, imageView, path, sizedPlaceholderOptions);
    }

    /**
     * 加载图片（指定宽高，带默认占位图）
     */
    public static void loadImageResized(RequestManager requestManager, ImageView imageView,
                                        String path, int width, int height) {
        // The clone keeps override from changing the shared placeholderOptions for every later
        // caller.
        RequestOptions options = placeholderOptions.clone();
        options.override(width, height);
        loadWithOptions(requestManager, imageView, path, options);
    }

    /**
     * 加载图片（带签名/版本信息）
     */
    public static void loadImageWithSignature(RequestManager requestManager, ImageView imageView,
                                              String url, String signature) {
        // Always a plain Drawable load, with no GIF check.
        RequestBuilder<Drawable> call = requestManager.load(url);
        // The ObjectKey becomes part of the cache key, so a new signature string makes Glide load
        // again instead of reusing an entry cached under the old one.
        call.apply(sizedPlaceholderOptions)
            .signature(new ObjectKey(signature))
            .into(imageView);
    }
}
