/*
 * Loads images into ImageViews through a caller-supplied Glide RequestManager, always
 * center-cropping, rounding the corners and resizing to a given size. loadImage and
 * loadImageCorners fill in defaults and pass down to loadImageRounded, which builds the options
 * and starts the request.
 */
package com.sr.uisdk.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide工具类
 *
 */
public class GlideUtils {

    /**
     * Fixed 200 by 200 pixel override; loadImage uses the same size through its own arguments.
     */
    public static final RequestOptions defaultOptions = new RequestOptions().override(200, 200);

    public static void loadImage(RequestManager requestManager, ImageView imageView, String url) {
        // 200 by 200 size, radius 1 and no default image.
        loadImageCorners(requestManager, imageView, url, true, 200, 200, 1);
    }

    public static void loadImageCorners(RequestManager requestManager, ImageView imageView, String url, boolean centerCrop, int width, int height, int dp) {
        // Passes 0 as the default image, so no placeholder or error image is set on this path.
        loadImageRounded(requestManager, imageView, url, centerCrop, width, height, dp, 0);
    }

    /**
     * 加载图片 圆角
     *
     * @param imageView   目标图形控件
     * @param url         网络图片地址
     * @param centerCrop  为 true 且 loadDefault 非 0 时设置默认图
     * @param dp          圆角半径
     * @param loadDefault 默认图
     */
    public static void loadImageRounded(RequestManager requestManager, ImageView imageView, String url, boolean centerCrop, int width, int height, int dp, int loadDefault) {

        //圆角 这里GlideUtil默认只有 所有圆角参数 如果想可能要修改工具类
        RoundedCorners corners = new RoundedCorners(dp);
        // CenterCrop runs before the corners in the MultiTransformation, so the corners are cut on
        // the cropped bitmap; the crop is applied whatever centerCrop holds.
        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), corners)).override(width, height);

        if (centerCrop && loadDefault != 0) {
            options.placeholder(loadDefault).error(loadDefault);
        }
        //RequestManager 提供了一些方法来启动请求，还可以用来管理请求。 请求时需要一个RequestManager，它是Glide的核心类
        requestManager.load(url).apply(options).into(imageView);

    }

}
