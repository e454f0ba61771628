/*
 * Holds the settings for one recording: an AudioParams and a VideoParams object, plus camera,
 * preview and beauty flags. Both constructors call setDefault, which builds fresh audio and video
 * parameter objects and resets most flags, so a new instance never has null parameter objects.
 * Most setters return this so calls can be chained. applyChange pulls another config's values into
 * this one. The video getters and setters all forward to videoConfig with no null check.
 */
package com.alvaza.recorder.api;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;

import java.io.Serializable;

import recorder.request.AudioParams;
import recorder.request.VideoParams;

/**
 * <h1>可设置录制信息.</h1>
 *
 */
public class RecorderConfig implements Serializable {

    /**
     * Starts true, is set back to true by setDefault and is copied by applyChange.
     */
    private boolean enableBeautify = true;

    /**
     * 缓冲时长
     */
    private int bufferTime = 3000;

    /**
     * 启动前置
     */
    private boolean enableFront = true;

    /**
     * 美颜等级
     */
    private int beautifyLevel = 3;

    /**
     * 开启自动聚焦
     */
    private boolean enableAutoFocus = false;

    /**
     * 开启拍摄时自动聚焦
     */
    private boolean enableAutoFocusRecording = false;

    /**
     * surfaceView是否在顶层
     */
    private boolean zOrderOnTop = true;

    /**
     * 预览界面是否在媒体层的顶层
     */
    private boolean zOrderMediaOverlay = true;

    /**
     * Only stored and returned in this class. It is set to true by setDefault and copied by
     * applyChange.
     */
    private boolean enableCameraAutoClip = true;
    /**
     * 前置镜像
     */
    private boolean enableFrontMirror = true;

    /**
     * The initializer value is replaced during construction, because setDefault sets this from the
     * CoreUtils.hasJELLY_BEAN_MR2() check.
     */
    private boolean enableHW = true;

    /**
     * 稳定录制
     */
    private boolean toggleVideoStabilization;

    /**
     * setDefault replaces this with a new AudioParams. applyChange replaces it only when the
     * source config has one. setAudioEncodingParameters does nothing while it is null.
     */
    private AudioParams audioConfig;

    /**
     * Every video getter and setter below dereferences this directly, so it must stay non-null
     * after construction.
     */
    private VideoParams videoConfig;

    /**
     * 曝光补偿
     */
    private int exposureCompensation = Integer.MAX_VALUE;

    /**
     * 是否模拟拍摄
     */
    private boolean enableSimulateRecord;

    /**
     * 相机预览帧率
     */
    private int previewFrameRate = 30;

    /**
     * 显示模式
     */
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;

    /**
     * 是否录制音频
     */
    private boolean enableAudioRecorder = true;

    /**
     * 白平衡
     */
    private int whiteBalance = 1;

    /**
     * 是否开启了录制提示
     */
    @Deprecated
    private boolean enableRecordingHint = false;

    /**
     * 录制实体
     * <p>使用默认配置,{@link #setDefault(boolean)}</p>
     *
     * @param autoTimeBase 参考{@link VideoParams#applyPreset(boolean)}
     */
    public RecorderConfig(boolean autoTimeBase) {
        // Running setDefault here guarantees that audioConfig and videoConfig exist before any
        // getter or setter is used.
        setDefault(autoTimeBase);
    }

    /**
     * 录制实体
     * <p>使用默认配置,{@link #setDefault(boolean)}</p>
     */
    public RecorderConfig() {
        // The no-argument form passes false on to VideoParams.applyPreset.
        this(false);
    }

    /**
     * 设置默认配置
     * <UL>
     * <LI>音频默认设置</LI>
     * <li> sampleRate: 44100</li>
     * <li> bitsPerSample: 16</li>
     * <li> bitrate: 65536</li>
     * <li> channels: 2</li>
     * <ul/>
     *
     * @return RecorderConfig
     */
    public RecorderConfig setDefault(boolean autoSync) {
        //音频默认配置
        audioConfig = new AudioParams();
        // applyDefaults runs first, so the four explicit values set after it win over whatever it
        // chose.
        audioConfig.applyDefaults();
        audioConfig.setSampleRate(44100);
        audioConfig.setBitsPerSample(16);
        audioConfig.setBitrate(65536);
        audioConfig.setChannels(2);
        // This is assigned directly, not through setBufferTime, so its positive-value check plays
        // no part here.
        bufferTime = 3000;
        enableFront = true;
        beautifyLevel = 3;
        // 视频默认配置
        videoConfig = new VideoParams();
        // The autoSync flag goes only to the video preset. Audio defaults do not depend on it.
        videoConfig.applyPreset(autoSync);
        enableHW = CoreUtils.hasJELLY_BEAN_MR2();
        enableBeautify = true;
        enableFront = true;
        enableRecordingHint = false;
        enableAutoFocus = false;
        enableAutoFocusRecording = false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        // This differs from the field's default of false. Since the constructor calls setDefault,
        // new configs start with stabilization on.
        toggleVideoStabilization = true;
        enableCameraAutoClip = true;
        // exposureCompensation, previewFrameRate, aspectRatioFitMode, whiteBalance,
        // enableFrontMirror, enableSimulateRecord and enableAudioRecorder are not touched, so a
        // later setDefault call leaves their current values in place.
        return this;
    }

    /**
     * 应用另一个配置的设置
     *
     * @param config 来源配置
     */
    public void applyChange(RecorderConfig config) {
        // A new AudioParams is built from the source's getValues() rather than reusing the source
        // object. If the source has no audio params, this config keeps its own.
        AudioParams audio = config.audioConfig;
        if (audio != null) {
            this.audioConfig = new AudioParams(audio.getValues());
        }
        VideoParams video = config.videoConfig;
        if (video != null) {
            this.videoConfig = new VideoParams(video.getValues());
        }
        // This is copied straight from the field's getter, so the source's hardware flag wins even
        // over this config's CoreUtils-derived default.
        enableHW = config.isEnableHW();
        // This goes through setBufferTime, so a non-positive source value is ignored. For example,
        // if the source holds 0 and this config holds 3000, the result stays 3000.
        setBufferTime(config.bufferTime);
        setEnableBeautify(config.enableBeautify);
        setEnableFront(config.isEnableFront());
        getVideoConfiguration().setHardwareAcceleration(config.isEnableFront());
        setEnableFrontMirror(config.enableFrontMirror);
        setEnableAutoFocus(config.enableAutoFocus);
        setEnableAutoFocusRecording(config.enableAutoFocusRecording);
        setZOrderOnTop(config.zOrderOnTop);
        setZOrderMediaOverlay(config.zOrderMediaOverlay);
        setToggleVideoStabilization(config.toggleVideoStabilization);
        // The value is copied as is, including the Integer.MAX_VALUE initializer when the source
        // never set it.
        setExposureCompensation(config.exposureCompensation);
        setEnableCameraAutoClip(config.enableCameraAutoClip);
        setEnableSimulateRecord(config.enableSimulateRecord);
        // Assigned directly, without using setPreviewFrameRate, with the same result since that
        // setter does no checks.
        previewFrameRate = config.previewFrameRate;
        aspectRatioFitMode = config.getAspectRatioFitMode();
        // enableAudioRecorder and enableRecordingHint are not copied by this method. They keep
        // this config's own values.
        setWhiteBalance(config.getWhiteBalance());
    }

    public boolean isEnableHW() {
        return enableHW;
    }

    /**
     * 获取美颜等级
     *
     * @return 美颜等级
     */
    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    /**
     * 设置美颜等级
     *
     * @param level 美颜等级
     */
    public RecorderConfig setBeauitifyLevel(int level) {
        // Any int is stored; there is no range check. setDefault puts it back to 3.
        beautifyLevel = level;
        return this;
    }

    /**
     * 是否开启前置镜像,默认开启
     */
    public boolean isEnableFrontMirror() {
        return enableFrontMirror;
    }

    /**
     * 开启美颜
     *
     * @param enableBeautify 若true则开启美颜
     * @return RecorderConfig
     */
    public RecorderConfig setEnableBeautify(boolean enableBeautify) {
        this.enableBeautify = enableBeautify;
        return this;
    }

    /**
     * 获取缓冲时长
     *
     * @return 缓冲时长
     */
    public int getBufferTime() {
        return bufferTime;
    }

    /**
     * 设置缓冲时长,小于等于0时无效
     *
     * @param buffree 缓冲时长
     */
    public void setBufferTime(int buffree) {
        // A value of zero or less is silently ignored. setBufferTime(-5) leaves 3000 in place,
        // while setBufferTime(5000) stores 5000.
        if (buffree > 0)
            bufferTime = buffree;
    }

    /**
     * 是否是前置
     *
     * @return true 前置
     */
    public boolean isEnableFront() {
        return enableFront;
    }

    /**
     * 是否前置
     *
     * @param enableFront true 为前置
     * @return RecorderConfig
     */
    public RecorderConfig setEnableFront(boolean enableFront) {
        this.enableFront = enableFront;
        return this;
    }

    /**
     * 设置是否开启前置摄像头镜像功能. 默认开启
     * <p><b>不建议使用</p>
     *
     * @param enableFrontMirror true 开启. 默认开启
     * @return RecorderConfig
     */
    @Deprecated
    public RecorderConfig setEnableFrontMirror(boolean enableFrontMirror) {
        this.enableFrontMirror = enableFrontMirror;
        return this;
    }

    public RecorderConfig setEnableHW(boolean enableOpenGL) {
        this.enableHW = enableOpenGL;
        return this;
    }

    /**
     * 音频采样率、码率、声道设置
     *
     * @param channelCount  通道数
     * @param sampleRate    采样率
     * @param audioBitRates 码率
     * @return RecorderConfig
     */
    public RecorderConfig setAudioEncodingParameters(int channelCount,
                                                     int sampleRate,
                                                     int audioBitRates) {
        // When audioConfig is null, the call does nothing and still returns this. The sample rate
        // goes through setOutputSampleRate, whereas setDefault uses setSampleRate.
        if (audioConfig != null) {
            audioConfig.setChannels(channelCount);
            audioConfig.setOutputSampleRate(sampleRate);
            audioConfig.setBitrate(audioBitRates);
        }
        return this;
    }

    /**
     * 音频采样率、声道设置,码率为65536
     *
     * @param channelCount 通道数
     * @param sampleRate   采样率
     * @return RecorderConfig
     */
    public RecorderConfig setAudioEncodingParameters(int channelCount,
                                                     int sampleRate) {
        // The fixed bitrate 65536 matches the audio bitrate that setDefault applies.
        return setAudioEncodingParameters(channelCount, sampleRate, 65536);
    }

    /**
     * @param width  视频宽
     * @param height 视频高
     * @return RecorderConfig
     */
    public RecorderConfig setVideoSize(int width, int height) {
        // Same effect as setOutSize; both end in VideoParams.setVideoSize.
        return setOutSize(width, height);
    }

    /**
     * @param frameRate Video Frame Rate
     * @return RecorderConfig
     */
    public RecorderConfig setVideoFrameRate(int frameRate) {
        // Goes straight to videoConfig.setFrameRate without any range check in this class.
        videoConfig.setFrameRate(frameRate);
        return this;
    }

    /**
     * 设置视频关键帧间隔
     *
     * @param keyFrameTime 关键帧间隔
     * @return RecorderConfig
     * @see #videoConfig
     */
    public RecorderConfig setKeyFrameTime(int keyFrameTime) {
        // The interval is passed through unchanged, and getKeyFrameTime reads it back from
        // VideoParams.
        videoConfig.setKeyFrameInterval(keyFrameTime);
        return this;
    }

    /**
     * @see #videoConfig
     */
    public RecorderConfig setVideoBitrate(int bitrate) {
        videoConfig.setBitrate(bitrate);
        return this;
    }

    /**
     * 视频输出大小
     *
     * @param width  视频宽
     * @param height 视频高
     */
    public RecorderConfig setOutSize(int width, int height) {
        // Stores the output size inside videoConfig. getVideoWidth and getVideoHeight read it back
        // from there.
        videoConfig.setVideoSize(width, height);
        return this;
    }

    /**
     * 获取音频参数
     *
     * @return AudioParams Obj
     */
    public AudioParams getAudioConfig() {
        return audioConfig;
    }

    /**
     * @return VideoParams
     */
    public VideoParams getVideoConfiguration() {
        return videoConfig;
    }

    /**
     * @see #videoConfig
     */
    public int getKeyFrameTime() {
        // All video getters read from videoConfig, so they show the preset from setDefault or the
        // copy made in applyChange until a setter changes it.
        return videoConfig.getKeyFrameInterval();
    }

    /**
     * @see #videoConfig
     */
    public int getVideoBitrate() {
        return videoConfig.getBitrate();
    }

    /**
     * @return 视频帧率
     */
    public int getVideoFrameRate() {
        return videoConfig.getFrameRate();
    }

    /**
     * @return Video Width
     */
    public int getVideoWidth() {
        return videoConfig.getVideoWidth();
    }

    /**
     * @return Video Height
     */
    public int getVideoHeight() {
        return videoConfig.getVideoHeight();
    }

    /**
     * 设置曝光补偿
     *
     * @param exposureCompensation 曝光补偿
     */
    public RecorderConfig setExposureCompensation(int exposureCompensation) {
        // No clamping is done. The value stays at Integer.MAX_VALUE until a setter or applyChange
        // supplies another.
        this.exposureCompensation = exposureCompensation;
        return this;
    }

    /**
     * 获取曝光补偿
     */
    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public RecorderConfig setEnableCameraAutoClip(boolean enable) {
        enableCameraAutoClip = enable;
        return this;
    }

    public boolean isEnableCameraAutoClip() {
        return enableCameraAutoClip;
    }

    /**
     * 已失效
     *
     * @param enable
     */
    @Deprecated
    public RecorderConfig setEnableRecordingHint(boolean enable) {
        // The argument is ignored and nothing changes. enableRecordingHint is only ever written by
        // setDefault, which sets it to false.
        return this;
    }

    /**
     * @return 相机预览帧率
     */
    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    /**
     * @param previewFrameRate 相机预览帧率
     */
    public RecorderConfig setPreviewFrameRate(int previewFrameRate) {
        // Stored without validation. applyChange copies it directly from the source config.
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    /**
     * @see AspectRatioFitMode
     */
    public RecorderConfig setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        // Whatever is passed is stored as is, including null, and applyChange copies it through
        // the getter.
        this.aspectRatioFitMode = aspectRatioFitMode;
        return this;
    }

    /**
     * @see AspectRatioFitMode
     */
    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }


    public boolean isEnableSimulateRecord() {
        return enableSimulateRecord;
    }

    /**
     * 是否模拟拍摄
     */
    public RecorderConfig setEnableSimulateRecord(boolean enableSimulateRecord) {
        // Starts false, is not touched by setDefault and is copied by applyChange.
        this.enableSimulateRecord = enableSimulateRecord;
        return this;
    }

    /**
     * 是否启动自动聚焦模式
     *
     * @return true 启动自动聚焦模式
     */
    public boolean isEnableAutoFocus() {
        return enableAutoFocus;
    }

    /**
     * 开启自动聚焦
     *
     * @param enableAutoFocus true 开启
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocus(boolean enableAutoFocus) {
        this.enableAutoFocus = enableAutoFocus;
        return this;
    }

    /**
     * 是否启动录制时自动聚焦模式
     *
     * @return true 启动录制时自动聚焦模式
     */
    public boolean isEnableAutoFocusRecording() {
        return enableAutoFocusRecording;
    }

    /**
     * 开启拍摄时自动聚焦
     *
     * @param enableAutoFocusRecording true 开启
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocusRecording(boolean enableAutoFocusRecording) {
        this.enableAutoFocusRecording = enableAutoFocusRecording;
        return this;
    }

    /**
     * @return 是否在顶部
     * @see #zOrderOnTop
     */
    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    /**
     * surfaceView是否在顶层
     */
    public RecorderConfig setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    /**
     * @return 是否在媒体层顶部
     * @see #zOrderMediaOverlay
     */
    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    /**
     * 预览界面是否在媒体层的顶层
     *
     * @param ZOrderMediaOverlay 预览界面是否在顶层
     */
    public RecorderConfig setZOrderMediaOverlay(boolean ZOrderMediaOverlay) {
        // Stored as given. setDefault sets it back to true.
        zOrderMediaOverlay = ZOrderMediaOverlay;
        return this;
    }

    /**
     * 是否启动稳定拍摄
     *
     * @return 稳定录制
     */
    public boolean isToggleVideoStabilization() {
        return toggleVideoStabilization;
    }

    /**
     * 是否启动稳定拍摄
     *
     * @param enable true 开启稳定拍摄
     */
    public RecorderConfig setToggleVideoStabilization(boolean enable) {
        // Stored as given. setDefault sets it to true.
        toggleVideoStabilization = enable;
        return this;
    }

    /**
     * 是否录制音频
     * <p>默认开启
     *
     * @return true 录制音频
     */
    public boolean isEnableAudioRecorder() {
        return enableAudioRecorder;
    }


    /**
     * enable 录制音频
     * disable 不录制音频
     *
     * @param enableAudioRecorder 录制音频
     */
    public void setEnableAudioRecorder(boolean enableAudioRecorder) {
        // Neither setDefault nor applyChange changes this, so it keeps its value of true unless
        // this setter is called.
        this.enableAudioRecorder = enableAudioRecorder;
    }

    /**
     * 设置白平衡
     *
     * @param whiteBalance 白平衡
     */
    public void setWhiteBalance(int whiteBalance) {
        // Any int is stored; there is no check against supported values. applyChange copies it
        // through getWhiteBalance.
        this.whiteBalance = whiteBalance;
    }

    /**
     * @return 白平衡
     */
    public int getWhiteBalance() {
        return whiteBalance;
    }

}
