/*
 * Holds export and preview settings for video encoding in one fixed 30-slot int array. Setters
 * write named slots and getters read them back, so the whole state can be handed on as a single
 * int[] through getConfiguration or rebuilt from one through the array constructor. Booleans are
 * stored as 1 or 0. One slot packs the encoder type above a hardware-encoder bit, so
 * setEncoderType, enableHWEncoder and enableEncoderAutoHDR each rewrite that slot while keeping
 * the other part. The no-argument constructor and getProfileConfig start from
 * setDefaultConfiguration, and profiles then overwrite bitrate, frame rate and sizes.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;

import com.alvaza.base.lib.utils.DeviceSupportUtils;

import java.util.Locale;

public class VideoConfiguration {
    /**
     * Length of the backing array; the slot constants below run from 1 to 25, so all of them fit.
     */
    private static final int SIZE = 30;

    /**
     * Slots 1 and 2 are read by getPAGTextNum and getPagImageNum, but no setter here writes them,
     * so they carry values only when given through the array constructor or written into the array
     * returned by getConfiguration.
     */
    private static final int WIDTH_OR_PAG_TEXT_NUM_POSITION = 1;
    private static final int HEIGHT_OR_PAG_IMAGE_NUM_POSITION = 2;
    private static final int VIDEO_BITRATE_POSITION = 3;
    private static final int VIDEO_FRAMERATE_POSITION = 4;
    private static final int VIDEO_WIDTH_POSITION = 5;
    private static final int VIDEO_HEIGHT_POSITION = 6;
    private static final int PREVIEW_WIDTH_POSITION = 7;
    private static final int PREVIEW_HEIGHT_POSITION = 8;
    private static final int VIDEO_ROTATE = 9;

    private static final int EXTRA_VIDEO_DURATION = 10;// int
    private static final int EXTRA_HAS_AUDIO = 11;// boolean

    /**
     * Packed slot: bit 0 is the hardware-encoder flag and the bits above it hold the coder type,
     * e.g. H265 with hardware on is 2 << 1 | 1 = 5.
     */
    private static final int HW_ENCODER_ENABLED_OR_CODER_TYPE = 12;// int
    private static final int HW_DECODER_ENABLED = 13;// boolean

    private static final int VIDEO_MAX_INPUT_BUFFER_SIZE = 14;

    private static final int GIF_AUTO_REPEAT = 15;// boolean

    private static final int KEY_FRAME_TIME = 16;

    private static final int OPTIMIZE_FOR_NET = 17;// boolean
    private static final int EXPORT_QUALITY = 18;// int

    private static final int BACKGROUND_COLOR = 19;// int
    private static final int PREPROCESS_ENABLED = 20;// boolean

    private static final int ENCODER_PROFILE = 21;
    private static final int ENCODER_LEVEL = 22;

    private static final int ENCODER_LIMIT_OUT_TIME = 23;// 限时输出（毫秒）。超时后停止输出
    private static final int ENCODER_OPERATING_RATE = 24;// 编码器工作频率
    private static final int ENCODER_AUTO_HDR_ENABLED = 25;// 是否启用自动HDR模式编码

    // video encoder type
    public final static int CODER_TYPE_H264_AVC = 0;
    public final static int CODER_TYPE_MPEG4_VISUAL = 1;
    public final static int CODER_TYPE_H265_HEVC = 2;

    // video profile(video dimension and framerate)
    public final static int PROFILE_LOW_QUALITY = 0;// 320-240,
    public final static int PROFILE_MEDIUM_QUALITY = 1;// 480-360,
    public final static int PROFILE_HIGH_QUALITY = 2;// 640-480

    /**
     * Backing store for every setting; it starts all zero, so a slot no setter has touched reads
     * as 0 or false.
     */
    private final int[] configuration = new int[SIZE];

    public VideoConfiguration() {
        setDefaultConfiguration();
    }

    /**
     * Copies config into the fixed array without applying defaults: a shorter array leaves the
     * remaining slots at zero, an array longer than SIZE makes System.arraycopy throw
     * IndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public VideoConfiguration(int[] config) {
        System.arraycopy(config, 0, this.configuration, 0, config.length);
    }

    /**
     * 创建VideoConfiguration实例对象
     *
     * @param profile    {@link #PROFILE_LOW_QUALITY #PROFILE_MEDIUM_QUALITY
     *                   #PROFILE_HIGH_QUALITY}
     * @param landscape  是否横屏模式
     * @return {@link VideoConfiguration}对象
     */
    public static VideoConfiguration getProfileConfig(int profile, boolean landscape) {
        VideoConfiguration configuration = new VideoConfiguration();
        configuration.setDefaultConfiguration();
        int width = 320;

        // A profile value other than the three constants skips every branch and returns the
        // defaults: 640x360 at 30 fps and 4,000,000 bit/s.
        if (profile == PROFILE_LOW_QUALITY) {
            configuration.setVideoEncodingBitRate(512 * 1024);
            configuration.setVideoFrameRate(24);
            configuration.setVideoSize(width, 240);
            configuration.setPreviewVideoSize(width, 240);
        } else if (profile == PROFILE_MEDIUM_QUALITY) {
            configuration.setVideoEncodingBitRate(512 * 1024);
            configuration.setVideoFrameRate(24);
            // Only the medium profile looks at landscape: true gives 480x320, false gives 480x360.
            configuration.setVideoSize(480, landscape ? 320 : 360);
            configuration.setPreviewVideoSize(480, landscape ? 320 : 360);
        } else if (profile == PROFILE_HIGH_QUALITY) {
            configuration.setVideoEncodingBitRate(1024 * 1024 * 2);
            configuration.setVideoFrameRate(30);
            configuration.setVideoSize(640, 480);
            configuration.setPreviewVideoSize(640, 480);
        }

        return configuration;

    }

    /**
     * Compares only width, height, frame rate and rotation; bitrate, preview size, encoder
     * settings and all other slots don't affect the result. A null argument throws
     * NullPointerException.
     */
    public boolean equals(VideoConfiguration videoCfg) {
        if (getVideoWidth() != videoCfg.getVideoWidth()
                || getVideoHeight() != videoCfg.getVideoHeight()
                || getVideoFrameRate() != videoCfg.getVideoFrameRate()
                || getVideoRotate() != videoCfg.getVideoRotate()) {

            return false;
        }
        return true;
    }

    /**
     * Set default configuration
     */
    public void setDefaultConfiguration() {
        // Resets only the settings listed here; rotation, encoder type, profile and level, audio,
        // export quality and the other slots keep their current values.
        setVideoFrameRate(30);
        setVideoSize(640, 360);
        setPreviewVideoSize(640, 360);
        setKeyFrameTime(1);
        enableHWDecoder(true);
        // Keeps whatever coder type is already packed in the slot and sets only bit 0; in a fresh
        // object that gives type 0 (H264) with hardware on, a slot value of 1.
        enableHWEncoder(true);
        setVideoEncodingBitRate(4_000_000);
        setBackgroundColor(Color.BLACK);
        enablePreprocess(true);
        setOperatingRate(0);
    }

    /**
     * @param width  outputWidth for export
     * @param height outputHeight for export
     */
    public void setVideoSize(int width, int height) {
        configuration[VIDEO_WIDTH_POSITION] = width;
        configuration[VIDEO_HEIGHT_POSITION] = height;
    }

    /**
     * @param width  previewWidth for view
     * @param height previewHeight for view
     */
    public void setPreviewVideoSize(int width, int height) {
        configuration[PREVIEW_WIDTH_POSITION] = width;
        configuration[PREVIEW_HEIGHT_POSITION] = height;
    }

    /**
     * @param frame framerate for export
     */
    public void setVideoFrameRate(int frame) {
        configuration[VIDEO_FRAMERATE_POSITION] = frame;
    }

    public void setVideoRotate(int rotate) {
        configuration[VIDEO_ROTATE] = rotate;
    }

    /**
     * @param bitrate bitrate for export
     */
    public void setVideoEncodingBitRate(int bitrate) {
        configuration[VIDEO_BITRATE_POSITION] = bitrate;
    }

    /**
     * set the maximum input buffer size
     *
     * @param size
     */
    public void setVideoMaxInputBufferSize(int size) {
        configuration[VIDEO_MAX_INPUT_BUFFER_SIZE] = size;
    }

    public void calcMaxInputBufferSize(int maxInputBufferSize) {
        // Example: 640x360 gives 230400 pixels, and 230400 * 3 / 4 = 172800. When the product is
        // zero or negative, the caller's maxInputBufferSize is stored instead.
        int size = getVideoWidth() * getVideoHeight();
        if (size <= 0) {
            setVideoMaxInputBufferSize(maxInputBufferSize);
        } else {
            size = (size * 3 / 4);
            setVideoMaxInputBufferSize(size);
        }
    }

    public int getVideoFrameRate() {
        return configuration[VIDEO_FRAMERATE_POSITION];
    }

    public int getVideoWidth() {
        return configuration[VIDEO_WIDTH_POSITION];
    }

    public int getVideoHeight() {
        return configuration[VIDEO_HEIGHT_POSITION];
    }

    public int getVideoRotate() {
        return configuration[VIDEO_ROTATE];
    }

    public int getVideoEncodingBitRate() {
        return configuration[VIDEO_BITRATE_POSITION];
    }

    /**
     * get the preview ratio
     *
     * @return width / height, 0 if the height is 0
     */
    public float getPreviewAspectRatio() {
        // Uses the preview size, not the export size; e.g. 640x360 gives 640 / 360.0 ≈ 1.778.
        int width = configuration[PREVIEW_WIDTH_POSITION];
        int height = configuration[PREVIEW_HEIGHT_POSITION];

        if (height == 0)
            return 0;
        return width / (float) height;
    }

    /**
     * Returns the backing array itself, so writes to it change this configuration and later setter
     * calls show up in it.
     */
    public int[] getConfiguration() {
        return configuration;
    }

    public void setDuration(int duration) {
        configuration[EXTRA_VIDEO_DURATION] = duration;
    }

    /**
     * Set the encoder video profile and level.
     *
     * @param profile encoder profile
     * @param level   encoder level
     */
    public void setEncoderProfileLevel(int profile, int level) {
        configuration[ENCODER_PROFILE] = profile;
        configuration[ENCODER_LEVEL] = level;
    }

    /**
     * Set the encoder type. If the {@link #enableEncoderAutoHDR(boolean)} is enabled,
     * the type is always {@link #CODER_TYPE_H265_HEVC}.
     *
     * @param useH265HWEncode {@link #CODER_TYPE_H264_AVC #CODER_TYPE_MPEG4_VISUAL #CODER_TYPE_H265_HEVC}
     * @return false if the type is out of range
     */
    public boolean setEncoderType(int useH265HWEncode) {
        int type = useH265HWEncode;
        // With auto HDR on, any requested type is replaced by H265 before the range check, so even
        // an out-of-range value then returns true and stores H265.
        if (type != CODER_TYPE_H265_HEVC && isEncoderAutoHdrEnabled()) {
            type = CODER_TYPE_H265_HEVC;
        }
        if (type < CODER_TYPE_H264_AVC || type > CODER_TYPE_H265_HEVC) {
            return false;
        }
        // Keeps the current hardware-encoder bit; e.g. type 1 with hardware on stores 1 << 1 | 1 =
        // 3.
        configuration[HW_ENCODER_ENABLED_OR_CODER_TYPE] =
                type << 1 | (HWEncoderEnabled() ? 1 : 0);
        return true;
    }

    /**
     * Using encoding information
     *
     * @return default true
     */
    public boolean HWEncoderEnabled() {
        return (configuration[HW_ENCODER_ENABLED_OR_CODER_TYPE] & 0x1) == 1;
    }

    /**
     * @return
     * @see #CODER_TYPE_H264_AVC #CODER_TYPE_MPEG4_VISUAL #CODER_TYPE_H265_HEVC
     */
    public int getEncoderType() {
        // Shifts off the hardware bit: 5 >> 1 = 2, which is H265.
        return configuration[HW_ENCODER_ENABLED_OR_CODER_TYPE] >> 1;
    }

    /**
     * hw encoder, default true
     *
     * @param enabled
     */
    public void enableHWEncoder(boolean enabled) {
        boolean hwEncode = enabled;
        // Reads the type before rewriting, so toggling hardware encoding doesn't lose the chosen
        // coder type.
        int coderType = getEncoderType();
        configuration[HW_ENCODER_ENABLED_OR_CODER_TYPE] =
                coderType << 1 | (hwEncode ? 1 : 0);
    }

    /**
     * hw decoder
     *
     * @param enabled
     */
    public void enableHWDecoder(boolean enabled) {
        configuration[HW_DECODER_ENABLED] = enabled ? 1 : 0;
    }

    /**
     * Using decoding information
     *
     * @return
     */
    public boolean HWDecoderEnabled() {
        // Only exactly 1 counts as enabled; any other value in a slot filled from a passed-in
        // array reads as false. The other boolean getters behave the same way.
        return configuration[HW_DECODER_ENABLED] == 1;
    }

    /**
     * if or not set gif auto repeat
     *
     * @param enabled
     */
    public void setGifAutoRepeat(boolean enabled) {
        configuration[GIF_AUTO_REPEAT] = enabled ? 1 : 0;
    }

    public void setOptimizeForNet(boolean enabled) {
        configuration[OPTIMIZE_FOR_NET] = enabled ? 1 : 0;
    }

    public boolean isOptimizeForNet() {
        return configuration[OPTIMIZE_FOR_NET] == 1;
    }

    /**
     * 导出质量
     *
     * @param mbps
     */
    public void setExportQuality(int mbps) {
        this.configuration[EXPORT_QUALITY] = mbps;
    }

    public int getExportQuality() {
        return this.configuration[EXPORT_QUALITY];
    }

    /**
     * 设置关键帧间隔.
     * |0 全帧关键帧（设备不支持时为1）
     * |>0 自定义关键帧间隔
     *
     * @param value 默认为1
     */
    public void setKeyFrameTime(int value) {
        // Negative values change nothing. Zero asks for every frame to be a key frame; if
        // DeviceSupportUtils.checkSupportAllKeyFrame() reports no support, 1 is stored instead.
        if (value > 0) {
            configuration[KEY_FRAME_TIME] = value;
        } else if (value == 0) {
            // 启用全帧关键帧
            if (!DeviceSupportUtils.checkSupportAllKeyFrame()) {
                value = 1;
            }
            configuration[KEY_FRAME_TIME] = value;
        }
    }

    public int getKeyFrameTime() {
        return configuration[KEY_FRAME_TIME];
    }

    public int getPAGTextNum() {
        return configuration[WIDTH_OR_PAG_TEXT_NUM_POSITION];
    }

    public int getPagImageNum() {
        return configuration[HEIGHT_OR_PAG_IMAGE_NUM_POSITION];
    }

    /**
     * 导出背景色
     *
     * @param color
     */
    public void setBackgroundColor(int color) {
        configuration[BACKGROUND_COLOR] = color;
    }

    public int getBackgroundColor() {
        return configuration[BACKGROUND_COLOR];
    }

    /**
     * 启用预处理
     *
     * @param enabled
     */
    public void enablePreprocess(boolean enabled) {
        this.configuration[PREPROCESS_ENABLED] = enabled ? 1 : 0;
    }

    public boolean getPreprocessEnabled() {
        return this.configuration[PREPROCESS_ENABLED] == 1;
    }

    /**
     * Audio input in video.
     *
     * @param hasAudio
     */
    public void setHasAudio(boolean hasAudio) {
        this.configuration[EXTRA_HAS_AUDIO] = hasAudio ? 1 : 0;
    }

    public boolean hasAudio() {
        return this.configuration[EXTRA_HAS_AUDIO] == 1;
    }

    /**
     * 设置导出限时导出时间。超时后停止导出
     *
     * @param timeMS 负值按0处理
     */
    public void setExportLimitTime(int timeMS) {
        this.configuration[ENCODER_LIMIT_OUT_TIME] = Math.max(0, timeMS);
    }

    public int getExportLimitTime() {
        return this.configuration[ENCODER_LIMIT_OUT_TIME];
    }

    /**
     * 启用或关闭自动HDR出片
     * 开启后使用H265编码
     *
     * @param enabled default false
     */
    public void enableEncoderAutoHDR(boolean enabled) {
        // The flag is stored first. Switching it on then forces the coder type to H265 while
        // keeping the hardware bit, and later setEncoderType calls stay on H265. Switching it off
        // leaves the current coder type unchanged.
        this.configuration[ENCODER_AUTO_HDR_ENABLED] = enabled ? 1 : 0;
        if (enabled) {
            // 自动HDR模式需使用H265编码
            setEncoderType(CODER_TYPE_H265_HEVC);
        }
    }

    public boolean isEncoderAutoHdrEnabled() {
        return this.configuration[ENCODER_AUTO_HDR_ENABLED] == 1;
    }

    /**
     * 配置编码器导出的工作频率
     *
     * @param rate
     */
    public void setOperatingRate(int rate) {
        this.configuration[ENCODER_OPERATING_RATE] = rate;
    }

    public int getOperatingRate() {
        return this.configuration[ENCODER_OPERATING_RATE];
    }

    @Override
    public String toString() {
        // Formats numbers with the default locale and shows only export size, bitrate and frame
        // rate.
        return String.format(Locale.getDefault(), "vw:%d,vh:%d,bitrate:%d,frame rate:%d",
                getVideoWidth(), getVideoHeight(), getVideoEncodingBitRate(), getVideoFrameRate());
    }
}
