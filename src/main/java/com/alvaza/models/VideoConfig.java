/*
 * Wraps a VideoConfiguration, together with the inherited AudioConfig settings, as a chainable
 * video export configuration, clamping sizes, frame rates and bit rates before passing them on.
 * The constructor enables hardware decoding unless CoreHelper forces software decoding, sets a
 * zero aspect ratio, selects H.264 and then applies the device encoder profile through
 * EncoderProfiles. Encoder choices depend on MediaCodecList queries: setEncoderType may downgrade
 * HEVC to AVC. setEncoderProfile reads its AVC level from the static codecProfileLevels cache,
 * which stays null until checkEncoderProfile runs, so calling that first lets the device's own
 * level replace the baseline level 1 fallback.
 */
package com.alvaza.models;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.utils.MiscUtils;

import timeline.EncoderProfiles;

public class VideoConfig extends AudioConfig {
    /**
     * Negative means the ratio is derived from the stored width and height, while zero or positive
     * values are returned as they are by getAspectRatio. The constructor leaves it at 0, and
     * setVideoSize with two positive sides resets it to -1.
     */
    private float aspectRatio = -1;
    /**
     * Only stored here and reported through isCalcSquareSize; nothing else in this class reads it.
     */
    private boolean calcSquareSize = false;
    private int alignSize = 2; //按2做对其处理
    /**
     * Written only by the deprecated setProfile and read by getProfile; setEncoderProfile does not
     * consult it.
     */
    private int profile = ENCODER_PROFILE_BASELINE;
    /**
     * Holds the actual settings; most getters and setters here forward to it, and
     * getVideoConfiguration hands it out directly.
     */
    private final VideoConfiguration videoConfiguration;
    private String description;

    public VideoConfig() {
        super();
        videoConfiguration = new VideoConfiguration();
        videoConfiguration.enableHWDecoder(!CoreHelper.isForceSWDecoder());
        // Goes through setAspectRatio(640, 0), which stores width 640 with height 0, so the ratio
        // 0 is kept rather than reset.
        setAspectRatio(0f);

        // Selecting AVC also runs setEncoderProfile with baseline, whose outcome depends on
        // whether codecProfileLevels has already been filled.
        setEncoderType(ENCODER_TYPE_H264_AVC);

        // This is the last profile call in the constructor, made after the type and profile have
        // been chosen.
        EncoderProfiles.applyDeviceEncoderProfile(videoConfiguration);
    }

    public VideoConfig(boolean enablePreprocess) {
        this();
        videoConfiguration.enablePreprocess(enablePreprocess);
    }

    public static final int ENCODER_PROFILE_BASELINE = 1;
    public static final int ENCODER_PROFILE_MAIN = 2;
    public static final int ENCODER_PROFILE_HIGH = 3;

    public static final int ALIGN_SIZE_2 = 2;
    public static final int ALIGN_SIZE_8 = 8;
    public static final int ALIGN_SIZE_16 = 16;


    @SuppressLint("NewApi")
    private MediaCodecInfo.CodecProfileLevel findProfileLevel(MediaCodecInfo.CodecProfileLevel[] levels, int profile) {
        // Scans every entry without stopping, so when several entries share the profile the last
        // one wins; null is returned when none matches.
        MediaCodecInfo.CodecProfileLevel profileLevel = null;
        for (MediaCodecInfo.CodecProfileLevel level : levels) {

            if (level.profile == profile) {
                profileLevel = level;
            }
        }
        return profileLevel;
    }

    public static void checkEncoderProfile() {
        // The query runs only while the cache is null, so if no AVC encoder was found the next
        // call queries again.
        if (codecProfileLevels == null) {
            codecProfileLevels = queryProfileLevels(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
    }


    /**
     * 判断编码器是否支持H265（HEVC）编码
     */
    @SuppressLint("NewApi")
    public static boolean isSupportH265() {
        // Same as isSupportH265(false), so the HDR editing features are not required.
        return isSupportH265(false);
    }

    @SuppressLint("NewApi")
    public static boolean isSupportH265(boolean hasPQ_HLG) {
        // Returns true at the first HEVC encoder that passes the checks; an HEVC encoder that
        // fails the HDR feature test or the size test ends the search with false instead of moving
        // on to the next encoder.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo mci : codecInfos) {
            if (mci.isEncoder()) {
                String[] supportedTypes = mci.getSupportedTypes();
                for (String type : supportedTypes) {
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                        try {
                            MediaCodecInfo.CodecCapabilities capabilities = mci.getCapabilitiesForType(type);
                            if (hasPQ_HLG) {
                                // With hasPQ_HLG the encoder must advertise at least one of the
                                // "hdr-editing" or "hlg-editing" features.
                                if (!capabilities.isFeatureSupported("hdr-editing")
                                        && !capabilities.isFeatureSupported("hlg-editing")) {
                                    return false;
                                }
                            }
                            MediaCodecInfo.VideoCapabilities videoCapability = capabilities.getVideoCapabilities();

                            // Null video capabilities skip the size test, and the encoder counts
                            // as supported.
                            if (videoCapability != null) {

                                // Compares the maximum area: an upper bound of 1280x720 gives
                                // 921600 pixels, which is below 2073600 and fails, while 3840x2160
                                // passes.
                                Range<Integer> widthRange = videoCapability.getSupportedWidths();
                                Range<Integer> heightRange = videoCapability.getSupportedHeights();

                                // require at least 1080p
                                if (widthRange.getUpper() * heightRange.getUpper() < 1920 * 1080) {
                                    widthRange.toString();
                                    heightRange.toString();
                                    return false;
                                }
                            }
                        } catch (RuntimeException e) {
                            // A RuntimeException while reading the capabilities still reports HEVC
                            // as supported.
                            return true;
                        }

                        return true;
                    }
                }
            }
        }
        return false;
    }

    public VideoConfig enableHWDecoder(boolean enable) {
        videoConfiguration.enableHWDecoder(enable);
        return this;
    }

    public VideoConfig enableHWEncoder(boolean enable) {
        videoConfiguration.enableHWEncoder(enable);
        return this;
    }

    public VideoConfig enablePreprocess(boolean enable) {
        videoConfiguration.enablePreprocess(enable);
        return this;
    }

    public int getAlignSize() {
        return alignSize;
    }

    public float getAspectRatio() {
        // With a missing width or height, a negative ratio is replaced by 0, so the division below
        // is never reached with a zero height. Otherwise a negative ratio means it is derived from
        // the size, e.g. 1280x720 gives 1.7777778.
        if (videoConfiguration.getVideoWidth() <= 0
                || videoConfiguration.getVideoHeight() <= 0) {
            if (aspectRatio < 0) {
                aspectRatio = 0;
            }
        }
        if (aspectRatio >= 0)
            return aspectRatio;
        return videoConfiguration.getVideoWidth() / (float) videoConfiguration.getVideoHeight();
    }

    public int getBackgroundColor() {
        return videoConfiguration.getBackgroundColor();
    }

    public int getKeyFrameTime() {
        return videoConfiguration.getKeyFrameTime();
    }

    public int getProfile() {
        return profile;
    }

    public VideoConfiguration getVideoConfiguration() {
        return videoConfiguration;
    }

    public String getVideoDescription() {
        return description;
    }

    public int getVideoEncodingBitRate() {
        return videoConfiguration.getVideoEncodingBitRate();
    }

    public int getVideoFrameRate() {
        return videoConfiguration.getVideoFrameRate();
    }

    public int getVideoHeight() {
        return videoConfiguration.getVideoHeight();
    }

    public int getVideoWidth() {
        return videoConfiguration.getVideoWidth();
    }

    public boolean hasAudio() {
        return videoConfiguration.hasAudio();
    }

    @Deprecated
    public VideoConfig setCalcSquareSize(boolean enable) {
        calcSquareSize = enable;
        return this;
    }

    public boolean isCalcSquareSize() {
        return calcSquareSize;
    }

    public boolean isEnableHWDecoder() {
        return videoConfiguration.HWDecoderEnabled();
    }

    public boolean isEnableHWEncoder() {
        return videoConfiguration.HWEncoderEnabled();
    }

    public boolean isOptimizeForNet() {
        return videoConfiguration.isOptimizeForNet();
    }

    public void setAlignSize(int alignSize) {
        // Only 2, 8 and 16 are accepted; any other value is ignored and the previous alignment is
        // kept.
        if (alignSize != ALIGN_SIZE_16 && alignSize != 8 && alignSize != 2)
            return;
        this.alignSize = alignSize;
    }

    public VideoConfig setAspectRatio(float ratio) {
        // Uses 640 as the width that accompanies the ratio.
        return setAspectRatio(640, ratio);
    }

    public VideoConfig setAspectRatio(int max, float ratio) {
        // Negative ratios are ignored. The size is written as max by 0, with max raised to at
        // least 2, and because the height is 0 setVideoSize keeps the ratio just stored; e.g.
        // (1080, 1f) stores 1080x0 with ratio 1.
        if (ratio >= 0) {
            aspectRatio = ratio;
            int temp = Math.max(max, 2);
            setVideoSize(temp, 0);
        }
        return this;
    }

    public void setBackgroundColor(int color) {
        videoConfiguration.setBackgroundColor(color);
    }

    public void setEncoderProfile(int profile) {
        int codecProfile;
        int codecLevel;
        // Only AVC maps the requested profile; any other encoder type leaves profile and level at
        // 0 and ends in applyDeviceEncoderProfile.
        if (ENCODER_TYPE_H264_AVC == videoConfiguration.getEncoderType()) {
            int requestedProfile;
            // Unknown profile numbers are treated as baseline.
            switch (profile) {
                case ENCODER_PROFILE_MAIN:
                    requestedProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                    break;
                case ENCODER_PROFILE_HIGH:
                    requestedProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                    break;
                case ENCODER_PROFILE_BASELINE:
                default:
                    requestedProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                    break;
            }
            // Without a prior checkEncoderProfile the cache is null, and the baseline level 1
            // fallback below is taken.
            MediaCodecInfo.CodecProfileLevel profileLevel = codecProfileLevels == null ? null
                    : findProfileLevel(codecProfileLevels, requestedProfile);
            if (profileLevel == null) {
                // not supported by the device: fall back to baseline, level 1
                codecProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                codecLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel1;
            } else {
                codecProfile = requestedProfile;
                codecLevel = profileLevel.level;
            }
        } else {
            codecProfile = 0;
            codecLevel = 0;
        }
        // The level is capped at AVC level 5.1 even when the device reports a higher one.
        if (codecProfile != 0 && codecLevel != 0) {
            videoConfiguration.setEncoderProfileLevel(codecProfile,
                    Math.min(codecLevel, MediaCodecInfo.CodecProfileLevel.AVCLevel51));
        } else {
            EncoderProfiles.applyDeviceEncoderProfile(videoConfiguration);
        }
    }

    public static final int ENCODER_TYPE_H264_AVC = 0;
    public static final int ENCODER_TYPE_H265_HEVC = 2;

    public boolean setEncoderType(int type) {
        boolean ret = false;
        // Accepts 0 through 2 inclusive, so the value 1 is stored on the configuration without any
        // profile call; values outside the range return false and change nothing.
        if (type >= ENCODER_TYPE_H264_AVC && type <= ENCODER_TYPE_H265_HEVC) {
            if (type == ENCODER_TYPE_H265_HEVC) {
                // HEVC is downgraded to AVC when no suitable encoder is found, and the method
                // still returns true.
                if (!isSupportH265()) {
                    type = ENCODER_TYPE_H264_AVC;
                }
            }

            videoConfiguration.setEncoderType(type);
            if (type == ENCODER_TYPE_H264_AVC) {
                setEncoderProfile(ENCODER_PROFILE_BASELINE);
            } else if (type == ENCODER_TYPE_H265_HEVC) {
                // For HEVC this reaches the non-AVC branch of setEncoderProfile, which applies the
                // device profile.
                setEncoderProfile(ENCODER_PROFILE_MAIN);
            }
            ret = true;
        }
        return ret;
    }


    public void setExportLimitTime(float time) {
        // The float time goes through MiscUtils.s2ms before it is stored.
        videoConfiguration.setExportLimitTime(MiscUtils.s2ms(time));
    }

    public VideoConfig setExportQuality(int value) {
        videoConfiguration.setExportQuality(value);
        return this;
    }

    public VideoConfig setKeyFrameTime(int time) {
        videoConfiguration.setKeyFrameTime(time);
        return this;
    }

    public VideoConfig setOptimizeForNet(boolean optimize) {
        videoConfiguration.setOptimizeForNet(optimize);
        return this;
    }

    /**
     * Warn: 无用,内部会自适应，外部是不需要的配置
     */
    @Deprecated
    public void setProfile(int profile) {
        this.profile = profile;
    }

    public void setVideoDescription(String description) {
        this.description = description;
    }

    public VideoConfig setVideoEncodingBitRate(int bitRate) {
        // Bit rates above 209715200 are capped; smaller values, including zero or negative ones,
        // pass through unchanged.
        final int max_bit_rate = 209715200;
        videoConfiguration.setVideoEncodingBitRate(Math.min(max_bit_rate, bitRate));
        return this;
    }

    public VideoConfig setVideoFrameRate(int frameRate) {
        // Only an upper bound of 240 is applied; there is no lower bound.
        videoConfiguration.setVideoFrameRate(Math.min(240,
                frameRate));
        return this;
    }

    public VideoConfig setVideoSize(int width, int height) {
        // With both sides positive, each is clamped to 2..7680 (10000x1 becomes 7680x2), and the
        // stored ratio is reset to -1 so that getAspectRatio derives it from the size. A zero or
        // negative side passes both values through unchanged and keeps the current ratio;
        // setAspectRatio relies on this to record a ratio with a width only.
        if (width > 0 && height > 0) {
            width = Math.max(2, Math.min(7680, width));
            height = Math.max(2, Math.min(7680, height));
            videoConfiguration.setVideoSize(width, height);
            aspectRatio = -1;
        } else {
            videoConfiguration.setVideoSize(width, height);
        }
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + " video:"
                + aspectRatio + " vc:"
                + videoConfiguration + " ,audio:"
                + getAudioConfiguration()
                + ", alignSize:" + getAlignSize();
    }

    public static MediaCodecInfo.VideoCapabilities getEncoderVideoCapabilities(String mineType) {
        // Returns the video capabilities of the first encoder whose getCapabilitiesForType call
        // does not throw for the given type, skipping encoders that throw. The result can be null
        // when that type has no video capabilities, and null is also returned when no encoder
        // matches.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo mci : codecInfos) {
            if (mci.isEncoder()) {
                try {
                    MediaCodecInfo.CodecCapabilities capabilities = mci.getCapabilitiesForType(mineType);
                    return capabilities.getVideoCapabilities();
                } catch (RuntimeException e) {
                }
            }
        }
        return null;
    }

    /**
     * Profile and level pairs of the first AVC encoder; filled by checkEncoderProfile and read by
     * setEncoderProfile.
     */
    private static MediaCodecInfo.CodecProfileLevel[] codecProfileLevels;

    private static MediaCodecInfo.CodecProfileLevel[] queryProfileLevels(
            String mimeType) {
        // Takes the profileLevels of the first encoder that lists the MIME type (compared ignoring
        // case) and returns null when no encoder does.
        MediaCodecInfo.CodecProfileLevel[] ret = null;
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo mci : codecInfos) {
            if (!mci.isEncoder()) {
                continue;
            }
            String[] supportedTypes = mci.getSupportedTypes();
            int j = 0;
            for (; j < supportedTypes.length; j++) {
                if (supportedTypes[j].equalsIgnoreCase(mimeType)) {
                    break;
                }
            }
            if (j == supportedTypes.length) {
                continue;
            }
            MediaCodecInfo.CodecCapabilities capabilities = mci.getCapabilitiesForType(mimeType);
            ret = capabilities.profileLevels;
            break;
        }
        return ret;

    }

}
