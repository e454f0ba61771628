package com.dalrivio.publik.utils.glide;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalrivio.publik.R;

/**
 * Static helpers that build Glide requests for an ImageView; each method starts one load on the
 * given RequestManager into imageView.
 */
public class GlideUtils {

    /**
     * One shared instance used by loadImageDefault and loadImageWithDefaultOptions, so any change
     * to it affects both; it always sizes to 200x200.
     */
    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions()
            .error(R.drawable.vepub_default_cover)
            .override(200, 200)
            .placeholder(R.drawable.vepub_loading);

    /**
     * 通用图片加载方法
     *
     * @param requestManager Glide 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片 URL
     * @param requestOptions Glide 请求选项
     */
    public static void loadWithOptions(RequestManager requestManager, ImageView imageView, String url, RequestOptions requestOptions) {
        // Any URL containing "gif" anywhere, in any case, takes the first branch, e.g.
        // "a/GIFs/b.png"; a null URL skips the test and is passed to load unchanged.
        if (url != null && url.toLowerCase().contains("gif")) {
            requestManager.asGif().load(url).apply(requestOptions).into(imageView);
        } else {
            requestManager.load(url).apply(requestOptions).into(imageView);
        }
    }

    /**
     * 加载圆角资源图片（固定1像素圆角）
     *
     * @param requestManager Glide 请求管理器
     * @param imageView      目标 ImageView
     * @param resourceId     资源 ID
     */
    public static void loadRoundedResource(RequestManager requestManager, ImageView imageView, int resourceId) {
        // Radius 1 is the smallest rounding loadResourceWithRadius still applies.
        loadResourceWithRadius(requestManager, imageView, resourceId, 1);
    }

    /**
     * 加载带圆角的本地资源图片（指定圆角半径）
     *
     * @param requestManager Glide 请求管理器
     * @param imageView      目标 ImageView
     * @param resourceId     资源 ID
     * @param radiusPx       圆角半径（像素）
     */
    public static void loadResourceWithRadius(RequestManager requestManager, ImageView imageView, int resourceId, int radiusPx) {
        // RoundedCorners rejects a non-positive radius, so 0 or less falls back to empty options
        // with no rounding.
        RequestOptions options = radiusPx > 0 ?
                RequestOptions.bitmapTransform(new RoundedCorners(radiusPx)) :
                new RequestOptions();
        requestManager.load(resourceId).apply(options).into(imageView);
    }

    /**
     * 加载封面图片（带占位图，200x200尺寸）
     *
     * @param requestManager Glide 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片 URL
     */
    public static void loadCoverImage(RequestManager requestManager, ImageView imageView, String url) {
        // Radius 1 is the smallest rounding loadImageWithStyle accepts; the loading drawable is
        // passed on as loadingResId.
        loadPlaceholderImage(requestManager, imageView, url, true, 200, 200, 1);
    }

    /**
     * 加载带圆角的网络图片
     *
     * @param requestManager 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片链接
     * @param radiusPx       圆角半径（像素）
     */
    public static void loadRoundedImage(RequestManager requestManager, ImageView imageView, String url, int radiusPx) {
        RequestOptions options = radiusPx > 0 ?
                RequestOptions.bitmapTransform(new RoundedCorners(radiusPx)) :
                new RequestOptions();
        loadWithOptions(requestManager, imageView, url, options);
    }

    /**
     * 加载图片并在加载过程中/出错时显示占位图
     *
     * @param requestManager 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片链接
     * @param usePlaceholder 是否使用占位图
     * @param width          图片宽度（像素）
     * @param height         图片高度（像素）
     * @param radiusPx       圆角半径（像素）
     */
    public static void loadPlaceholderImage(RequestManager requestManager, ImageView imageView, String url,
                                            boolean usePlaceholder, int width, int height, int radiusPx) {
        loadImageWithStyle(requestManager, imageView, url, usePlaceholder, width, height, radiusPx, R.drawable.vepub_loading);
    }

    /**
     * 加载网络图片并应用基础样式（统一公共方法）
     *
     * @param requestManager 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片链接
     * @param usePlaceholder 是否使用占位图
     * @param width          图片宽度
     * @param height         图片高度
     * @param radiusPx       圆角半径（像素）
     * @param loadingResId   加载中显示的资源ID（0表示使用默认资源）
     */
    public static void loadImageWithStyle(RequestManager requestManager, ImageView imageView, String url,
                                          boolean usePlaceholder, int width, int height, int radiusPx, int loadingResId) {
        // Unlike the other helpers, rounding is never skipped here: a radius of 0 or -5 becomes
        // 1px.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(Math.max(1, radiusPx)))
                .override(width, height)
                .dontAnimate();
        if (usePlaceholder) {
            // Resource ids are never 0, so 0 marks "use the defaults"; loadPlaceholderImage always
            // passes a real id and so lands in this branch.
            if(loadingResId != 0){
                options.placeholder(loadingResId)
                        .error(loadingResId);
            } else {
                options.placeholder(R.drawable.vepub_loading)
                        .error(R.drawable.vepub_default_cover);
            }
        }
        loadWithOptions(requestManager, imageView, url, options);
    }


    /**
     * 加载本地资源图片（200x200，可选圆角）
     *
     * @param requestManager Glide 请求管理器
     * @param imageView      目标 ImageView
     * @param resourceId     资源 ID
     * @param radiusPx       圆角半径（像素）
     */
    public static void loadResourceCropped(RequestManager requestManager, ImageView imageView, int resourceId, int radiusPx) {
        RequestOptions options = radiusPx > 0 ?
                RequestOptions.bitmapTransform(new RoundedCorners(radiusPx))
                        .override(200, 200) :
                new RequestOptions().override(200, 200);
        // Local resources here call load directly, like loadResourceWithRadius.
        requestManager.load(resourceId).apply(options).into(imageView);
    }

    /**
     * 加载图片（默认占位图和错误图）
     *
     * @param requestManager 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片链接
     */
    public static void loadImageDefault(RequestManager requestManager, ImageView imageView, String url) {
        // Calls load directly, whatever the URL; loadImageWithDefaultOptions uses
        // requestManager.asGif() for URLs containing "gif".
        requestManager
                .load(url)
                .apply(DEFAULT_OPTIONS)
                .into(imageView);
    }

    /**
     * 加载带圆角的图片（200x200）
     *
     * @param requestManager 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片链接
     * @param radiusPx       圆角半径（像素）
     */
    public static void loadImageWithRadius(RequestManager requestManager, ImageView imageView, String url, int radiusPx) {
        RequestOptions options = radiusPx > 0 ?
                RequestOptions.bitmapTransform(new RoundedCorners(radiusPx))
                        .override(200, 200) :
                new RequestOptions().override(200, 200);

        requestManager
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载带默认样式占位图的网络图片（图片宽高：200x200）
     *
     * @param requestManager 请求管理器
     * @param imageView      目标 ImageView
     * @param url            图片链接
     */
    public static void loadImageWithDefaultOptions(RequestManager requestManager, ImageView imageView, String url) {
        loadWithOptions(requestManager, imageView, url, DEFAULT_OPTIONS);
    }
}
