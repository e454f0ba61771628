/*
 * Holds the recording screen's state as LiveData fields that the camera UI observes and updates.
 * These cover flash, zoom, exposure, timer, beauty and filter switches, selections, recorded clips
 * and the current clip index. Slow-motion support is read from RecorderCore on each call and kept
 * only where the preview's shorter side is at least minResolution. hasDualSlowMotion and
 * getLastSlowMotion both build on getSlowMotionList. Recorded clips collect in mediaList, and
 * removeLastClip takes the newest one off.
 */
package com.dalrivio.camera.viewmodel;

import com.dalrivio.camera.model.AETemplateInfo;
import android.content.Context;
import android.util.Size;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.SlowMotionBean;
import com.dalrivio.camera.ui.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CameraViewModel extends ViewModel {
    /**
     * 开启闪光灯
     */
    public MutableLiveData<Boolean> flashOn;
    /**
     * 录制进度
     */
    public MutableLiveData<AETemplateInfo> progress;
    /**
     * 录制时缩放级别 level
     */
    public MutableLiveData<Float> zoomLevel;
    /**
     * 曝光
     */
    public MutableLiveData<AETemplateInfo> exposure;
    /**
     * 是否采用倒计时方式
     */
    public MutableLiveData<Integer> timer;

    /**
     * 美肤美型
     */
    public MutableLiveData<Boolean> beautyEnabled;
    /**
     * 滤镜
     */
    public MutableLiveData<Boolean> filterEnabled;

    /**
     * 录制完成视频片段列表
     */
    public MutableLiveData<ArrayList<MediaObject>> mediaList;

    /**
     * 当前操作的片段索引
     */
    public MutableLiveData<Integer> clipIndex;

    /**
     * 是否可以录音
     */
    public MutableLiveData<Boolean> audioEnabled;

    /**
     * 是否处于慢动作
     */
    public boolean slowMotionEnabled;

    /**
     * 当前录制时的帧率
     */
    public int frameRate;

    /**
     * 设置是否正处于录制状态
     */
    public MutableLiveData<Boolean> recording;

    /**
     * 倒计时
     */
    public MutableLiveData<VisualFilterConfig> countdown;

    /**
     * 默认的缩放级别
     */
    public MutableLiveData<Float> defaultZoom;

    /* ---获取滤镜选中id--- */
    public MutableLiveData<Music> filterSelection;
    /* ---获取特效选中id--- */
    public MutableLiveData<IMediaParamImp> stickerSelection;

    /**
     * 相机的画面尺寸
     */
    public Size previewSize;

    //录制的最小分辨率
    public final int minResolution = 720;

    /**
     * Must run on the main thread, because setValue is called on several fields here. Values
     * passed to the MutableLiveData constructors are present at once; progress, timer, countdown
     * and exposure start unset or null.
     */
    public CameraViewModel() {
        recording = new MutableLiveData<>(false);
        progress = new MutableLiveData<>();
        zoomLevel = new MutableLiveData<>(1.0f);
        exposure = new MutableLiveData<>(null);
        timer = new MutableLiveData<>();
        // The beauty and filter switches start from AppConfiguration flags instead of fixed
        // values.
        beautyEnabled = new MutableLiveData<>(AppConfiguration.isRecorderLine());
        filterEnabled = new MutableLiveData<>(AppConfiguration.isVolumeUp());
        flashOn = new MutableLiveData<>(false);
        mediaList = new MutableLiveData<>();
        clipIndex = new MutableLiveData<>();
        audioEnabled = new MutableLiveData<>();
        countdown = new MutableLiveData<>();
        defaultZoom = new MutableLiveData<>(1.0f);
        filterSelection = new MutableLiveData<>(null);
        stickerSelection = new MutableLiveData<>(null);

        slowMotionEnabled = false;
        // These are plain fields, not LiveData: slow motion starts off and recording starts at 30
        // frames per second.
        frameRate = 30;
        zoomLevel.setValue(1f);
        mediaList.setValue(new ArrayList<>());
        clipIndex.setValue(0);
        audioEnabled.setValue(true);
    }

    /**
     * Returns true only when slow motion at or above minResolution exists for both a front and a
     * back camera. For example, a 1280x720 front entry and a 1920x1080 back entry give true, while
     * two back entries give false. A null or empty list returns false.
     */
    public boolean hasDualSlowMotion(Context context) {
        List mSlowMotionList = getSlowMotionList(context);
        if (mSlowMotionList != null && mSlowMotionList.size() != 0) {
            int listSize = mSlowMotionList.size();

            boolean front = false, back = false;
            for (int i = 0; i < listSize; i++) {
                SlowMotionBean temp = (SlowMotionBean) mSlowMotionList.get(i);
                // Repeats the filter already applied by getSlowMotionList, so every entry that
                // reaches this check passes it.
                if (Math.min(temp.getPreviewSize().getWidth(), temp.getPreviewSize().getHeight()) >= minResolution) {
                    if (temp.isFront()) {
                        front = true;
                    } else {
                        back = true;
                    }
                }
            }
            int count = 0;
            if (front) {
                count++;
            }
            if (back) {
                count++;
            }
            // count reaches 2 only when front and back are both true.
            return count >= 2;
        }

        return false;
    }

    public MutableLiveData<Boolean> getFlashOn() {
        return flashOn;
    }

    public MutableLiveData<AETemplateInfo> getProgress() {
        return progress;
    }

    public MutableLiveData<VisualFilterConfig> getCountdown() {
        return countdown;
    }

    public MutableLiveData<Float> getDefaultZoom() {
        return defaultZoom;
    }

    public MutableLiveData<Boolean> getAudioEnabled() {
        return audioEnabled;
    }

    public MutableLiveData<Boolean> getFilterEnabled() {
        return filterEnabled;
    }

    public MutableLiveData<Boolean> getBeautyEnabled() {
        return beautyEnabled;
    }

    public MutableLiveData<IMediaParamImp> getStickerSelection() {
        return stickerSelection;
    }

    public MutableLiveData<Music> getFilterSelection() {
        return filterSelection;
    }

    public MutableLiveData<Boolean> getRecording() {
        return recording;
    }

    public MutableLiveData<Integer> getClipIndex() {
        return clipIndex;
    }

    public MutableLiveData<ArrayList<MediaObject>> getMediaList() {
        return mediaList;
    }

    public MutableLiveData<AETemplateInfo> getExposure() {
        return exposure;
    }

    public MutableLiveData<Integer> getTimer() {
        return timer;
    }

    public MutableLiveData<Float> getZoomLevel() {
        return zoomLevel;
    }

    /**
     * 获取最后一个慢动作信息
     *
     * @param context 上下文
     * @return 最后一个慢动作信息
     */
    public SlowMotionBean getLastSlowMotion(Context context) {
        // The loop only overwrites bean, so the result is the last entry of the filtered list, or
        // null when that list is null or empty.
        SlowMotionBean bean = null;
        List mSlowMotionList = getSlowMotionList(context);
        if (mSlowMotionList != null && mSlowMotionList.size() != 0) {
            int listSize = mSlowMotionList.size();
            for (int i = 0; i < listSize; i++) {
                bean = (SlowMotionBean) mSlowMotionList.get(i);
            }
        }
        return bean;
    }

    /**
     * 慢动作列表
     *
     * @param context 上下文
     * @return 慢动作列表
     */
    public List getSlowMotionList(Context context) {
        // Queries RecorderCore on every call with no caching. Returns null when RecorderCore
        // reports nothing, but returns an empty list when entries exist and none pass the filter,
        // so callers must handle both cases.
        List mSlowMotionList = RecorderCore.getSlowMotionList(context);
        if (mSlowMotionList != null && mSlowMotionList.size() != 0) {
            List tempSlowMotionList = new ArrayList();
            int listSize = mSlowMotionList.size();
            for (int i = 0; i < listSize; i++) {
                SlowMotionBean temp = (SlowMotionBean) mSlowMotionList.get(i);
                // Compares the shorter side, so orientation does not matter: 1280x720 and 720x1280
                // both pass at 720, while 640x480 is dropped.
                if (Math.min(temp.getPreviewSize().getWidth(), temp.getPreviewSize().getHeight()) >= minResolution) {
                    tempSlowMotionList.add(temp);
                }
            }
            return tempSlowMotionList;
        }
        return null;
    }

    /**
     * 移除最后一个录制的MediaObject
     *
     * @return 被移除的最后一个MediaObject
     */
    public MediaObject removeLastClip() {
        // Removes the clip in place from the list held by mediaList without setting a new value,
        // so observers are not notified. The list must hold at least one clip, because remove(-1)
        // on an empty ArrayList throws IndexOutOfBoundsException.
        return (MediaObject) ((ArrayList) mediaList.getValue()).remove(((ArrayList) mediaList.getValue()).size() - 1);
    }

    public void setZoomLevel(float zoom) {
        // postValue lets a camera or worker thread call this; the new level reaches observers
        // later on the main thread.
        this.zoomLevel.postValue(zoom);
    }
}
