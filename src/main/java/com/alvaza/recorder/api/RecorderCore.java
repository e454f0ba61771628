package com.alvaza.recorder.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderManager;

import java.util.List;
import java.util.Locale;

import dorsavan.CameraUtils;

/**
 * <h1>录制核心逻辑.</h1>
 *
 */
public final class RecorderCore {


    /**
     * <p>从Camera 采集数据,并编码.
     */
    public static final int RECORDER_SOURCE_TYPE_CAMERA = 0;

    /**
     * custom.由开发者传数据给Encode编码
     */
    public static final int RECORDER_SOURCE_TYPE_CUSTOM = 2;
    public static final int BASE_FILTER_ID_NORMAL = 0;
    public static final int BASE_FILTER_ID_GRAY = 1;
    public static final int BASE_FILTER_ID_SEPIA = 2;
    public static final int BASE_FILTER_ID_COLD = 3;
    public static final int BASE_FILTER_ID_WARM = 4;
    public static final int CUSTOM_ACV_FILTER_ID_START = 111;

    /**
     * normal
     *
     * @param context      Context
     * @param deviceId     deviceId
     * @param deviceSecret deviceSecret
     * @param cacheDir     cacheDir
     * @return true 表示成功
     */
    public static boolean initialize(Context context, String deviceId,
                                     String deviceSecret, String cacheDir) {
        // The short form passes a null access token and turns the watermark off.
        return initialize(context, deviceId, deviceSecret, null, cacheDir, false);
    }

    /**
     * @param context       Context
     * @param deviceId      deviceId
     * @param deviceSecret  deviceSecret
     * @param access_token  access_token
     * @param cacheDir      cacheDir
     * @param showWatermark showWatermark
     * @return true init OK;
     */
    public static boolean initialize(Context context, String deviceId,
                                     String deviceSecret, String access_token,
                                     String cacheDir, boolean showWatermark) {
        // initSdk takes cacheDir before access_token, the reverse of this method's parameter
        // order.
        return RecorderManager.getInstance().initSdk(context, deviceId, deviceSecret, cacheDir, access_token, showWatermark);
    }

    /**
     * 设置Encode数据回调,启动录制
     *
     * @param back 回调
     */
    public static void startPeekRecord(IRecorderEncodeDataCallBack back) {
        // This only hands the callback to the manager; the method does not call startRecord
        // itself.
        RecorderManager.getInstance().setEncodeCallBack(back);
    }

    /**
     * 启动录制
     *
     * @see #startRecord(String, String, double)
     */
    public static boolean startRecord(String targetPath) {
        // This records with no audio path and passes 1 as durationS.
        return startRecord(targetPath, "", 1);
    }
    /**
     * 启动录制,需要先{@link #setRecorderConfig(RecorderConfig)}
     *
     * @param targetPath 录制的目的地址
     * @param audioPath  录制带入的音频(mp4 m4a)
     * @param durationS  带入音频参数
     * @return false 音频格式不支持
     */
    public static boolean startRecord(String targetPath, String audioPath,
                                      double durationS) {
        // The audio path is accepted when it is empty or null, or when it ends with "mp4" or
        // "m4a". The suffix check ignores case and needs no dot: "a.M4A" and "xmp4" are accepted.
        if (TextUtils.isEmpty(audioPath) || audioPath.toLowerCase(Locale.ROOT).endsWith("mp4")
                || audioPath.toLowerCase(Locale.ROOT).endsWith("m4a")) {
            RecorderManager.getInstance().mixAudio(targetPath, audioPath,
                    durationS);
            return true;
        }
        return false;
    }

    /**
     * 停止录制
     *
     * @param releaseCodec 停止前先释放编码
     * @see #stopRecord()
     */
    public static void stopRecord(boolean releaseCodec) {
        // When requested, the encoder is released before the stop call, not after it.
        if (releaseCodec) {
            RecorderManager.getInstance().releaseEncoder();
        }
        stopRecord();

    }

    /**
     * 停止录制
     *
     * @see #stopRecord(boolean)
     */
    public static void stopRecord() {
        RecorderManager.getInstance().stopRecord();
    }

    /**
     * 清除内存
     */
    public static void cleanUp() {
        RecorderManager.getInstance().reset();
    }

    /**
     * @deprecated use {@link #cleanUp()}
     */
    @Deprecated
    public static void onDestory() {
        cleanUp();
    }

    /**
     * 检查视频是否加密
     *
     * @param videoPath 视频的路径
     */
    public static int apiIsRDEncyptVideo(String videoPath) {
        return RecorderManager.getInstance().isEncrypted(videoPath);
    }

    /**
     * 加密视频
     *
     * @param outPath 视频的路径
     */
    public static int apiRDVideoEncypt(String outPath) {
        return RecorderManager.getInstance().encryptVideoPath(outPath);
    }

    /**
     * 设置滤镜强度
     *
     * @param value 滤镜强度
     */
    public static void setFilterValue(float value) {
        RecorderManager.getInstance().setFilterValue(value);
    }

    /**
     * 获取滤镜强度
     *
     * @return 滤镜强度
     */
    public static float getFilterValue() {
        return RecorderManager.getInstance().getFilterValue();
    }

    /**
     * 设置白平衡
     *
     * @param filterID 白平衡的数字字符串
     */
    public static void setWhiteBalance(String filterID) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so the
        // manager is not called.
        RecorderManager.getInstance().setWhiteBalance(Integer.parseInt(filterID));
    }

    /**
     * 设置白平衡
     *
     * @param whiteBalance 白平衡
     */
    public static void setWhiteBalance(int whiteBalance) {
        RecorderManager.getInstance().setWhiteBalance(whiteBalance);
    }

    /**
     * @see #setWhiteBalance(int)
     */
    public static int getWhiteBalance() {
        return RecorderManager.getInstance().getWhiteBalance();
    }

    /**
     * Get SlowMotion Support Info
     *
     * @return List
     * @see CameraUtils#getSlowMotionList(Context)
     */
    public static List<SlowMotionBean> getSlowMotionList(Context context) {
        return CameraUtils.getSlowMotionList(context);
    }

    /**
     * check is Support SlowMotion
     *
     * @param context Context
     * @param b       camera facing
     * @param timeBase fps from {@link #getSlowMotionList(Context)}
     * @param videoSize frame size.
     * @return 是否可以Slowmotion
     */
    public static boolean isSupportSlowMotion(Context context, boolean b, int timeBase, Size videoSize) {
        return CameraUtils.isSupportSlowMotion(context, b, timeBase, videoSize);
    }


    /**
     * @see #setFilter(VisualFilterConfig)
     */
    public static void setToneList(List<VisualFilterConfig> filterList) {
        RecorderManager.getInstance().setVisualFilters(filterList);
    }

    public static void setFilter(VisualFilterConfig visualFilterConfig) {
        RecorderManager.getInstance().setVisualFilter(visualFilterConfig);
    }

    public static void setAudioFilter(MusicFilterType type) {
        // A null type is ignored, and whatever audio filter was set before stays in effect.
        if (type != null) {
            RecorderManager.getInstance().setMusicFilterType(type);
        }
    }

    /**
     * @param lookupFilterPath lookup path
     * @deprecated use {@link #setToneList(List)}
     */
    @Deprecated
    public static void setLookupFilter(String lookupFilterPath) {
        RecorderManager.getInstance().setFilterPath(lookupFilterPath);
    }

    /**
     * 已失效
     *
     * @deprecated use {@link #setToneList(List)}
     */
    @Deprecated
    public static void setLookupFilter(String lookupFilterPath,
                                       String applyPreviewFlag, double value) {
    }

    /**
     * 已失效
     *
     * @deprecated use {@link #setToneList(List)}
     */
    @Deprecated
    public static void setColorEffect(String colorEffectPath,
                                      String applyPreviewFlag, double color) {
    }

    /**
     * @param colorEffectPath color effect
     * @deprecated use {@link #setToneList(List)}
     */
    @Deprecated
    public static void setColorEffect(String colorEffectPath) {
        RecorderManager.getInstance().setColorEffect(colorEffectPath);
    }

    public static void enableFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        RecorderManager.getInstance().setFaceAdjustment(faceAdjustment);
    }

    public static void enableFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
        RecorderManager.getInstance().setFaceAdjustmentExtra(extra);
    }

    /**
     * @param volume 麦克风系数
     */
    public static boolean setMicFactor(int volume) {
        return RecorderManager.getInstance().setMicFactor(volume);
    }

    /**
     * 设置音频降噪等级
     *
     * @param index 等级,范围[0, {@link #getAudioNsMaxLevel()}]
     */
    public static boolean setAudioNsLevel(int index) {
        // Out-of-range levels return false without reaching the manager, because the &&
        // short-circuits. For example, 4 or -1 gives false; 0 through 3 are forwarded.
        return index >= 0 && index <= getAudioNsMaxLevel() && RecorderManager.getInstance().setAudioNsLevel(index);
    }

    /**
     * @return 音频降噪最大等级
     */
    public static int getAudioNsMaxLevel() {
        // Fixed at 3, which also bounds setAudioNsLevel.
        return 3;
    }

    /**
     * set Flash mode
     *
     * @param open true 开启闪光灯 (2), false 关闭 (0)
     * @return true 设置成功
     */
    public static boolean setFlashMode(boolean open) {
        // true maps to mode 2 and false to mode 0, matching the check in getFlashMode.
        return setFlashMode(open
                ? 2
                : 0);
    }

    /**
     * set Flash mode
     *
     * @param flashMode 闪光灯模式
     * @return true 设置成功
     */
    public static boolean setFlashMode(int flashMode) {
        return RecorderManager.getInstance().setFlashMode(flashMode);
    }

    /**
     * get Flash mode
     *
     * @return true 当前模式为2
     */
    public static boolean getFlashMode() {
        // This is true only when the mode equals 2; every other supported mode reads as false.
        return 2 == RecorderManager.getInstance()
                .getFlashMode();
    }

    /**
     * 自定义水印
     *
     * @param osdBuilder OSDBuilder
     * @see OSDBuilder#getOSDView(Context)
     */
    @Deprecated
    public static void registerOSD(OSDBuilder osdBuilder) {
        RecorderManager.getInstance().setOsdBuilder(osdBuilder);
    }

    /**
     * @deprecated use {@link #addBelveZa(BelveZaInfo, RecorderBelveZaCtrl.Parameters)}
     */
    @Deprecated
    public static String registerColorEffect(Context context,
                                             String colorEffectPath) {
        return RecorderManager.getInstance().registerColorEffect(context, colorEffectPath);
    }

    /**
     * @deprecated use {@link #addBelveZa(BelveZaInfo, RecorderBelveZaCtrl.Parameters)}
     */
    @Deprecated
    public static boolean unregisterColorEffect(String filePath) {
        return RecorderManager.getInstance().unregisterColorEffect(filePath);
    }

    /**
     * @deprecated use {@link #addBelveZa(BelveZaInfo, RecorderBelveZaCtrl.Parameters)}
     */
    @Deprecated
    public static boolean unregisterAllColorEffect() {
        return RecorderManager.getInstance().unregisterAllColorEffects();
    }

    /**
     * @return 是否已注册水印
     */
    @Deprecated
    public static boolean isRegistedOsd() {
        return RecorderManager.getInstance().hasOsdBuilder();
    }

    /**
     * @return true 设备可以开启美颜
     */
    @Deprecated
    public static boolean isSupportBeautify() {
        return RecorderManager.getInstance().isSupportBeautify();
    }

    /**
     * 开启或关闭美颜
     *
     * @param enable true 开启
     */
    public static void enableBeauty(boolean enable) {
        RecorderManager.getInstance().setBeautifyEnabled(enable);
    }

    /**
     * 是否启动美颜
     *
     * @return true 启动美颜
     */
    public static boolean isBeautyEnabled() {
        return RecorderManager.getInstance().isBeautifyEnabled();
    }

    /**
     * enable Beauty, 非null时同时开启美颜
     */
    public static void enableBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        // A non-null value also switches beauty on. Null does not switch it off; null is just
        // passed to the manager.
        if (skinBeauty != null) {
            enableBeauty(true);
        }

        RecorderManager.getInstance().setSkinBeauty(skinBeauty);
    }

    /**
     * queue event
     */
    public static boolean queueEvent(Runnable runnable) {
        return RecorderManager.getInstance().queueEvent(runnable);
    }

    /**
     * @return 相机方向
     */
    public static int getCameraOrientation() {
        return RecorderManager.getInstance().getCameraOrientation();
    }

    /**
     * 除去已经存在的媒体
     *
     * @param mediaObject MediaObject
     */
    public static boolean removeMediaObject(MediaObject mediaObject) {
        return RecorderManager.getInstance().removeMediaObject(mediaObject);
    }

    /**
     * clear all media object
     *
     * @see #removeMediaObject(MediaObject)
     */
    public static boolean clearMediaObjects() {
        return RecorderManager.getInstance().clearMediaObjects();
    }

    /**
     * Just For Background;
     *
     * @param mediaObject MediaObject
     */
    public static RecorderMediaObjectCtrl addBackgroundMediaObject(MediaObject mediaObject) {
        // The true flag marks the media as background; other media cannot be added through this
        // class.
        return RecorderManager.getInstance().addMediaObject(mediaObject, true);
    }

    /**
     * 添加滤镜特效
     *
     * @param effectInfo effect
     */
    public static RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo) {
        return RecorderManager.getInstance().getFilterEffectCtrl(effectInfo);
    }

    /**
     * 清除滤镜特效
     */
    public static boolean clearFilterEffects() {
        return RecorderManager.getInstance().clearFilterEffects();
    }

    /**
     * 重置sdk状态
     * <p>此方法重置了sdk对拍摄状态的控制状态，后续操作不可预知，慎用</p>
     */
    public static void resetPrepared() {
        RecorderManager.getInstance().resetPrepared();
    }

    /**
     * 移除滤镜特效
     *
     * @param filterEffect Effect
     */
    public static boolean removeFilterEffect(EffectInfo filterEffect) {
        return RecorderManager.getInstance().removeFilterEffect(filterEffect);
    }

    /**
     * @param configurable blend effect
     * @return 控制器
     */
    public static RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject configurable) {
        return RecorderManager.getInstance().getBlendEffectCtrl(configurable);
    }

    /**
     * @param configurable blend effect
     * @see #addBlendEffect(BlendEffectObject)
     */
    public static boolean removeBlendEffect(BlendEffectObject configurable) {
        return RecorderManager.getInstance().removeBlendEffect(configurable);
    }

    /**
     * 清除混合特效
     *
     * @see #addBlendEffect(BlendEffectObject)
     */
    public static boolean clearBlendEffects() {
        return RecorderManager.getInstance().clearBlendEffects();
    }

    /**
     * @param effect effect param
     * @return 控制器
     */
    public static RecorderParticleEffectCtrl addPartilce(Particle effect) {
        return RecorderManager.getInstance().getParticleCtrl(effect);
    }

    /**
     * @param effect effect param
     * @see #addPartilce(Particle)
     */
    public static boolean removeParticleEffect(Particle effect) {
        return RecorderManager.getInstance().removeParticle(effect);
    }

    /**
     * 清除粒子特效
     *
     * @see #addPartilce(Particle)
     */
    public static boolean clearParticleEffects() {
        return RecorderManager.getInstance().clearParticleEffects();
    }

    /**
     * @return 相机媒体
     */
    public static MediaObject getCameraMedia() {
        return RecorderManager.getInstance().getMediaObject();
    }

    public static RecorderBelveZaCtrl addBelveZa(BelveZaInfo info) {
        // Uses null parameters.
        return addBelveZa(info, null);
    }

    public static RecorderBelveZaCtrl addBelveZa(BelveZaInfo info,
                                                       RecorderBelveZaCtrl.Parameters parameters) {
        return RecorderManager.getInstance().addFragment(info, parameters);
    }

    public static boolean removeBelveZa(BelveZaInfo info) {
        return RecorderManager.getInstance().removeFragment(info);
    }

    public static boolean clearAEFragments() {
        // Passes false; only clearAllResource(true) forwards true to the AE clear.
        return RecorderManager.getInstance().clearAEFragments(false);
    }

    public static void clearAllResource() {
        clearAllResource(false);
    }

    /**
     * 清除AE、滤镜特效、媒体、混合特效与音乐
     */
    public static void clearAllResource(boolean clearAll) {
        // Clears, in order, AE fragments, filter effects, media objects, blend effects and music.
        // Particle effects are not cleared here, and every boolean result is ignored.
        RecorderManager.getInstance().clearAEFragments(clearAll);
        clearFilterEffects();
        clearMediaObjects();
        clearBlendEffects();
        clearMusic();
    }

    /**
     * @param isAutoWhiteBalanceLock locked setting
     */
    @Deprecated
    public static boolean setAutoWhiteBalanceLock(boolean isAutoWhiteBalanceLock) {
        return RecorderManager.getInstance().setAutoWhiteBalanceLock(isAutoWhiteBalanceLock);
    }

    /**
     * @return true have lock setting
     */
    @Deprecated
    public static boolean getAutoWhiteBalanceLock() {
        return RecorderManager.getInstance().getAutoWhiteBalanceLock();
    }

    /**
     * @param isAutoExposureLock locked setting
     */
    public static boolean setAutoExposureLock(boolean isAutoExposureLock) {
        return RecorderManager.getInstance().setAutoExposureLock(isAutoExposureLock);
    }

    /**
     * @return true have lock setting
     */
    public static boolean getAutoExposureLock() {
        return RecorderManager.getInstance().getAutoExposureLock();
    }

    public static boolean isAutoExposureLockSupported() {
        return RecorderManager.getInstance().isAutoExposureLockSupported();
    }

    /**
     * adjust Exposure
     *
     * @param k exposure compensation
     */
    public static boolean setExposureCompensation(int k) {
        return RecorderManager.getInstance().setExposure(k);
    }

    /**
     * zoom
     *
     * @param scaleValue zoom value
     */
    public static boolean applyZoom(float scaleValue) {
        return RecorderManager.getInstance().setZoom(scaleValue);
    }

    /**
     * @return exposure compensation
     */
    public static int getExposureCompensation() {
        return RecorderManager.getInstance().getExposure();
    }

    /**
     * @return 最小曝光补偿, 无范围时为0
     */
    public static int getMinExposureCompensation() {
        Range<Integer> range = getExposureCompensationRange();
        // With no range both min and max read 0, which looks the same as a real range of 0 to 0.
        return range != null ? range.getLower() : 0;
    }

    /**
     * @return 最大曝光补偿, 无范围时为0
     */
    public static int getMaxExposureCompensation() {
        Range<Integer> range = getExposureCompensationRange();
        // Same null fallback as the minimum.
        return range != null ? range.getUpper() : 0;
    }

    /**
     * @return 曝光补偿范围, 可能为null
     */
    public static Range<Integer> getExposureCompensationRange() {
        return RecorderManager.getInstance().getExposureRange();
    }

    public static void cameraAutoFocus() {
        RecorderManager.getInstance().autoFocus();
    }

    public static void cameraFocus(int x, int y, AutoFocusCallback callback) {
        // The last argument false focuses without locking; the cameraFocusLock forms pass true.
        RecorderManager.getInstance().focusAt(x, y, callback, false);
    }

    public static void cameraFocusLock(int x, int y) {
        // Locks focus with no callback.
        cameraFocusLock(x, y, null);
    }

    public static void cameraFocusLock(int x, int y, AutoFocusCallback callback) {
        RecorderManager.getInstance().focusAt(x, y, callback, true);
    }

    /**
     * Camera data call back
     *
     * @param drawFrameListener listener
     */
    public static void setCameraExtraDrawListener(RecorderExtraDrawFrameListener drawFrameListener) {
        // This defaults the zoom flag to true.
        setCameraExtraDrawListener(drawFrameListener, true);
    }

    /**
     * Camera data call back
     *
     * @param drawFrameListener listener
     * @param zoom              flag
     */
    public static void setCameraExtraDrawListener(
            ExtraDrawFrameListener drawFrameListener, boolean zoom) {
        RecorderManager.getInstance().setDrawListener(drawFrameListener, zoom);
    }

    /**
     * @param textureCallBack zoom handler
     */
    public static void setCameraZoomHandler(ICameraZoomHandler textureCallBack) {
        RecorderManager.getInstance().setZoomHandler(textureCallBack);
    }

    /**
     * TextureData call back
     *
     * @param textureCallBack callback
     * @param zoom            flag
     */
    @Deprecated
    public static void setTextureCallBack(IRecorderTextureCallBack textureCallBack,
                                          boolean zoom) {
        RecorderManager.getInstance().setTextureCallBack(textureCallBack, zoom);
    }

    /**
     * TextureData call back
     *
     * @param textureCallBack callback
     */
    @Deprecated
    public static void setTextureCallBack(IRecorderTextureCallBack textureCallBack) {
        // This defaults the zoom flag to true.
        setTextureCallBack(textureCallBack, true);
    }

    /**
     * get SupportedColorEffect
     *
     * @deprecated no support
     */
    @Deprecated
    public static List<String> getSupportedColorEffects() {
        return RecorderManager.getInstance().getSupportedColorEffects();
    }

    /**
     * @return supported flash modes
     */
    public static int[] getSupportedFlashModes() {
        return RecorderManager.getInstance().getSupportedFlashModes();
    }

    /**
     * @return supported white balance
     */
    public static int[] getSupportedWhiteBalance() {
        return RecorderManager.getInstance().getSupportedWhiteBalance();
    }

    /**
     * 水印的信息
     *
     * @return Watermark
     * @see #setWatermark(Watermark)
     */
    public static Watermark getWatermark() {
        return RecorderManager.getInstance().getWatermark();
    }

    public static void setWatermark(Watermark watermark) {
        RecorderManager.getInstance().setWatermark(watermark);
    }

    /**
     * screen shot
     * <p>{@link #shotPicture(boolean, String, String, int, int, int, Callback)}</p>
     */
    public static void shotPicture(boolean needZoom, String shotFilePath,
                                   int width, int height, int end) {
        // The folder path and callback are null here.
        shotPicture(needZoom, shotFilePath, null, width, height, end, null);
    }

    public static void shotPicture(boolean needZoom, String shotFilePath,
                                   int width, int height, int end, Callback cb) {
        // Passes a null folder path, so shotFilePath is the only location given.
        RecorderManager.getInstance().captureFrames(needZoom,
                shotFilePath, null, width, height, end, cb);
    }

    /**
     * screen shot
     *
     * @param fileName 文件名
     */
    public static void shotPicture(boolean needZoom, String fileName,
                                   String folderPath, int width, int height, int end) {
        RecorderManager.getInstance().captureFrames(needZoom,
                fileName, folderPath, width, height, end, null);
    }

    /**
     * @param fileName 文件名
     */
    public static void shotPicture(boolean needZoom, String fileName,
                                   String folderPath, int end) {
        shotPicture(needZoom, fileName, folderPath, end, null);
    }

    public static void shotPicture(boolean needZoom, String fileName,
                                   String folderPath, int end, Callback cb) {
        // A width and height of 0 are passed on unchanged to captureFrames.
        shotPicture(needZoom, fileName, folderPath, 0, 0, end, cb);
    }

    /**
     * screen shot
     *
     * @param fileName file name
     * @param cb       shot picture callback
     * @see #shotPicture(boolean, String, String, int, int, int, Callback)
     */
    public static void shotPicture(String fileName, String folderPath, int end,
                                   Callback cb) {
        // The overloads without needZoom always pass false.
        shotPicture(false, fileName, folderPath, 0, 0, end, cb);
    }

    /**
     * @param fileName file name
     * @param cb       shot picture callback
     */
    public static void shotPicture(String fileName, String folderPath,
                                   int width, int height, int end, Callback cb) {
        shotPicture(false, fileName, folderPath, width, height, end, cb);
    }

    /**
     * @param fileName file name
     * @param cb       shot picture callback
     */
    public static void shotPicture(boolean needZoom, String fileName,
                                   String folderPath, int width, int height, int end, Callback cb) {
        RecorderManager.getInstance().captureFrames(needZoom, fileName, folderPath, width, height, end, cb);
    }

    /**
     * Screen shot
     *
     * @see #shotPicture(boolean, String, String, int)
     */
    @Deprecated
    public static boolean shotPicture(boolean needZoom, ShotPictureCallBack cb) {
        return RecorderManager.getInstance().takeScreenShot(needZoom, cb);
    }

    /**
     * Screen shot and save
     *
     * @param fileName file name
     */
    public static void shotPicture(boolean needZoom, String fileName) {
        // Uses a null folder and an end value of 100.
        shotPicture(needZoom, fileName, null, 100);
    }

    /**
     * 设置VirtualVideoView并准备
     */
    public static boolean setVirtualVideoAndPrepare(VirtualVideoView vv,
                                                    IRecorderCallBack callBack) {
        return RecorderManager.getInstance().setVirtualVideoAndPrepare(vv, callBack);
    }

    /**
     * Camera Preview Call Back
     *
     * @see #setInfoCallback(IRecorderInfoCallBack)
     */
    public static void setPreviewCallBack(IRecorderPreivewCallBack previewCallBack) {
        RecorderManager.getInstance().setPreviewCallBack(previewCallBack);
    }

    /**
     * @param recorderInfoCallBack
     */
    public static void setInfoCallback(IRecorderInfoCallBack recorderInfoCallBack) {
        RecorderManager.getInstance().setInfoCallBack(recorderInfoCallBack);
    }

    /**
     * 显示录制的预览View
     * <p/>
     * <b>注意:</b>调用 {@link #stopRecord()}或者{@link #cleanUp()}释放资源
     *
     * @param parent         parent
     * @param previewState   flag
     * @param preivewIStater prepare call back
     */
    public static void prepare(ViewGroup parent, boolean previewState,
                               IRecorderCallBack preivewIStater) {
        RecorderManager.getInstance().attachView(parent, previewState, preivewIStater);
    }

    /**
     * @param parent       parent
     * @param callBack     prepare call back
     */
    public static void prepare(ViewGroup parent, IRecorderCallBack callBack) {
        // The short prepare form passes previewState false.
        prepare(parent, false, callBack);
    }

    /**
     * 设置录制配置
     */
    public static void setRecorderConfig(RecorderConfig config) {
        RecorderManager.getInstance().applyConfig(config);
    }

    /**
     * 设置录制时间
     *
     * @param time ms
     */
    public static void setRecordTime(int time) {
        // Converts milliseconds to seconds. For example, 1500 becomes 1.5f. The float overload
        // passes its value through unchanged, so it expects seconds.
        RecorderManager.getInstance().setRecordTime(time / 1000.0f);
    }

    public static void setRecordTime(float time) {
        RecorderManager.getInstance().setRecordTime(time);
    }

    /**
     * @param isMute true 静音
     */
    public static void setMute(boolean isMute) {
        RecorderManager.getInstance().setAudioMuted(isMute);
    }

    /**
     * @return true 静音
     */
    public static boolean isMute() {
        return RecorderManager.getInstance().isMute();
    }

    public static boolean isPausing() {
        return RecorderManager.getInstance().isPausing();
    }

    public static boolean isPreparing() {
        return RecorderManager.getInstance().isPreparing();
    }

    public static boolean isRecording() {
        return RecorderManager.getInstance().isRecording();
    }

    /**
     * @return true 是前置
     */
    public static boolean isFaceFront() {
        return RecorderManager.getInstance().isFaceFront();
    }

    public static boolean isEnableMixAudio() {
        return RecorderManager.getInstance().isAudioEnabled();
    }

    public static void enableMixAudio(boolean mixAudio) {
        RecorderManager.getInstance().setAudioEnabled(mixAudio);
    }

    public static boolean removeMusic(Music music) {
        return RecorderManager.getInstance().removeMusic(music);
    }

    public static boolean addMusic(Music music) {
        return RecorderManager.getInstance().addMusic(music);
    }

    public static boolean clearMusic() {
        return RecorderManager.getInstance().clearMusic();
    }

    /**
     * 设置方向
     *
     * @param orientation 方向
     */
    public static void setOrientation(int orientation) {
        RecorderManager.getInstance().setOrientation(orientation);
    }

    /**
     * 关闭转屏
     */
    public static void unableOrientation() {
        RecorderManager.getInstance().enableOrientation(false);
    }

    public static void setDebugable(boolean debugable) {
        RecorderManager.getInstance().setDebugable(debugable);
    }

    public static long getShotPts() {
        // This reads the manager's shotPts field directly rather than through a getter.
        return RecorderManager.getInstance().shotPts;
    }

    public static int continueRecord() {
        return RecorderManager.getInstance().continueRecord();
    }

    /**
     * 暂停录制，调用者需要确保当前处于录制状态
     */
    public static int pauseRecord() {
        // The caller must make sure recording is active before pausing.
        return RecorderManager.getInstance().pauseRecord();
    }

    /**
     * 切换前后摄像头
     */
    public static boolean switchCamera() {
        return RecorderManager.getInstance().switchCamera();
    }
}
