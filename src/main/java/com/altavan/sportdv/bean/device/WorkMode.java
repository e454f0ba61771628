/*
 * Lists camera work modes. Each mode is fixed at creation with a video flag and an icon drawable,
 * and carries a display name, key and select flag that are filled in later. Because each enum
 * constant is a single shared instance, init and every setter change that mode for all code
 * holding it, so a selection or name set in one place is seen everywhere. Display name and key
 * stay null until init or the setters supply them.
 */
package com.altavan.sportdv.bean.device;

import androidx.annotation.DrawableRes;

import com.altavan.sportdv.R;

public enum WorkMode {
    NORMAL_PHOTO(false, R.drawable.work_mode_normal_capture),//普通拍照
    BURST_PHOTO(false, R.drawable.work_mode_burst_capture),//连拍
    DELAY_PHOTO(false, R.drawable.work_mode_delay_capture),//延时拍
    LONG_EXPOSURE_PHOTO(false, R.drawable.work_mode_long_exposure_capture),//慢快门

    TIME_LAPSE_PHOTO(false, R.drawable.work_mode_timelapse_capture),//缩时摄影
    /**
     * Reuses the long-exposure drawable, and several video modes below reuse the normal recording
     * one, so getDrawableRes alone cannot tell these modes apart.
     */
    LIGHT_PAINTING_PHOTO(false, R.drawable.work_mode_long_exposure_capture),//轨迹灯
    NORMAL_VIDEO(true, R.drawable.work_mode_normal_rec),//普通视频

    TIME_LAPSE_VIDEO(true, R.drawable.work_mode_timelapse_rec),//缩时录影
    LOOP_VIDEO(true, R.drawable.work_mode_loop_rec),//循环录影
    VIDEO_PHOTO(true, R.drawable.work_mode_normal_rec),//录像拍照

    SLOW_VIDEO(true, R.drawable.work_mode_slow_rec),//慢动作
    FAST_VIDEO(true, R.drawable.work_mode_fast_rec),//快动作
    CARD_VIDEO(true, R.drawable.work_mode_normal_rec),//卡片

    MOTION_LAPSE_VIDEO(true, R.drawable.work_mode_motion_lapse_rec),//动作延时
    HDR_VIDEO(true, R.drawable.work_mode_hdr_rec),//HDR
    RECORDING_SHOOTING_VIDEO(true, R.drawable.work_mode_normal_rec),//录影同时拍照
    UNKNOW(false, R.drawable.work_mode_normal_rec),//未知
    ;


    private String displayName;
    private String key;
    private boolean isVideo;
    private boolean select;
    private int drawableRes;

    WorkMode(boolean isVideo, @DrawableRes int drawableRes) {
        this.isVideo = isVideo;
        this.drawableRes = drawableRes;
    }

    /**
     * Returns the same constant so the call can be chained. For example, NORMAL_VIDEO.init(name)
     * returns NORMAL_VIDEO with its name set and its key unchanged.
     */
    public WorkMode init(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public WorkMode init(String displayName, String key) {
        this.displayName = displayName;
        this.key = key;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public String toString() {
        return "WorkMode{" +
                "displayName='" + displayName + '\'' +
                ", key='" + key + '\'' +
                ", isVideo=" + isVideo +
                ", select=" + select +
                '}';
    }
}
