/*
 * VisualM is a visual media object that keeps Java-side copies of its layout, filter, animation,
 * key-frame, tiling, gray-mask and blend settings and pushes each change into native storage
 * through native_setData, native_setArrayData, setExternalProperty and flag bits. Most setters
 * serialize their values with ParcelEx or pack them into longs, then add an entry to
 * rebuildOpList: flag setters that queue, and setKeyFrames, add 2L, while other data setters add
 * 1L. The filter chain is built in two phases: addFilterType calls rewrite or extend the
 * filter-parameter bytes and mFilterList, then addFilterTypeFinished writes the first list entry
 * as the object's filter type. Show angle and anchor are re-sent whenever show rectangles,
 * animation or output rectangle change, because the anchor sent to native is derived from them.
 * Nested types hold tiling, key-frame, filter-parameter and gray-mask data together with the
 * serializers that feed the native side.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.BlendParameters;

import java.util.Objects;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class VisualM extends M implements
        MediaObjectMeasureInterface,MediaObjectRegionInterface {
    public static final int CUSTOM_ACV_FILTER_ID_START = 256;
    public static final int FLIP_TYPE_NONE = 0;
    public static final int FLIP_TYPE_HORIZONTAL = 1;
    public static final int FLIP_TYPE_VERTICAL = 2;

    /**
     * Indexes for setExternalProperty: slot 1 mirrors mLayoutMode and slot 2 holds the packed
     * background blur setting written by setBackgroundFilterType; EP_INDEX_MAX equals the highest
     * of them.
     */
    protected static final int EP_INDEX_LAYOUT_MODE = 1;
    protected static final int EP_INDEX_BACKGROUND_FILTER_CONFIG = 2;
    protected static final int EP_INDEX_MAX = EP_INDEX_BACKGROUND_FILTER_CONFIG;

    /**
     * Bit masks for appendFlag, removeFlag and existsFlag. Every bit used here is distinct except
     * EP_FLAG_WRITING_PRELOADING, which is the same bit as EP_FLAG_VIDEO_PRELOADING, so setting or
     * testing either affects both. The declaration order does not follow bit order, so check the
     * shift before adding a new flag.
     */
    protected static final long EP_FLAG_DIRECT_OUT = 1 << 0;
    protected static final long EP_FLAG_APPLIED_BY_MAIN_VIDEO = 1 << 1;
    protected static final long EP_FLAG_AUDIO_MUTE = 1 << 2;
    protected static final long EP_FLAG_FORCE_SW = 1 << 4;
    protected static final long EP_FLAG_REPEAT = 1 << 3;
    protected static final long EP_FLAG_VIDEO_PRELOADING = 1 << 5;
    protected static final long EP_FLAG_WRITING_PRELOADING = EP_FLAG_VIDEO_PRELOADING;
    protected static final long EP_FLAG_VISIBILITY = 1 << 6;
    public static final long EP_FLAG_BLEND_ONE_MODE = 1L << 7;
    protected static final long EP_FLAG_BACKGROUND_VISIABLE = 1L << 8;
    protected static final long EP_FLAG_MERGE_MEDIA_LOAD = 1L << 10;
    protected static final long EP_FLAG_USE_IMAGE_FORMAT = 1L << 11;
    protected static final long EP_FLAG_NONE_DEFAULT_OUTPUT = 1L << 12;
    protected static final long EP_FLAG_DELAYED_LOAD = 1L << 13;
    protected static final long EP_FLAG_HAS_AUDIO = 1L << 15;
    protected static final long EP_FLAG_EXTRA_DRAW_ENABLED = 1L << 16;
    protected static final long EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER = 1L << 17;
    private static final long EP_FLAG_MANUAL_TRANSITION_TIMELINE = 1L << 14;
    protected static final long EP_FLAG_SEO_FORCE_GROUP = 1L << 18;
    protected static final long EP_FLAG_GRAY_EXTRA_DRAW_ENABLED = 1L << 19;
    protected static final long EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER = 1L << 20;
    private static final long EP_FLAG_HIGH_QUALITY_ENABLED = 1L << 21;
    protected static final long EP_FLAG_TRANSFORM_OWNER_RESOLUTION = 1L << 23;
    protected static final long EP_FLAG_USE_POSITION_SCALE = 1L << 24;
    protected static final long EP_FLAG_VIDEO_FRAME_INTERPOLATION = 1L << 22;
    public static final long EP_FLAG_BLEND_ENABLED = 1L << 9;


    /**
     * Filter type ids are compared against FILTER_TYPE_CUSTOM_START (0x200) by the filter-chain
     * code: a first filter below it gets the extra adjustment filters and no leading normal
     * filter, and a type above it has its basic adjustment keys stripped before it is written. Ids
     * carrying the 0x10000 bit are therefore all treated as custom.
     */
    public static final int FILTER_TYPE_NORMAL = 0x00000000;
    public static final int FILTER_TYPE_LOOKUP = 0x00010001;
    public static final int FILTER_TYPE_3D_LUT_CUBE = 0x00010002;
    public static final int FILTER_TYPE_PAG_NODE = 0x00010003;
    protected static final int FILTER_ID_EXTRA_BASE = 0x00010000;
    public static final int FILTER_TYPE_CUSTOM_START = 0x200;
    public static final int FILTER_TYPE_GRAY = 0x0001;
    public static final int FILTER_TYPE_SEPIA = 0x0002;
    public static final int FILTER_TYPE_NINE_PATCH = 0x0003;
    public static final int FILTER_TYPE_PANORAMA = 0x0007;
    public static final int FILTER_TYPE_KUWAHARA = 0x00010021;
    public static final int FILTER_TYPE_BEAUTIFY = 0x0001000D;
    public static final int FILTER_TYPE_GAUSSIAN_BLUR = 0x0001000C;
    public static final int FILTER_TYPE_COLOR_SEPARATION = 0X0001000F;
    public static final int FILTER_TYPE_SPOT_LIGHTS = 0X00010010;
    public static final int FILTER_TYPE_VIGNETTE = 0X00010011;
    public static final int FILTER_TYPE_PIXELATION = 0X00010012;
    private static final int FILTER_TYPE_SHARPEN = 0X00010013;
    public static final int FILTER_TYPE_ECHO = 0X00010015;
    public static final int FILTER_TYPE_DEWATERMARK = 0X00010016;
    public static final int FILTER_TYPE_PENCIL_SKETCH = 0X00010017;
    public static final int FILTER_TYPE_CHROMA_KEY = 0X00010018;
    public static final int FILTER_TYPE_AUTO_KEYING = 0X00010019;
    public static final int FILTER_TYPE_CHROMA_KEY_2 = 0X00010022;
    public static final int FILTER_TYPE_CORRECTION = 0X00010023;
    public static final int FILTER_TYPE_CHROMA_KEY_3 = 0X00010024;
    public static final int FILTER_TYPE_CHROMA_KEY_4 = 0X00010025;
    public static final int FILTER_TYPE_MOTION_BLUR = 0X0001001A;
    public static final int FILTER_TYPE_ZOOM_BLUR = 0X0001001B;
    public static final int FILTER_TYPE_RADIAL_BLUR = 0X0001001C;
    public static final int FILTER_TYPE_FACE_ADJUST = 0X0001001E;
    public static final int FILTER_TYPE_FACE_ADJUST_EXTRA = 0X0001001F;
    public static final int FILTER_TYPE_LIQUIFY = 0X00010020;
    protected static final int FILTER_TYPE_SKIN_BEAUTIFY=0X0001000E;

    /**
     * Private types appended only by addFilterParamsDataEx as extra filters after a basic first
     * filter, one per adjustment key that passes its threshold.
     */
    private static final int FILTER_TYPE_HIGHLIGHTS = 0X00000004;
    private static final int FILTER_TYPE_SHADOWS = 0X00000008;
    private static final int FILTER_TYPE_LIGHT_SENSATION = 0X00000005;
    private static final int FILTER_TYPE_FADE_COLOR = 0X00000006;
    private static final int FILTER_TYPE_ONLY_RGBA = 0X00000200;
    /**
     * Media source slot shared by the gray mask path and the APNG path; writing one replaces the
     * other.
     */
    protected static final int GRAY_MASK_APNG_MEDIA_SOURCE_PATH_INDEX = 1;

    /**
     * Java reference to the owning group; setParentGroup mirrors its native handle into array slot
     * 2, index 0, and recycle uses it to detach this object before release.
     */
    private MGroup mParentGroup;

    /**
     * mPosition is final and updated in place. mScale starts at 0, so the constructor's call with
     * scale 1 counts as a change and is written to native.
     */
    private final PointF mPosition = new PointF();
    private float mScale;

    /**
     * Default layout mode is 1; getDisAspectRatio treats mode 0 specially and uses the show
     * rectangle only then.
     */
    private int mLayoutMode = 1;
    /**
     * Cleared by setTimelineRange, so an explicit timeline range turns off automatic timing.
     */
    protected boolean autoTimeline;
    protected boolean mMediaPlaceHolderUsing;
    /**
     * Start and end show angles as last given; checkShowAngle re-sends them together with
     * mAnchorPoint.
     */
    private int mShowAngleStart;
    private int mShowAngleEnd;
    /**
     * Holds the caller's anchor, not the animation-adjusted one, so every re-send starts again
     * from the user value instead of adjusting an already adjusted point.
     */
    private PointF mAnchorPoint;
    /**
     * Read only when a first filter is added: when true, a custom first filter is preceded by a
     * normal filter that carries the basic adjustments.
     */
    private boolean mNeedAppendNormalFilter = true;
    private TilingConfig mTilingConfig;
    /**
     * When true, addFilterType replaces every requested type with 0 but still writes the given
     * parameters.
     */
    private boolean mFilterDisabled;
    /**
     * Last gray configuration written to native, kept for the unchanged-value check in
     * setGrayMediaFilePath.
     */
    private GrayConfig mGrayConfig;
    /**
     * Java mirror of the filter types written into the filter-parameter bytes, in write order;
     * addFilterTypeFinished sends its first entry as the object's filter type.
     */
    private final List<Integer> mFilterList = new ArrayList<>();
    /**
     * Created on the first setKeyFrames call that sees a change, then reused and refilled.
     */
    private List<KeyFrame> mKeyFrames;
    /**
     * When set, its calcAnchorPoint adjusts the anchor sent to native from the current show
     * rectangles.
     */
    private AnimationParameters mAnimationParameters;
    private BlendParameters mBlendParameters;


    public VisualM() {
        super();
        // Writes a 0 handle into the parent slot so native starts with no group.
        setParentGroup(null);
        setMediaFilePath(null);
        // Private overload with update false sets the visibility bit without queuing a rebuild.
        setVisibility(true, false);
        setDirectOut(false);
        // Pushes the default layout mode 1 into the external property so native and Java agree
        // from the start.
        setLayoutMode(getLayoutMode());
        // Centre anchor with no rebuild queued; mAnimationParameters is still null here, so the
        // anchor is sent unchanged.
        setShowAngle(0, 0, new PointF(0.5f, 0.5f), false);
        setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, 0);
        setBackgroundVisiable(false);
        // mPosition compares equal to itself but mScale is 0, so this writes position (0, 0) and
        // scale 1 without queuing.
        setPositionAndScale(mPosition, 1f, false);
    }

    public VisualM(M obj) {
        super(obj);
        // Only the layout mode is pushed; other fields of this class keep their defaults, for
        // example mAnchorPoint stays null until a show angle is set, and checkShowAngle then
        // substitutes the centre.
        setLayoutMode(getLayoutMode());
    }

    /**
     * Tiling settings copied by setTilingConfig and written to native as eleven values. mode and
     * targetZoomMode are private so their setters can reject out-of-range values, while the public
     * fields accept any value.
     */
    public static class TilingConfig implements Serializable {

        /**
         * 不使用平铺
         */
        public final static int MODE_NONE = 0;
        /**
         * 单行平铺
         */
        public final static int MODE_SINGLE_LINE = 1;
        /**
         * 全屏平铺
         */
        public final static int MODE_FULL = 2;

        /**
         * 原始大小缩放
         */
        public final static int ZOOM_MODE_ORIGINAL = 0;
        /**
         * 按长边等比缩放
         */
        public final static int ZOOM_MODE_MAX_SIDE = 1;
        /**
         * 按对角长度等比缩放
         */
        public final static int ZOOM_MODE_DIAGONAL = 2;

        /**
         * Out-of-range modes are ignored by setMode, so this stays within MODE_NONE..MODE_FULL.
         */
        private int mode = MODE_NONE;
        /**
         * 偏移值
         */
        public final LabelTextStyle.PointFEx position = new LabelTextStyle.PointFEx(0, 0);
        /**
         * 是否使用中心点作为位置
         */
        public boolean useCenterPosition = false;
        /**
         * 缩放值
         */
        public float scale = 1;
        /**
         * 旋转角度
         */
        public float rotation = 0;
        /**
         * 锚点
         */
        public final LabelTextStyle.PointFEx anchorPoint = new LabelTextStyle.PointFEx(0.5f, 0.5f);
        /**
         * 间距
         */
        public float spacing = 0;

        /**
         * 错列位置
         */
        public float dislocation = 0;

        /**
         * Zoom mode used for the target; defaults to diagonal scaling.
         */
        private int targetZoomMode = ZOOM_MODE_DIAGONAL;


        public TilingConfig() {

        }

        public TilingConfig(TilingConfig config) {
            // A null source leaves every field at its default instead of failing.
            if (config != null) {
                this.mode = config.mode;
                this.position.set(config.position);
                this.scale = config.scale;
                this.rotation = config.rotation;
                this.anchorPoint.set(config.anchorPoint);
                this.spacing = config.spacing;
                this.dislocation = config.dislocation;
                this.useCenterPosition = config.useCenterPosition;
                this.targetZoomMode = config.targetZoomMode;
            }
        }

        public TilingConfig(int mode, PointF position, float rotation, float scale) {
            // setMode ignores out-of-range values, so for example mode 5 leaves MODE_NONE. A null
            // position becomes (0, 0), and scale is floored at 0.1, so 0 gives 0.1 while 2 stays
            // 2. Anchor, spacing, dislocation and zoom mode keep their defaults.
            setMode(mode);
            if (position != null) {
                this.position.set(position.x, position.y);
            } else {
                this.position.set(0f, 0f);
            }
            this.rotation = rotation;
            this.scale = Math.max(0.1f, scale);
        }

        /**
         * Writes eleven values in a fixed order: mode, position x and y, scale, rotation, anchor x
         * and y, spacing, dislocation, centre flag and zoom mode. The native reader depends on
         * this order, so new fields must be appended, not inserted.
         */
        private void writeToParcel(ParcelEx dest) {
            dest.writeInt(mode);
            dest.writeFloat(position.x);
            dest.writeFloat(position.y);
            dest.writeFloat(scale);
            dest.writeFloat(rotation);
            dest.writeFloat(anchorPoint.x);
            dest.writeFloat(anchorPoint.y);
            dest.writeFloat(spacing);
            dest.writeFloat(dislocation);
            dest.writeBoolean(useCenterPosition);
            dest.writeInt(targetZoomMode);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TilingConfig)) return false;
            TilingConfig that = (TilingConfig) o;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches the boxed floats used by hashCode.
            return mode == that.mode && Float.compare(scale, that.scale) == 0
                    && Float.compare(rotation, that.rotation) == 0
                    && Float.compare(spacing, that.spacing) == 0
                    && Float.compare(dislocation, that.dislocation) == 0
                    && Objects.equals(position, that.position)
                    && Boolean.valueOf(useCenterPosition).equals(that.useCenterPosition)
                    && Integer.valueOf(targetZoomMode).equals(that.targetZoomMode)
                    && Objects.equals(anchorPoint, that.anchorPoint);
        }

        public int getMode() {
            return mode;
        }

        public int getTargetZoomMode() {
            return targetZoomMode;
        }

        @Override
        public int hashCode() {
            // Hashes the same nine fields that equals compares, so configs that compare equal also
            // hash the same.
            return Objects.hash(mode, position, scale, rotation, anchorPoint, spacing, dislocation, useCenterPosition, targetZoomMode);
        }

        public TilingConfig setMode(int mode) {
            // Accepts only MODE_NONE through MODE_FULL; other values leave the mode unchanged and
            // still return this for chaining.
            if (mode >= MODE_NONE && mode <= MODE_FULL) {
                this.mode = mode;
            }
            return this;
        }

        public TilingConfig setTargetZoomMode(int targetZoomMode) {
            // Accepts only ZOOM_MODE_ORIGINAL through ZOOM_MODE_DIAGONAL; other values are
            // ignored.
            if (targetZoomMode >= ZOOM_MODE_ORIGINAL && targetZoomMode <= ZOOM_MODE_DIAGONAL) {
                this.targetZoomMode = targetZoomMode;
            }
            return this;
        }

        @Override
        public String toString() {
            return "TilingConfig{" +
                    "mode=" + mode +
                    ", position=" + position +
                    ", scale=" + scale +
                    ", rotation=" + rotation +
                    ", anchorPoint=" + anchorPoint +
                    ", spacing=" + spacing +
                    ", dislocation=" + dislocation +
                    ", useCenterPosition=" + useCenterPosition +
                    ", targetZoomMode=" + targetZoomMode +
                    '}';
        }
    }

    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor project) {
        // Writes the current first filter type without queuing, then re-sends the show angle so
        // the anchor is recomputed from the current show rectangles.
        addFilterTypeFinished(false);
        checkShowAngle();
    }

    public void applyOutputRectangle(EnhanceVideoEditor project) {
        // Takes width and height from the project's video size.
        applyOutputRectangle(project.getVideoWidth(), project.getVideoHeight(), project);
    }

    public VisualM setVisibility(boolean visibility) {
        return setVisibility(visibility, true);
    }

    private VisualM setVisibility(boolean visibility, boolean update) {
        // No-op when the bit already matches, so repeated calls queue nothing.
        if (isVisibility() == visibility)
            return this;
        if (visibility) {
            appendFlag(EP_FLAG_VISIBILITY);
        } else {
            removeFlag(EP_FLAG_VISIBILITY);
        }
        if (update) {
            // Visibility changes queue 2L, and only when update is true; the constructor passes
            // false.
            rebuildOpList.add(2L);
        }
        return this;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Read order must mirror writeToParcel: inherited data, then the layout mode int, then the
        // anchor. setLayoutMode also pushes the external property, while the anchor is only stored
        // in Java until the next show-angle write.
        super.readFromParcel(in);
        setLayoutMode(in.readInt());
        mAnchorPoint = (PointF) in.readValue(PointF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the inherited data, in the order readFromParcel expects.
        dest.writeInt(mLayoutMode);
        dest.writeValue(mAnchorPoint);
    }

    /**
     * 设置是否需要默认的正常滤镜，默认情况下，自动情况下附加0表示正常滤镜
     *
     * @param mNeedAppendNormalFilter false 表示不需要，true表示需要
     */
    public VisualM setNeedAppendNormalFilter(boolean mNeedAppendNormalFilter) {
        // Changing this affects only the next first-filter write through setFilterType or
        // addFilterTypeFirst; bytes already written keep their shape.
        this.mNeedAppendNormalFilter = mNeedAppendNormalFilter;
        return this;
    }
    
    public boolean isNeedAppendNormalFilter() {
        return mNeedAppendNormalFilter;
    }

    /**
     * 清除已设置滤镜列表，慎用。
     *
     * @return 当前VisualM对象
     */
    public VisualM addFilterTypeFirst(int filterType) {
        // Passes null parameters, so the filter is written with an empty default parameter set.
        return addFilterTypeFirst(filterType, null);
    }

    /**
     * @param animationParameters 动画参数
     */
    public void setAnimationType(AnimationParameters animationParameters) {
        // Takes type and interpolation from the parameters object, which must be non-null because
        // its fields are read directly.
        setAnimationType(animationParameters.animationType,
                animationParameters.interpolation,
                animationParameters);
    }

    public void setAnimationType(AnimationType type, AnimationParameters animationParameters) {
        // Null interpolation makes the private overload use the parameters' interpolation, or
        // LINER if that is null too.
        setAnimationType(type, null, animationParameters);
    }

    /**
     * @param type           动画模式
     * @param interpolation  插值模式
     * @param animationParameters 动画参数
     */
    private void setAnimationType(AnimationType type, AnimationInterpolation interpolation,
                                  AnimationParameters animationParameters) {
        // Interpolation is chosen in order: the explicit argument, then the parameters'
        // interpolation, then LINER.
        if (interpolation == null && animationParameters != null) {
            interpolation = animationParameters.getInterpolation();
        }
        if (interpolation == null) {
            interpolation = AnimationInterpolation.LINER;
        }
        // 高32位为插值模式，低位为动画类型
        long value = interpolation.ordinal();
        // For example ACCELERATE (ordinal 2) with ZOOM_IN (ordinal 2) packs to 0x0000000200000002;
        // getAnimationInterpolation and getAnimationType read the two halves back from slot 13.
        value <<= 32;
        value |= type.ordinal();
        native_setData(13, value);
        // Animation parameter bytes are written only when parameters are given; with null the
        // bytes slot is left as it was, though mAnimationParameters is still replaced.
        if (animationParameters != null) {
            native_setData(BYTES_INDEX_ANIMATION_PARAMETERS, animationParameters.marshall());
        }
        // Assigned before checkShowAngle so the anchor is re-derived with the new parameters.
        mAnimationParameters = animationParameters;
        rebuildOpList.add(1L);
        checkShowAngle();
    }

    /**
     * 设置被遮罩的前背景或者遮罩文件路径
     *
     * @param filePath       文件路径
     * @param grayColorFrom  灰度颜色从，值域0-255
     * @param grayColorTo    灰度颜色到,值域0-255
     * @param clip           裁剪区域
     * @return
     */
    public VisualM setGrayMediaFilePath(String filePath, int grayColorFrom, int grayColorTo, Rect clip) {
        // Built first only to compare with the stored config; a matching path and config return
        // without touching native.
        GrayConfig grayConfig = new GrayConfig(grayColorFrom, grayColorTo, clip);
        if (EditorUtils.equals(filePath, getGrayOrAPNGMediaFilePath()) && EditorUtils.equals(mGrayConfig, grayConfig)) {
            return this;
        }
        // Writes the path into the shared gray/APNG slot with time 0.
        setMediaSourcePath(GRAY_MASK_APNG_MEDIA_SOURCE_PATH_INDEX, 0L, filePath);
        // Stores a copy of the config, then marshals it to native and queues 1L.
        mGrayConfig = new GrayConfig(grayConfig);
        native_setData(BYTES_INDEX_GRAY_MASK_CONFIG, mGrayConfig.marshall());
        rebuildOpList.add(1L);
        return this;
    }

    public VisualM setGrayMediaFilePath(String filePath, Rect clip) {
        // Uses the full gray range 0 to 255.
        return setGrayMediaFilePath(filePath, 0, 255, clip);
    }

    /**
     * 设置被遮罩的前背景或者遮罩文件路径及其滤镜参数
     *
     * @param filePath         文件路径
     * @param repeat           是否重复
     * @param filterParameters 滤镜参数
     * @return
     */
    public VisualM setGrayMediaFilePath(String filePath, boolean repeat, List<FilterParameters> filterParameters) {
        // This config carries range 0 to 255, no clip rectangle, and the caller's list by
        // reference.
        GrayConfig grayConfig = new GrayConfig(filterParameters, repeat);
        if (EditorUtils.equals(filePath, getGrayOrAPNGMediaFilePath()) && EditorUtils.equals(mGrayConfig, grayConfig)) {
            return this;
        }
        setMediaSourcePath(GRAY_MASK_APNG_MEDIA_SOURCE_PATH_INDEX, 0L, filePath);
        // Stored without copying, so the list is shared with the caller; GrayConfig.equals counts
        // lists as equal only when both configs hold the same list object.
        mGrayConfig = grayConfig;
        native_setData(BYTES_INDEX_GRAY_MASK_CONFIG, mGrayConfig.marshall());
        rebuildOpList.add(1L);
        return this;
    }

    public VisualM setGrayMediaFilePath(String filePath, boolean repeat, FilterParameters... filterParameters) {
        // Arrays.asList gives a fixed-size list view over the varargs array, which the config then
        // keeps.
        return setGrayMediaFilePath(filePath, repeat, Arrays.asList(filterParameters));
    }

    public String getGrayOrAPNGMediaFilePath() {
        // Reads the slot shared by gray mask and APNG paths.
        return getMediaSourcePath(GRAY_MASK_APNG_MEDIA_SOURCE_PATH_INDEX);
    }

    public void setAPNGMediaFilePath(String filePath) {
        // Uses the same slot as the gray mask path and so replaces it; mGrayConfig, the native
        // gray bytes and the rebuild list are left unchanged.
        setMediaSourcePath(GRAY_MASK_APNG_MEDIA_SOURCE_PATH_INDEX, 0L, filePath);
    }

    @Override
    public VisualM setFadeInOut(int fadeInTime, int fadeOutTime) {
        super.setFadeInOut(fadeInTime, fadeOutTime);
        // Queues a rebuild after the inherited fade write.
        rebuildOpList.add(1L);
        return this;
    }

    public void setFadeInOutMax(int fadeInTime, int fadeOutTime) {
        // Passes -1 as alpha to the three-argument form.
        setFadeInOutMax(fadeInTime, fadeOutTime, -1);
    }

    public void setFadeInOutMax(int fadeInTime, int fadeOutTime, int alpha) {
        // Always passes true as the fourth argument of the inherited method.
        super.setFadeInOutMax(fadeInTime, fadeOutTime, alpha, true);
    }

    public void setAlpha(int alpha) {
        // Reuses setFadeInOutMax with -1 for both fade times, so only alpha is meant to change.
        setFadeInOutMax(-1, -1, alpha);
    }

    public void setFilterType(int type) {
        // Replaces the whole filter chain with a single filter of this type.
        setFilterType(type, null);
    }

    /**
     * 如果不设置参数，将会使用默认的正常滤镜
     */
    public VisualM setFilterType(FilterParameters... filterParametersList) {
        setFilterType(Arrays.asList(filterParametersList));
        return this;
    }

    public void setFilterType(int type, FilterParameters parameters) {
        if (parameters == null) {
            // A null argument becomes a fresh default parameter set; a given one is modified in
            // place, since its filterType is overwritten.
            parameters = new FilterParameters();
        }
        parameters.setFilterType(type);
        // Delegates with a one-element list, so this filter becomes the first and only requested
        // filter.
        setFilterType(Collections.singletonList(parameters));
    }

    public void setFilterType(List<FilterParameters> filterParametersList) {
        // Queues a rebuild after the chain is written.
        setFilterType(filterParametersList, true);
    }

    /**
     * 如果不设置参数，将会使用默认的正常滤镜
     */
    public void setFilterType(List<FilterParameters> filterParametersList, boolean rebuild) {
        // Null or empty input becomes one normal filter, so the chain never ends up empty.
        if (filterParametersList == null || filterParametersList.isEmpty()) {
            FilterParameters filterParam = new FilterParameters();
            filterParam.setFilterType(FILTER_TYPE_NORMAL);
            filterParametersList = Collections.singletonList(filterParam);
        }
        // Index 0 is added as first, which clears the earlier chain; each entry uses its own
        // filterType field, so the list [lookup params, gray params] gives lookup first, then
        // gray.
        for (int i = 0; i < filterParametersList.size(); i++) {
            addFilterType(filterParametersList.get(i).filterType, filterParametersList.get(i), i == 0);
        }
        // Sends the first type to native only after every filter's bytes are in place.
        addFilterTypeFinished(rebuild);
    }

    public void setShowAngle(int angle, PointF anchorPoint) {
        setShowAngle(angle, angle, anchorPoint);
    }

    public void setShowAngle(int angle) {
        // Same start and end angle with a centre anchor.
        setShowAngle(angle, new PointF(0.5f, 0.5f));
    }

    public void setShowAngle(int showAngleStart, int showAngleEnd) {
        setShowAngle(showAngleStart, showAngleEnd, new PointF(0.5f, 0.5f));
    }

    /**
     * 设置显示角度和锚点
     */
    public void setShowAngle(int showAngleStart, int showAngleEnd,
                             PointF anchorPoint) {
        setShowAngle(showAngleStart, showAngleEnd, anchorPoint, true);
    }

    private void setShowAngle(int showAngleStart, int showAngleEnd,
                             final PointF anchorPoint,boolean apply2Native) {
        // The anchor is copied, so later changes to the caller's PointF do not reach mAnchorPoint;
        // null becomes the centre (0.5, 0.5).
        if (anchorPoint == null) {
            mAnchorPoint = new PointF(0.5f, 0.5f);
        } else {
            mAnchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
        }
        PointF tempAnchorPoint = mAnchorPoint;
        // With animation parameters, a copy of the anchor is adjusted against the current show
        // rectangles and sent, while mAnchorPoint keeps the caller's value.
        if (mAnimationParameters != null) {
            tempAnchorPoint = new PointF(mAnchorPoint.x, mAnchorPoint.y);
            mAnimationParameters.calcAnchorPoint(tempAnchorPoint, getShowRectangleStart(), getShowRectangleEnd());
        }

        mShowAngleStart = showAngleStart;
        mShowAngleEnd = showAngleEnd;

        // Serialized as two ints then two floats: start angle, end angle, anchor x, anchor y.
        ParcelEx ex = ParcelEx.obtain();
        ex.writeInt(showAngleStart);
        ex.writeInt(showAngleEnd);
        ex.writeFloat(tempAnchorPoint.x);
        ex.writeFloat(tempAnchorPoint.y);

        native_setData(BYTES_INDEX_SHOW_ANGLE_PARAMETERS, ex.marshall());
        ex.recycle();
        // apply2Native false only skips queuing; the native data is written either way.
        if(apply2Native)
        rebuildOpList.add(1L);
    }

    public PointF getShowAnchorPoint() {
        return mAnchorPoint;
    }

    public int getShowAngleStart() {
        return mShowAngleStart;
    }

    public int getShowAngleEnd() {
        return mShowAngleEnd;
    }

    public void setLayoutMode(int layoutMode) {
        // Kept in Java and mirrored to the external property, with no rebuild queued.
        this.mLayoutMode = layoutMode;
        setExternalProperty(EP_INDEX_LAYOUT_MODE, layoutMode);
    }

    public int getLayoutMode() {
        return mLayoutMode;
    }

    public void setBackgroundVisiable(boolean visiable) {
        // Flag only, no rebuild queued; setBackgroundFilterType refuses to act unless this is set.
        if (visiable) {
            appendFlag(EP_FLAG_BACKGROUND_VISIABLE);
        } else {
            removeFlag(EP_FLAG_BACKGROUND_VISIABLE);
        }
    }

    public boolean isBackgroundVisiable() {
        return existsFlag(EP_FLAG_BACKGROUND_VISIABLE);
    }

    /**
     * 设置背景滤镜,仅在背景显示时生效
     * 可设置 FILTER_TYPE_GAUSSIAN_BLUR 强度为NaN时默认为0.45
     *
     * @param filtType FILTER_TYPE_GAUSSIAN_BLUR
     */
    public boolean setBackgroundFilterType(int filtType, float strength) {
        // Acts only when the background is visible and the type is Gaussian blur; otherwise it
        // changes nothing and returns false.
        if (existsFlag(EP_FLAG_BACKGROUND_VISIABLE) && filtType == FILTER_TYPE_GAUSSIAN_BLUR) {
            if (Float.isNaN(strength)) {
                strength = 0.45f;
            }
            // Shift binds tighter than OR, so strength times 100 goes into the upper 32 bits and
            // the type into the lower ones; strength 0.5 gives 50, and 0.456 truncates to 45.
            long guassBect = filtType | (long) (strength * 100) << 32;
            setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, guassBect);
            // Re-sends the filter type currently stored in the same slot, without queuing a
            // rebuild.
            native_setData(MO_INDEX_VISUAL_FILTER_TYPE, getFilterType());
            return true;
        }
        return false;
    }

    public int getTransitionInId() {
        // Transition ids are stored as plain integers; the setters write the object's id, so the
        // argument must be non-null.
        return native_getInteger(MO_INDEX_TRANSITION_IN);
    }

    public int getTransitionOutId() {
        return native_getInteger(MO_INDEX_TRANSITION_OUT);
    }

    public void setTransitionIn(TransitionObject tran) {
        native_setData(MO_INDEX_TRANSITION_IN, tran.getId());
    }

    public void setTransitionOut(TransitionObject tran) {
        native_setData(MO_INDEX_TRANSITION_OUT, tran.getId());
    }

    public void setClipRectangle(Rect rect) {
        setClipRectangle(rect, null);
    }

    /**
     * 设置裁剪区域，有动画且未指定结束区域时结束区域与开始区域相同
     */
    public void setClipRectangle(Rect startRect, Rect endRect) {
        // A null start rectangle clears the start clip to 0.
        native_setData(MO_INDEX_RC_CLIP_START, startRect == null ? 0L : rectToLong(startRect));
        // For an animated object (type past STATIC) with a non-empty start and a missing or empty
        // end, the end becomes a copy of the start; a static object keeps a null end as 0.
        if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal()
                && startRect != null && !startRect.isEmpty()
                && (endRect == null || endRect.isEmpty())) {
            endRect = new Rect(startRect);
        }
        native_setData(MO_INDEX_RC_CLIP_END, endRect == null ? 0L : rectToLong(endRect));
        // Queues 1L after both clip slots are written.
        rebuildOpList.add(1L);
    }

    public void setDirectOut(boolean direct) {
        if (direct) {
            appendFlag(EP_FLAG_DIRECT_OUT);
        } else {
            removeFlag(EP_FLAG_DIRECT_OUT);
        }
    }

    public boolean isDirectOut() {
        return existsFlag(EP_FLAG_DIRECT_OUT);
    }

    /**
     * @param filePath 媒体路径，文件不存在时改用占位媒体
     */
    @Override
    public void setMediaFilePath(String filePath) {
        // Paths starting with "main" in any letter case skip the existence check; null also goes
        // straight to the inherited setter.
        if (filePath != null &&
                !filePath.toLowerCase().startsWith("main") && !EnhanceVideoEditor.checkFileExists(filePath)
        ) {
            // Falls back only if the placeholder file itself exists; otherwise the missing path is
            // passed on unchanged.
            if (EnhanceVideoEditor.checkFileExists(EnhanceVideoEditor.getMediaPlaceHolderPath())) {
                VideoConfiguration temp = new VideoConfiguration();
                // Reads the placeholder's video size into a temporary configuration and adopts it
                // as this object's width and height.
                EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getMediaPlaceHolderPath(), temp, null);
                setWidth(temp.getVideoWidth());
                setHeight(temp.getVideoHeight());
                Log.w("AlvaZa(MediaObject)", "Media path " + filePath + " not exists.");
                // With a null start, both clip slots are written as 0, since the end copy needs a
                // non-null start.
                setClipRectangle(null);
                mMediaPlaceHolderUsing = true;
                // Returns after installing the placeholder so the original path is never passed
                // on.
                super.setMediaFilePath(EnhanceVideoEditor.getMediaPlaceHolderPath());
                return;
            }
        }
        // Reached for existing files, "main" paths, null, or when no placeholder is available.
        super.setMediaFilePath(filePath);
    }

    public boolean isMediaPlaceHolderUsing() {
        return mMediaPlaceHolderUsing;
    }

    public void setShowRectangle(Rect rect) {
        setShowRectangle(rect, null);
    }

    @Override
    public void setShowRectangle(Rect startRect, Rect endRect) {
        // The anchor depends on the show rectangles through calcAnchorPoint, so it is re-sent
        // after every show rectangle change.
        super.setShowRectangle(startRect, endRect);
        rebuildOpList.add(1L);
        checkShowAngle();
    }


    public void setShowRectangle(RectF rect) {
        setShowRectangle(rect, null);
    }

    @Override
    public void setShowRectangle(RectF startRect, RectF endRect) {
        super.setShowRectangle(startRect, endRect);
        rebuildOpList.add(1L);
        checkShowAngle();
    }

    public Rect getShowRectangleStart() {
        // Rectangles are stored packed in longs and unpacked by longToRect.
        return longToRect(native_getLong(MO_INDEX_RC_START));
    }

    public Rect getShowRectangleEnd() {
        return longToRect(native_getLong(MO_INDEX_RC_END));
    }

    public Rect getClipRectangleStart() {
        return longToRect(native_getLong(MO_INDEX_RC_CLIP_START));
    }

    public Rect getClipRectangeEnd() {
        return longToRect(native_getLong(MO_INDEX_RC_CLIP_END));
    }

    public void setShowQuad2(Quad2 quad) {
        // Clears corners and times, then adds one quad with start time -1, so no time entry is
        // written.
        removeShowQuad2List();
        addShowQuad2AndTime(quad, -1, 0);
    }

    public void addShowQuad2AndTime(Quad2 quad, int startTime) {
        addShowQuad2AndTime(quad, startTime, 0);
    }

    /**
     * 追加四个顶点，时间不小于0时同时追加时间
     */
    public void addShowQuad2AndTime(Quad2 quad, int startTime, int endTime) {
        long buttomRightRange;
        // Four corner longs go to array slot 5 in order top-left, top-right, bottom-left,
        // bottom-right; a null quad writes four zeros so the corners stay in groups of four.
        if (quad != null) {
            native_setArrayData(5, -1, quad.getTopLeftRange());
            native_setArrayData(5, -1, quad.getTopRightRange());
            native_setArrayData(5, -1, quad.getButtomLeftRange());
            buttomRightRange = quad.getButtomRightRange();
        } else {
            buttomRightRange = 0L;
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
        }
        native_setArrayData(5, -1, buttomRightRange);
        if (startTime >= 0) {
            // Time is packed only for a start of at least 0, with the start in the low 32 bits and
            // the end in the high bits: start 1000, end 2000 gives (2000 << 32) | 1000.
            native_setArrayData(6, -1, startTime | (long) endTime << 32);
        }
        rebuildOpList.add(1L);
    }

    public void removeShowQuad2List() {
        // Clears the corner and time arrays without queuing a rebuild.
        native_removeArrayData(5);
        native_removeArrayData(6);
    }

    /**
     * 向片段追加滤镜
     */
    public VisualM addFilterType(int type, FilterParameters param) {
        // Appends to the current chain instead of replacing it.
        return addFilterType(type, param, false);
    }

    private FilterParameters applyFilterParams(int type, FilterParameters param,
                                                 ParcelEx data, boolean addFilterType) {
        // Only extra filters pass true here: their type int is written before their parameters and
        // recorded in mFilterList. First and normal-path filters write their type themselves or
        // not at all.
        if (addFilterType) {
            data.writeInt(type);
            mFilterList.add(type);
        }
        if (param == null) {
            // A null argument becomes a default set, which holds no default value because its NaN
            // start value is ignored by put.
            param = new FilterParameters();
        }
        // Strictly above 0x200 strips the basic adjustment keys from the given object itself;
        // exactly 0x200 keeps them.
        if (type > FILTER_TYPE_CUSTOM_START) {
            param.keepDefault();
        }
        param.writeToParcel(data);
        return param;
    }

    /**
     * 基础滤镜时按参数追加锐化、高光、阴影、光感和褪色滤镜
     */
    public void addFilterParamsDataEx(int type, FilterParameters param,
                                      ParcelEx data) {
        // param must be non-null. Extras are appended in a fixed order: sharpen, highlights,
        // shadows, light sensation, fade. Missing keys read as negative infinity and are skipped;
        // sharpen and fade need a value above 0, the others at least -1, so highlights 0 is
        // appended but fade 0 is not.
        if (type < FILTER_TYPE_CUSTOM_START) {
            float sharp = param.getFloatValue(FilterParameters.KEY_SHARPEN_LEVEL);
            if (sharp > 0) {
                // createEx builds each extra from the single value plus the base parameters' flags
                // and timing, so extras follow the same timeline.
                applyFilterParams(FILTER_TYPE_SHARPEN,
                        param.createEx(sharp), data, true);
            }
            float highLights = param.getFloatValue(FilterParameters.KEY_HIGHLIGHTS);
            if (highLights >= -1.f) {
                applyFilterParams(FILTER_TYPE_HIGHLIGHTS,
                        param.createEx(highLights), data, true);
            }
            float shadows = param.getFloatValue(FilterParameters.KEY_SHADOWS);
            if (shadows >= -1.f) {
                applyFilterParams(FILTER_TYPE_SHADOWS,
                        param.createEx(shadows), data, true);
            }
            float lightSensation = param.getFloatValue(FilterParameters.KEY_LIGHTSENSATION);
            if (lightSensation >= -1.f) {
                applyFilterParams(FILTER_TYPE_LIGHT_SENSATION,
                        param.createEx(lightSensation), data, true);
            }
            float fadeColor = param.getFloatValue(FilterParameters.KEY_FADE);
            if (fadeColor > 0) {
                applyFilterParams(FILTER_TYPE_FADE_COLOR,
                        param.createEx(fadeColor), data, true);
            }
        }
    }

    /**
     * 写入滤镜数据，首个滤镜的类型由 addFilterTypeFinished 单独写入
     *
     * @return 列表首位的滤镜类型
     */
    public int addFilterParametersData(int type, FilterParameters param, ParcelEx data, boolean isFirst) {
        // For example, first LOOKUP with the normal filter enabled: the list is cleared, a normal
        // filter with only the basic keys is written, then the LOOKUP type int and its stripped
        // parameters; the returned first type is 0 and addFilterType puts 0 at the head, giving
        // [0, extras..., LOOKUP].
        int firstType;
        if (isFirst) {
            // A first filter starts a new chain, so the Java mirror is emptied here while the
            // native bytes are cleared by the caller.
            mFilterList.clear();
            // The first filter is written as is when the normal filter is disabled or the type is
            // basic; its type int is omitted because addFilterTypeFinished sends the first type
            // separately.
            if (!mNeedAppendNormalFilter || type < FILTER_TYPE_CUSTOM_START) {
                firstType = type;
                addFilterParamsDataEx(type, applyFilterParams(type, param, data, false), data);
                return firstType;
            }
            // 自定义滤镜前先附加一个只保留基础参数的正常滤镜
            FilterParameters normalParam;
            // The copy has its own map, so keepNormal leaves the caller's parameters intact; only
            // later keepDefault strips them.
            if (param != null) {
                normalParam = param.copy();
                normalParam.keepNormal();
            } else {
                normalParam = null;
            }
            // The recursive call clears the list again and writes the normal filter as the first
            // entry, with its extras.
            addFilterParametersData(FILTER_TYPE_NORMAL, normalParam, data, true);
            firstType = FILTER_TYPE_NORMAL;
        } else {
            firstType = type;
        }
        // Negative types become 0 on this path only; a negative first type written directly above
        // passes unchanged.
        if (type < 0) {
            type = 0;
        }
        data.writeInt(type);
        mFilterList.add(type);
        // Custom types produce no extras here because addFilterParamsDataEx only acts below 0x200.
        addFilterParamsDataEx(type, applyFilterParams(type, param, data, false), data);
        return firstType;
    }

    private int addFilterParametersData(int type, FilterParameters mParam, boolean isFirst) {
        ParcelEx data = ParcelEx.obtain();
        try {
            // A first filter clears the native bytes; later filters load the existing bytes so new
            // data is appended after them.
            if (isFirst) {
                native_setData(BYTES_INDEX_FILTER_PARAMETERS, null);
            } else {
                byte[] temp = native_getByteArray(BYTES_INDEX_FILTER_PARAMETERS);
                if (temp != null && temp.length > 0) {
                    data.unmarshall(temp, 0, temp.length);
                }
            }
            return addFilterParametersData(type, mParam, data, isFirst);
        } finally {
            native_setData(BYTES_INDEX_FILTER_PARAMETERS, data.marshall());
            data.recycle();
        }
    }

    /**
     * 向片段增加滤镜
     */
    public VisualM addFilterType(int type, FilterParameters param,
                               boolean isFirst) {
        if (mFilterDisabled) {
            // Disabled filters still write their parameters, but as type 0.
            type = 0;
        }
        type = addFilterParametersData(type, param, isFirst);
        if (isFirst) {
            // The recursion rebuilt the list without the first type, so it is inserted at the head
            // here; types of later filters were already added in order.
            mFilterList.add(0, type);
        }
        return this;
    }

    @Deprecated
    public VisualM addFilterType(int type, boolean isFirst) {
        return addFilterType(type, null, isFirst);
    }

    public VisualM addFilterType(int type) {
        addFilterType(type, null, false);
        return this;
    }

    public VisualM addFilterTypeFirst(int type, FilterParameters param) {
        addFilterType(type, param, true);
        return this;
    }

    public VisualM addFilterTypeFinished() {
        return addFilterTypeFinished(true);
    }

    /**
     * 写入首个滤镜类型
     */
    public VisualM addFilterTypeFinished(boolean update) {
        // An empty list writes 0, the normal filter type.
        native_setData(MO_INDEX_VISUAL_FILTER_TYPE, mFilterList.isEmpty() ? 0L : mFilterList.get(0));
        if (update) {
            rebuildOpList.add(1L);
        }
        return this;
    }

    /**
     * 设置动画类型，使用线性插值
     */
    public void setAnimationType(AnimationType animationType) {
        setAnimationType(animationType, AnimationInterpolation.LINER);
    }

    public void setAnimationType(AnimationType animationType, AnimationInterpolation interpolation) {
        setAnimationType(animationType, interpolation, null);
    }


    public void setPositionAndScale(PointF position, float scale) {
        setPositionAndScale(position, scale, true);
    }

    /**
     * 设置位置与缩放，缩放限制在0-300之间
     */
    public void setPositionAndScale(PointF position, float scale, boolean update) {
        // Compares the raw scale before clamping, so a repeated call with 500 writes again because
        // the stored value is 300.
        if (mPosition.equals(position) && mScale == scale) {
            return;
        }
        if (position != null) {
            mPosition.set(position.x, position.y);
        }
        // Clamped to 0..300, for example 500 becomes 300 and -2 becomes 0; a null position keeps
        // the old position.
        mScale = Math.max(0, Math.min(300, scale));
        // Position and scale go to native packed by positionScaleToLong.
        native_setData(MO_INDEX_POSITION_SCALE, positionScaleToLong(mPosition, mScale));
        if (update) {
            rebuildOpList.add(1L);
        }
    }

    public void setPosition(PointF position) {
        // Keeps the current scale and only moves the position.
        setPositionAndScale(position, mScale);
    }

    public void setScale(float scale) {
        setPositionAndScale(mPosition, scale);
    }

    public int getAngle() {
        return native_getInteger(MO_INDEX_ANGLE_OR_AUDIO_TYPE);
    }

    /**
     * 设置角度,只支持90的整数倍
     *
     * @param angle
     */
    public void setAngle(int angle) {
        // Integer division truncates toward zero: 135 gives 90, 269 gives 180, 45 gives 0.
        angle = (angle / 90) * 90;
        long ep_long_rotation = native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE);
        // Keeps the upper 32 bits of the stored long and replaces only the lower half with the
        // angle.
        ep_long_rotation &= 0xFFFFFFFF00000000L;
        ep_long_rotation |= angle;
        native_setData(MO_INDEX_ANGLE_OR_AUDIO_TYPE, ep_long_rotation);
        rebuildOpList.add(1L);
    }

    public int getFilterType() {
        // The filter type is the low 32 bits of the stored long.
        return (int) native_getLong(MO_INDEX_VISUAL_FILTER_TYPE);
    }

    public void setFlipType(int flipType) {
        // Stored as given without a range check; the FLIP_TYPE constants are 0, 1 and 2.
        native_setData(MO_INDEX_FLIP, flipType);
        rebuildOpList.add(1L);
    }

    /**
     * @return 返回插值类型
     */
    public AnimationInterpolation getAnimationInterpolation() {
        // Interpolation is in the upper 32 bits; out-of-range ordinals map to LINER.
        return AnimationInterpolation.valueOf((int) (native_getLong(13) >> 32));
    }

    public AnimationType getAnimationType() {
        // Only the low 16 bits of the lower int are used as the type ordinal; out-of-range values
        // map to STATIC.
        return AnimationType.valueOf(native_getInteger(13) & 0xFFFF);
    }

    public int getFlipType() {
        return native_getInteger(MO_INDEX_FLIP);
    }

    public int getIntrinsicHeight() {
        // Truncates the float size toward zero.
        return (int) super.getIntrinsicHeightf();
    }

    @Override
    public float getIntrinsicHeightf() {
        return super.getIntrinsicHeightf();
    }

    public int getIntrinsicWidth() {
        return (int) super.getIntrinsicWidthf();
    }

    @Override
    public float getIntrinsicWidthf() {
        return super.getIntrinsicWidthf();
    }

    public void setIntrinsicSize(int width, int height) {
        // Sets the unrotated size; getWidth and getHeight swap it for 90 and 270 degree angles.
        setWidth(width);
        setHeight(height);
    }

    public Rect getValidClipRectangleStart() {
        // Returns the clip start as stored, with no check applied.
        return getClipRectangleStart();
    }

    /**
     * 裁剪区域为空时使用显示宽高比
     */
    public float getClipAspectRatio() {
        Rect clipRect = getValidClipRectangleStart();
        // An empty clip falls back to the rotated size. Clip 0,0,400,300 gives 1.333; a zero
        // height gives a float infinity or NaN rather than an exception.
        if (clipRect.isEmpty()) {
            return (float) getWidth() / getHeight();
        }
        return (float) clipRect.width() / clipRect.height();
    }

    /**
     * 旋转后的显示高度
     *
     * @return
     */
    public int getHeight() {
        int angle = getAngle();
        // For example 1920x1080 at 90 degrees gives width 1080 and height 1920; setAngle keeps
        // angles at multiples of 90.
        if (angle % 180 == 0) {
            return getIntrinsicHeight();
        }
        return getIntrinsicWidth();
    }

    public float getHeightf() {
        int angle = getAngle();
        if (angle % 180 == 0) {
            return getIntrinsicHeightf();
        }
        return getIntrinsicWidthf();
    }

    /**
     * 旋转后的显示宽度
     */
    public int getWidth() {
        int angle = getAngle();
        if (angle % 180 == 0) {
            return getIntrinsicWidth();
        }
        return getIntrinsicHeight();
    }

    public float getWidthf() {
        int angle = getAngle();
        if (angle % 180 == 0) {
            return getIntrinsicWidthf();
        }
        return getIntrinsicHeightf();
    }

    public int getViewWidth() {
        // Width is the upper 32 bits and height the lower 32 bits.
        return (int) (native_getLong(MO_INDEX_VIEW_WIDTH_HEIGHT) >> 32);
    }

    public int getViewHeight() {
        return (int) native_getLong(MO_INDEX_VIEW_WIDTH_HEIGHT);
    }

    /**
     * 宽或高不大于0时清除视图尺寸
     */
    public void setViewSize(int width, int height) {
        // Packs only when both sides are positive: 1920x1080 stores (1920 << 32) | 1080; anything
        // else stores 0.
        if (width > 0 && height > 0) {
            native_setData(MO_INDEX_VIEW_WIDTH_HEIGHT, height | (long) width << 32);
            return;
        }
        native_setData(MO_INDEX_VIEW_WIDTH_HEIGHT, 0);
    }

    /**
     * 布局模式为0且显示区域不为空时使用显示区域的宽高比，否则使用裁剪区域的宽高比
     */
    @Override
    public float getDisAspectRatio(float asp) {
        Rect showStart = getShowRectangleStart();
        int layoutMode = getLayoutMode();
        // Any nonzero layout mode, or an empty show rectangle, uses the clip aspect ratio instead.
        if (layoutMode != 0 || showStart.isEmpty()) {
            return getClipAspectRatio();
        } else {
            return (float) showStart.width() / showStart.height();
        }
    }

    public BlendParameters getBlendParameters() {
        return mBlendParameters;
    }

    public VisualM setBlendParameters(BlendParameters param) {
        // Compared by reference, so passing the same object again does nothing even after it
        // changed; null clears the native bytes.
        if (param != mBlendParameters) {
            mBlendParameters = param;
            if (param == null) {
                native_setData(BYTES_INDEX_BLEND_PARAMETERS, null);
            } else {
                native_setData(BYTES_INDEX_BLEND_PARAMETERS, param.marshall());
            }
            rebuildOpList.add(1L);
        }
        return this;
    }

    public void setBlendOneMode(boolean blendOne) {
        setBlendOneMode(blendOne, true);
    }

    /**
     * @param blendOne
     * @param needApply
     */
    public void setBlendOneMode(boolean blendOne, boolean needApply) {
        // Changes and queues only when the bit differs, and queues 2L only with needApply.
        if (blendOne != existsFlag(EP_FLAG_BLEND_ONE_MODE)) {
            if (blendOne) {
                appendFlag(EP_FLAG_BLEND_ONE_MODE);
            } else {
                removeFlag(EP_FLAG_BLEND_ONE_MODE);
            }
            if (needApply) {
                rebuildOpList.add(2L);
            }
        }
    }


    public boolean isBlendEnabled() {
        return existsFlag(EP_FLAG_BLEND_ENABLED);
    }

    public void setBlendEnabled(boolean enabled) {
        setBlendEnabled(enabled, true);
    }

    public void setBlendEnabled(boolean enabled, boolean needApply) {
        // No-op when already in the requested state.
        if (isBlendEnabled() == enabled)
            return;
        if (enabled) {
            appendFlag(EP_FLAG_BLEND_ENABLED);
        } else {
            removeFlag(EP_FLAG_BLEND_ENABLED);
        }
        if (needApply) {
            rebuildOpList.add(2L);
        }
    }

    public void enableExtraDraw(boolean enabled) {
        enableExtraDraw(enabled, true);
    }

    public void enableExtraDraw(boolean enabled, boolean includeFilter) {
        // Returns early only when both bits already match; disabling with includeFilter true while
        // only the main bit is set still proceeds and clears both.
        if (enabled == existsFlag(EP_FLAG_EXTRA_DRAW_ENABLED)
                && includeFilter == existsFlag(EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER)) {
            return;
        }
        // The include-filter bit is set only together with the main bit; disabling clears both.
        if (enabled) {
            appendFlag(EP_FLAG_EXTRA_DRAW_ENABLED);
            if (includeFilter) {
                appendFlag(EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
            } else {
                removeFlag(EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
            }
        } else {
            removeFlag(EP_FLAG_EXTRA_DRAW_ENABLED);
            removeFlag(EP_FLAG_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
        }
        rebuildOpList.add(2L);
    }

    public void enableGrayExtraDraw(boolean enabled) {
        enableGrayExtraDraw(enabled, true);
    }

    public void enableGrayExtraDraw(boolean enabled, boolean includeFilter) {
        // Same rules as enableExtraDraw, applied to the gray extra-draw bits.
        if (enabled == existsFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED)
                && includeFilter == existsFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER)) {
            return;
        }
        if (enabled) {
            appendFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED);
            if (includeFilter) {
                appendFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
            } else {
                removeFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
            }
        } else {
            removeFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED);
            removeFlag(EP_FLAG_GRAY_EXTRA_DRAW_ENABLED_INCLUDE_FILTER);
        }
        rebuildOpList.add(2L);
    }

    public void enableHighQuality(boolean enabled) {
        // Flag only; no rebuild is queued.
        if (enabled) {
            appendFlag(EP_FLAG_HIGH_QUALITY_ENABLED);
            return;
        }
        removeFlag(EP_FLAG_HIGH_QUALITY_ENABLED);
    }

    public boolean isHighQualityEnabled() {
        return existsFlag(EP_FLAG_HIGH_QUALITY_ENABLED);
    }

    public void enableMainMedia(boolean enabled) {
        // Flag only; no rebuild is queued.
        if (enabled) {
            appendFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
            return;
        }
        removeFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
    }

    public boolean isMainMedia() {
        return existsFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
    }

    public VisualM enableManualTransitionTimeline(boolean enabled) {
        // Flag only and chainable; no rebuild is queued.
        if (enabled) {
            appendFlag(EP_FLAG_MANUAL_TRANSITION_TIMELINE);
            return this;
        }
        removeFlag(EP_FLAG_MANUAL_TRANSITION_TIMELINE);
        return this;
    }

    public boolean manualTransitionTimelineEnabled() {
        return existsFlag(EP_FLAG_MANUAL_TRANSITION_TIMELINE);
    }

    public MGroup getParentGroup() {
        return mParentGroup;
    }

    public VisualM setParentGroup(MGroup group) {
        mParentGroup = group;
        // Native stores the group's handle in array slot 2, index 0; null stores 0.
        native_setArrayData(2, 0, group == null ? 0L : group.m_lNativeHandle);
        return this;
    }

    public boolean isVisibility() {
        return existsFlag(EP_FLAG_VISIBILITY);
    }

    public boolean isFilterDisabled() {
        return mFilterDisabled;
    }

    /**
     * 设置禁止滤镜
     *
     * @param mFilterDisabled
     */
    public void setFilterDisable(boolean mFilterDisabled) {
        this.mFilterDisabled = mFilterDisabled;
    }

    /**
     * 调整与目标对象的渲染顺序，组内对象不支持
     */
    public int orderBy(VisualM target, boolean above, boolean acOrUc) {
        // Returns -4 when either object belongs to a group, else the result of the native write;
        // the finally block recycles the parcel on both paths.
        ParcelEx data = ParcelEx.obtain();
        try {
            if ((target != null && target.getParentGroup() != null)
                    || getParentGroup() != null) {
                Log.e("AlvaZa(MediaObject)", "orderBy is unsupported.");
                return -4;
            }
            // Serialized as the target handle (0 for null), then the above and acOrUc booleans.
            data.writeLong(target == null ? 0L : target.m_lNativeHandle);
            data.writeBoolean(above);
            data.writeBoolean(acOrUc);
            return native_setData(BYTES_INDEX_VISUAL_ORDER_BY, data.marshall());
        } finally {
            data.recycle();
        }
    }

    @Override
    public boolean setTimelineRange(int startTime, int endTime) {
        // Marks the timeline as explicit before the inherited range is applied.
        this.autoTimeline = false;
        return super.setTimelineRange(startTime, endTime);
    }

    @Override
    public boolean syncRendererData(long handle) {
        return super.syncRendererData(handle);
    }

    @Override
    public synchronized void recycle() {
        // Detaches from the parent group before the inherited release.
        if (mParentGroup != null)
            mParentGroup.removeChild(this);
        super.recycle();
    }

    private void checkShowAngle() {
        // Re-sends the stored angles and the caller's anchor without queuing, so the native anchor
        // follows current show rectangles and animation.
        setShowAngle(mShowAngleStart, mShowAngleEnd, mAnchorPoint, false);
    }

    public TypedMaskFilter asTypedMaskFilter() {
        // Snapshot of the current first filter type and the filter-parameter bytes.
        int filterType = getFilterType();
        byte[] filterData = native_getByteArray(BYTES_INDEX_FILTER_PARAMETERS);
        return new TypedMaskFilter(filterType, filterData);
    }

    public void setImageFormat(int format, byte[] data) {
        // Sets the image-format flag, writes the format as a 4-byte little-endian int into bytes
        // slot 0, and writes data into slot 1 only when it is non-empty.
        appendFlag(EP_FLAG_USE_IMAGE_FORMAT);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        ((Buffer) buffer.order(ByteOrder.LITTLE_ENDIAN)).rewind();
        buffer.putInt(format);
        native_setData(0, buffer.array());
        if (data != null && data.length > 0) {
            native_setData(1, data);
        }
    }

    public VisualM setKeyFrames(List<KeyFrame> keyFrames) {
        // Order-sensitive comparison in which null and empty count as equal, so clearing an
        // already empty list does nothing.
        if (!KeyFrame.equals(keyFrames, mKeyFrames)) {
            if (mKeyFrames == null) {
                mKeyFrames = new ArrayList<>();
            } else {
                mKeyFrames.clear();
            }
            if (keyFrames != null) {
                mKeyFrames.addAll(keyFrames);
            }
            // Written as a count followed by each frame's ParcelEx form; an empty list clears the
            // native bytes. A change queues 2L.
            if (!mKeyFrames.isEmpty()) {
                ParcelEx data = ParcelEx.obtain();
                data.writeInt(mKeyFrames.size());
                for (int i = 0; i < mKeyFrames.size(); i++) {
                    mKeyFrames.get(i).writeToParcel(data);
                }
                native_setData(BYTES_INDEX_KEY_FRAMES_LIST, data.marshall());
                data.recycle();
            } else {
                native_setData(BYTES_INDEX_KEY_FRAMES_LIST, null);
            }
            rebuildOpList.add(2L);
        }
        return this;
    }

    public TilingConfig getTilingConfig() {
        return mTilingConfig;
    }

    public VisualM setTilingConfig(TilingConfig config) {
        // Compared with TilingConfig.equals; a change stores a copy, so later edits to the
        // caller's object have no effect until set again.
        if (!Objects.equals(config, mTilingConfig)) {
            if (config != null) {
                mTilingConfig = new TilingConfig(config);
            } else {
                mTilingConfig = null;
            }
            if (mTilingConfig != null) {
                ParcelEx data = ParcelEx.obtain();
                mTilingConfig.writeToParcel(data);
                // A null config clears the native slot; either way 1L is queued.
                native_setData(MO_INDEX_TILING_CONFIG, data.marshall());
                data.recycle();
            } else {
                native_setData(MO_INDEX_TILING_CONFIG, null);
            }
            rebuildOpList.add(1L);
        }
        return this;
    }

    public boolean isUsePositionScaleEnabled() {
        // Flag only; the setter below queues no rebuild.
        return existsFlag(EP_FLAG_USE_POSITION_SCALE);
    }
    public void enableUsePositionScale(boolean value) {
        if (value) {
            appendFlag(EP_FLAG_USE_POSITION_SCALE);
        } else {
            removeFlag(EP_FLAG_USE_POSITION_SCALE);
        }
    }

    /**
     * A single key-frame state at mTime. The ParcelEx form sent to native omits position and
     * scale; setPositionAndScale carries them in mShowRect instead.
     */
    public static class KeyFrame implements Parcelable {
        public static final Parcelable.Creator<KeyFrame> CREATOR = new Parcelable.Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };
        /**
         * Defaults are a centre anchor, MOVE and LINER; NaN scale means no scale was given.
         */
        private PointF mAnchorPoint = new PointF(0.5f, 0.5f);
        private AnimationType mAnimationType = AnimationType.MOVE;
        private AnimationInterpolation mAnimationInterpolation = AnimationInterpolation.LINER;
        private PointF mPosition = new PointF();
        private float mScale = Float.NaN;
        private long mTime;
        private RectF mShowRect;
        private int mShowAngle;
        private int mAlpha;
        private RectF mClipRect;
        private Quad2 mQuad2;

        public KeyFrame(long time, PointF position) {
            // Uses scale 1.
            this(time, position, 1.0f);
        }

        public KeyFrame(long time, PointF position, float scale) {
            this.mTime = time;
            setPositionAndScale(position, scale);
        }

        public KeyFrame(long time, RectF showRect) {
            // Copies the show rectangle; position and scale keep their defaults.
            this.mTime = time;
            setShowRect(showRect);
        }

        public KeyFrame(long time, RectF showRect, int showAngle) {
            this(time, showRect, showAngle, null);
        }

        public KeyFrame(long time, RectF showRect, int showAngle, PointF anchorPoint) {
            this.mTime = time;
            // Stores the given objects by reference, and the anchor may be null here, unlike the
            // other constructors.
            this.mShowRect = showRect;
            this.mShowAngle = showAngle;
            this.mAnchorPoint = anchorPoint;
        }

        public KeyFrame(long time, Quad2 quad) {
            this.mTime = time;
            setQuad2(quad);
        }

        public KeyFrame(Parcel in) {
            // Reads in the same order writeToParcel(Parcel, int) writes; position and scale are in
            // neither.
            mTime = in.readLong();
            mAlpha = in.readInt();
            mShowAngle = in.readInt();
            mAnchorPoint = (PointF) in.readParcelable(PointF.class.getClassLoader());
            mClipRect = (RectF) in.readParcelable(RectF.class.getClassLoader());
            mShowRect = (RectF) in.readParcelable(RectF.class.getClassLoader());
            mAnimationType = AnimationType.valueOf(in.readInt());
            mAnimationInterpolation = AnimationInterpolation.valueOf(in.readInt());
            mQuad2 = (Quad2) in.readParcelable(Quad2.class.getClassLoader());
        }

        /**
         * An overload, not an override of Object.equals; the list equals below calls it through a
         * KeyFrame reference.
         */
        public boolean equals(KeyFrame other) {
            if (other == null) {
                return false;
            }
            return mTime == other.mTime && mAlpha == other.mAlpha && mShowAngle == other.mShowAngle
                    && Float.compare(mScale, other.mScale) == 0
                    && Objects.equals(mAnchorPoint, other.mAnchorPoint)
                    && Objects.equals(mClipRect, other.mClipRect)
                    && Objects.equals(mShowRect, other.mShowRect)
                    && Objects.equals(mPosition, other.mPosition)
                    && Objects.equals(mQuad2, other.mQuad2)
                    && Objects.equals(mAnimationType, other.mAnimationType)
                    && Objects.equals(mAnimationInterpolation, other.mAnimationInterpolation);
        }

        private static boolean equals(KeyFrame first, KeyFrame second) {
            return Objects.equals(first, second);
        }

        /**
         * 逐个比较两组关键帧，空列表与null视为相同
         */
        public static boolean equals(List<KeyFrame> first, List<KeyFrame> second) {
            if (isEmpty(first) && isEmpty(second)) {
                return true;
            }
            if (isEmpty(first) && !isEmpty(second) || !isEmpty(first) && isEmpty(second)) {
                return false;
            }
            // Both lists are non-empty here, so sizes are compared and then frames pair by pair in
            // order.
            if (first.size() != second.size()) {
                return false;
            }
            for (int i = 0; i < first.size(); i++) {
                if (!first.get(i).equals(second.get(i))) {
                    return false;
                }
            }
            return true;
        }

        private static boolean isEmpty(List<KeyFrame> list) {
            return list == null || list.isEmpty();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcelable form; order must match the Parcel constructor.
            dest.writeLong(mTime);
            dest.writeInt(mAlpha);
            dest.writeInt(mShowAngle);
            dest.writeParcelable(mAnchorPoint, flags);
            dest.writeParcelable(mClipRect, flags);
            dest.writeParcelable(mShowRect, flags);
            dest.writeInt(mAnimationType.ordinal());
            dest.writeInt(mAnimationInterpolation.ordinal());
            dest.writeParcelable(mQuad2, flags);
        }

        public void writeToParcel(ParcelEx dest) {
            // ParcelEx form read by native; uses writeValue, so nullable objects are written as
            // tagged values.
            dest.writeLong(mTime);
            dest.writeInt(mAlpha);
            dest.writeInt(mShowAngle);
            dest.writeValue(mAnchorPoint);
            dest.writeValue(mClipRect);
            dest.writeValue(mShowRect);
            dest.writeInt(mAnimationType.ordinal());
            dest.writeInt(mAnimationInterpolation.ordinal());
            // 有四边形时写入四个顶点，否则只写一个空值
            if (mQuad2 != null) {
                dest.writeValue(mQuad2.getTopLeft());
                dest.writeValue(mQuad2.getTopRight());
                dest.writeValue(mQuad2.getBottomLeft());
                dest.writeValue(mQuad2.getBottomRight());
            } else {
                dest.writeValue((PointF) null);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getAlpha() {
            return mAlpha;
        }

        public PointF getAnchorPoint() {
            return mAnchorPoint;
        }

        public AnimationInterpolation getAnimationInterpolation() {
            return mAnimationInterpolation;
        }

        public AnimationType getAnimationType() {
            return mAnimationType;
        }

        public RectF getClipRect() {
            return mClipRect;
        }

        public PointF getPosition() {
            // Returns a copy, so callers cannot change the stored position.
            return new PointF(mPosition.x, mPosition.y);
        }

        public Quad2 getQuad2() {
            return mQuad2;
        }

        public float getScale() {
            return mScale;
        }

        public int getShowAngle() {
            return mShowAngle;
        }

        public RectF getShowRect() {
            return mShowRect;
        }

        public long getTime() {
            return mTime;
        }

        public KeyFrame setAlpha(int alpha) {
            this.mAlpha = alpha;
            return this;
        }

        public KeyFrame setAnchorPoint(PointF anchorPoint) {
            // Recreates the anchor if it was null, then copies the given point's values into it.
            if (mAnchorPoint == null) {
                mAnchorPoint = new PointF();
            }
            mAnchorPoint.set(anchorPoint);
            return this;
        }

        public KeyFrame setAnimationInterpolation(AnimationInterpolation interpolation) {
            this.mAnimationInterpolation = interpolation;
            return this;
        }

        public KeyFrame setAnimationType(AnimationType animationType) {
            this.mAnimationType = animationType;
            return this;
        }

        public KeyFrame setClipRect(RectF clipRect) {
            // Stores a copy, not the caller's rectangle.
            mClipRect = new RectF(clipRect);
            return this;
        }

        public KeyFrame setPosition(PointF position) {
            return setPositionAndScale(position, mScale);
        }

        /**
         * 显示区域的左上保存位置，右下保存缩放，缩放为NaN时按1处理
         */
        public KeyFrame setPositionAndScale(PointF position, float scale) {
            // The early return requires a non-NaN stored scale, so frames without a scale always
            // rewrite.
            if (mPosition.equals(position) && !Float.isNaN(mScale) && mScale == scale) {
                return this;
            }
            if (position != null) {
                mPosition = new PointF(position.x, position.y);
            }
            // Capped at 300 with no lower limit; NaN stays NaN.
            mScale = !Float.isNaN(scale) ? Math.min(300.0f, scale) : Float.NaN;
            if (mShowRect == null) {
                mShowRect = new RectF();
            }
            float showScale = !Float.isNaN(mScale) ? mScale : 1.0f;
            // Position (10, 20) with NaN scale gives show rect (10, 20, 1, 1); scale 2 gives (10,
            // 20, 2, 2).
            mShowRect.set(mPosition.x, mPosition.y, showScale, showScale);
            return this;
        }

        public KeyFrame setQuad2(Quad2 quad) {
            // Stores a copy of the quad.
            mQuad2 = new Quad2(quad);
            return this;
        }

        public KeyFrame setScale(float scale) {
            return setPositionAndScale(mPosition, scale);
        }

        public KeyFrame setShowAngle(int showAngle) {
            this.mShowAngle = showAngle;
            return this;
        }

        public KeyFrame setShowRect(RectF showRect) {
            mShowRect = new RectF(showRect);
            return this;
        }

        public KeyFrame setTime(long time) {
            this.mTime = time;
            return this;
        }
    }

    /**
     * Ordinals are written to native and parcels, so reordering constants changes the meaning of
     * stored values.
     */
    public enum AnimationType {
        STATIC,
        MOVE,
        ZOOM_IN,
        ZOOM_OUT,
        FADE_IN,
        FADE_OUT,
        EXPAND,
        SCROLL,
        SHAKE,
        STRETCH;

        public static AnimationType valueOf(int i) {
            // Out-of-range ordinals fall back to STATIC instead of throwing.
            if (i >= 0 && i < AnimationType.values().length) {
                return AnimationType.values()[i];
            } else {
                return STATIC;
            }
        }
    }

    public enum AnimationInterpolation {
        LINER,
        ACCELERATE_DECELERATE,
        ACCELERATE,
        DECELERATE,
        CYCLE;

        public static AnimationInterpolation valueOf(int i) {
            // Out-of-range ordinals fall back to LINER.
            if (i >= 0 && i < AnimationInterpolation.values().length) {
                return AnimationInterpolation.values()[i];
            } else {
                return LINER;
            }
        }
    }

    public static class BytesFilterData extends FilterData<byte[]> {
        /**
         * Byte and point-array data carry only a start value with no end and no interpolation.
         */
        public BytesFilterData(byte[] startValue) {
            super(startValue, null, null);
        }
    }

    public static class PointsFilterData extends FilterData<PointF[]> {
        public PointsFilterData(PointF[] startValue) {
            super(startValue, null, null);
        }
    }

    public static class ColorFilterData extends FilterData<Integer> {

        public ColorFilterData(int startColor, int endcolor,
                               AnimationInterpolation interpolation) {
            super(startColor, endcolor, interpolation);
            // Marks the value as a color through FLAG_COLOR_DATA in the serialized flags.
            setFlags(FLAG_COLOR_DATA);
        }
    }

    public static class PointFilterData extends FilterData<Point> {

        public PointFilterData(Point startValue, Point endValue,
                               AnimationInterpolation interpolation) {
            super(startValue, endValue, interpolation);
        }
    }

    public static class PointFFilterData extends FilterData<PointF> {

        public PointFFilterData(PointF startValue, PointF endValue,
                                AnimationInterpolation interpolation) {
            super(startValue, endValue, interpolation);
        }
    }

    public static class RectFFilterData extends FilterData<RectF> {

        public RectFFilterData(RectF startValue, RectF endValue,
                               AnimationInterpolation interpolation) {
            super(startValue, endValue, interpolation);
        }
    }

    public static class RectFilterData extends FilterData<Rect> {

        public RectFilterData(Rect startValue, Rect endValue,
                              AnimationInterpolation interpolation) {
            super(startValue, endValue, interpolation);
        }
    }

    public static class IntegerFilterData extends FilterData<Integer> {

        public IntegerFilterData(int startValue, int endValue,
                                 AnimationInterpolation interpolation) {
            super(startValue, endValue, interpolation);
        }
    }

    public static class FloatFilterData extends FilterData<Float> {

        public FloatFilterData(float startValue, float endValue,
                               AnimationInterpolation interpolation) {
            super(startValue, endValue, interpolation);
        }
    }

    public static class FilterData<T> {

        protected static final int FLAG_COLOR_DATA = 1;
        /**
         * Immutable holder of a start and end value, the interpolation between them, and flags.
         */
        private final AnimationInterpolation mInterpolation;
        private final T mStartValue;
        private final T mEndValue;
        private int mFlags;

        public FilterData(T startValue, T endValue,
                          AnimationInterpolation interpolation) {
            super();
            this.mInterpolation = interpolation;
            this.mStartValue = startValue;
            this.mEndValue = endValue;
        }

        /**
         * Only the start value is returned.
         */
        public T getValue() {
            return mStartValue;
        }


        public FilterData<T> setFlags(int flags) {
            this.mFlags = flags;
            return this;
        }

        public void writeToParcel(ParcelEx dest) {
            // Written as start, end, interpolation ordinal and flags; a null interpolation is
            // written as 0, the same as LINER.
            dest.writeValue(mStartValue);
            dest.writeValue(mEndValue);
            dest.writeInt(mInterpolation == null ? 0 : mInterpolation
                    .ordinal());
            dest.writeInt(mFlags);
        }
    }

    /**
     * 设置滤镜参数
     */
    public static final class FilterParameters {
        public static final float DEFAULT_BRIGHTNESS_VALUE = 0.0f;
        public static final float DEFAULT_CONTRAST_VALUE = 1.0f;
        public static final float DEFAULT_EXPOSURE_VALUE = 0.0f;
        public static final float DEFAULT_SATURATION_VALUE = 1.0f;
        public static final float DEFAULT_SHARPEN_VALUE = 0.0f;
        public static final float DEFAULT_WHITEBLANCE_VALUE = 0.0f;

        public static final String KEY_ASPECT_RATIO = "aspectRatio";
        public static final String KEY_BRIGHTNESS = "brightness";
        public static final String KEY_CONTRAST = "contrast";
        public static final String KEY_EXPOSURE = "exposure";
        public static final String KEY_SATURATION = "saturation";
        /**
         * 色温
         */
        public static final String KEY_TEMPERATURE = "temperature";
        /**
         * 色调
         */
        public static final String KEY_TINT = "tint";
        public static final String KEY_FEATHER_X = "feather";
        /**
         * 锐化，大于0时追加锐化滤镜
         */
        public static final String KEY_SHARPEN_LEVEL = "sharpen";

        public static final String KEY_HIGHLIGHTS = "highlights";

        public static final String KEY_SHADOWS = "shadows";
        public static final String KEY_LIGHTSENSATION = "lightsensation";
        public static final String KEY_FADE = "fadeColor";
        public static final String KEY_GRAININESS = "graininess";
        public static final String KEY_VIBRANCE = "vibrance";

        public static final String KEY_PENCIL_TYPE = "pencilType";
        public static final String KEY_PENCIL_CHROMA = "chroma";
        public static final String KEY_PENCIL_LINESIZE = "lineSize";
        public static final String KEY_PENCIL_HATCHINGSIZE = "hatchingSize";

        public static final String KEY_CHROMA_KEY_THRESHOLD_LOWER = "thresholdLower";

        public static final String KEY_CHROMA_KEY_THRESHOLD_UPPER = "thresholdUpper";

        public static final String KEY_CHROMA_KEY_EDGE_SIZE = "edgeSize";

        /**
         * Constructors and setDefaultValue store their value under this key.
         */
        public static final String KEY_DEFAULT = "default";
        public static final String KEY_PATH_RESOURCE = "resourcePath";
        public static final String KEY_PATH_ACV = "acvfitlerpath";
        public static final String KEY_PATH_LOOKUP = "lookupfilterpath";
        public static final String KEY_STRING_SHADER = "stringshader";
        public static final String KEY_WRITING_OUTLINE_COLOR = "writing_outline_color";
        public static final String KEY_WRITING_OUTLINE_SIZE = "writing_outline_size";
        /**
         * 滤镜压缩数据
         *
         * @see FilterParameters#put(String, byte[])
         */
        public static final String KEY_RESOURCE_DATA = "resourceData";
        public static final String KEY_FFMPEG_FILTER = "ffmpegFilter";
        /**
         * 参数适用于全屏
         *
         * @see #appendFlag(int)
         */
        public static final int FILTER_FLAG_APPLY_FULL_SCREEN = 1 << 1;
        /**
         * 混合前先应用alpha值
         */
        public static final int FILTER_FLAG_APPLY_ALPHA_FIRST = 1 << 2;

        public static final int FILTER_FLAG_REPEAT_MODE = 1 << 3;
        /**
         * Same bit value as FLAG_SET_BLEND_FUNC, but kept in mOnceFlags, apart from mFlags.
         */
        private static final int FLAG_ONCE_SCRIPT_CONFIG_CHANGED = 1 << 0;
        /**
         * 设置混合的脚本函数
         */
        public static final int FLAG_SET_BLEND_FUNC = 1;
        private static final int FLAG_REVERSE_MODE = 1 << 4;
        public static final int FLAG_MULTIPLE_LEVEL = 1 << 8;
        public static final int FLAG_CUSTOM_FILTER_VERSION_8 = 1 << 7;
        public final static int FLAG_EXTRA_BF_SRC_MODE = 1;
        public final static int FLAG_EXTRA_BF_PREMULTIPIED_MODE = 14;
        public final static int FLAG_EXTRA_BF_NONE_PREMULTIPIED_MODE = 15;
        public final static int FLAG_EXTRA_RM_REPEAT_ONCE = 1;
        public final static int FLAG_EXTRA_RM_REPEAT_ALWAYS = 0;

        /**
         * Typed values keyed by name, string values in a separate map, and extra ints per flag;
         * the map is replaced wholesale by keepDefault and keepNormal.
         */
        private HashMap<String, FilterData<?>> m_mapFilterParams = new HashMap<String, FilterData<?>>();

        private final HashMap<String, String> mFilterStringParams = new HashMap<String, String>();
        private final SparseArray<Integer> mFlagsExtraValues = new SparseArray<Integer>();
        private int mFlags;
        private int mOnceFlags;

        private int mTimelineStart;
        private int mTimelineEnd;
        private int mDuration;

        public int filterType;

        public FilterParameters() {
            // Stores no default entry, because put ignores a NaN start value.
            this(Float.NaN);
        }

        public FilterParameters(float initValue) {
            this(initValue, initValue, AnimationInterpolation.LINER);
        }

        public FilterParameters(float startValue, float endValue) {
            this(startValue, endValue, AnimationInterpolation.LINER);
        }

        public FilterParameters(float startValue, float endValue,
                                AnimationInterpolation interpolation) {
            setDefaultValue(startValue, endValue, interpolation);
        }

        public FilterParameters(int startValue, int endValue) {
            // Stores an int default with the same start and end.
            put(KEY_DEFAULT, startValue, endValue);
        }

        public FilterParameters(int initValue) {
            this(initValue, initValue);
        }

        public FilterParameters(Point initValue) {
            put(KEY_DEFAULT, initValue);
        }

        public FilterParameters(PointF initValue) {
            this(initValue, initValue);
        }

        public FilterParameters(PointF startValue, PointF endValue) {
            put(KEY_DEFAULT, startValue, endValue);
        }

        public FilterParameters(Rect initValue) {
            put(KEY_DEFAULT, initValue);
        }

        public FilterParameters(RectF initValue) {
            put(KEY_DEFAULT, initValue);
        }

        /**
         * filter 的复制函数
         */
        public FilterParameters(FilterParameters filterParameters) {
            // this() leaves the map empty; the entries are then shared, but FilterData fields are
            // final.
            this();
            this.m_mapFilterParams.putAll(filterParameters.m_mapFilterParams);
            this.mFilterStringParams.putAll(filterParameters.mFilterStringParams);
            this.mTimelineStart = filterParameters.mTimelineStart;
            this.mTimelineEnd = filterParameters.mTimelineEnd;
            this.mFlags = filterParameters.mFlags;
            for (int i = 0; i < filterParameters.mFlagsExtraValues.size(); i++) {
                this.mFlagsExtraValues.put(filterParameters.mFlagsExtraValues.keyAt(i),
                        filterParameters.mFlagsExtraValues.valueAt(i));
            }
            this.mOnceFlags = filterParameters.mOnceFlags;
            this.mDuration = filterParameters.mDuration;
            this.filterType = filterParameters.filterType;
        }

        public FilterParameters(int filterType, String resourcePath) {
            // Stores the path in the string map under KEY_PATH_RESOURCE.
            setFilterType(filterType);
            put(KEY_PATH_RESOURCE, resourcePath);
        }

        public FilterParameters setFilterType(int filterType) {
            this.filterType = filterType;
            return this;
        }

        public FilterParameters setDefaultValue(float initValue) {
            return setDefaultValue(initValue, initValue, AnimationInterpolation.LINER);
        }

        public FilterParameters setDefaultValue(float startValue, float endValue,
                                                AnimationInterpolation interpolation) {
            return put(KEY_DEFAULT, startValue, endValue, interpolation);
        }

        public FilterParameters appendFlag(int flag) {
            mFlags |= flag;
            return this;
        }

        public FilterParameters appendFlag(int flag, int value) {
            appendFlag(flag);
            // SparseArray keeps one value per flag key, so a repeated flag replaces its earlier
            // value.
            mFlagsExtraValues.append(flag, Integer.valueOf(value));
            return this;
        }

        public FilterParameters appendOnceFlag(int flag) {
            mOnceFlags |= flag;
            return this;
        }

        /**
         * 清空标志位及其附加值
         */
        public FilterParameters clearFlags() {
            mFlags = 0;
            mFlagsExtraValues.clear();
            return this;
        }

        public FilterParameters clearOnceFlags() {
            mOnceFlags = 0;
            return this;
        }

        public FilterParameters copy() {
            return new FilterParameters(this);
        }

        /**
         * 以给定默认值创建参数，复制标志位和时间线，不复制参数表
         */
        public FilterParameters createEx(float filterCaptureLevel) {
            // Copies flags, extra values, once flags, timeline and duration, but not the maps or
            // filterType, so the new set holds only this default value with type 0.
            FilterParameters filterParameters = new FilterParameters(filterCaptureLevel);
            filterParameters.mFlags = this.mFlags;
            for (int i = 0; i < mFlagsExtraValues.size(); i++) {
                int key = mFlagsExtraValues.keyAt(i);
                filterParameters.mFlagsExtraValues.put(key, mFlagsExtraValues.get(key));
            }
            filterParameters.mOnceFlags=this.mOnceFlags;
            filterParameters.mTimelineStart=this.mTimelineStart;
            filterParameters.mTimelineEnd=this.mTimelineEnd;
            filterParameters.mDuration=this.mDuration;
           return filterParameters;
        }

        /**
         * 判断是否含有该标志位
         */
        public boolean existsFlag(long flag) {
            // True only when every bit of flag is set; flag 0 gives true.
            return (mFlags & flag) == flag;
        }

        public boolean existsOnceFlag(long flag) {

            // Same all-bits rule, applied to mOnceFlags.
            if ((mOnceFlags & flag) == flag) {
                return true;
            }
            return false;
        }

        /**
         * 获取{@link #setDuration(int)}设置的时长
         *
         * @return
         */
        public int getDuration() {
            return mDuration;
        }

        public boolean isReverse() {
            return existsFlag(FLAG_REVERSE_MODE);
        }

        public boolean isScriptConfigChanged() {
            return existsOnceFlag(FLAG_ONCE_SCRIPT_CONFIG_CHANGED);
        }

        /**
         * 移除基础调节参数
         */
        public void keepDefault() {
            // Keeps every key except the twelve basic adjustment keys, so custom filters do not
            // repeat adjustments applied by the leading normal filter.
            HashMap<String, FilterData<?>> map = new HashMap<String, FilterData<?>>();
            for (String key : m_mapFilterParams.keySet()) {
                if (!key.equals(KEY_BRIGHTNESS) &&
                        !key.equals(KEY_CONTRAST) &&
                        !key.equals(KEY_EXPOSURE) &&
                        !key.equals(KEY_SATURATION) &&
                        !key.equals(KEY_TEMPERATURE) &&
                        !key.equals(KEY_TINT) &&
                        !key.equals(KEY_FEATHER_X) &&
                        !key.equals(KEY_SHARPEN_LEVEL) &&
                        !key.equals(KEY_HIGHLIGHTS) &&
                        !key.equals(KEY_SHADOWS) &&
                        !key.equals(KEY_LIGHTSENSATION) &&
                        !key.equals(KEY_FADE)) {
                    map.put(key, m_mapFilterParams.get(key));
                }
            }
            m_mapFilterParams = map;
        }
        /**
         * 只保留基础调节参数，并清除时间线和字符串参数
         */
        public void keepNormal() {
            // Keeps only the same twelve keys that keepDefault removes; it also resets the
            // timeline to 0..0 and clears string parameters, while flags and duration stay.
            HashMap<String, FilterData<?>> map = new HashMap<String, FilterData<?>>();
            for (String key : m_mapFilterParams.keySet()) {
                if (key.equals(KEY_BRIGHTNESS) ||
                        key.equals(KEY_CONTRAST) ||
                        key.equals(KEY_EXPOSURE) ||
                        key.equals(KEY_SATURATION) ||
                        key.equals(KEY_TEMPERATURE) ||
                        key.equals(KEY_TINT) ||
                        key.equals(KEY_SHARPEN_LEVEL) ||
                        key.equals(KEY_HIGHLIGHTS) ||
                        key.equals(KEY_SHADOWS) ||
                        key.equals(KEY_LIGHTSENSATION) ||
                        key.equals(KEY_FADE) ||
                        key.equals(KEY_FEATHER_X) ) {
                    map.put(key, m_mapFilterParams.get(key));
                }
            }
            setTimelineRange(0, 0);
            m_mapFilterParams = map;
            mFilterStringParams.clear();
        }

        public FilterParameters put(String key, byte[] value) {
            m_mapFilterParams.put(key, new BytesFilterData(value));
            return this;
        }

        public FilterParameters put(String key, float initValue) {
            return put(key, initValue, initValue, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, float startValue, float endValue) {
            return put(key, startValue, endValue, AnimationInterpolation.LINER);
        }

        /**
         * 起始值为NaN时忽略，结束值为NaN时使用起始值
         */
        public FilterParameters put(String key, float startValue, float endValue,
                                    AnimationInterpolation interpolation) {
            // A NaN start stores nothing; a NaN end takes the start, so (0.2, NaN) stores 0.2 to
            // 0.2.
            if (!Float.isNaN(startValue)) {
                endValue = Float.isNaN(endValue) ? startValue : endValue;
                m_mapFilterParams.put(key, new FloatFilterData(startValue, endValue,interpolation));
            }

            return this;
        }

        public FilterParameters put(String key, int initValue) {
            return put(key, initValue, initValue, AnimationInterpolation.LINER);
        }


        public FilterParameters put(String key, int startValue, int endValue) {
            return put(key, startValue, endValue, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, int startValue, int endValue,
                                    AnimationInterpolation interpolation) {
            // Integers are stored as given, with no NaN-like check.
            m_mapFilterParams.put(key, new IntegerFilterData(startValue,
                    endValue, interpolation));
            return this;
        }

        public FilterParameters put(String key, Point initValue) {
            // Single-value point forms store a null end value.
            return put(key, initValue, null, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, Point startValue, Point endValue) {
            return put(key, startValue, endValue, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, Point startValue, Point endValue,
                                    AnimationInterpolation interpolation) {
            m_mapFilterParams.put(key, new PointFilterData(startValue, endValue,
                    interpolation));
            return this;
        }

        public FilterParameters put(String key, PointF[] value) {
            m_mapFilterParams.put(key, new PointsFilterData(value));
            return this;
        }

        public FilterParameters put(String key, PointF initValue) {
            return put(key, initValue, null, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, PointF startValue, PointF endValue) {
            return put(key, startValue, endValue, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, PointF startValue, PointF endValue,
                                    AnimationInterpolation interpolation) {
            m_mapFilterParams.put(key, new PointFFilterData(startValue, endValue,
                    interpolation));
            return this;
        }

        public FilterParameters put(String key, Rect initValue) {
            return put(key, initValue, null, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, Rect startValue, Rect endValue) {
            return put(key, startValue, endValue, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, Rect startValue, Rect endValue,
                                    AnimationInterpolation interpolation) {
            m_mapFilterParams.put(key, new RectFilterData(startValue, endValue,
                    interpolation));
            return this;
        }

        public FilterParameters put(String key, RectF initValue) {
            return put(key, initValue, null, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, RectF startValue, RectF endValue) {
            return put(key, startValue, endValue, AnimationInterpolation.LINER);
        }

        public FilterParameters put(String key, RectF startValue, RectF endValue,
                                    AnimationInterpolation interpolation) {
            m_mapFilterParams.put(key, new RectFFilterData(startValue, endValue,
                    interpolation));
            return this;
        }

        /**
         * 字符串参数
         */
        public FilterParameters put(String key, String value) {
            // Strings go to their own map; writeToParcel sends only the first path or shader
            // string and the FFmpeg string.
            mFilterStringParams.put(key, value);
            return this;
        }

        /**
         * 颜色参数
         */
        public FilterParameters putColor(String key, int initValue) {
            return putColor(key, initValue, initValue, null);
        }

        public FilterParameters putColor(String key, int startValue,
                                         int endValue) {
            return putColor(key, startValue, endValue, null);
        }

        public FilterParameters putColor(String key, int startValue,
                                         int endValue, AnimationInterpolation interpolation) {
            // Stored as ColorFilterData, so the color flag is serialized with it.
            m_mapFilterParams.put(key, new ColorFilterData(startValue,
                    endValue, interpolation));
            return this;
        }

        public FilterParameters reset() {
            // Clears values and timeline; flags, once flags and duration stay.
            m_mapFilterParams.clear();
            mFilterStringParams.clear();
            setTimelineRange(0, 0);
            return this;
        }

        /**
         * 设置滤镜参数的时间线
         */
        public FilterParameters setTimelineRange(int start, int end) {
            mTimelineStart = start;
            mTimelineEnd = end;
            return this;
        }

        /**
         * 设置滤镜参数的持续时间
         *
         * @see #getDuration() duration
         */
        public FilterParameters setDuration(int duration) {
            // Stored and serialized as given.
            mDuration = duration;
            return this;
        }

        /**
         * 设置滤镜参数是否需要倒序播放
         *
         * @param isReverse
         * @return
         */
        public FilterParameters setReverse(boolean isReverse) {
            if (isReverse) {
                // Sets or clears FLAG_REVERSE_MODE, which isReverse reads.
                appendFlag(FLAG_REVERSE_MODE);
            } else {
                removeFlag(FLAG_REVERSE_MODE);
            }
            return this;
        }


        /**
         * 标记脚本配置已改变
         */
        public FilterParameters setScriptConfigChanged(boolean isForceRepeat) {
            if (isForceRepeat) {
                // Sets or clears the once flag read by isScriptConfigChanged.
                appendOnceFlag(FLAG_ONCE_SCRIPT_CONFIG_CHANGED);
            } else {
                removeOnceFlag(FLAG_ONCE_SCRIPT_CONFIG_CHANGED);
            }
            return this;
        }

        public FilterParameters remove(String key) {
            // Removes the key from both the typed and string maps.
            m_mapFilterParams.remove(key);
            mFilterStringParams.remove(key);
            return this;
        }

        /**
         * 清除标志位及其附加值
         */
        public FilterParameters removeFlag(int flag) {
            mFlags = mFlags & ~flag;
            mFlagsExtraValues.remove(flag);
            return this;
        }

        public FilterParameters removeOnceFlag(int flag) {
            mOnceFlags = mOnceFlags & ~flag;
            return this;
        }

        public void writeToParcel(ParcelEx dest) {
            // Written as flags, extras, once flags, duration, timeline start and end, entry count,
            // the entries, then two strings; native reads in this order.
            dest.writeInt(mFlags);
            dest.writeValue(mFlagsExtraValues);
            dest.writeInt(mOnceFlags);
            dest.writeInt(mDuration);
            dest.writeInt(mTimelineStart);
            dest.writeInt(mTimelineEnd);
            dest.writeInt(m_mapFilterParams.size());
            for (String key : m_mapFilterParams.keySet()) {
                FilterData<?> value = m_mapFilterParams.get(key);
                // A null entry is written as a null key with zero float data, so the count written
                // above still matches.
                if (value != null) {
                    dest.writeString(key);
                    value.writeToParcel(dest);
                } else {
                    dest.writeString(null);
                    new FloatFilterData(0, 0, AnimationInterpolation.LINER).writeToParcel(dest);
                }
            }
            // HashMap order is unspecified, so entries are read by key name, not position.
            dest.writeString(getStringValue());
            dest.writeString(mFilterStringParams.get(KEY_FFMPEG_FILTER));
        }

        private float getFloatValue(String key) {
            // Only float entries count; a missing key or another data type gives negative
            // infinity, which the extra-filter thresholds reject.
            if (m_mapFilterParams.containsKey(key) && m_mapFilterParams.get(key) instanceof FloatFilterData) {
                return ((FloatFilterData) m_mapFilterParams.get(key)).getValue();
            }
            return Float.NEGATIVE_INFINITY;
        }

        //按ACV、LOOKUP、资源路径、着色器的顺序取第一个存在的字符串参数
        private String getStringValue() {
            String stringvalue = "";
            // Priority is ACV path, then lookup path, then resource path, then shader; with none
            // present the result is null.
            if (mFilterStringParams.containsKey(KEY_PATH_ACV)) {
                stringvalue = mFilterStringParams.get(KEY_PATH_ACV);
            } else if (mFilterStringParams.containsKey(KEY_PATH_LOOKUP)) {
                stringvalue = mFilterStringParams.get(KEY_PATH_LOOKUP);
            } else if (mFilterStringParams.containsKey(KEY_PATH_RESOURCE)) {
                stringvalue = mFilterStringParams.get(KEY_PATH_RESOURCE);
            } else if (mFilterStringParams.containsKey(KEY_STRING_SHADER)) {
                stringvalue = mFilterStringParams.get(KEY_STRING_SHADER);
            } else {
                stringvalue = null;
            }
            return stringvalue;
        }
    }

    /**
     * Gray mask settings: either a gray range with a clip rectangle, or a filter list with a
     * repeat flag.
     */
    public static class GrayConfig {
        private final Rect rtClip;
        private final int mGrayColorFrom;
        private final int mGrayColorTo;
        private List<FilterParameters> mFilterParameters;
        private boolean mRepeat;

        public GrayConfig(int grayColorFrom, int grayColorTo, Rect rtClip) {
            this.mGrayColorFrom = grayColorFrom;
            this.mGrayColorTo = grayColorTo;
            // Stores a copy of the clip rectangle.
            this.rtClip = new Rect(rtClip);
        }

        /**
         * 复制相同属性的灰度数据
         *
         * @param baseConfig
         */
        public GrayConfig(GrayConfig baseConfig) {
            this(baseConfig.mGrayColorFrom, baseConfig.mGrayColorTo, baseConfig.rtClip);
            // Copies range and clip but shares the filter list by reference.
            this.mFilterParameters = baseConfig.mFilterParameters;
            this.mRepeat = baseConfig.mRepeat;
        }

        /**
         * 设置灰度的滤镜数据
         *
         * @param filterParameters
         * @param repeat
         */
        public GrayConfig(List<FilterParameters> filterParameters, boolean repeat) {
            this.mGrayColorFrom = 0;
            this.mGrayColorTo = 255;
            // This form has no clip rectangle, and the full range 0 to 255.
            this.rtClip = null;
            this.mRepeat = repeat;
            this.mFilterParameters = filterParameters;
        }

        private byte[] marshallParams() {
            ParcelEx data = ParcelEx.obtain();
            try {
                if (mFilterParameters != null) {
                    for (FilterParameters param : mFilterParameters) {
                        // Each parameter set is preceded by a constant int 6; a null list gives
                        // empty bytes.
                        data.writeInt(6);
                        param.writeToParcel(data);
                    }
                }
                return data.marshall();
            } finally {
                data.recycle();
            }
        }

        @Override
        public boolean equals(Object o) {
            // super.equals is identity, so this is only a fast path.
            if (super.equals(o)) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            GrayConfig that = (GrayConfig) o;
            if (EditorUtils.equals(that.rtClip, rtClip)
                    && that.mGrayColorFrom == mGrayColorFrom
                    && that.mGrayColorTo == mGrayColorTo
                    && that.mFilterParameters == mFilterParameters
                    && that.mRepeat == mRepeat) {
                return true;
            }
            return false;
        }

        public byte[] marshall() {
            ParcelEx data = ParcelEx.obtain();
            try {
                // Written as range from, range to, clip, repeat flag, then the nested filter
                // bytes.
                data.writeInt(mGrayColorFrom);
                data.writeInt(mGrayColorTo);
                data.writeValue(rtClip);
                data.writeBoolean(mRepeat);
                data.writeByteArray(marshallParams());
                return data.marshall();
            } finally {
                data.recycle();
            }
        }

    }
}
