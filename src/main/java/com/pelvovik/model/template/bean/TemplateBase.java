/*
 * Holds a template's top-level settings: version, name, cover and preview video file names, media
 * counts, duration and preview size. toInfo reads only version, media source, duration and size
 * from JSON. toJson(root) writes those same fields, plus a "verName" device string, into an object
 * the caller supplies. The other fields are neither read nor written here. Cover and video paths
 * are produced by resolving their file names against a root directory.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板 基础参数 包括宽高时长
 */
public class TemplateBase {

    /**
     * Starts at VERSION. toInfo overwrites it with the JSON "ver" value, which is 0 when the key
     * is missing.
     */
    public int mVersion = 10;//模板版本

    public String mName;//模板名字
    /**
     * Stamped with the clock when the object is constructed. Nothing in this class reads it from
     * JSON.
     */
    public long mCreateTime = System.currentTimeMillis();//模板创建时间 long

    public String mCover = "cover.jpg";//封面
    public String mVideo = "video.mp4";//缩略图视频
    public int mPictureNeed = 0;//至少需要图片个数
    public int mVideoNeed = 0;//至少需要视频个数
    public int mTextNeed = 0;//需要标记数
    public boolean mIsDraft = true;//是否是草稿编辑

    public float mDuration;//模板时长
    /**
     * Private, and changed only through setPreviewSize or toInfo.
     */
    private int mWidth;//模板宽度
    private int mHeight;//模板高度
    public boolean mIsCoverWebp = false;//是否是动态封面
    public int mMediaSource = 0;
    public String mDescription;//描述

    public static final int VERSION_5 = 5;
    public static final int VERSION_6 = 6;
    public static final int VERSION_7 = 7;
    public static final int VERSION_8 = 8;
    public static final int VERSION_9 = 9;
    public static final int VERSION_10 = 10;
    public static final int VERSION = VERSION_10;

    //id key
    private static final String KEY_VER = "ver";
    private static final String KEY_VER_NAME = "verName";
    private static final String KEY_MEDIA_SOURCE = "mediaSource";//媒体来源
    private static final String KEY_DURATION = "duration";

    public static final String KEY_SIZE = "size";//预览比例
    public static final String KEY_SIZE_WIDTH = "width";//预览宽
    public static final String KEY_SIZE_HEIGHT = "height";//预览高

    /**
     * With the default mCover, this resolves rootPath with "cover.jpg".
     */
    public String getCoverPath(String rootPath) {
        return PathUtils.resolvePath(rootPath, mCover);
    }

    public int getHeight() {
        return mHeight;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getVideoPath(String rootPath) {
        return PathUtils.resolvePath(rootPath, mVideo);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setPreviewSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void toInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // A missing "ver" gives 0 rather than VERSION. A missing duration gives NaN.
        mVersion = jsonObject.optInt(KEY_VER);
        mMediaSource = jsonObject.optInt(KEY_MEDIA_SOURCE, 0);
        mDuration = (float) jsonObject.optDouble(KEY_DURATION);

        JSONObject _size = jsonObject.optJSONObject(KEY_SIZE);
        // Without a size object, the earlier width and height are kept.
        if (_size != null) {
            mWidth = _size.optInt(KEY_SIZE_WIDTH);
            mHeight = _size.optInt(KEY_SIZE_HEIGHT);
        }
    }


    /**
     * Writes into the caller's root and returns it. Only version, media source, duration (unless NaN)
     * and size are written, with size nested as {"size":{"width":..,"height":..}}.
     */
    public JSONObject toJson(JSONObject root) {
        try {
            root.put(KEY_VER, mVersion);
            // The verName value comes from Utils.buildDeviceInfo(). toInfo never reads it back.
            root.put(KEY_VER_NAME, Utils.buildDeviceInfo());
            root.put(KEY_MEDIA_SOURCE, mMediaSource);
            Helper.putNumber(root, KEY_DURATION, mDuration);
            JSONObject _sizeRoot = new JSONObject();
            _sizeRoot.put(KEY_SIZE_WIDTH, mWidth);
            _sizeRoot.put(KEY_SIZE_HEIGHT, mHeight);
            root.put(KEY_SIZE, _sizeRoot);
        } catch (JSONException e) {
            // On an exception the root is returned with only the keys written so far.
            e.printStackTrace();
        }
        return root;
    }


    @Override
    public String toString() {
        // Leaves out mDescription.
        return "TemplateBase{" +
                "mVersion=" + mVersion +
                ", mName='" + mName + '\'' +
                ", mCreateTime=" + mCreateTime +
                ", mCover='" + mCover + '\'' +
                ", mVideo='" + mVideo + '\'' +
                ", mPictureNeed=" + mPictureNeed +
                ", mVideoNeed=" + mVideoNeed +
                ", mTextNeed=" + mTextNeed +
                ", mIsDraft=" + mIsDraft +
                ", mDuration=" + mDuration +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mIsCoverWebp=" + mIsCoverWebp +
                ", mMediaSource=" + mMediaSource +
                '}';
    }
}
