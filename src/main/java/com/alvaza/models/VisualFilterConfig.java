/*
 * Describes one visual filter for the editor and turns it into the VisualM.FilterParameters map
 * that the rendering layer consumes. The outer class adds a timeline range, a duration and key
 * frames to the adjustment fields held by BaseVisualFilterConfig. Its build method writes the
 * mapped effect type and the common keys, and each nested subclass that overrides build calls it
 * first and appends its own keys, except AntiShake, which starts a fresh map. The base class
 * writes a tagged, versioned parcel block, and most subclasses append their own fields after it
 * and read them back in the same order. Many subclasses copy themselves by writing to a temporary
 * parcel and reading it back, so a field left out of writeToParcel and readFromParcel is also lost
 * in their copies.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.internal.ZoomMath;
import com.alvaza.utils.MiscUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import package_filter.CurveHelper;
import package_filter.FilterEffectRegistry;
import package_filter.HslParams;
import package_filter.LightShadowParams;

/**
 * Holds one filter's settings on top of the fields BaseVisualFilterConfig keeps, such as mId,
 * mDefaultValue and mBrightness. It adds a timeline range in seconds, a duration and key frames,
 * and flattens everything into a parcel or into a FilterParameters map.
 */
@Keep
public class VisualFilterConfig extends BaseVisualFilterConfig implements Parcelable {

    /**
     * Rebuilds a plain VisualFilterConfig through the Parcel constructor, which reads only the
     * base block. Each nested subclass declares its own CREATOR so that the extra fields it writes
     * after the base block are read back as well.
     */
    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel source) {
            return new VisualFilterConfig(source);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };
    /**
     * Ids for the three asset filters whose parameters come from their own helpers. For these ids
     * build stops right after the timeline and duration, so none of the common colour keys or file
     * paths are added.
     */
    public static final int ASSET_FILTER_ID_HSL = 66070;
    public static final int ASSET_FILTER_ID_RGB = 66071;
    public static final int ASSET_FILTER_ID_HL_SHADOW = 66072;
    /**
     * FILTER_ID_COLD, FILTER_ID_WARM and FILTER_ID_NORMAL all hold 0, so an id of 0 cannot tell
     * these three apart.
     */
    @Deprecated
    public static final int FILTER_ID_COLD = 0;
    @Deprecated
    public static final int FILTER_ID_WARM = 0;
    public static final int FILTER_ID_NORMAL = 0;
    public static final int FILTER_ID_GRAY = 1;
    public static final int FILTER_ID_SEPIA = 2;
    /**
     * Only FILTER_ID_LOOKUP, FILTER_ID_3D_LUT_CUBE and FILTER_ID_PAG make build pass
     * mFilterFilePath on: the first under lookupfilterpath, the other two under resourcePath.
     */
    public static final int FILTER_ID_LOOKUP = 65537;
    public static final int FILTER_ID_3D_LUT_CUBE = 65538;
    public static final int FILTER_ID_PAG = 65539;
    public static final int FILTER_ID_GAUSSIAN_BLUR = 65548; //高斯模糊
    public static final int FILTER_ID_BEAUTIFY = 65549; //美颜
    public static final int FILTER_ID_ECHO = 65557;
    /**
     * build compares the mapped effect type against this value and falls back to type 0 when no
     * default value has been set.
     */
    public static final int FILTER_ID_VIGNETTE = 65553;//暗角
    public static final int FILTER_ID_PIXELATE = 65554;//像素化
    @Deprecated
    public static final int FILTER_ID_ACV_START = 5;
    /**
     * Used only by the Panorama constructor; being private, it is not offered to callers as a
     * public id.
     */
    private static final int FILTER_ID_PANORAMA = 7;
    private static final String TAG = "VisualFilterConfig";
    /**
     * VER_TAG opens every stream that writeToParcel produces, and VER states which optional groups
     * follow. readFromParcel uses both to accept streams of any version from 1 up, as well as
     * tagless streams that begin directly with the id.
     */
    private static final String VER_TAG = "200108VisualFilter";
    private static final int VER = 7;
    /**
     * NaN marks start, end and duration as unset. build forwards none of them while they stay NaN,
     * because every comparison with NaN is false and the duration is tested with isNaN.
     */
    private float mStartTime = Float.NaN;
    private float mEndTime = Float.NaN;
    private float mDuration = Float.NaN;
    /**
     * Serialized as a typed list from version 6 on and cleared by resetParams; the list object is
     * held exactly as it was passed in.
     */
    private List<VisualFilterConfigKeyFrame> mKeyFrames;
    /**
     * Filled at construction with the runtime class name, for example
     * com.alvaza.models.VisualFilterConfig$BlurConfig for a blur config. It is not written to the
     * parcel, so copies get it from their own field initializer.
     */
    public String type = getClass().getName();

    /**
     * Stored in seconds as given; build converts it with MiscUtils.s2ms, and a NaN value keeps it
     * out of the parameters.
     */
    public float getDuration() {
        return mDuration;
    }

    /**
     * Returns this so setters can be chained; no range check is made here.
     */
    public VisualFilterConfig setDuration(float duration) {
        this.mDuration = duration;
        return this;
    }

    public float getEndTime() {
        return mEndTime;
    }

    public float getStartTime() {
        return mStartTime;
    }

    /**
     * @param startTime 作用范围开始时间，单位s
     * @param endTime   作用范围结束时间，单位s
     */
    public VisualFilterConfig setTimelineRange(float startTime, float endTime) {
        // Both values are stored unchecked. build forwards the range only when end is strictly
        // greater than start and start is not negative: 1 to 3 is forwarded, while 3 to 1 or -1 to
        // 2 is kept here but never sent.
        mStartTime = startTime;
        mEndTime = endTime;
        return this;
    }


    /**
     * 获取未知滤镜关键帧
     */

    public List<VisualFilterConfigKeyFrame> getKeyFrames() {
        // Returns the stored list itself, or null when none was set or after resetParams, so
        // callers must handle null.
        return mKeyFrames;
    }

    /**
     * 未知滤镜关键帧
     */
    public void setKeyFrames(List<VisualFilterConfigKeyFrame> keyFrames) {
        // Keeps the reference, so writeToParcel later writes whatever the list holds at that
        // moment.
        this.mKeyFrames = keyFrames;

    }


    /**
     * Builds the engine parameters in a fixed order: the effect type from the id, the optional
     * timeline and duration, an early return for the asset ids, the common adjustment keys, and
     * then the file path for file-based ids. Subclasses add their own keys to the map this
     * returns.
     */
    public VisualM.FilterParameters build() {
        VisualM.FilterParameters parameters = new VisualM.FilterParameters();
        // FilterEffectRegistry turns the config id into the effect type the engine uses. The
        // vignette check below compares against this mapped value, while the asset and file checks
        // use getId().
        parameters.filterType = FilterEffectRegistry.getEffectId(getId());
        // Needs a real range. NaN on either side fails the comparison, so a config whose range was
        // never set sends none.
        if (mEndTime > mStartTime && mStartTime >= 0) {
            parameters.setTimelineRange(MiscUtils.s2ms(mStartTime), MiscUtils.s2ms(mEndTime));
        }


        if (!Float.isNaN(mDuration)) {
            parameters.setDuration(MiscUtils.s2ms(mDuration));
        }

        // 66070, 66071 and 66072 equal ASSET_FILTER_ID_HSL, ASSET_FILTER_ID_RGB and
        // ASSET_FILTER_ID_HL_SHADOW. Their subclasses append their own keys after this early
        // return, so none of the adjustment or path keys below reach them.
        if ((66070 == getId()) || (66071 == getId()) || (66072 == getId())) {
            return parameters;//其它参数无效
        }

        // A vignette with no default value is sent as type 0 instead of the vignette effect; the
        // adjustment keys below are still added.
        if (parameters.filterType == FILTER_ID_VIGNETTE && Float.isNaN(mDefaultValue)) {
            parameters.filterType = 0;
        }

        // Each adjustment goes out under a fixed key. Brightness, contrast, saturation,
        // temperature, tint, shadows, highlights and graininess pass through ZoomMath first, so
        // the value sent differs from the field. Default, exposure, vibrance, light sensation,
        // fade, hue, feather and sharpen are sent unchanged.
        parameters.put("default", mDefaultValue);
        parameters.put("brightness", ZoomMath.scaleBy03(mBrightness));
        parameters.put("contrast", ZoomMath.mapSignedZoom(mContrast));
        parameters.put("exposure", mExposure);
        parameters.put("saturation", ZoomMath.addOne(mSaturation));
        parameters.put("vibrance", mVibrance);
        parameters.put("temperature", ZoomMath.scaleBy03Alt(mTemperature));
        parameters.put("tint", ZoomMath.scaleBy07(mTintValue));
        parameters.put("shadows", ZoomMath.halve(mShadowsValue));
        parameters.put("highlights", ZoomMath.scaleBy3(mHighlightsValue));
        parameters.put("graininess", ZoomMath.scaleBy05(mGraininess));
        parameters.put("lightsensation", mLightSensation);
        parameters.put("fadeColor", mFade);
        parameters.put("hueAdjust", mHueAdjust);
        parameters.put("feather", mFeatherX);
        parameters.put("sharpen", mSharpenValue);

        // A null or empty path is skipped, and a path on any other id is ignored. For the three
        // file ids the default value is also applied through setDefaultValue, besides the default
        // key above.
        if (!TextUtils.isEmpty(mFilterFilePath)) {
            if (getId() == FILTER_ID_LOOKUP) {
                parameters.put("lookupfilterpath", mFilterFilePath);
                parameters.setDefaultValue(mDefaultValue);
            } else if (getId() == FILTER_ID_3D_LUT_CUBE || getId() == FILTER_ID_PAG) {
                parameters.put("resourcePath", mFilterFilePath);
                parameters.setDefaultValue(mDefaultValue);
            }
        }
        return parameters;
    }

    /**
     * No-arg constructor used by copy and by nested classes that fill their fields themselves,
     * such as the blur, chroma key, anti-shake and parcel-reading constructors.
     */
    private VisualFilterConfig() {
    }

    /**
     * These constructors only forward to BaseVisualFilterConfig, which decides what each argument
     * sets.
     */
    public VisualFilterConfig(int id) {
        super(id);
    }

    public VisualFilterConfig(int id, float[] cmyk) {
        super(id, cmyk);
    }

    public VisualFilterConfig(int id, float cmykCMYK) {
        super(id, cmykCMYK);
    }

    public VisualFilterConfig(int id, int value) {
        super(id, value);
    }

    public VisualFilterConfig(int id, float brightness, float exposure, float contrast, float saturation, float temperature) {
        super(id, brightness, exposure, contrast, saturation, temperature);
    }

    public VisualFilterConfig(int id, String lutFilePath) {
        super(id, lutFilePath);
    }

    /**
     * key 与 资源绑定
     */
    @Deprecated
    public VisualFilterConfig(String moduleBindName) {
        super(moduleBindName);
    }

    /**
     * Reads only the base block. A parcel that also holds a subclass's extra fields must be read
     * through that subclass's CREATOR, or those fields stay unread.
     */
    public VisualFilterConfig(Parcel in) {
        readFromParcel(in);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rounds every point in the array in place. A null element throws, so arrays passed here must
     * be fully filled.
     */
    private static void formatArr(PointF[] arr) {
        for (PointF pointF : arr) {
            formatItem(pointF);
        }
    }

    /**
     * Rounds x and y to three decimals, half up, starting from the exact binary value of the
     * float: 0.4567 becomes 0.457 and -0.1234 becomes -0.123. The point is changed in place, not
     * replaced.
     */
    private static void formatItem(PointF p) {
        BigDecimal x = new BigDecimal(p.x)
                .setScale(3, RoundingMode.HALF_UP);
        BigDecimal y = new BigDecimal(p.y)
                .setScale(3, RoundingMode.HALF_UP);
        p.set(x.floatValue(), y.floatValue());
    }

    /**
     * Copies the base fields one by one into an object made with the private constructor, writing
     * mId directly without going through setId. The key-frame list is a new list holding the same
     * elements. A field added to the base class must also be added here, or copies will not carry
     * it.
     */
    public VisualFilterConfig copy() {
        VisualFilterConfig copy = new VisualFilterConfig();
        copy.mId = mId;
        copy.mDefaultValue = mDefaultValue;
        copy.mBrightness = mBrightness;
        copy.mExposure = mExposure;
        copy.mContrast = mContrast;
        copy.mSaturation = mSaturation;
        copy.mVibrance = mVibrance;
        copy.mTemperature = mTemperature;
        copy.mSharpenValue = mSharpenValue;
        copy.mFilterFilePath = mFilterFilePath;
        copy.mFeatherX = mFeatherX;
        copy.mDefaultIntegerValue = mDefaultIntegerValue;
        copy.mStartTime = mStartTime;
        copy.mEndTime = mEndTime;
        copy.mTintValue = mTintValue;
        copy.mHighlightsValue = mHighlightsValue;
        copy.mShadowsValue = mShadowsValue;
        copy.mGraininess = mGraininess;
        copy.mLightSensation = mLightSensation;
        copy.mFade = mFade;
        copy.mHueAdjust = mHueAdjust;
        copy.mDuration = mDuration;
        if (mKeyFrames != null) {
            copy.mKeyFrames = new ArrayList<>(mKeyFrames);
        }
        return copy;
    }

    @Override
    public String toString() {
        // Includes the identity hash so that two configs with equal values can still be told apart
        // in logs.
        return "VisualFilterConfig{" +
                " hash=" + hashCode() +
                ", super='" + super.toString() + '\'' +
                '}';
    }

    /**
     * Clears the key frames after the base reset. The timeline range and duration are private to
     * this class, so the base reset cannot touch them and they stay as they were.
     */
    @Override
    public void resetParams() {
        super.resetParams();
        mKeyFrames = null;
    }

    /**
     * Writes the tag and version, then the optional groups newest first: hue adjust (7), key
     * frames (6), graininess, light sensation and fade (5), tint, shadows and highlights (4),
     * start and end (3), the integer default (2) and sharpen (1). It ends with the fixed block
     * that starts at the id. A new field goes at the front with a higher VER and a matching check
     * in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(mHueAdjust);

        // writeTypedList accepts a null list, and createTypedArrayList on the read side turns it
        // back into null.
        dest.writeTypedList(mKeyFrames);

        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);


        dest.writeFloat(mTintValue);
        dest.writeFloat(mShadowsValue);
        dest.writeFloat(mHighlightsValue);
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
        dest.writeInt(mDefaultIntegerValue);
        dest.writeFloat(mSharpenValue);

        dest.writeInt(mId);
        dest.writeFloat(mBrightness);
        dest.writeFloat(mExposure);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mDefaultValue);
        dest.writeString(mFilterFilePath);
        dest.writeFloat(mFeatherX);


    }

    public void readFromParcel(Parcel source) {
        // Remembers where the stream starts so that a tagless stream can be rewound and read from
        // its first int.
        int nowhere = source.dataPosition();
        String tag = source.readString();
        if (VER_TAG.equals(tag)) {
            int VERCode = source.readInt();
            // Each check reads one group only when the writer's version includes it; a version-3
            // stream skips the first four groups and begins with start and end. The checks must
            // stay in this descending order because the groups are stored newest first.
            if (VERCode >= 7) {
                mHueAdjust = source.readFloat();
            }

            if (VERCode >= 6) {
                mKeyFrames = source.createTypedArrayList(VisualFilterConfigKeyFrame.CREATOR);
            }

            if (VERCode >= 5) {
                mGraininess = source.readFloat();
                mLightSensation = source.readFloat();
                mFade = source.readFloat();
            }
            if (VERCode >= 4) {
                mTintValue = source.readFloat();
                mShadowsValue = source.readFloat();
                mHighlightsValue = source.readFloat();
            }
            if (VERCode >= 3) {
                mStartTime = source.readFloat();
                mEndTime = source.readFloat();
            }
            if (VERCode >= 2) {
                mDefaultIntegerValue = source.readInt();
            }
            if (VERCode >= 1) {
                mSharpenValue = source.readFloat();
            }
        } else {
            // With no tag, the position is rewound because readString consumed data, and only the
            // fixed block is read. The fields from the optional groups keep their current values.
            source.setDataPosition(nowhere);
        }
        // The fixed block is read in every case and must match the tail of writeToParcel field for
        // field; one extra or missing read shifts every value after it.
        mId = source.readInt();
        mBrightness = source.readFloat();
        mExposure = source.readFloat();
        mContrast = source.readFloat();
        mSaturation = source.readFloat();
        mTemperature = source.readFloat();
        mDefaultValue = source.readFloat();
        mFilterFilePath = source.readString();
        mFeatherX = source.readFloat();
    }


    /**
     * This and the overrides below only narrow the return type to VisualFilterConfig for chaining;
     * the values are stored by BaseVisualFilterConfig.
     */
    @Override
    public VisualFilterConfig setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    @Deprecated
    public VisualFilterConfig setWhiteBalance(float value) {
        super.setWhiteBalance(value);
        return this;
    }

    @Override
    public VisualFilterConfig setTint(float tint) {
        super.setTint(tint);
        return this;
    }

    @Override
    public VisualFilterConfig setTemperature(float temperature) {
        super.setTemperature(temperature);
        return this;
    }

    @Override
    public VisualFilterConfig setSharpen(float sharpen) {
        super.setSharpen(sharpen);
        return this;
    }

    @Override
    public VisualFilterConfig setShadows(float shadows) {
        super.setShadows(shadows);
        return this;
    }

    @Override
    public VisualFilterConfig setSaturation(float saturation) {
        super.setSaturation(saturation);
        return this;
    }

    @Override
    public VisualFilterConfig setLightSensation(float ls) {
        super.setLightSensation(ls);
        return this;
    }

    @Override
    public VisualFilterConfig setHueAdjust(float hueAdjust) {
        super.setHueAdjust(hueAdjust);
        return this;
    }

    @Override
    public VisualFilterConfig setHighlights(float highlights) {
        super.setHighlights(highlights);
        return this;
    }

    @Override
    public VisualFilterConfig setGraininess(float graininess) {
        super.setGraininess(graininess);
        return this;
    }

    @Override
    public VisualFilterConfig setFilterFilePath(String filterFilePath) {
        super.setFilterFilePath(filterFilePath);
        return this;
    }

    @Override
    public VisualFilterConfig setFeatherX(float feather) {
        super.setFeatherX(feather);
        return this;
    }

    @Override
    public VisualFilterConfig setFade(float fade) {
        super.setFade(fade);
        return this;
    }

    @Override
    public VisualFilterConfig setExposure(float exposure) {
        super.setExposure(exposure);
        return this;
    }

    @Override
    public VisualFilterConfig setDefaultValue(float defaultValue) {
        super.setDefaultValue(defaultValue);
        return this;
    }

    @Override
    public VisualFilterConfig setDefaultValue(int defaultValue) {
        super.setDefaultValue(defaultValue);
        return this;
    }

    @Override
    public VisualFilterConfig setContrast(float contrast) {
        super.setContrast(contrast);
        return this;
    }

    @Override
    public VisualFilterConfig setBrightness(float brightness) {
        super.setBrightness(brightness);
        return this;
    }

    /**
     * Panorama view with id 7 that adds view rotation, scale and viewport aspect ratio to the base
     * parameters. Rotation is kept in radians and exposed in degrees.
     */
    public static class Panorama extends VisualFilterConfig {

        public static final Creator<Panorama> CREATOR = new Creator<Panorama>() {
            @Override
            public Panorama createFromParcel(Parcel in) {
                return new Panorama(in);
            }

            @Override
            public Panorama[] newArray(int size) {
                return new Panorama[size];
            }
        };

        /**
         * setScale keeps scale in [0.8, 10] and aspectRatio at 0.001 or more; rotate holds the x
         * and y angles in radians.
         */
        private float scale, aspectRatio;
        private final PointF rotate = new PointF();

        /**
         * Starts at scale 1 and aspect ratio 1, which both pass the clamps unchanged, with no
         * rotation.
         */
        public Panorama() {
            super(FILTER_ID_PANORAMA);
            setScale(1.f, 1.f);
        }

        /**
         * Runs the no-arg constructor first so that rotate and the defaults exist, then overwrites
         * everything, the id included, from the parcel.
         */
        public Panorama(Parcel parcel) {
            this();
            readFromParcel(parcel);
        }

        /**
         * Base keys come first; viewRotate carries the radians, not the degrees that the getters
         * return.
         */
        @Override
        public VisualM.FilterParameters build() {
            final VisualM.FilterParameters data = super.build();
            data.put("viewRotate", rotate);
            data.put("aspectRatio", aspectRatio);
            data.put("scale", scale);
            return data;
        }

        /**
         * Converts back to degrees, so after setRotate(90, 0) this returns 90 within float
         * rounding.
         */
        public float getRotateX() {
            return EditorUtils.radiansToDegrees(rotate.x);
        }

        public float getRotateY() {
            return EditorUtils.radiansToDegrees(rotate.y);
        }

        public float getScale() {
            return scale;
        }

        public float getViewportAspectRatio() {
            return aspectRatio;
        }

        /**
         * Reads the four Panorama floats after the base block, in the order writeToParcel appends
         * them.
         */
        @Override
        public void readFromParcel(Parcel parcel) {
            super.readFromParcel(parcel);
            scale = parcel.readFloat();
            aspectRatio = parcel.readFloat();
            rotate.x = parcel.readFloat();
            rotate.y = parcel.readFloat();
        }

        /**
         * Clamps each angle to [-180, 180] degrees before converting, so 250 is stored as 180
         * degrees, that is π radians.
         */
        public Panorama setRotate(float x, float y) {
            x = Math.max(-180.f, x);
            x = Math.min(180.f, x);
            y = Math.max(-180.f, y);
            y = Math.min(180.f, y);
            rotate.set(
                    EditorUtils.degreesToRadians(x),
                    EditorUtils.degreesToRadians(y));
            return this;
        }

        /**
         * scale is clamped to [0.8, 10], so 0.5 gives 0.8 and 12 gives 10. aspectRatio has only
         * the lower bound 0.001, which also turns a zero or negative input into 0.001.
         */
        public Panorama setScale(float scale, float aspectRatio) {
            scale = Math.max(0.8f, scale);
            this.scale = Math.min(10f, scale);
            aspectRatio = Math.max(0.001f, aspectRatio);
            this.aspectRatio = aspectRatio;
            return this;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Appends scale, aspect ratio and the two rotation angles after the base block.
            super.writeToParcel(dest, flags);
            dest.writeFloat(scale);
            dest.writeFloat(aspectRatio);
            dest.writeFloat(rotate.x);
            dest.writeFloat(rotate.y);
        }

        /**
         * Copies by writing to a temporary parcel, rewinding it to 0 and reading it back, which
         * carries every serialized field. The parcel is recycled afterwards, and fields that are
         * not serialized, such as type, come from the new object's initializers.
         */
        @Override
        public Panorama copy() {
            final Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            final Panorama copy = new Panorama(parcel);
            parcel.recycle();
            return copy;
        }
    }

    /**
     * Blur filter in three kinds. Gaussian blur uses the base default value as its strength and
     * sends only the base keys, while radial and edge blur add a center, a strength and an inner
     * radius. The kind also picks the id at construction.
     */
    public static class BlurConfig extends VisualFilterConfig {

        public static final Creator<VisualFilterConfig.BlurConfig> CREATOR = new Creator<VisualFilterConfig.BlurConfig>() {
            @Override
            public VisualFilterConfig.BlurConfig createFromParcel(Parcel in) {
                return new VisualFilterConfig.BlurConfig(in);
            }

            @Override
            public VisualFilterConfig.BlurConfig[] newArray(int size) {
                return new VisualFilterConfig.BlurConfig[size];
            }
        };
        /**
         * 模糊类型
         */
        private BlurType blurType = BlurType.RADIAL;
        /**
         * 模糊中心点，默认中心点
         */
        private final PointF centerPointF = new PointF(0.5f, 0.5f);
        /**
         * 模糊强度
         */
        private float strength = 0.1f;
        /**
         * 镂空半径，默认0
         */
        private float innerRadius = 0.0f;

        /**
         * 关键帧列表
         */
        private List<BlurKeyframe> frameList;

        /**
         * GAUSSIAN gets FILTER_ID_GAUSSIAN_BLUR and the other two kinds share 65563. setId runs
         * before blurType is assigned, while the field still holds its RADIAL initial value.
         */
        public BlurConfig(VisualFilterConfig.BlurConfig.BlurType blurType) {
            setId(blurType == BlurType.GAUSSIAN ? FILTER_ID_GAUSSIAN_BLUR : 65563);
            this.blurType = blurType;
        }

        /**
         * Radial blur always sends innerRadius 0, whatever setInnerRadius stored, and only edge
         * blur sends the stored value. The center goes out as the PointF field itself.
         */
        @Override
        public VisualM.FilterParameters build() {
            if (blurType == BlurType.GAUSSIAN) {
                return super.build();
            }
            VisualM.FilterParameters parameters = super.build();
            if (blurType == BlurType.RADIAL) {
                parameters.put("innerRadius", 0);
            } else {
                parameters.put("innerRadius", innerRadius);
            }
            parameters.put("center", centerPointF);
            parameters.put("strength", strength);
            return parameters;
        }

        /**
         * Uses the private no-arg base constructor, so the field defaults apply first and are then
         * replaced from the parcel, the id included.
         */
        public BlurConfig(Parcel in) {
            readFromParcel(in);
        }

        public List<BlurKeyframe> getFrameList() {
            return frameList;
        }

        /**
         * Stores the list as given; writeToParcel writes it as a typed list and readFromParcel
         * reads it back as a new list.
         */
        public VisualFilterConfig.BlurConfig setFrameList(List<BlurKeyframe> keyframeList) {
            this.frameList = keyframeList;
            return this;
        }

        public BlurType getBlurType() {
            return blurType;
        }

        /**
         * 获取模糊中心
         */
        public PointF getCenterPointF() {
            return centerPointF;
        }

        /**
         * 设置模糊中心
         */
        public VisualFilterConfig.BlurConfig setCenterPointF(PointF centerPointF) {
            // Copies the coordinates into the existing center point rather than keeping the
            // caller's PointF; a null argument throws.
            return setCenterPointF(centerPointF.x, centerPointF.y);
        }

        /**
         * 设置模糊中心
         */
        public VisualFilterConfig.BlurConfig setCenterPointF(float centerX, float centerY) {
            // Each coordinate is clamped to [0, 1], so (1.4, -0.2) becomes (1, 0).
            this.centerPointF.set(Math.max(0.0f, Math.min(centerX, 1.0f)),
                    Math.max(0.0f, Math.min(centerY, 1.0f)));
            return this;
        }

        /**
         * Gaussian blur keeps its strength in the base default value; the other kinds use the
         * strength field.
         */
        public float getIntensity() {
            if (blurType == BlurType.GAUSSIAN) {
                return this.getDefaultValue();
            }
            return this.strength;
        }

        /**
         * For Gaussian blur the value goes to setDefaultValue unclamped; for the other kinds it is
         * clamped to [0, 1], so 1.5 becomes 1.
         */
        public VisualFilterConfig.BlurConfig setIntensity(float intensity) {
            if (blurType == BlurType.GAUSSIAN) {
                this.setDefaultValue(intensity);
                return this;
            }
            this.strength = Math.max(0.0f, Math.min(1.0f, intensity));
            return this;
        }

        public float getInnerRadius() {
            return innerRadius;
        }

        public VisualFilterConfig.BlurConfig setInnerRadius(float innerRadius) {
            // Clamped to [0, 1]; build sends it only for edge blur.
            this.innerRadius = Math.max(0.0f, Math.min(innerRadius, 1.0f));
            return this;
        }


        @Override
        public String toString() {
            return "BlurConfig{" +
                    "mBlurType=" + blurType +
                    ", centerPointF=" + centerPointF +
                    ", strength=" + strength +
                    ", innerRadius=" + innerRadius +
                    ", mKeyframeList=" + frameList +
                    ", super=" + super.toString() +
                    '}';
        }

        @Override
        public void readFromParcel(Parcel parcel) {
            // Reads the center, strength, inner radius, kind and key frames after the base block.
            // The center goes through setCenterPointF, so it is clamped again and the field keeps
            // its own PointF.
            super.readFromParcel(parcel);
            PointF centerPointF = parcel.readParcelable(PointF.class.getClassLoader());
            setCenterPointF(centerPointF.x, centerPointF.y);
            this.strength = parcel.readFloat();
            this.innerRadius = parcel.readFloat();
            // The kind is stored by ordinal, so the order of EDGES, GAUSSIAN and RADIAL is part of
            // the stream format; reordering or inserting constants changes what existing streams
            // decode to.
            this.blurType = BlurType.values()[parcel.readInt()];
            this.frameList = parcel.createTypedArrayList(BlurKeyframe.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written in the same order that readFromParcel reads: center, strength, inner radius,
            // kind ordinal, key frames.
            out.writeParcelable(centerPointF, flags);
            out.writeFloat(strength);
            out.writeFloat(innerRadius);
            out.writeInt(blurType.ordinal());
            out.writeTypedList(frameList);
        }

        /**
         * Same temporary-parcel round trip as Panorama; the copy gets its own center point and a
         * new key-frame list.
         */
        @Override
        public VisualFilterConfig.BlurConfig copy() {
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            VisualFilterConfig.BlurConfig copy = new VisualFilterConfig.BlurConfig(parcel);
            parcel.recycle();
            return copy;
        }

        public enum BlurType {
            EDGES,//边缘模糊
            GAUSSIAN,//高斯模糊
            RADIAL //径向模糊

        }
    }

    /**
     * 磨皮美白
     */
    public static class SkinBeauty extends VisualFilterConfig {

        public static final Creator<SkinBeauty> CREATOR = new Creator<SkinBeauty>() {
            @Override
            public SkinBeauty createFromParcel(Parcel in) {
                return new SkinBeauty(in);
            }

            @Override
            public SkinBeauty[] newArray(int size) {
                return new SkinBeauty[size];
            }
        };
        /**
         * NaN marks each extra strength as unset; build leaves unset ones out and isValid treats
         * them as not contributing.
         */
        private float whitening = Float.NaN;
        private float ruddy = Float.NaN;

        private float beautyDetail = Float.NaN;

        /**
         * Defaults to a beauty strength of 0.6, stored as the base default value, and whitening
         * 0.3, with ruddy and detail left unset.
         */
        public SkinBeauty() {
            this(0.6f);
            setWhitening(0.3f);
        }

        /**
         * The beauty strength is the base default value, so getBeauty and getDefaultValue read the
         * same number.
         */
        public SkinBeauty(float beauty) {
            super(FILTER_ID_BEAUTIFY);
            this.setBeauty(beauty);
        }

        /**
         * The three fields start at NaN from their initializers and are then read from the parcel.
         */
        public SkinBeauty(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public VisualFilterConfig.SkinBeauty setId(int id) {
            // Only FILTER_ID_BEAUTIFY and 65550 are accepted; any other id is ignored without
            // error, and this is returned unchanged.
            if (id != FILTER_ID_BEAUTIFY && id != 65550) {
                return this;
            }
            return (VisualFilterConfig.SkinBeauty) super.setId(id);
        }

        /**
         * default 美化强度
         * whitening 美白强度
         * ruddy 红润强度
         * detail 细节强度
         */
        @Override
        public VisualM.FilterParameters build() {
            // Base keys come first, so the beauty strength goes out as default; each extra key is
            // added only when its value is not NaN.
            VisualM.FilterParameters parameters = super.build();
            if (!Float.isNaN(whitening)) {
                parameters.put("whitening", whitening);
            }
            if (!Float.isNaN(ruddy)) {
                parameters.put("ruddy", ruddy);
            }
            if (!Float.isNaN(beautyDetail)) {
                parameters.put("detail", beautyDetail);
            }
            return parameters;
        }

        /**
         * Copies through the setters, so an id other than the two accepted ones leaves this
         * object's id as it was.
         */
        public SkinBeauty copyValue(SkinBeauty sf) {
            this.setId(sf.getId());
            this.setBeauty(sf.getBeauty());
            this.setRuddy(sf.getRuddy());
            this.setWhitening(sf.getWhitening());
            this.setBeautyDetail(sf.getBeautyDetail());
            return this;
        }

        public float getBeauty() {
            return getDefaultValue();
        }

        public SkinBeauty setBeauty(float beauty) {
            this.setDefaultValue(beauty);
            return this;
        }

        public float getWhitening() {
            return whitening;
        }

        /**
         * 美白
         */
        public SkinBeauty setWhitening(float whitening) {
            this.whitening = whitening;
            return this;
        }

        public float getRuddy() {
            return ruddy;
        }

        /**
         * 红润
         */
        public SkinBeauty setRuddy(float ruddy) {
            this.ruddy = ruddy;
            return this;
        }

        public float getBeautyDetail() {
            return beautyDetail;
        }

        /**
         * 细节强度
         */
        public SkinBeauty setBeautyDetail(float beautyDetail) {
            this.beautyDetail = beautyDetail;
            return this;
        }

        @Override
        public boolean isValid() {
            // True when whitening, ruddy or detail is set and non-zero; the beauty strength alone,
            // even non-zero, does not count. The no-arg constructor already gives true through
            // whitening 0.3.
            return (!Float.isNaN(whitening) && whitening != 0) || (!Float.isNaN(ruddy) && ruddy != 0) || (!Float.isNaN(beautyDetail) && beautyDetail != 0);
        }

        @Override
        public String toString() {
            return "SkinBeauty{" +
                    "mWhitening=" + whitening +
                    ", mRuddy=" + ruddy +
                    ", mDetail=" + beautyDetail +
                    ", super=" + super.toString() +
                    '}';
        }

        @Override
        public void readFromParcel(Parcel parcel) {
            // Reads three floats after the base block, in the order writeToParcel writes them.
            super.readFromParcel(parcel);
            whitening = parcel.readFloat();
            ruddy = parcel.readFloat();
            beautyDetail = parcel.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(whitening);
            out.writeFloat(ruddy);
            out.writeFloat(beautyDetail);
        }

        @Override
        public SkinBeauty copy() {
            // Builds a new object from the beauty strength and copies the three extra values
            // directly; the id is the FILTER_ID_BEAUTIFY set by the constructor, and only these
            // four values come from this object.
            final SkinBeauty copy = new SkinBeauty(getBeauty());
            copy.whitening = whitening;
            copy.ruddy = ruddy;
            copy.beautyDetail = beautyDetail;
            return copy;
        }
    }

    /**
     * Highlight and shadow adjustment using ASSET_FILTER_ID_HL_SHADOW. The base build stops early
     * for this id, and LightShadowParams then adds the two mode and value pairs.
     */
    public static class HighLightShadow extends VisualFilterConfig {


        public static final Creator<HighLightShadow> CREATOR = new Creator<HighLightShadow>() {
            @Override
            public HighLightShadow createFromParcel(Parcel in) {
                return new HighLightShadow(in);
            }

            @Override
            public HighLightShadow[] newArray(int size) {
                return new HighLightShadow[size];
            }
        };

        /**
         * Modes and values start at 0 and are passed on without any range check.
         */
        private int lightMode = 0;
        private float lightValue = 0.0f;
        private int shadowMode = 0;
        private float shadowValue = 0.0f;

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters parameters = super.build();
            LightShadowParams.putLightShadowParams(parameters, lightMode, lightValue, shadowMode, shadowValue);

            return parameters;
        }

        public HighLightShadow(Parcel in) {
            // this() sets the asset id before the parcel is read, and the read then replaces it
            // with the stored id.
            this();
            readFromParcel(in);
        }

        public HighLightShadow() {
            super(ASSET_FILTER_ID_HL_SHADOW);
        }

        public int getLightMode() {
            return lightMode;
        }

        public void setLightMode(int lightMode) {
            this.lightMode = lightMode;
        }

        public float getLightValue() {
            return lightValue;
        }

        public void setLightValue(float lightValue) {
            this.lightValue = lightValue;
        }

        public int getShadowMode() {
            return shadowMode;
        }

        public void setShadowMode(int shadowMode) {
            this.shadowMode = shadowMode;
        }

        public float getShadowValue() {
            return shadowValue;
        }

        public void setShadowValue(float shadowValue) {
            this.shadowValue = shadowValue;
        }

        @Override
        public VisualFilterConfig.HighLightShadow copy() {
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            VisualFilterConfig.HighLightShadow copy = new VisualFilterConfig.HighLightShadow(parcel);
            parcel.recycle();
            return copy;
        }

        public boolean isDefault() {
            return lightMode != 0 || lightValue != 0 || shadowMode != 0 || shadowValue != 0;
        }

        @Override
        public boolean isValid() {
            // Valid only while the id is still the highlight/shadow asset id and at least one of
            // the two values is non-zero; non-zero modes alone do not count.
            if (mId == ASSET_FILTER_ID_HL_SHADOW) {
                return lightValue != 0 || shadowValue != 0;
            }
            return false;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Appends mode and value for the light side, then for the shadow side; readFromParcel
            // reads them in the same order.
            super.writeToParcel(dest, flags);
            dest.writeInt(lightMode);
            dest.writeFloat(lightValue);
            dest.writeInt(shadowMode);
            dest.writeFloat(shadowValue);
        }

        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            lightMode = source.readInt();
            lightValue = source.readFloat();
            shadowMode = source.readInt();
            shadowValue = source.readFloat();
        }

        @Override
        public String toString() {
            return "HighLightShadow{" +
                    ", lightMode=" + lightMode +
                    ", lightValue=" + lightValue +
                    ", shadowMode=" + shadowMode +
                    ", shadowValue=" + shadowValue +
                    ", super=" + super.toString() +
                    '}';
        }
    }

    /**
     * VisualFilterConfig.RGB rgb = new VisualFilterConfig.RGB();
     * rgb.setRedPoints(new PointF[] {new PointF(0.0f,0.0f), new PointF(1.0f, 1.0f)});
     * rgb.setGreenPoints(new PointF[] {new PointF(0.0f,0.0f), new PointF(1.0f, 1.0f)});
     * rgb.setBluePoints(new PointF[] {new PointF(0.0f,0.0f), new PointF(1.0f, 1.0f)});
     * rgb.setBrightPoints(new PointF[] {new PointF(0.0f,0.0f), new PointF(1.0f, 1.0f)});
     */
    public static class RGB extends VisualFilterConfig {


        public static final Creator<RGB> CREATOR = new Creator<RGB>() {
            @Override
            public RGB createFromParcel(Parcel in) {
                return new RGB(in);
            }

            @Override
            public RGB[] newArray(int size) {
                return new RGB[size];
            }
        };

        /**
         * One list of control points per curve. The setters replace the contents but keep the same
         * list objects, while readFromParcel replaces the lists.
         */
        private List<PointF> redPoints = new ArrayList<>();
        private List<PointF> greenPoints = new ArrayList<>();
        private List<PointF> bluePoints = new ArrayList<>();
        private List<PointF> brightPoints = new ArrayList<>();

        public RGB() {
            super(ASSET_FILTER_ID_RGB);
        }

        public RGB(Parcel in) {
            this();
            readFromParcel(in);
        }

        @Override
        public VisualM.FilterParameters build() {
            // The base adds only the type, timeline and duration for this asset id; CurveHelper
            // then adds the four point lists.
            VisualM.FilterParameters parameters = super.build();
            CurveHelper.putCurveParameters(parameters, redPoints, greenPoints, bluePoints, brightPoints);
            return parameters;
        }

        public List<PointF> getRedPoints() {
            return redPoints;
        }

        /**
         * Clears first, so null or an empty array leaves the red curve empty; otherwise the list
         * holds the caller's PointF objects, not copies of them.
         */
        public void setRedPoints(PointF[] redPoints) {
            this.redPoints.clear();
            if (redPoints != null && redPoints.length > 0) {
                this.redPoints.addAll(Arrays.asList(redPoints));
            }
        }

        public List<PointF> getGreenPoints() {
            return greenPoints;
        }

        /**
         * Same replacement rule as setRedPoints, applied to the green curve.
         */
        public void setGreenPoints(PointF[] greenPoints) {
            this.greenPoints.clear();
            if (greenPoints != null && greenPoints.length > 0) {
                this.greenPoints.addAll(Arrays.asList(greenPoints));
            }

        }

        public List<PointF> getBluePoints() {
            return bluePoints;
        }

        /**
         * Same replacement rule as setRedPoints, applied to the blue curve.
         */
        public void setBluePoints(PointF[] bluePoints) {
            this.bluePoints.clear();
            if (bluePoints != null && bluePoints.length > 0) {
                this.bluePoints.addAll(Arrays.asList(bluePoints));
            }

        }

        public List<PointF> getBrightPoints() {
            return brightPoints;
        }

        /**
         * Same replacement rule as setRedPoints, applied to the brightness curve.
         */
        public void setBrightPoints(PointF[] brightPoints) {
            this.brightPoints.clear();
            if (brightPoints != null && brightPoints.length > 0) {
                this.brightPoints.addAll(Arrays.asList(brightPoints));
            }
        }

        @Override
        public VisualFilterConfig.RGB copy() {
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            VisualFilterConfig.RGB copy = new VisualFilterConfig.RGB(parcel);
            parcel.recycle();
            return copy;
        }

        public boolean isDefault() {
            return redPoints.size() != 0 || greenPoints.size() != 0 || bluePoints.size() != 0 || brightPoints.size() != 0;
        }

        @Override
        public boolean isValid() {
            // True only while the id is ASSET_FILTER_ID_RGB and at least one curve has a point.
            if (mId == ASSET_FILTER_ID_RGB) {
                return redPoints.size() > 0 || greenPoints.size() > 0 || bluePoints.size() > 0 || brightPoints.size() > 0;
            }
            return false;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes red, green, blue and then brightness after the base block; an empty list is
            // written with size 0 and reads back empty.
            super.writeToParcel(dest, flags);
            dest.writeTypedList(redPoints);
            dest.writeTypedList(greenPoints);
            dest.writeTypedList(bluePoints);
            dest.writeTypedList(brightPoints);
        }

        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            // A new list is created before each readTypedList, which fills the list it is given,
            // so lists returned earlier by the getters no longer belong to this object.
            redPoints = new ArrayList<>();
            source.readTypedList(redPoints, PointF.CREATOR);
            greenPoints = new ArrayList<>();
            source.readTypedList(greenPoints, PointF.CREATOR);
            bluePoints = new ArrayList<>();
            source.readTypedList(bluePoints, PointF.CREATOR);
            brightPoints = new ArrayList<>();
            source.readTypedList(brightPoints, PointF.CREATOR);
        }

        @Override
        public String toString() {
            return "RGB{" +
                    "rPoints=" + redPoints +
                    ", gPoints=" + greenPoints +
                    ", bPoints=" + bluePoints +
                    ", yPoints=" + brightPoints +
                    ", super=" + super.toString() +
                    '}';
        }
    }

    /**
     * VisualFilterConfig.Hsl hsl = new VisualFilterConfig.Hsl();
     * hsl.setRed(180, 0.0f, 0.4f);
     * hsl.setOrange(180, 0.2f, 0.4f);
     * hsl.setYellow(180, 0.4f, 0.4f);
     * hsl.setGreen(180, 0.6f, 0.4f);
     * hsl.setCYan(180, 0.8f, 0.4f);
     * hsl.setBlue(180, 0.9f, 0.4f);
     * hsl.setPurple(180, 0.7f, 0.4f);
     * hsl.setMagenta(180, 0.5f, 0.4f);
     */
    public static class Hsl extends VisualFilterConfig {


        public static final Creator<Hsl> CREATOR = new Creator<Hsl>() {
            @Override
            public Hsl createFromParcel(Parcel in) {
                return new Hsl(in);
            }

            @Override
            public Hsl[] newArray(int size) {
                return new Hsl[size];
            }
        };

        /**
         * Each colour band packs its three values into a RectF: hueAdd in left, satFast in top and
         * satOffset in right, with bottom always 0.
         */
        RectF mRed = new RectF();
        RectF mOrange = new RectF();
        RectF mYellow = new RectF();
        RectF mGreen = new RectF();
        RectF mCYan = new RectF();
        RectF mBlue = new RectF();
        RectF mPurple = new RectF();
        RectF mMagenta = new RectF();

        public Hsl() {
            // Uses the HSL asset id, so the base build adds only the type, timeline and duration.
            super(ASSET_FILTER_ID_HSL);
        }

        public Hsl(Parcel in) {
            this();
            readFromParcel(in);
        }

        @Override
        public VisualM.FilterParameters build() {
            // HslParams reads the eight bands from this object after the base has added its few
            // keys.
            VisualM.FilterParameters parameters = super.build();
            HslParams.putHslParams(parameters, this);
            return parameters;
        }


        public RectF getRed() {
            return mRed;
        }

        public VisualFilterConfig.Hsl setRed(float hueAdd, float satFast, float satOffset) {
            // RectF.set takes left, top, right and bottom, so setRed(180, 0.2f, 0.4f) stores left
            // 180, top 0.2, right 0.4 and bottom 0.
            mRed.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        public RectF getOrange() {
            return mOrange;
        }

        public VisualFilterConfig.Hsl setOrange(float hueAdd, float satFast, float satOffset) {
            mOrange.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        public RectF getYellow() {
            return mYellow;
        }

        public VisualFilterConfig.Hsl setYellow(float hueAdd, float satFast, float satOffset) {
            mYellow.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        public RectF getGreen() {
            return mGreen;
        }

        public VisualFilterConfig.Hsl setGreen(float hueAdd, float satFast, float satOffset) {
            mGreen.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        public RectF getCYan() {
            return mCYan;
        }

        public VisualFilterConfig.Hsl setCYan(float hueAdd, float satFast, float satOffset) {
            mCYan.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        public RectF getBlue() {
            return mBlue;
        }

        public VisualFilterConfig.Hsl setBlue(float hueAdd, float satFast, float satOffset) {
            mBlue.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        public RectF getPurple() {
            return mPurple;
        }

        public VisualFilterConfig.Hsl setPurple(float hueAdd, float satFast, float satOffset) {
            mPurple.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        public RectF getMagenta() {
            return mMagenta;
        }

        public VisualFilterConfig.Hsl setMagenta(float hueAdd, float satFast, float satOffset) {
            mMagenta.set(hueAdd, satFast, satOffset, 0);
            return this;
        }

        @Override
        public VisualFilterConfig.Hsl copy() {
            // Same temporary-parcel round trip as Panorama; the copy gets its own RectF objects.
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            VisualFilterConfig.Hsl copy = new VisualFilterConfig.Hsl(parcel);
            parcel.recycle();
            return copy;
        }

        private boolean isEmptyRect(RectF rect) {
            // A band counts as empty when hueAdd, satFast and satOffset are all 0; bottom is not
            // checked because the setters always write 0 there.
            return rect.left == 0 && rect.right == 0 && rect.top == 0;
        }

        public boolean isDefault() {
            return mRed.width() != 0 || mRed.height() != 0 ||
                    mOrange.width() != 0 || mOrange.height() != 0 ||
                    mYellow.width() != 0 || mYellow.height() != 0 ||
                    mGreen.width() != 0 || mGreen.height() != 0 ||
                    mCYan.width() != 0 || mCYan.height() != 0 ||
                    mBlue.width() != 0 || mBlue.height() != 0 ||
                    mPurple.width() != 0 || mPurple.height() != 0 ||
                    mMagenta.width() != 0 || mMagenta.height() != 0;
        }

        @Override
        public boolean isValid() {
            // True only while the id is ASSET_FILTER_ID_HSL and at least one band is not empty.
            if (mId == ASSET_FILTER_ID_HSL) {
                return !isEmptyRect(mRed) || !isEmptyRect(mOrange) || !isEmptyRect(mCYan) || !isEmptyRect(mYellow) || !isEmptyRect(mGreen) || !isEmptyRect(mBlue) || !isEmptyRect(mPurple) || !isEmptyRect(mMagenta);
            }
            return false;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Cyan is written first, then red through magenta; readFromParcel must keep this
            // order, which differs from the field order.
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mCYan, flags);
            dest.writeParcelable(mRed, flags);
            dest.writeParcelable(mOrange, flags);
            dest.writeParcelable(mYellow, flags);
            dest.writeParcelable(mGreen, flags);
            dest.writeParcelable(mBlue, flags);
            dest.writeParcelable(mPurple, flags);
            dest.writeParcelable(mMagenta, flags);
        }

        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            // readParcelable returns new RectF objects, so RectF references taken from the getters
            // before the read no longer track this object.
            mCYan = source.readParcelable(RectF.class.getClassLoader());
            mRed = source.readParcelable(RectF.class.getClassLoader());
            mOrange = source.readParcelable(RectF.class.getClassLoader());
            mYellow = source.readParcelable(RectF.class.getClassLoader());
            mGreen = source.readParcelable(RectF.class.getClassLoader());
            mBlue = source.readParcelable(RectF.class.getClassLoader());
            mPurple = source.readParcelable(RectF.class.getClassLoader());
            mMagenta = source.readParcelable(RectF.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "Hsl{" +
                    "mRed=" + mRed +
                    ", mOrange=" + mOrange +
                    ", mYellow=" + mYellow +
                    ", mGreen=" + mGreen +
                    ", mCYan=" + mCYan +
                    ", mBlue=" + mBlue +
                    ", mPurple=" + mPurple +
                    ", mMagenta=" + mMagenta +
                    ", super=" + super.toString() +
                    '}';
        }
    }

    /**
     * 马赛克
     */
    public static class Pixelate extends VisualFilterConfig {

        public static final Creator<Pixelate> CREATOR = new Creator<Pixelate>() {
            @Override
            public Pixelate createFromParcel(Parcel in) {
                return new Pixelate(in);
            }

            @Override
            public Pixelate[] newArray(int size) {
                return new Pixelate[size];
            }
        };
        private int strip = 0;//像素倾斜

        /**
         * Uses FILTER_ID_PIXELATE with strip off.
         */
        public Pixelate() {
            super(FILTER_ID_PIXELATE);
        }

        public Pixelate(boolean strip) {
            super(FILTER_ID_PIXELATE);
            // The boolean is turned into the 0 or 1 form that build and the parcel carry.
            setStrip(strip);
        }

        public Pixelate(Parcel in) {
            // Uses the private base constructor; the id comes from the parcel.
            readFromParcel(in);
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters parameters = super.build();
            // strip is sent as the int 0 or 1, not as a boolean.
            parameters.put("strip", strip);
            return parameters;
        }

        public boolean isStrip() {
            return strip == 1;
        }

        /**
         * strip 0为关闭，1为开启。
         */
        public void setStrip(boolean strip) {
            // Stored as 1 or 0; isStrip reports true only for 1, so a parcel holding another
            // number reads as off.
            if (strip) {
                this.strip = 1;
            } else {
                this.strip = 0;
            }
        }

        @Override
        public VisualFilterConfig.Pixelate copy() {
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            VisualFilterConfig.Pixelate copy = new VisualFilterConfig.Pixelate(parcel);
            parcel.recycle();
            return copy;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // One int after the base block, read back by readFromParcel in the same place.
            dest.writeInt(strip);
        }

        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            this.strip = source.readInt();
        }
    }


    /**
     * Face slimming and eye enlarging with id 65566, plus landmark points that build sends one by
     * one as location0, location1 and so on.
     */
    public static class FaceAdjustment extends VisualFilterConfig {

        public static final Creator<FaceAdjustment> CREATOR = new Creator<FaceAdjustment>() {
            @Override
            public FaceAdjustment createFromParcel(Parcel in) {
                return new FaceAdjustment(in);
            }

            @Override
            public FaceAdjustment[] newArray(int size) {
                return new FaceAdjustment[size];
            }
        };
        private float faceLift;
        private float bigEyes;

        private PointF[] facePoints;

        public FaceAdjustment() {
            super(65566);
            // setFacePoints(null) fills the array with 11 points at the origin, so build always
            // has an array to loop over.
            this.setFacePoints(null);
        }

        public FaceAdjustment(Parcel in) {
            // Does not run the no-arg constructor; facePoints comes straight from the parcel.
            readFromParcel(in);
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters parameters = super.build();
            parameters.put("faceLift", faceLift);
            parameters.put("bigeyes", bigEyes);
            // One key per point: with 11 points the keys run from location0 to location10.
            for (int i = 0; i < this.facePoints.length; i++) {
                parameters.put("location" + i, facePoints[i]);
            }
            return parameters;
        }

        public FaceAdjustment copyValue(FaceAdjustment faceAdjustment) {
            // Points go through setFacePoints, so they land in a new array and are rounded to
            // three decimals.
            faceLift = faceAdjustment.faceLift;
            bigEyes = faceAdjustment.bigEyes;
            setFacePoints(faceAdjustment.facePoints);
            return this;
        }

        /**
         * 少于11个点时使用11个空点
         */
        public FaceAdjustment setFacePoints(PointF[] facePoints) {
            // Fewer than 11 points, or null, replaces the data with 11 points at the origin; for
            // example, an array of 8 points is discarded entirely.
            if (facePoints == null || facePoints.length < 11) {
                this.facePoints = new PointF[11];
                Arrays.fill(this.facePoints, new PointF());
            } else {
                // A new array of the same length, whose points formatArr then rounds in place to
                // three decimals.
                this.facePoints = Arrays.copyOf(facePoints, facePoints.length);
                formatArr(this.facePoints);
            }
            return this;
        }

        public float getFaceLift() {
            return faceLift;
        }

        /**
         * 瘦脸值
         */
        public FaceAdjustment setFaceLift(float faceLift) {
            this.faceLift = faceLift;
            return this;
        }

        public float getBigEyes() {
            return bigEyes;
        }

        /**
         * 大眼值
         */
        public FaceAdjustment setBigEyes(float bigEyes) {
            this.bigEyes = bigEyes;
            return this;
        }


        public PointF[] getFacePoints() {
            return facePoints;
        }


        @Override
        public FaceAdjustment copy() {
            // Starts from the default 11 points and then applies this object's points through
            // setFacePoints; only the two strengths and the points come from this object, and the
            // id comes from the constructor.
            FaceAdjustment copy = new FaceAdjustment();
            copy.faceLift = faceLift;
            copy.bigEyes = bigEyes;
            copy.setFacePoints(facePoints);
            return copy;
        }

        @Override
        public String toString() {
            return "FaceAdjustment{" +
                    " hash=" + hashCode() +
                    ", mFaceLift=" + faceLift +
                    ", mBigEyes=" + bigEyes +
                    ", mFacePoints=" + Arrays.toString(facePoints) +
                    '}';
        }

        @Override
        public void readFromParcel(Parcel parcel) {
            // Two floats and then the point array after the base block, mirrored by writeToParcel.
            super.readFromParcel(parcel);
            this.faceLift = parcel.readFloat();
            this.bigEyes = parcel.readFloat();
            this.facePoints = parcel.createTypedArray(PointF.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(faceLift);
            dest.writeFloat(bigEyes);
            dest.writeTypedArray(facePoints, flags);
        }
    }

    /**
     * Face shape adjustment with id 65567: landmark positions for each facial feature plus
     * fourteen shape strengths, all sent by build under fixed keys.
     */
    public static class FaceAdjustmentExtra extends VisualFilterConfig {

        public static final Creator<FaceAdjustmentExtra> CREATOR = new Creator<FaceAdjustmentExtra>() {
            @Override
            public FaceAdjustmentExtra createFromParcel(Parcel in) {
                return new FaceAdjustmentExtra(in);
            }

            @Override
            public FaceAdjustmentExtra[] newArray(int size) {
                return new FaceAdjustmentExtra[size];
            }
        };
        /**
         * eg:1280*720 aspectRatio =  1280f / 720f
         */
        private float aspectRatioFAE;
        /**
         * 脸颊点位
         */
        private PointF[] cheekLeftPos;
        private PointF[] cheekRightPos;
        /**
         * 下巴
         */
        private PointF chinLowerPos;
        /**
         * 鼻子点位
         */
        private PointF[] nosePos;
        /**
         * 左眼点位
         */
        private PointF[] eyeLeftPos;
        private PointF[] eyeRightPos;
        /**
         * 嘴轮廓点位
         */
        private PointF[] lipOuterPos;
        private PointF lipUpperLowPos;

        private PointF lipLowerUppPos;

        public PointF[] getCheekLeftPos() {
            return cheekLeftPos;
        }

        public FaceAdjustmentExtra() {
            // The points stay null and the strengths stay 0 until setFacePoints and the setters
            // are called.
            super(65567);
        }

        public FaceAdjustmentExtra(Parcel in) {
            // Uses the private base constructor; the id and every field come from the parcel.
            readFromParcel(in);
        }

        private FaceAdjustmentExtra applyFaceData(float aspectRatio, PointF[] cheekLeftPos, PointF[] cheekRightPos,
                                                  PointF chinLowerPos, PointF[] nosePos, PointF[] eyeLeftPos,
                                                  PointF[] eyeRightPos, PointF[] lipOuterPos, PointF lipUpperLowPos, PointF lipLowerUppPos, boolean isCopy) {
            // The aspect ratio is stored first because normalizePoint reads aspectRatioFAE. With
            // isCopy true every point is mapped and rounded, and with isCopy false it is only
            // rounded. Arrays go into new arrays, single points into new PointF objects, and a
            // null or empty array becomes null.
            this.aspectRatioFAE = aspectRatio;
            this.cheekLeftPos = formatPoints(cheekLeftPos, isCopy);
            this.cheekRightPos = formatPoints(cheekRightPos, isCopy);
            this.chinLowerPos = normalizePoint(chinLowerPos, isCopy, true);
            this.nosePos = formatPoints(nosePos, isCopy);
            this.eyeLeftPos = formatPoints(eyeLeftPos, isCopy);
            this.eyeRightPos = formatPoints(eyeRightPos, isCopy);
            this.lipOuterPos = formatPoints(lipOuterPos, isCopy);
            this.lipUpperLowPos = normalizePoint(lipUpperLowPos, isCopy, true);
            this.lipLowerUppPos = normalizePoint(lipLowerUppPos, isCopy, true);
            return this;
        }

        public FaceAdjustmentExtra setFacePoints(float aspectRatio, PointF[] cheekLeftPos, PointF[] cheekRightPos,
                                                 PointF chinLowerPos, PointF[] nosePos, PointF[] eyeLeftPos,
                                                 PointF[] eyeRightPos, PointF[] lipOuterPos, PointF lipUpperLowPos, PointF lipLowerUppPos) {
            // Takes raw points and maps them with the given aspect ratio, for example 1280f / 720f
            // for a 1280 by 720 frame.
            return applyFaceData(aspectRatio, cheekLeftPos, cheekRightPos,
                    chinLowerPos, nosePos, eyeLeftPos,
                    eyeRightPos, lipOuterPos, lipUpperLowPos, lipLowerUppPos, true);
        }

        @Override
        public FaceAdjustmentExtra copy() {
            // Goes through copyValue, so the already mapped points are not mapped a second time.
            FaceAdjustmentExtra copy = new FaceAdjustmentExtra();
            copy.copyValue(this);
            return copy;
        }

        public FaceAdjustmentExtra copyValue(FaceAdjustmentExtra faceAdjustment) {
            // Passes false so the source's already mapped points are only rounded again, then
            // copies the fourteen strengths; this object's id stays as it was.
            applyFaceData(faceAdjustment.aspectRatioFAE, faceAdjustment.cheekLeftPos, faceAdjustment.cheekRightPos, faceAdjustment.chinLowerPos, faceAdjustment.nosePos, faceAdjustment.eyeLeftPos, faceAdjustment.eyeRightPos, faceAdjustment.lipOuterPos, faceAdjustment.lipUpperLowPos, faceAdjustment.lipLowerUppPos, false);
            this.forehead = faceAdjustment.forehead;
            this.faceWidth = faceAdjustment.faceWidth;
            this.chinWidth = faceAdjustment.chinWidth;
            this.chinHeight = faceAdjustment.chinHeight;
            this.eyeWidth = faceAdjustment.eyeWidth;
            this.eyeHeight = faceAdjustment.eyeHeight;
            this.eyeSlant = faceAdjustment.eyeSlant;
            this.eyeDistance = faceAdjustment.eyeDistance;
            this.noseWidth = faceAdjustment.noseWidth;
            this.noseHeight = faceAdjustment.noseHeight;
            this.mouthWidth = faceAdjustment.mouthWidth;
            this.lipUpper = faceAdjustment.lipUpper;
            this.lipLower = faceAdjustment.lipLower;
            this.smile = faceAdjustment.smile;
            return this;
        }

        @Override
        public VisualM.FilterParameters build() {
            // All point arrays and single points go out as stored, null included when no points
            // were set, followed by the aspect ratio and the fourteen strengths.
            VisualM.FilterParameters parameters = super.build();
            parameters.put("aspectRatioFAE", aspectRatioFAE);
            parameters.put("p_cheekLeft", cheekLeftPos);
            parameters.put("p_cheekRight", cheekRightPos);
            parameters.put("p_chinLower", chinLowerPos);
            parameters.put("p_nose", nosePos);
            parameters.put("p_eyeLeft", eyeLeftPos);
            parameters.put("p_eyeRight", eyeRightPos);
            parameters.put("p_lipOuter", lipOuterPos);
            parameters.put("p_lipUpperLow", lipUpperLowPos);
            parameters.put("p_lipLowerUpp", lipLowerUppPos);
            parameters.put("forehead", forehead);
            parameters.put("faceWidth", faceWidth);
            parameters.put("chinWidth", chinWidth);
            parameters.put("chinHeight", chinHeight);
            parameters.put("eyeWidth", eyeWidth);
            parameters.put("eyeHeight", eyeHeight);
            parameters.put("eyeSlant", eyeSlant);
            parameters.put("eyeDistance", eyeDistance);
            parameters.put("noseWidth", noseWidth);
            parameters.put("noseHeight", noseHeight);
            parameters.put("mouthWidth", mouthWidth);
            parameters.put("lipUpper", lipUpper);
            parameters.put("lipLower", lipLower);
            parameters.put("smile", smile);
            return parameters;
        }

        @Override
        public String toString() {
            return "FaceAdjustmentExtra{" +
                    " hash=" + hashCode() +
                    ", mAspectRatio=" + aspectRatioFAE +
                    ", mCheekLeftPos=" + Arrays.toString(cheekLeftPos) +
                    ", mCheekRightPos=" + Arrays.toString(cheekRightPos) +
                    ", mChinLowerPos=" + chinLowerPos +
                    ", mNosePos=" + Arrays.toString(nosePos) +
                    ", mEyeLeftPos=" + Arrays.toString(eyeLeftPos) +
                    ", mEyeRightPos=" + Arrays.toString(eyeRightPos) +
                    ", mLipOuterPos=" + Arrays.toString(lipOuterPos) +
                    ", mLipUpperLowPos=" + lipUpperLowPos +
                    ", mLipLowerUppPos=" + lipLowerUppPos +
                    ", mForehead=" + forehead +
                    ", mFaceWidth=" + faceWidth +
                    ", mChinWidth=" + chinWidth +
                    ", mChinHeight=" + chinHeight +
                    ", mEyeWidth=" + eyeWidth +
                    ", mEyeHeight=" + eyeHeight +
                    ", mEyeSlant=" + eyeSlant +
                    ", mEyeDistance=" + eyeDistance +
                    ", mNoseWidth=" + noseWidth +
                    ", mNoseHeight=" + noseHeight +
                    ", mMouthWidth=" + mouthWidth +
                    ", mLipUpper=" + lipUpper +
                    ", mLipLower=" + lipLower +
                    ", mSmile=" + smile +
                    '}';
        }

        @Override
        public void readFromParcel(Parcel source) {
            // The points and strengths follow the base block and aspectRatioFAE comes last; the
            // read order must mirror writeToParcel exactly.
            super.readFromParcel(source);
            this.cheekLeftPos = source.createTypedArray(PointF.CREATOR);
            this.cheekRightPos = source.createTypedArray(PointF.CREATOR);
            this.chinLowerPos = source.readParcelable(PointF.class.getClassLoader());
            this.nosePos = source.createTypedArray(PointF.CREATOR);
            this.eyeLeftPos = source.createTypedArray(PointF.CREATOR);
            this.eyeRightPos = source.createTypedArray(PointF.CREATOR);
            this.lipOuterPos = source.createTypedArray(PointF.CREATOR);
            this.lipUpperLowPos = source.readParcelable(PointF.class.getClassLoader());
            this.lipLowerUppPos = source.readParcelable(PointF.class.getClassLoader());
            this.forehead = source.readFloat();
            this.faceWidth = source.readFloat();
            this.chinWidth = source.readFloat();
            this.chinHeight = source.readFloat();
            this.eyeWidth = source.readFloat();
            this.eyeHeight = source.readFloat();
            this.eyeSlant = source.readFloat();
            this.eyeDistance = source.readFloat();
            this.noseWidth = source.readFloat();
            this.noseHeight = source.readFloat();
            this.mouthWidth = source.readFloat();
            this.lipUpper = source.readFloat();
            this.lipLower = source.readFloat();
            this.smile = source.readFloat();
            this.aspectRatioFAE = source.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedArray(cheekLeftPos, flags);
            dest.writeTypedArray(cheekRightPos, flags);
            dest.writeParcelable(chinLowerPos, flags);
            dest.writeTypedArray(nosePos, flags);
            dest.writeTypedArray(eyeLeftPos, flags);
            dest.writeTypedArray(eyeRightPos, flags);
            dest.writeTypedArray(lipOuterPos, flags);
            dest.writeParcelable(lipUpperLowPos, flags);
            dest.writeParcelable(lipLowerUppPos, flags);
            dest.writeFloat(forehead);
            dest.writeFloat(faceWidth);
            dest.writeFloat(chinWidth);
            dest.writeFloat(chinHeight);
            dest.writeFloat(eyeWidth);
            dest.writeFloat(eyeHeight);
            dest.writeFloat(eyeSlant);
            dest.writeFloat(eyeDistance);
            dest.writeFloat(noseWidth);
            dest.writeFloat(noseHeight);
            dest.writeFloat(mouthWidth);
            dest.writeFloat(lipUpper);
            dest.writeFloat(lipLower);
            dest.writeFloat(smile);
            dest.writeFloat(aspectRatioFAE);
        }

        private PointF[] formatPoints(PointF[] pointFS, boolean copy) {
            // Returns null for null or empty input; otherwise returns a new array whose points are
            // mapped in place by normalizePoint when copy is true, and then all rounded by
            // formatArr.
            if (pointFS == null || pointFS.length <= 0) {
                return null;
            }
            PointF[] points = Arrays.copyOf(pointFS, pointFS.length);
            if (copy) {
                for (PointF pointF : points) {
                    normalizePoint(pointF, true, false);
                }
            }
            formatArr(points);
            return points;
        }

        /**
         * 按宽高比映射到以720为基准的尺寸上，再保留三位小数
         */
        private PointF normalizePoint(PointF pointF, boolean isCopy, boolean isPoint) {
            PointF tmp;
            // isPoint true works on a new PointF; false changes the given point itself.
            if (isPoint) {
                tmp = new PointF(pointF.x, pointF.y);
            } else {
                tmp = pointF;
            }
            if (isCopy) {
                float size = 720;
                float width = size, height;
                // Wide frames keep height 720 and stretch the width; tall frames keep width 720
                // and stretch the height. With ratio 1280f / 720f the width is 1280 and the height
                // 720, so (0.5, 0.25) becomes x = 640 / 720 ≈ 0.889 and y = 1 - 180 / 720 = 0.75.
                if (aspectRatioFAE >= 1.f) {
                    width = aspectRatioFAE * size;
                    height = size;
                } else {
                    height = size / aspectRatioFAE;
                }
                float x = tmp.x * width;
                float y = tmp.y * height;
                // Both coordinates are divided by the height. With ratio 0.5 the height is 1440,
                // so (0.5, 0.5) becomes x = 360 / 1440 = 0.25 and y = 0.5.
                tmp.x = x / height;
                // y is flipped, so a point on the top edge (y 0) ends at 1 and one on the bottom
                // edge of a wide frame ends at 0.
                tmp.y = 1.f - y / height;

                formatItem(tmp);

            } else {
                formatItem(tmp);
            }
            return tmp;
        }

        /**
         * The strength setters below store values unchecked, and build passes them on as they are.
         */
        public float getFaceWidth() {
            return faceWidth;
        }

        /**
         * 脸型
         */
        public FaceAdjustmentExtra setFaceWidth(float faceWidth) {
            this.faceWidth = faceWidth;
            return this;
        }


        public float getChinWidth() {
            return chinWidth;
        }

        /**
         * 下巴宽窄
         */
        public FaceAdjustmentExtra setChinWidth(float chinWidth) {
            this.chinWidth = chinWidth;
            return this;
        }

        public float getChinHeight() {
            return chinHeight;
        }

        /**
         * 下巴高低
         */
        public FaceAdjustmentExtra setChinHeight(float chinHeight) {
            this.chinHeight = chinHeight;
            return this;
        }

        public float getEyeWidth() {
            return eyeWidth;
        }

        /**
         * 眼睛宽窄
         */
        public FaceAdjustmentExtra setEyeWidth(float eyeWidth) {
            this.eyeWidth = eyeWidth;
            return this;
        }

        public float getEyeHeight() {
            return eyeHeight;
        }

        /**
         * 眼睛上下
         */
        public FaceAdjustmentExtra setEyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public float getEyeSlant() {
            return eyeSlant;
        }

        /**
         * 眼睛倾斜
         */

        public FaceAdjustmentExtra setEyeSlant(float eyeSlant) {
            this.eyeSlant = eyeSlant;
            return this;
        }

        public float getEyeDistance() {
            return eyeDistance;
        }

        /**
         * 眼睛距离
         */
        public FaceAdjustmentExtra setEyeDistance(float eyeDistance) {
            this.eyeDistance = eyeDistance;
            return this;
        }

        public float getNoseWidth() {
            return noseWidth;
        }

        /**
         * 鼻子宽窄
         */
        public FaceAdjustmentExtra setNoseWidth(float noseWidth) {
            this.noseWidth = noseWidth;
            return this;
        }

        public float getNoseHeight() {
            return noseHeight;
        }

        /**
         * 鼻子高低
         */
        public FaceAdjustmentExtra setNoseHeight(float noseHeight) {
            this.noseHeight = noseHeight;
            return this;
        }

        public float getMouthWidth() {
            return mouthWidth;
        }

        /**
         * 嘴巴宽窄
         */
        public FaceAdjustmentExtra setMouthWidth(float mouthWidth) {
            this.mouthWidth = mouthWidth;
            return this;
        }

        public float getLipUpper() {
            return lipUpper;
        }

        /**
         * 上嘴唇
         */
        public FaceAdjustmentExtra setLipUpper(float lipUpper) {
            this.lipUpper = lipUpper;
            return this;
        }

        public float getLipLower() {
            return lipLower;
        }

        /**
         * 下嘴唇
         */
        public FaceAdjustmentExtra setLipLower(float lipLower) {
            this.lipLower = lipLower;
            return this;
        }

        public float getSmile() {
            return smile;
        }

        /**
         * 笑唇
         */
        public FaceAdjustmentExtra setSmile(float smile) {
            this.smile = smile;
            return this;
        }

        public PointF[] getCheekRightPos() {
            return cheekRightPos;
        }

        public PointF getChinLowerPos() {
            return chinLowerPos;
        }

        public PointF[] getNosePos() {
            return nosePos;
        }

        public PointF[] getEyeLeftPos() {
            return eyeLeftPos;
        }

        public PointF[] getEyeRightPos() {
            return eyeRightPos;
        }

        public PointF[] getLipOuterPos() {
            return lipOuterPos;
        }

        public PointF getLipUpperLowPos() {
            return lipUpperLowPos;
        }

        public PointF getLipLowerUppPos() {
            return lipLowerUppPos;
        }

        /**
         * The shape strengths default to 0; forehead has no setter or getter here and changes only
         * through copyValue and the parcel.
         */
        private float forehead;
        private float faceWidth;
        private float chinWidth;
        private float chinHeight;
        private float eyeWidth;
        private float eyeHeight;
        private float eyeSlant;
        private float eyeDistance;
        private float noseWidth;
        private float noseHeight;
        private float mouthWidth;
        private float lipUpper;
        private float lipLower;
        private float smile;
    }

    /**
     * Colour keying with five modes. The mode decides both the id and which of threshold, shadow,
     * threshold3 and threshold4 build sends under which keys, and the key colour is stored as the
     * base integer default value.
     */
    public static class ChromaKey extends VisualFilterConfig {
        /**
         * Modes 1 and 2 share id 65560, while modes 3, 4 and 5 use 65570, 65572 and 65573.
         */
        public final static int CHROMA_MODE1 = 1;
        public final static int CHROMA_MODE2 = 2;
        public final static int CHROMA_MODE3 = 3;
        public final static int CHROMA_MODE4 = 4;
        public final static int CHROMA_MODE5 = 5;
        public static final Creator<ChromaKey> CREATOR = new Creator<ChromaKey>() {
            @Override
            public ChromaKey createFromParcel(Parcel in) {
                return new ChromaKey(in);
            }

            @Override
            public ChromaKey[] newArray(int size) {
                return new ChromaKey[size];
            }
        };


        /**
         * thresholdLower 返回 2 * threshold
         */
        private float threshold = Float.NaN;
        /**
         * thresholdUpper 即 shadow
         */
        private float shadow = Float.NaN;

        /**
         * 模式4、模式5 使用
         */
        private float threshold3 = Float.NaN;

        /**
         * 模式5 使用
         */
        private float threshold4 = Float.NaN;

        /**
         * Starts in mode 1 with every threshold NaN, so until values are set build sends only
         * edgeSize 0 next to the base keys.
         */
        private int mode = CHROMA_MODE1;//当前模式
        public ChromaKey(int color) {
            // Sets id 65560, which matches the default mode.
            super(65560);
            setColor(color);
        }

        public ChromaKey(Parcel in) {
            // The id and the mode come from the parcel separately and are not cross-checked.
            readFromParcel(in);
        }

        @Override
        public VisualFilterConfig setId(int id) {
            // Ignores any id, so callers cannot break the mode-to-id mapping; setMode changes the
            // id through super.setId.
            return this;
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters parameters = super.build();

            if (mode == CHROMA_MODE1) {
                // Mode 1 sends thresholdLower from threshold and thresholdUpper from shadow, with
                // edgeSize fixed at 0.
                parameters.put("edgeSize", 0f);
                if (!Float.isNaN(threshold)) {
                    parameters.put("thresholdLower", threshold);
                }
                if (!Float.isNaN(shadow)) {
                    parameters.put("thresholdUpper", shadow);
                }
            } else if (mode == CHROMA_MODE2) {

                // Mode 2 sends shadow as the edge size instead of an upper threshold.
                if (!Float.isNaN(threshold)) {
                    parameters.put("thresholdLower", threshold);
                }


                if (!Float.isNaN(shadow)) {
                    parameters.put("edgeSize", shadow);
                }
            } else if (mode == CHROMA_MODE3) {
                if (!Float.isNaN(threshold)) {
                    // Mode 3 scales its values: a threshold of 0.5 goes out as 0.2, and a shadow
                    // of 1 as smoothing 0.13.
                    parameters.put("threshold", threshold * 0.4f);
                }

                if (!Float.isNaN(shadow)) {
                    // smoothing is 0 when threshold is exactly 0; a NaN threshold is not equal to
                    // 0, so shadow is still scaled in that case.
                    final float d = threshold != 0 ? shadow * 0.13f : 0.f;
                    parameters.put("smoothing", d);
                }

            } else if (mode == CHROMA_MODE4) {
                // Mode 4 maps threshold to similarity, shadow to smoothness and threshold3 to
                // spill, each only when it is set.
                if (!Float.isNaN(threshold)) {
                    parameters.put("similarity", threshold);
                }
                if (!Float.isNaN(shadow)) {

                    parameters.put("smoothness", shadow);
                }
                if (!Float.isNaN(threshold3)) {

                    parameters.put("spill", threshold3);
                }
            } else if (mode == CHROMA_MODE5) {
                // Mode 5 maps the four values to inputIntensity, inputShadow, inputEdgeSmooth and
                // inputSpill, each only when it is set.
                if (!Float.isNaN(threshold)) {
                    parameters.put("inputIntensity", threshold);
                }
                if (!Float.isNaN(shadow)) {

                    parameters.put("inputShadow", shadow);
                }
                if (!Float.isNaN(threshold3)) {

                    parameters.put("inputEdgeSmooth", threshold3);
                }
                if (!Float.isNaN(threshold4)) {

                    parameters.put("inputSpill", threshold4);
                }


            }

            // The key colour goes out as the integer default under the same default key that the
            // base build already used for mDefaultValue.
            parameters.put("default", mDefaultIntegerValue);
            parameters.appendFlag(1, 14);

            return parameters;
        }

        public int getMode() {
            return mode;
        }

        public ChromaKey setMode(int mode) {
            // Values outside 1 to 5 fall back to mode 1 and id 65560, so 0 or 7 behave like mode
            // 1.
            if (mode < CHROMA_MODE1 || mode > CHROMA_MODE5) {
                this.mode = CHROMA_MODE1;
                super.setId(65560);
                return this;
            }
            this.mode = mode;
            if (mode == CHROMA_MODE4) {
                super.setId(65572);
            } else if (mode == CHROMA_MODE5) {
                super.setId(65573);
            } else if (mode == CHROMA_MODE3) {
                super.setId(65570);
            } else {
                super.setId(65560);
            }
            return this;
        }

        public ChromaKey setMode(int mode, float threshold, float shadow) {
            // The threshold goes through setThresholdLower and is halved; shadow is stored
            // unchanged.
            setMode(mode);
            setThresholdLower(threshold);
            setThresholdUpper(shadow);
            return this;
        }

        /**
         * 浅色校色范围：相似度
         */
        public float getThreshold() {
            return threshold;
        }

        /**
         * 浅色校色范围：相似度
         */
        public ChromaKey setThreshold(float target) {
            this.threshold = target;
            return this;
        }

        /**
         * 深色校色范围：相似度
         */
        public float getShadow() {
            return shadow;
        }

        /**
         * 深色校色范围：相似度
         */
        public ChromaKey setShadow(float target) {
            this.shadow = target;
            return this;
        }


        /**
         * 浅色校色范围
         */
        public float getThresholdLower() {
            // Reports twice the stored threshold, the inverse of setThresholdLower.
            return threshold * 2;
        }

        /**
         * 浅色校色范围：相似度
         */
        public ChromaKey setThresholdLower(float target) {
            // Halves the value: 0.6 is stored as 0.3, so getThresholdLower returns 0.6,
            // getThreshold returns 0.3, and mode 1 sends 0.3 as thresholdLower.
            this.threshold = 0.5f * target;
            return this;
        }

        /**
         * 深色校色范围
         */
        public float getThresholdUpper() {
            return shadow;
        }

        /**
         * 深色校色范围：相似度
         */
        public ChromaKey setThresholdUpper(float target) {
            this.shadow = target;
            return this;
        }

        public int getColor() {
            return this.getDefaultIntegerValue();
        }

        public ChromaKey setColor(int color) {
            // Uses the int overload of setDefaultValue, which getColor reads back through
            // getDefaultIntegerValue.
            this.setDefaultValue(color);
            return this;
        }

        public float getThreshold3() {
            return threshold3;
        }

        public ChromaKey setThreshold3(float threshold) {
            this.threshold3 = threshold;
            return this;
        }

        public float getThreshold4() {
            return threshold4;
        }

        public ChromaKey setThreshold4(float threshold4) {
            this.threshold4 = threshold4;
            return this;
        }

        @Override
        public ChromaKey copy() {
            // Builds from the colour, copies the four thresholds directly and calls setMode last
            // to restore the mode and its matching id; the other base fields come from the
            // constructor.
            ChromaKey copy = new ChromaKey(getColor());
            copy.threshold = this.threshold;
            copy.shadow = this.shadow;

            copy.threshold3 = this.threshold3;
            copy.threshold4 = this.threshold4;
            copy.setMode(this.mode);
            return copy;
        }

        @Override
        public String toString() {
            return "ChromaKey{" +
                    "mThreshold1=" + threshold +
                    ", mThreshold2=" + shadow +
                    ", mThreshold3=" + threshold3 +
                    ", mThreshold4=" + threshold4 +
                    ", mMode=" + mode +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // After the base block come a tag, version 3, then threshold4, threshold3, mode,
            // shadow and threshold, newest first as in the base format. threshold is last because
            // a stream without the tag holds only it.
            super.writeToParcel(dest, flags);
            String VERTAG = "210129VisualFilter.ChromaKey";
            dest.writeString(VERTAG);
            dest.writeInt(3);
            dest.writeFloat(threshold4);
            dest.writeFloat(threshold3);
            dest.writeInt(mode);
            dest.writeFloat(shadow);
            dest.writeFloat(threshold);
        }

        @Override
        public void readFromParcel(Parcel in) {
            // A version-1 stream carries mode and shadow, version 2 adds threshold3 in front of
            // them, and version 3 adds threshold4 in front of that. Without the tag, the position
            // is rewound and only threshold is read.
            super.readFromParcel(in);
            String VERTAG = "210129VisualFilter.ChromaKey";
            int nowhere = in.dataPosition();
            String tag = in.readString();
            if (VERTAG.equals(tag)) {
                int ver = in.readInt();
                if (ver >= 3) {
                    threshold4 = in.readFloat();
                }
                if (ver >= 2) {
                    threshold3 = in.readFloat();
                }
                if (ver >= 1) {
                    mode = in.readInt();
                    shadow = in.readFloat();
                }

            } else {

                in.setDataPosition(nowhere);
            }
            threshold = in.readFloat();
        }

    }


    /**
     * Lens distortion correction with id 65571 that adds horizontal and vertical degrees to the
     * base keys.
     */
    public static class Correction extends VisualFilterConfig {

        public static final Creator<VisualFilterConfig.Correction> CREATOR = new Creator<VisualFilterConfig.Correction>() {
            @Override
            public VisualFilterConfig.Correction createFromParcel(Parcel in) {
                return new VisualFilterConfig.Correction(in);
            }

            @Override
            public VisualFilterConfig.Correction[] newArray(int size) {
                return new VisualFilterConfig.Correction[size];
            }
        };
        /**
         * 畸变水平弯曲度数
         */
        private float horizontalDegrees;
        /**
         * 畸变垂直弯曲度数
         */
        private float verticalDegrees;

        private Correction(Parcel in) {
            // Private, so it is reached only through CREATOR and copy; this() sets the id before
            // the parcel overwrites every field.
            this();
            readFromParcel(in);
        }

        public Correction() {
            // Uses the float constructor of the base with 0 as its value.
            super(65571, 0.0f);

        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters parameters = super.build();
            parameters.put("horizontalDegrees", this.horizontalDegrees);
            parameters.put("verticalDegrees", this.verticalDegrees);
            return parameters;
        }

        public float getHorizontalDegrees() {
            return horizontalDegrees;
        }

        public VisualFilterConfig.Correction setHorizontalDegrees(float horizontalDegrees) {
            this.horizontalDegrees = horizontalDegrees;
            return this;
        }

        public float getVerticalDegrees() {
            return verticalDegrees;
        }

        public VisualFilterConfig.Correction setVerticalDegrees(float verticalDegrees) {
            this.verticalDegrees = verticalDegrees;
            return this;
        }

        @Override
        public VisualFilterConfig.Correction copy() {
            // Same temporary-parcel round trip as Panorama; the private Parcel constructor is
            // reachable here because it is in the same class.
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            VisualFilterConfig.Correction copy = new VisualFilterConfig.Correction(parcel);
            parcel.recycle();
            return copy;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Two floats after the base block, horizontal first, matched by readFromParcel.
            super.writeToParcel(dest, flags);
            dest.writeFloat(horizontalDegrees);
            dest.writeFloat(verticalDegrees);
        }

        @Override
        public String toString() {
            return "Correction{" +
                    ", horizontalDegrees=" + horizontalDegrees +
                    ", verticalDegrees=" + verticalDegrees +
                    ", super=" + super.toString() +
                    '}';
        }

        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            horizontalDegrees = source.readFloat();
            verticalDegrees = source.readFloat();
        }
    }

    /**
     * Video stabilization expressed as an ffmpeg vidstab filter string: the detect pass writes a
     * transform file and the transform pass reads it back.
     */
    public static class AntiShake extends VisualFilterConfig {
        public static final Creator<AntiShake> CREATOR = new Creator<AntiShake>() {
            @Override
            public AntiShake createFromParcel(Parcel in) {
                return new AntiShake(in);
            }

            @Override
            public AntiShake[] newArray(int size) {
                return new AntiShake[size];
            }
        };
        private int shakiness = 8;//抖动程度，默认为8，影响trf生成
        private int accuracy = 15;//准确度，默认为15，影响trf生成
        private int smoothing = 20;//从当前帧开始参考的帧数，默认为20


        /**
         * trfPath is the transform file shared by both passes; grade is stored and serialized, but
         * build does not use it.
         */
        private String trfPath;
        private int grade;

        /**
         * true builds the detect pass and false the transform pass.
         */
        private boolean detectMode;

        public AntiShake(boolean mode, String filePath) {
            // Uses the private base constructor, so no id is set here.
            super();
            detectMode = mode;
            trfPath = filePath;

        }

        public AntiShake(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public VisualM.FilterParameters build() {
            // Starts a new parameter map instead of calling the base build, so the filter type,
            // timeline, duration and adjustment keys are all absent and only ffmpegFilter is sent.
            VisualM.FilterParameters parameters = new VisualM.FilterParameters();
            String ffmpegFilter;
            if (detectMode) {
                // With the defaults and the path x.trf this gives
                // vidstabdetect=shakiness=8:accuracy=15:result='x.trf', with the path wrapped in
                // single quotes.
                ffmpegFilter = "vidstabdetect=shakiness=" + shakiness
                        + ":accuracy=" + accuracy
                        + ":result=" + "'" + trfPath + "'";
            } else {
                // With the defaults and the path x.trf the transform pass gives
                // vidstabtransform=smoothing=20:input='x.trf'.
                ffmpegFilter = "vidstabtransform=smoothing=" + smoothing
                        + ":input=" + "'" + trfPath + "'";
            }
            parameters.put("ffmpegFilter", ffmpegFilter);
            return parameters;
        }

        @Override
        public AntiShake copy() {
            // Same temporary-parcel round trip as Panorama, which carries detectMode through the
            // tagged part of the stream.
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            AntiShake copy = new AntiShake(parcel);
            parcel.recycle();
            return copy;
        }

        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            // A stream without the tag holds only the five older fields; detectMode keeps its
            // value.
            int nowhere = source.dataPosition();
            if ("VisualFilter.AntiShake".equals(source.readString())) {
                // Version 1 and up carries detectMode as one byte, with 1 meaning true.
                if (source.readInt() >= 1) {
                    detectMode = source.readByte() != 0;
                }
            } else {
                source.setDataPosition(nowhere);
            }
            shakiness = source.readInt();
            accuracy = source.readInt();
            smoothing = source.readInt();
            trfPath = source.readString();
            grade = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A tag, a version and detectMode follow the base block, then these five values in
            // this order, and readFromParcel reads them in the same order.
            super.writeToParcel(dest, flags);
            dest.writeString("VisualFilter.AntiShake");
            dest.writeInt(1);
            dest.writeByte((byte) (detectMode ? 1 : 0));
            dest.writeInt(shakiness);
            dest.writeInt(accuracy);
            dest.writeInt(smoothing);
            dest.writeString(trfPath);
            dest.writeInt(grade);
        }

        public int getShakiness() {
            return shakiness;
        }

        public void setShakiness(int shakiness) {
            this.shakiness = shakiness;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public int getSmoothing() {
            return smoothing;
        }

        public void setSmoothing(int smoothing) {
            this.smoothing = smoothing;
        }

        public String getTrfPath() {
            return trfPath;
        }

        public void setTrfPath(String trfPath) {
            this.trfPath = trfPath;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }
    }

    /**
     * Sets only id 65561; every parameter comes from the base build.
     */
    public static class AutoKeying extends VisualFilterConfig {
        public AutoKeying() {
            super(65561);
        }
    }

    /**
     * Liquify brush edit with id 65568. Brush tracks and railing polylines are collected through
     * startTrack, trackTo and appendRailing, and build packs them with the canvas size into a
     * binary resourceData blob next to the mask path and the mode.
     */
    public static class Liquify extends VisualFilterConfig {
        public static final int LIQUIFY_MODE0 = 0;
        public static final int LIQUIFY_MODE1 = 1;
        public static final int LIQUIFY_MODE2 = 2;
        private static final int INVALID_HASH = Integer.MAX_VALUE;

        private String maskImagePath;
        private int width, height, mode = LIQUIFY_MODE0;
        /**
         * The last track that startTrack added to tracks, and the one that trackTo extends.
         */
        private Track currentTrack;
        private final List<Track> tracks = new ArrayList<>();
        private final List<List<PointF>> railings = new ArrayList<>();

        /**
         * width and height are written into the blob by build and drive getMaskRecommendSize; they
         * are not validated.
         */
        public Liquify(int width, int height) {
            super(65568);
            this.width = width;
            this.height = height;
        }

        public Liquify reset() {
            // Clears tracks and railings; the mask path, mode and size stay as they are.
            tracks.clear();
            railings.clear();
            return this;
        }

        public Liquify resetRailing() {
            railings.clear();
            return this;
        }

        public Liquify appendRailing(List<PointF> points) {
            // A non-empty list is added as a new list holding the same points; null or an empty
            // list clears every railing instead of adding one.
            if (points != null && points.size() > 0) {
                List<PointF> railing = new ArrayList<>(points);
                this.railings.add(railing);
            } else {
                railings.clear();
            }
            return this;
        }

        @Override
        public Liquify copy() {
            // Rebuilds the tracks by replaying startTrack and trackTo with copied pencils and
            // copies each railing point into a new PointF, so the copy shares no point or pencil
            // with this object.
            Liquify newOne = new Liquify(width, height);
            newOne.maskImagePath = this.maskImagePath;
            newOne.mode = this.mode;
            for (Track track : tracks) {
                List<PointF> points = Track.getPoints(track);
                // Tracks without points are skipped in the copy.
                if (points.size() > 0) {
                    final PointF sp = points.get(0);
                    newOne.startTrack(Track.getPencil(track).copy(), sp);
                    for (int i = 1; i < points.size(); i++) {
                        final PointF point = points.get(i);
                        newOne.trackTo(point);
                    }
                }
            }
            for (List<PointF> railing : this.railings) {
                List<PointF> copy = new ArrayList<>();
                for (PointF pointF : railing) {
                    PointF pointCopy = new PointF();
                    pointCopy.set(pointF);
                    copy.add(pointCopy);
                }
                newOne.appendRailing(copy);
            }
            return newOne;
        }

        @Override
        public VisualM.FilterParameters build() {
            final VisualM.FilterParameters parameters = super.build();
            parameters.put("resourcePath", maskImagePath);
            parameters.put("mode", mode);
            // The try/finally returns the ParcelEx through recycle even when writing fails.
            ParcelEx parcelEx = ParcelEx.obtain();
            try {

                int hash = hashCode() + tracks.size()
                        + railings.size();
                if (tracks.size() > 0) {
                    for (Track track : tracks) {
                        if (Track.getPoints(track).size() > 0) {
                            hash |= Track.getPoints(track).get(0).hashCode()
                                    | Track.getPencil(track).hashCode();
                        }
                    }

                }

                if (this.railings.size() > 0) {
                    for (List<PointF> railing : railings) {
                        hash |= railing.hashCode();
                    }
                }

                hash = (int) (hash + getDuration());
                if (hash == INVALID_HASH || hash == -1) {
                    UUID.randomUUID()
                            .hashCode();
                }

                // The first int is a fresh random value on every call, so two builds of the same
                // config produce different resourceData bytes.
                parcelEx.writeInt(UUID.randomUUID().hashCode());

                // The blob holds the random int, width, height and the track count, then each
                // track as Track.writeTrack writes it, then the railing count, and for each
                // railing its size and its points written with writeValue.
                parcelEx.writeInt(width)
                        .writeInt(height);
                parcelEx.writeInt(tracks.size());
                for (Track track : tracks) {
                    Track.writeTrack(track, parcelEx);
                }
                parcelEx.writeInt(railings.size());
                for (List<PointF> railing : railings) {
                    parcelEx.writeInt(railing.size());
                    for (PointF pointF : railing) {
                        parcelEx.writeValue(pointF);
                    }
                }

                parameters.put("resourceData", parcelEx.marshall());//底层参数
            } finally {
                parcelEx.recycle();
            }

            return parameters;
        }

        public VisualFilterConfig.Liquify setMaskImagePath(String maskImagePath) {
            this.maskImagePath = maskImagePath;
            return this;
        }

        public VisualFilterConfig.Liquify startTrack(Pencil pencil, PointF pointF) {

            // A null point throws before anything is stored.
            startTrack(pencil, pointF.x, pointF.y);
            return this;
        }

        public VisualFilterConfig.Liquify startTrack(Pencil pencil, float x, float y) {
            Pencil copy;
            // A null pencil becomes radius 10 with the default hardness, intensity and step ratio;
            // a given pencil is copied.
            if (pencil == null) {
                copy = new Pencil(10F);
            } else {
                copy = new Pencil(pencil);
            }
            // A current track with fewer than two points is reused rather than kept: it takes the
            // new pencil and the new point is appended after its existing one, so two startTrack
            // calls in a row give one track of two points.
            if (currentTrack != null && (Track.getPoints(currentTrack).size() < 2)) {
                Track.setPencil(currentTrack, copy);
            } else {
                currentTrack = new Track();
                tracks.add(currentTrack);
                Track.setPencil(currentTrack, copy);
            }
            Track.getPoints(currentTrack).add(new PointF(x, y));
            return this;
        }

        public VisualFilterConfig.Liquify trackTo(PointF pointF) {

            trackTo(pointF.x, pointF.y);
            return this;
        }

        public VisualFilterConfig.Liquify trackTo(float x, float y) {
            // Appends to the current track; before any startTrack it throws IllegalStateException.
            if (currentTrack != null) {
                Track.getPoints(currentTrack).add(new PointF(x, y));
                return this;
            }
            throw new IllegalStateException("Please call startTrack first.");
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setSize(int width, int height) {
            // Stored unchecked, like the constructor values.
            this.width = width;
            this.height = height;
        }

        /**
         * recommended resolution
         *
         * @return 保持原始比例，宽高均不大于1000像素
         */
        public BaseVirtual.Size getMaskRecommendSize() {
            // Scales so the longer side is at most 1000 and rounds both sides up: 4000 by 3000
            // gives 1000 by 750, while 800 by 600 keeps its size because the scale is 1. A 0 by 0
            // size gives 0 by 0, since the scale is NaN and casting NaN to int yields 0.
            int max = Math.max(this.width, this.height);
            int min = Math.min(1000, max);
            float scale = min / (float) max;
            final int width = (int) Math.ceil(this.width * scale);
            final int height = (int) Math.ceil(this.height * scale);
            return new BaseVirtual.Size(width, height);
        }
        public String getMaskImagePath() {
            return maskImagePath;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            // Stored as given, without checking against the three LIQUIFY_MODE constants; build
            // sends it under mode.
            this.mode = mode;
        }

        /**
         * 产生轨迹的画笔对象
         */
        public static class Pencil {

            /**
             * Fixed once built; only stepRatio is clamped, while radius, hardness and intensity
             * are used as given.
             */
            public final float radius, hardness, intensity, stepRatio;

            /**
             * @param radius    画笔半径
             * @param hardness  画笔硬度
             * @param intensity 画笔强度
             * @param stepRatio 干预间隔在半径上的占比，限制在[0.01, 1]
             */
            public Pencil(float radius, float hardness, float intensity, float stepRatio) {
                this.radius = radius;
                this.hardness = hardness;
                this.intensity = intensity;
                // Clamps to [0.01, 1], so 0 becomes 0.01 and 5 becomes 1.
                this.stepRatio = Math.min(1.f, Math.max(0.01f, stepRatio));
            }

            /**
             * @param radius 画笔半径，硬度与强度默认0.1，间隔占比默认0.2
             */
            public Pencil(float radius) {
                this(radius, 0.1f, 0.1f, 0.2f);
            }

            public Pencil(Pencil copy) {
                // Copies the four values as they are; the source's stepRatio is already clamped.
                this.radius = copy.radius;
                this.hardness = copy.hardness;
                this.intensity = copy.intensity;
                this.stepRatio = copy.stepRatio;
            }

            public Pencil copy() {
                return new Pencil(radius, hardness, intensity, stepRatio);
            }
        }

        /**
         * 轨迹数据对象
         */
        public static class Track {


            /**
             * Points in the order they were added, with the start point first.
             */
            private final List<PointF> points = new ArrayList<>();

            private Pencil pencil;

            /**
             * Raw List type: callers get the internal list itself, and Liquify adds points to it
             * directly.
             */
            public static List getPoints(Track track) {
                return track.points;
            }

            public static Pencil getPencil(Track track) {
                return track.pencil;
            }

            public static Pencil setPencil(Track track, Pencil pencil) {
                return track.pencil = pencil;
            }

            /**
             * Private, so tracks are created only by Liquify.startTrack.
             */
            private Track() {
            }


            public static void writeTrack(Track track, ParcelEx parcel) {
                track.writeBody(parcel);
            }

            private void writePencil(Pencil pencil, ParcelEx parcel) {
                parcel.writeFloat(pencil.radius);
                parcel.writeFloat(pencil.hardness);
                parcel.writeFloat(pencil.intensity);
                parcel.writeFloat(pencil.stepRatio);
            }

            private void writeBody(ParcelEx parcel) {
                // Each track is written as radius, hardness, intensity and stepRatio, then the
                // point count, then x and y for each point; a missing pencil is first replaced by
                // the radius-10 default and kept.
                if (pencil == null) {
                    pencil = new Pencil(10f);//默认
                }

                writePencil(pencil, parcel);
                parcel.writeInt(points.size());
                for (PointF point : points) {
                    parcel.writeFloat(point.x);
                    parcel.writeFloat(point.y);
                }
            }
        }
    }

}
