/*
 * Holds a particle effect as a visual media object whose particle state lives in native data
 * slots, read and written by integer index through native_setData and native_getByteArray. Config
 * gathers the emitter settings on the Java side, and marshall turns them into a positional byte
 * array. setConfig, setTotalParticles, setEmitPosition and emitImmediately all go through
 * setParticleData, which puts a type tag in front of the payload and writes the result to a single
 * set-data slot. Position and scale are kept in mPosition and mScale and sent together, packed
 * into one RectF. Flag bits switch emission and history recording on and off. Parceling writes the
 * superclass state and then one native byte blob, and reading follows the same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 粒子特效对象
 */
public final class ParticleEffect extends VisualM {
    /**
     * Emitter kinds stored in Config.mEmitterType. marshall writes one tail for the two gravity
     * kinds and another for the radius kind. For any other value it writes nothing after the type.
     */
    @SuppressWarnings("unused")
    public static final int EMITTER_TYPE_GRAVITY = 0;
    @SuppressWarnings("WeakerAccess")
    public static final int EMITTER_TYPE_RADIUS = 1;
    @SuppressWarnings("unused")
    public static final int EMITTER_TYPE_GRAVITY_LEAP_LIKE = 2;
    /**
     * Sentinel for an endless effect when passed as the intrinsic duration. Config's emission
     * duration uses the same value, -1, as its default.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int DURATION_INFINITY = -1;
    /**
     * Values for Config.setSourceRendingMode. They are written to the parcel only when the emitter
     * is one of the gravity kinds.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int SOURCE_RENDING_MODE_NORMAL = 0;
    @SuppressWarnings("WeakerAccess")
    public static final int SOURCE_RENDING_MODE_ATLAS = 1;
    @SuppressWarnings("WeakerAccess")
    public static final int SOURCE_RENDING_MODE_CLIP_BY_SIZE = 2;
    /**
     * Blend modes for Config.setBlendFunc, numbered 0 to 7. The chosen int is stored and written
     * as given, with no range check.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int BLEND_FUNC_DEFAULT = 0;
    public static final int BLEND_FUNC_NON_PREMULTIPLIED = 1;
    public static final int BLEND_FUNC_DISABLE = 2;
    public static final int BLEND_FUNC_ADDITIVE = 3;
    public static final int BLEND_FUNC_CLEAR = 4;
    public static final int BLEND_FUNC_SRC_IN = 5;
    public static final int BLEND_FUNC_PLUS = 6;
    public static final int BLEND_FUNC_SCREEN = 7;
    /**
     * Default for the end particle size, meaning a particle keeps the same size over its life. It
     * is a float so it can share a field with real sizes.
     */
    public static final float START_SIZE_EQUAL_TO_END_SIZE = -1;
    /**
     * Parcel factory. createFromParcel goes through the private constructor, which restores state
     * only through readFromParcel.
     */
    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {
        @Override
        public ParticleEffect createFromParcel(Parcel source) {
            return new ParticleEffect(source);
        }

        @Override
        public ParticleEffect[] newArray(int size) {
            return new ParticleEffect[size];
        }
    };
    /**
     * Native data slots addressed by index. The first holds particle history, the next holds
     * emit-point history, and the last receives every tagged command built by setParticleData.
     */
    private static final int BYTES_INDEX_PARTICLES_EXISTS = 65547;
    private static final int BYTES_INDEX_EMIT_POINTS = BYTES_INDEX_PARTICLES_EXISTS + 1;
    private static final int BYTES_INDEX_PARTICLE_SET_DATA = 1048578;
    /**
     * Distinct single bits, so the three switches combine in one flag word and each enable method
     * changes only its own bit.
     */
    private static final long EP_FLAG_PARTICLE_EMIT_ENABLED = 1;
    private static final long EP_FLAG_PARTICLE_HISTORY_ENABLED = 1 << 1;
    private static final long EP_FLAG_EMIT_POINTS_HISTORY_ENABLED = 1 << 2;
    /**
     * Tags written ahead of the payload by setParticleData to say what follows: a marshalled
     * Config, two floats for the emit position, or no payload.
     */
    private static final int SET_TYPE_CONFIG = 0;
    private static final int SET_TYPE_EMIT_POSITION = 1;
    private static final int SET_TYPE_EMIT_IMMEDIATELY = 2;
    /**
     * Last config given to setConfig, held by reference. Later edits to that object reach native
     * data only when setConfig or setTotalParticles sends it again. It is null until a config is
     * set.
     */
    private Config mConfig;
    /**
     * Java-side position. It is replaced rather than mutated, so a caller's PointF is never kept.
     */
    private PointF mPosition = new PointF();
    /**
     * Current scale, capped at 32 by setPositionAndScale. It starts at 0, so the public
     * constructor's first call with scale 1 is never skipped by the equality check.
     */
    private float mScale;

    /**
     * Uses a duration of 0.
     */
    public ParticleEffect() {
        this(0);
    }

    /**
     * 创建粒子特效
     *
     * @param duration 特效时长，{@link #DURATION_INFINITY} 表示无穷大
     */
    @SuppressWarnings("WeakerAccess")
    public ParticleEffect(int duration) {
        // Sets the scale to 1 and pushes the initial position (0,0) to native data. The null
        // position keeps the default point.
        setPositionAndScale(null, 1f);
        rebuildOpList.reset();
        setIntrinsicDuration(duration);
    }

    /**
     * Leaves mConfig null and the Java position and scale at their field defaults. Only the
     * superclass state and the native blob are restored.
     */
    private ParticleEffect(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The Config and the position are duplicated, so changing the copy's fields does not touch the
     * source. The duplicated Config still shares its list's point objects and its Path with the
     * source.
     */
    public ParticleEffect(ParticleEffect particleEffect) {
        super(particleEffect);
        mConfig = particleEffect.mConfig != null ? new Config(particleEffect.mConfig) : null;
        mPosition = new PointF(particleEffect.mPosition.x, particleEffect.mPosition.y);
        mScale = particleEffect.mScale;
    }


    /**
     * Clones through the copy constructor, so the same Config and position copying applies.
     */
    @Override
    public M clone() {
        return new ParticleEffect(this);
    }

    /**
     * 不支持
     */
    @Override

    public VisualM addFilterType(int type, FilterParameters params, boolean trans) {
        // Particle effects take no filters. The call only logs an error and returns this, so
        // chained calls keep going.
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    @Override
    public VisualM addFilterTypeFinished(boolean lastFilter) {
        // Same as addFilterType: logs and returns this without changing anything.
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    /**
     * Does nothing for this type.
     */
    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor pto) {
    }

    /**
     * 粒子发射器是否允许发射
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean emitEnabled() {
        // True when the emit bit is set in the flag word (see enableEmit).
        return existsFlag(EP_FLAG_PARTICLE_EMIT_ENABLED);
    }

    /**
     * 立即发射一次
     */
    @SuppressWarnings("unused")
    public void emitImmediately() {
        // Sends the emit-immediately tag with a null payload through setParticleData.
        setParticleData(SET_TYPE_EMIT_IMMEDIATELY, null);
    }

    /**
     * 发射的点的历史记录是否可用
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean emitPointsHistoryEnabled() {
        return existsFlag(EP_FLAG_EMIT_POINTS_HISTORY_ENABLED);
    }

    /**
     * 设置粒子是否允许发射
     */
    @SuppressWarnings("unused")
    public ParticleEffect enableEmit(boolean enable) {
        // Sets or clears only the emit bit and returns this for chaining.
        if (enable) {
            appendFlag(EP_FLAG_PARTICLE_EMIT_ENABLED);
        } else {
            removeFlag(EP_FLAG_PARTICLE_EMIT_ENABLED);
        }
        return this;
    }

    /**
     * 设置是否记录粒子发射器的发射点历史
     */
    @SuppressWarnings("WeakerAccess")
    public ParticleEffect enableEmitPointsHistory(boolean enable) {
        // Switches only the emit-point history bit. Whether getEmitPointsHistory yields data
        // depends on this bit being set.
        if (enable) {
            appendFlag(EP_FLAG_EMIT_POINTS_HISTORY_ENABLED);
        } else {
            removeFlag(EP_FLAG_EMIT_POINTS_HISTORY_ENABLED);
        }
        return this;
    }

    /**
     * 设置粒子历史状态是否可用
     */
    @SuppressWarnings("WeakerAccess")
    public ParticleEffect enableHistory(boolean enable) {
        // Switches only the particle history bit, leaving the emit and emit-point bits as they
        // were.
        if (enable) {
            appendFlag(EP_FLAG_PARTICLE_HISTORY_ENABLED);
        } else {
            removeFlag(EP_FLAG_PARTICLE_HISTORY_ENABLED);
        }
        return this;
    }

    /**
     * 不支持
     */
    @Override

    public void enableMainMedia(boolean enable) {
        // Only logs a warning. The main-media state is not changed.
        Log.w("AlvaZa(MediaObject)", "enableMainMedia not support. ");
    }

    /**
     * 获取粒子配置
     */
    public Config getConfig() {
        // Returns the stored reference, not a copy. It stays null until setConfig receives a
        // non-null config.
        return mConfig;
    }

    /**
     * 获取发射器发射的位置历史
     */
    @SuppressWarnings("unused")
    public byte[] getEmitPointsHistory() {
        // Reads the emit-point history slot. Pass the bytes to setEmitPointsHistory to write them
        // back.
        return native_getByteArray(BYTES_INDEX_EMIT_POINTS);
    }

    /**
     * 将粒子历史状态保存为byte
     */
    @SuppressWarnings("WeakerAccess")
    public byte[] getHistoryData() {
        // Reads the particle history slot as raw bytes. setHistoryData writes the same slot.
        return native_getByteArray(BYTES_INDEX_PARTICLES_EXISTS);
    }


    @Override
    public int getMediaObjectType() {
        return 9;
    }

    /**
     * 粒子状态历史是否可用
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean historyEnabled() {
        return existsFlag(EP_FLAG_PARTICLE_HISTORY_ENABLED);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Superclass state comes first, then the native blob, matching the order in writeToParcel.
        // Reading in any other order would misalign the parcel.
        super.readFromParcel(in);
        native_setData(0, in.createByteArray());
    }

    /**
     * 修改粒子配置
     */
    @SuppressWarnings("WeakerAccess")
    public ParticleEffect setConfig(Config config) {
        // A null config is ignored, leaving the previous config and native state as they were.
        if (config != null) {
            mConfig = config;
            // Marshalls at once, so native data gets a snapshot of the config's values at this
            // moment.
            setParticleData(SET_TYPE_CONFIG, config.marshall());
        }
        return this;
    }

    /**
     * 设置发射器的发射位置
     */
    @SuppressWarnings("WeakerAccess")
    public ParticleEffect setEmitPosition(float x, float y) {
        // The payload is just two floats, x then y, tagged as an emit position.
        ParcelEx parcel = ParcelEx.obtain();
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        setParticleData(SET_TYPE_EMIT_POSITION, parcel.marshall());
        parcel.recycle();
        return this;
    }

    /**
     * 设置发射器的发射位置
     *
     * @param pos 发射位置
     */
    @SuppressWarnings("unused")
    public ParticleEffect setEmitPosition(PointF pos) {
        // Needs a non-null point, which it unpacks into the float overload.
        return setEmitPosition(pos.x, pos.y);
    }

    /**
     * 设置发射器的发射历史
     */
    @SuppressWarnings("unused")
    public void setEmitPointsHistory(byte[] bytes) {
        // Writes the bytes straight into the emit-point slot, with no tag in front.
        native_setData(BYTES_INDEX_EMIT_POINTS, bytes);
    }

    /**
     * 设置粒子历史状态
     */
    @SuppressWarnings("unused")
    public void setHistoryData(byte[] bytes) {
        // Writes the bytes straight into the particle history slot, with no tag, mirroring
        // getHistoryData.
        native_setData(BYTES_INDEX_PARTICLES_EXISTS, bytes);
    }

    @Override
    public void setIntrinsicDuration(int intrinsicDuration) {
        super.setIntrinsicDuration(intrinsicDuration);
    }

    /**
     * 设置位置，保持当前缩放
     */
    @Override
    public void setPosition(final PointF pos) {
        // Keeps mScale, so only a changed position leads to a native update.
        setPositionAndScale(pos, mScale);
    }

    /**
     * 同时设置位置和缩放（缩放最大为32）
     */
    @Override
    public void setPositionAndScale(PointF position, float scale) {
        // Skips the native push when both values match exactly. PointF.equals compares x and y,
        // and scale is compared with ==, so a null position never matches and such a call always
        // continues.
        if (mPosition.equals(position) && mScale == scale) {
            return;
        }
        // A null position keeps the current point and changes only the scale.
        if (position != null) {
            mPosition = new PointF(position.x, position.y);
        }
        // Caps the scale at 32 with no lower bound: 40 becomes 32, and 0.5 stays 0.5.
        mScale = Math.min(32, scale);
        // Packs position and scale into one RectF. Left and top hold x and y, and right and bottom
        // both hold scale times 1000. For example, position (10,20) with scale 1.5 gives (10, 20,
        // 1500, 1500).
        native_setData(14, rectToLong(new RectF(mPosition.x, mPosition.y,
                mScale * 1000f, mScale * 1000f)));
        // Reached only after a real change, because the early return above keeps repeated
        // identical calls from adding entries.
        rebuildOpList.add(1L);
    }

    @Override
    public void setScale(float scale) {
        // Passes the current position, so only the scale can differ.
        setPositionAndScale(mPosition, scale);
    }

    @Override
    public boolean setTimeRange(int startTime, int endTime) {
        // Time ranges are not accepted. The method logs and returns false.
        Log.e("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    /**
     * 设置最大发射个数
     */
    @SuppressWarnings("unused")
    public ParticleEffect setTotalParticles(int totalParticles) {
        // Edits the held Config in place, so getConfig callers see the new maximum. A config must
        // already be set, since mConfig starts null.
        mConfig.mMaxParticles = totalParticles;
        // Resends the whole marshalled config under the config tag, not just the count.
        setParticleData(SET_TYPE_CONFIG, mConfig.marshall());
        return this;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the superclass state first, then the whole native data read from slot 0.
        // readFromParcel expects this order.
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }

    /**
     * 不支持
     */
    @Override
    public void addShowQuad2AndTime(Quad2 q2, int start, int end) {
        // Only logs. No quad or time is stored.
        Log.e("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    /**
     * 不支持
     */
    @Override
    public void addShowQuad2AndTime(Quad2 q2, int milliSecon) {
        // Only logs, like the ranged overload.
        Log.e("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    /**
     * Builds every tagged command: an int tag followed by the payload array, marshalled into one
     * byte array for the set-data slot. The payload may be null, as it is for emit-immediately.
     */
    private void setParticleData(int type, byte[] bytes) {
        ParcelEx parcel = ParcelEx.obtain();
        try {
            parcel.writeInt(type);
            parcel.writeByteArray(bytes);
            native_setData(BYTES_INDEX_PARTICLE_SET_DATA, parcel.marshall());
        } finally {
            // Recycles the pooled parcel even if writing or the native call throws.
            parcel.recycle();
        }
    }

    /**
     * Java-side holder of emitter parameters. Setters only change fields and return this. Nothing
     * reaches native data until ParticleEffect.setConfig or setTotalParticles marshalls the
     * config.
     */
    public static class Config {
        /**
         * 最大粒子个数
         */
        private int mMaxParticles = 100;
        /**
         * 粒子生命周期
         */
        private float mLife = 0.5f;
        /**
         * 粒子生命周期波动
         */
        private float mLifeVar;
        /**
         * particle emission duration -1 is infinity
         */
        private float mDuration = -1;
        /**
         * Emission angle and its variation, written as plain floats right after the life values.
         */
        private float mAngle;
        private float mAngleVar;
        /**
         * 粒子开始大小
         */
        private float mStartParticleSize = 0.05f;
        private float mStartParticleSizeVar;
        /**
         * 粒子结束大小
         */
        private float mEndParticleSize = START_SIZE_EQUAL_TO_END_SIZE;
        private float mEndParticleSizeVar;
        /**
         * Birth-position variations. setSourcePositionVar keeps one copied point, while
         * setSourcePositionVarList keeps a new list of the caller's points.
         */
        private List<PointF> mSourcePositionVar = new ArrayList<>();
        /**
         * Optional path, held by reference and shared with copies. It is written as its native
         * pointer, or 0 when null.
         */
        private Path mSourcePositionVarPath;
        /**
         * Final and mutated in place, so the object returned by getSourcePositionVarPathSize
         * reflects later setSourcePositionVarPath calls.
         */
        private final EnhanceVideoEditor.Size mSourcePositionVarPathSize = new EnhanceVideoEditor.Size();
        /**
         * 粒子开始颜色
         */
        private int mStartColor = 0xFFFFFFFF;
        private int mStartColorVar;
        /**
         * 粒子结束颜色
         */
        private int mEndColor;
        private int mEndColorVar;
        /**
         * 粒子自身旋转开始角度
         */
        private float mStartSpain;
        private float mStartSpainVar;
        /**
         * 粒子自身旋转结束角度
         */
        private float mEndSpain;
        private float mEndSpainVar;
        /**
         * Defaults to the leap-like gravity kind. setGravity, setGravityLeapLike and setRadius
         * each switch it.
         */
        private int mEmitterType = EMITTER_TYPE_GRAVITY_LEAP_LIKE;
        /**
         * For the gravity kind this holds the gravity with y negated. For the leap-like kind it
         * holds the center as given. It is final and updated with set.
         */
        private final PointF mGravityOrCenter = new PointF();
        /**
         * Shared between the gravity kinds' launch speed and the distance reading described in the
         * getter docs.
         */
        private float mSpeedOrDistance;
        private float mSpeedOrDistanceVar;
        private float mRadialAccel;
        private float mRadialAccelVar;
        private float mTangentialAccel;
        private float mTangentialAccelVar;
        /**
         * Only setGravity sets this. setGravityLeapLike leaves the earlier value, which is still
         * written for the leap-like kind.
         */
        private boolean mRotationIsDir;
        /**
         * Radius emitter fields. marshall writes them only when the emitter type is the radius
         * kind.
         */
        private float mMinRadius;
        private float mMinRadiusVar;
        private float mMaxRadius;
        private float mMaxRadiusVar;
        //粒子逆时针旋转的角度
        private float mRotatePerSecond;
        private float mRotatePerSecondVar;
        //Y轴坐标是否翻转
        private boolean mYCoordFlipped;
        /**
         * Frame image path. It may be null, in which case writeString writes a null string.
         */
        private String mFramePath;
        private int mBlendFunc;
        private int mSourceRendingMode;
        /**
         * Mask settings, written only for the gravity kinds.
         */
        private boolean mMaskAtlas;
        private String mMaskPath;

        /**
         * Starts from the field defaults: 100 particles, life 0.5, endless duration, start size
         * 0.05, start color with every channel at 0xFF, and the leap-like emitter.
         */
        public Config() {
        }

        /**
         * Copies field by field. The list is new but holds the source's point objects, and the
         * Path and strings are shared. Any field added to Config must also be added here, or
         * copies will lose it.
         */
        public Config(Config src) {
            mMaxParticles = src.mMaxParticles;
            mLife = src.mLife;
            mLifeVar = src.mLifeVar;
            mAngle = src.mAngle;
            mAngleVar = src.mAngleVar;
            mDuration = src.mDuration;
            mStartParticleSize = src.mStartParticleSize;
            mStartParticleSizeVar = src.mStartParticleSizeVar;
            mEndParticleSize = src.mEndParticleSize;
            mEndParticleSizeVar = src.mEndParticleSizeVar;
            mSourcePositionVar = new ArrayList<>(src.mSourcePositionVar);
            mSourcePositionVarPath = src.mSourcePositionVarPath;
            mSourcePositionVarPathSize.width = src.mSourcePositionVarPathSize.width;
            mSourcePositionVarPathSize.height = src.mSourcePositionVarPathSize.height;
            mStartColor = src.mStartColor;
            mStartColorVar = src.mStartColorVar;
            mEndColor = src.mEndColor;
            mEndColorVar = src.mEndColorVar;
            mStartSpain = src.mStartSpain;
            mStartSpainVar = src.mStartSpainVar;
            mEndSpain = src.mEndSpain;
            mEndSpainVar = src.mEndSpainVar;
            mEmitterType = src.mEmitterType;
            mGravityOrCenter.set(src.mGravityOrCenter);
            mSpeedOrDistance = src.mSpeedOrDistance;
            mSpeedOrDistanceVar = src.mSpeedOrDistanceVar;
            mRadialAccel = src.mRadialAccel;
            mRadialAccelVar = src.mRadialAccelVar;
            mTangentialAccel = src.mTangentialAccel;
            mTangentialAccelVar = src.mTangentialAccelVar;
            mRotationIsDir = src.mRotationIsDir;
            mMinRadius = src.mMinRadius;
            mMinRadiusVar = src.mMinRadiusVar;
            mMaxRadius = src.mMaxRadius;
            mMaxRadiusVar = src.mMaxRadiusVar;
            mRotatePerSecond = src.mRotatePerSecond;
            mRotatePerSecondVar = src.mRotatePerSecondVar;
            mYCoordFlipped = src.mYCoordFlipped;
            mFramePath = src.mFramePath;
            mBlendFunc = src.mBlendFunc;
            mSourceRendingMode = src.mSourceRendingMode;
            mMaskAtlas = src.mMaskAtlas;
            mMaskPath = src.mMaskPath;
        }

        private static int argb(float a, float r, float g, float b) {
            return ((int) (255 * a + 0.5f)) << 24 |
                    ((int) (255 * r + 0.5f)) << 16 |
                    ((int) (255 * g + 0.5f)) << 8 |
                    (int) (255 * b + 0.5f);
        }

        /**
         * 设置遮罩图片
         *
         * @param maskPath  遮罩图片路径
         * @param maskAtlas 遮罩是否为图集
         */
        public Config enableMask(String maskPath, boolean maskAtlas) {
            // Stores the path and the atlas flag. A null path reaches marshall as a null string.
            mMaskPath = maskPath;
            mMaskAtlas = maskAtlas;
            return this;
        }

        /**
         * 获取粒子1的角度
         */
        @SuppressWarnings("unused")
        public float getAngle() {
            return mAngle;
        }

        /**
         * 获取粒子1的角度波动
         */
        @SuppressWarnings("unused")
        public float getAngleVar() {
            return mAngleVar;
        }

        /**
         * @see #setBlendFunc(int)
         */
        public int getBlendFunc() {
            return mBlendFunc;
        }

        /**
         * particle emission duration
         */
        @SuppressWarnings("unused")
        public float getDuration() {
            return mDuration;
        }

        /**
         * 粒子发射器类型
         */
        @SuppressWarnings("unused")
        public int getEmitterType() {
            return mEmitterType;
        }

        /**
         * 获取粒子1结束颜色，在声明周期结束时的颜色
         * <p><i>RGBA</i></p>
         */
        @SuppressWarnings("unused")
        public int getEndColor() {
            return mEndColor;
        }

        /**
         * @see #setEndColor(int)
         */
        @SuppressWarnings("unused")
        public int getEndColorVar() {
            return mEndColorVar;
        }

        /**
         * 获取粒子的结束大小
         */
        @SuppressWarnings("unused")
        public float getEndParticleSize() {
            return mEndParticleSize;
        }

        /**
         * 获取粒子的结束大小波动
         */
        @SuppressWarnings("unused")
        public float getEndParticleSizeVar() {
            return mEndParticleSizeVar;
        }

        /**
         * 获取粒子1的结束自身旋转角度
         */
        @SuppressWarnings("unused")
        public float getEndSpain() {
            return mEndSpain;
        }

        /**
         * 获取粒子1的结束自身旋转角度波动
         */
        @SuppressWarnings("unused")
        public float getEndSpainVar() {
            return mEndSpainVar;
        }


        /**
         * 获取帧动画粒子的图片路径
         */
        @SuppressWarnings("unused")
        public String getFramePath() {
            return mFramePath;
        }

        /**
         * 获取重力或中心点；重力发射器类型下y轴取反后返回
         */
        @SuppressWarnings("unused")
        public PointF getGravityOrCenter() {
            // Undoes the negation from setGravity: setGravity with (3, 5) stores (3, -5), and this
            // returns (3, 5). A new point is returned on each call, so editing it does not change
            // the config.
            if (mEmitterType == EMITTER_TYPE_GRAVITY) {
                return new PointF(mGravityOrCenter.x, -mGravityOrCenter.y);
            }
            return new PointF(mGravityOrCenter.x, mGravityOrCenter.y);
        }

        /**
         * @return 获取粒子的生命周期
         */
        @SuppressWarnings("unused")
        public float getLife() {
            return mLife;
        }

        /**
         * @return 获取粒子的生命周期波动
         */
        @SuppressWarnings("unused")
        public float getLifeVar() {
            return mLifeVar;
        }

        /**
         * 遮罩是否为图集
         */
        @SuppressWarnings("unused")
        public Boolean getMaskAtlas() {
            // Autoboxes the primitive flag, so the result is never null.
            return mMaskAtlas;
        }

        /**
         * 获取遮罩图片路径
         */
        @SuppressWarnings("unused")
        public String getMaskPath() {
            return mMaskPath;
        }

        /**
         * @return 获取最大粒子个数
         */
        @SuppressWarnings("unused")
        public int getMaxParticles() {
            return mMaxParticles;
        }

        /**
         * 半径发射器最大开始半径
         */
        @SuppressWarnings("unused")
        public float getMaxRadius() {
            return mMaxRadius;
        }

        /**
         * 半径发射器最大开始半径波动
         */
        @SuppressWarnings("unused")
        public float getMaxRadiusVar() {
            return mMaxRadiusVar;
        }

        /**
         * 半径发射器最小开始半径
         */
        @SuppressWarnings("unused")
        public float getMinRadius() {
            return mMinRadius;
        }

        /**
         * 半径发射器最小开始半径波动
         */
        @SuppressWarnings("unused")
        public float getMinRadiusVar() {
            return mMinRadiusVar;
        }

        /**
         * 径向加速度：即沿半径方向靠近或者远离中心的加速度
         */
        @SuppressWarnings("unused")
        public float getRadialAccel() {
            return mRadialAccel;
        }

        /**
         * 径向加速度波动
         */
        @SuppressWarnings("unused")
        public float getRadialAccelVar() {
            return mRadialAccelVar;
        }

        /**
         * 半径发射器粒子逆时针角速度
         */
        @SuppressWarnings("unused")
        public float getRotatePerSecond() {
            return mRotatePerSecond;
        }

        /**
         * 半径发射器粒子逆时针角速度波动
         */
        @SuppressWarnings("unused")
        public float getRotatePerSecondVar() {
            return mRotatePerSecondVar;
        }

        /**
         * 获取粒子的出生位置波动
         *
         * @return 若设置了多个，则返回第一个；未设置时返回null
         */
        @SuppressWarnings("unused")
        public PointF getSourcePositionVar() {
            // Returns the list's first point itself, so changing it changes the config. Returns
            // null when the list is empty.
            if (mSourcePositionVar.size() > 0) {
                return mSourcePositionVar.get(0);
            }
            return null;
        }


        /**
         * 获取粒子的相对路径
         *
         * @see #setSourcePositionVarPath(Path, int, int)
         */
        @SuppressWarnings("unused")
        public Path getSourcePositionVarPath() {
            return mSourcePositionVarPath;
        }

        @SuppressWarnings("unused")
        public EnhanceVideoEditor.Size getSourcePositionVarPathSize() {
            // Returns the internal size object, not a copy.
            return mSourcePositionVarPathSize;
        }

        /**
         * @return 粒子的渲染模式
         */
        @SuppressWarnings("unused")
        public int getSourceRendingMode() {
            return mSourceRendingMode;
        }

        /**
         * 重力发射器粒子发射初始速度（不是粒子运动速度）<br>
         * 初始距离：发射器发射点距中心的距离
         */
        @SuppressWarnings("unused")
        public float getSpeedOrDistance() {
            return mSpeedOrDistance;
        }

        /**
         * 重力发射器粒子发射初始速度波动（不是粒子运动速度）<br>
         * 初始距离：发射器发射点距中心距离的波动
         */
        @SuppressWarnings("unused")
        public float getSpeedOrDistanceVar() {
            return mSpeedOrDistanceVar;
        }

        /**
         * 获取粒子1的起星颜色，在声明周期开始时的颜色
         * <p><i>RGBA</i></p>
         */
        @SuppressWarnings("unused")
        public int getStartColor() {
            return mStartColor;
        }

        /**
         * @see #setStartColor(int)
         */
        @SuppressWarnings("unused")
        public int getStartColorVar() {
            return mStartColorVar;
        }

        /**
         * 获取粒子的开始大小
         */
        @SuppressWarnings("unused")
        public float getStartParticleSize() {
            return mStartParticleSize;
        }

        /**
         * 获取粒子的开始大小波动
         */
        @SuppressWarnings("unused")
        public float getStartParticleSizeVar() {
            return mStartParticleSizeVar;
        }

        /**
         * 获取粒子1的开始自身旋转角度
         */
        @SuppressWarnings("unused")
        public float getStartSpain() {
            return mStartSpain;
        }

        /**
         * 获取粒子1的开始自身旋转角度波动
         */
        @SuppressWarnings("unused")
        public float getStartSpainVar() {
            return mStartSpainVar;
        }

        /**
         * 重力发射器切向加速度：即沿半径方向垂直的加速度
         */
        @SuppressWarnings("unused")
        public float getTangentialAccel() {
            return mTangentialAccel;
        }

        /**
         * 重力发射器切向加速度波动
         */
        @SuppressWarnings("unused")
        public float getTangentialAccelVar() {
            return mTangentialAccelVar;
        }

        @SuppressWarnings("unused")
        public boolean isRotationIsDir() {
            return mRotationIsDir;
        }

        /**
         * 是否Y轴翻转
         */
        @SuppressWarnings("unused")
        public boolean isYCoordFlipped() {
            return mYCoordFlipped;
        }

        /**
         * Writes fields in a fixed positional order, with no tags or version. Any reorder,
         * insertion or removal changes the byte layout seen by the reader. The common block comes
         * first, then the emitter type, then a tail that depends on the type.
         */
        public byte[] marshall() {
            ParcelEx parcel = ParcelEx.obtain();
            try {
                parcel.writeInt(mMaxParticles);
                parcel.writeFloat(mLife);
                parcel.writeFloat(mLifeVar);
                parcel.writeFloat(mAngle);
                parcel.writeFloat(mAngleVar);
                parcel.writeFloat(mDuration);
                parcel.writeInt(mBlendFunc);
                parcel.writeFloat(mStartParticleSize);
                parcel.writeFloat(mStartParticleSizeVar);
                parcel.writeFloat(mEndParticleSize);
                parcel.writeFloat(mEndParticleSizeVar);
                parcel.writeValue(mSourcePositionVar);
                // A null path is sent as pointer 0.
                parcel.writeLong(mSourcePositionVarPath != null ? mSourcePositionVarPath.nativePtr : 0);
                parcel.writeInt(mSourcePositionVarPathSize.width);
                parcel.writeInt(mSourcePositionVarPathSize.height);
                parcel.writeInt(mStartColor);
                parcel.writeInt(mStartColorVar);
                parcel.writeInt(mEndColor);
                parcel.writeInt(mEndColorVar);
                parcel.writeFloat(mStartSpain);
                parcel.writeFloat(mStartSpainVar);
                parcel.writeFloat(mEndSpain);
                parcel.writeFloat(mEndSpainVar);
                parcel.writeBoolean(mYCoordFlipped);
                parcel.writeString(mFramePath);
                parcel.writeInt(mEmitterType);
                // A radius config writes the six radius floats and nothing for gravity, render
                // mode or mask. An emitter type outside 0 to 2 ends the data right after the type.
                switch (mEmitterType) {
                    case EMITTER_TYPE_GRAVITY:
                    case EMITTER_TYPE_GRAVITY_LEAP_LIKE:
                        // Writes the point as stored, so for the gravity kind its y is already
                        // negated.
                        parcel.writeValue(mGravityOrCenter);
                        parcel.writeFloat(mSpeedOrDistance);
                        parcel.writeFloat(mSpeedOrDistanceVar);
                        parcel.writeFloat(mRadialAccel);
                        parcel.writeFloat(mRadialAccelVar);
                        parcel.writeFloat(mTangentialAccel);
                        parcel.writeFloat(mTangentialAccelVar);
                        parcel.writeBoolean(mRotationIsDir);
                        parcel.writeInt(mSourceRendingMode);
                        parcel.writeString(mMaskPath);
                        parcel.writeBoolean(mMaskAtlas);
                        break;
                    case EMITTER_TYPE_RADIUS:
                        parcel.writeFloat(mMinRadius);
                        parcel.writeFloat(mMinRadiusVar);
                        parcel.writeFloat(mMaxRadius);
                        parcel.writeFloat(mMaxRadiusVar);
                        parcel.writeFloat(mRotatePerSecond);
                        parcel.writeFloat(mRotatePerSecondVar);
                        break;
                }
                // The bytes are taken before the finally block recycles the parcel.
                return parcel.marshall();
            } finally {
                parcel.recycle();
            }
        }

        /**
         * 设置粒子1的角度
         */
        @SuppressWarnings("unused")
        public Config setAngle(float angle) {
            mAngle = angle;
            return this;
        }

        /**
         * 设置粒子1的角度波动
         */
        @SuppressWarnings("unused")
        public Config setAngleVar(float angleVar) {
            mAngleVar = angleVar;
            return this;
        }

        /**
         * 设置颜色和透明度混合模式
         *
         * @param mode 默认 {@link #BLEND_FUNC_DEFAULT} <br>
         *             {@link #BLEND_FUNC_PLUS} <br>
         *             {@link #BLEND_FUNC_SCREEN}<br>
         *             {@link #BLEND_FUNC_ADDITIVE}<br>
         *             {@link #BLEND_FUNC_CLEAR}<br>
         *             {@link #BLEND_FUNC_DISABLE}<br>
         *             {@link #BLEND_FUNC_NON_PREMULTIPLIED}<br>
         *             {@link #BLEND_FUNC_SRC_IN}<br>
         */
        @SuppressWarnings("unused")
        public Config setBlendFunc(int mode) {
            // No check is made; any int is kept and later written.
            mBlendFunc = mode;
            return this;
        }

        /**
         * 设置粒子的持续时间
         *
         * @param duration particle emission duration<br>
         *                 {@link #DURATION_INFINITY}表示无穷大
         */
        @SuppressWarnings("unused")
        public Config setDuration(float duration) {
            // Any float is kept. The value -1 matches DURATION_INFINITY and the default.
            mDuration = duration;
            return this;
        }

        /**
         * 设置粒子的结束颜色
         *
         * @param endColor 颜色
         *                 <p><i>RGBA</i></p>
         */
        @SuppressWarnings("unused")
        public Config setEndColor(int endColor) {
            mEndColor = endColor;
            return this;
        }

        /**
         * 结束颜色波动
         *
         * @param endColorVar 颜色
         *                    <p><i>RGBA</i></p>
         */
        @SuppressWarnings("unused")
        public Config setEndColorVar(int endColorVar) {
            mEndColorVar = endColorVar;
            return this;
        }

        /**
         * 设置粒子的结束大小<br>
         * {@link ParticleEffect#START_SIZE_EQUAL_TO_END_SIZE}则在生命周期内大小保持不变
         */
        @SuppressWarnings("unused")
        public Config setEndParticleSize(float endParticleSize) {
            mEndParticleSize = endParticleSize;
            return this;
        }

        /**
         * 设置粒子的结束大小波动
         */
        @SuppressWarnings("unused")
        public Config setEndParticleSizeVar(float endParticleSizeVar) {
            mEndParticleSizeVar = endParticleSizeVar;
            return this;
        }

        /**
         * 设置粒子1的结束自身旋转角度
         */
        @SuppressWarnings("unused")
        public Config setEndSpain(float endSpain) {
            mEndSpain = endSpain;
            return this;
        }

        /**
         * 设置粒子1的结束自身旋转角度波动
         */
        @SuppressWarnings("unused")
        public Config setEndSpainVar(float endSpainVar) {
            mEndSpainVar = endSpainVar;
            return this;
        }

        /**
         * 设置帧动画粒子的图片路径
         */
        @SuppressWarnings("unused")
        public Config setFramePath(String framePath) {
            mFramePath = framePath;
            return this;
        }

        /**
         * 重力发射器重力属性<br>
         * <p>
         * 径向加速度：即沿半径方向靠近或者远离中心的加速度<br>
         * 切向加速度：即沿半径方向垂直的加速度<br>
         *
         * @see #setGravityLeapLike
         */
        @SuppressWarnings("unused")
        public Config setGravity(PointF mode, float speedOrDistance, float speedOrDistanceVar,
                                 float radialAccel, float radialAccelVar,
                                 float tangentialAccel, float tangentialAccelVar,
                                 boolean rotationIsDir) {
            // Switches to the gravity kind and overwrites every gravity field. The radius fields
            // stay but are no longer written.
            mEmitterType = EMITTER_TYPE_GRAVITY;
            // Stores y negated, and getGravityOrCenter negates it back. The mode argument must be
            // non-null.
            mGravityOrCenter.set(mode.x, -mode.y);
            this.mSpeedOrDistance = speedOrDistance;
            this.mSpeedOrDistanceVar = speedOrDistanceVar;
            this.mRadialAccel = radialAccel;
            this.mRadialAccelVar = radialAccelVar;
            this.mTangentialAccel = tangentialAccel;
            this.mTangentialAccelVar = tangentialAccelVar;
            this.mRotationIsDir = rotationIsDir;
            return this;
        }

        /**
         * @param particleLife 粒子生命周期
         */
        @SuppressWarnings("unused")
        public Config setLife(float particleLife) {
            mLife = particleLife;
            return this;
        }

        /**
         * @param particleLifeVar 粒子生命周期波动
         */
        @SuppressWarnings("unused")
        public Config setLifeVar(float particleLifeVar) {
            mLifeVar = particleLifeVar;
            return this;
        }

        /**
         * @param maxParticles 最大发射个数
         */
        @SuppressWarnings("unused")
        public Config setMaxParticles(int maxParticles) {
            // Plain field write. ParticleEffect.setTotalParticles changes this same field on the
            // held config and resends it.
            mMaxParticles = maxParticles;
            return this;
        }

        /**
         * 半径发射器发射属性
         *
         * @param minRadius        最小开始半径
         * @param minRadiusVar     最小开始半径,波动
         * @param maxRadius        最大开始半径
         * @param maxRadiusVar     最大开始半径,波动
         * @param rotatePerSecond  粒子逆时针角速度
         * @param rotatePerSEcVar, 粒子逆时针角速度,波动
         */
        @SuppressWarnings("unused")
        public Config setRadius(float minRadius, float minRadiusVar,
                                float maxRadius, float maxRadiusVar,
                                float rotatePerSecond, float rotatePerSEcVar) {
            // Switches to the radius kind. The gravity, render mode and mask fields are kept, but
            // marshall skips them while this kind is set.
            mEmitterType = EMITTER_TYPE_RADIUS;
            this.mMinRadius = minRadius;
            this.mMinRadiusVar = minRadiusVar;
            this.mMaxRadius = maxRadius;
            this.mMaxRadiusVar = maxRadiusVar;
            this.mRotatePerSecond = rotatePerSecond;
            this.mRotatePerSecondVar = rotatePerSEcVar;
            return this;
        }


        /**
         * 设置粒子的出生位置波动
         *
         * @see #setSourcePositionVarList
         */
        @SuppressWarnings("unused")
        public Config setSourcePositionVar(PointF var) {
            // Replaces any entries with one copy of var, so later edits to the caller's point are
            // not picked up.
            mSourcePositionVar.clear();
            mSourcePositionVar.add(new PointF(var.x, var.y));
            return this;
        }

        /**
         * 设置多个粒子出生位置波动
         */
        @SuppressWarnings("unused")
        public Config setSourcePositionVarList(List<PointF> var) {
            // A new list of the same point objects. Later adds to the caller's list don't affect
            // it, but edits to the points do.
            mSourcePositionVar = new ArrayList<>(var);
            return this;
        }


        /**
         * 设置粒子相对路径，和其对应的大小范围
         *
         * @param path   粒子路径
         * @param width  the mSourcePositionPathSize to set
         * @param height the mSourcePositionPathSize to set
         */
        @SuppressWarnings("unused")
        public Config setSourcePositionVarPath(Path path, int width, int height) {
            // Held by reference. Its native pointer is read when the config is marshalled.
            mSourcePositionVarPath = path;
            mSourcePositionVarPathSize.width = width;
            mSourcePositionVarPathSize.height = height;
            return this;
        }

        /**
         * @param sourceRendingMode {@link #SOURCE_RENDING_MODE_NORMAL}<br>
         *                          {@link #SOURCE_RENDING_MODE_ATLAS}<br>
         *                          {@link #SOURCE_RENDING_MODE_CLIP_BY_SIZE}
         * @see #setFramePath
         */
        @SuppressWarnings("unused")
        public Config setSourceRendingMode(int sourceRendingMode) {
            // Written only when the emitter is a gravity kind.
            mSourceRendingMode = sourceRendingMode;
            return this;
        }

        /**
         * 设置粒子的开始颜色
         *
         * @param startColor 颜色
         *                   <p><i>RGBA</i></p>
         */
        @SuppressWarnings("unused")
        public Config setStartColor(int startColor) {
            mStartColor = startColor;
            return this;
        }

        /**
         * 设置开始颜色,波动
         *
         * @param startColorVar 颜色
         *                      <p><i>RGBA</i></p>
         */
        @SuppressWarnings("unused")
        public Config setStartColorVar(int startColorVar) {
            mStartColorVar = startColorVar;
            return this;
        }

        /**
         * 设置粒子的开始大小
         */
        @SuppressWarnings("unused")
        public Config setStartParticleSize(float startParticleSize) {
            mStartParticleSize = startParticleSize;
            return this;
        }

        /**
         * 设置粒子的开始大小波动
         */
        @SuppressWarnings("unused")
        public Config setStartParticleSizeVar(float startParticleSizeVar) {
            mStartParticleSizeVar = startParticleSizeVar;
            return this;
        }

        /**
         * 设置粒子1的开始自身旋转角度
         */
        @SuppressWarnings("unused")
        public Config setStartSpain(float startSpain) {
            mStartSpain = startSpain;
            return this;
        }

        /**
         * 设置粒子1的开始自身旋转角度波动
         */
        @SuppressWarnings("unused")
        public Config setStartSpainVar(float startSpainVar) {
            mStartSpainVar = startSpainVar;
            return this;
        }

        /**
         * 设置是否Y轴翻转
         */
        @SuppressWarnings("unused")
        public Config setYCoordFlipped(boolean yCoordFlipped) {
            mYCoordFlipped = yCoordFlipped;
            return this;
        }

        /**
         * 设置粒子发射器为类似喷射的重力模式，加速度均为0
         *
         * @param centerPoint 相对点的中心位置
         * @param speed       发射速度
         * @param speedVar    发射速度波动
         */
        @SuppressWarnings("unused")
        public Config setGravityLeapLike(PointF centerPoint, float speed, float speedVar) {
            // Passes zero for both accelerations and both of their variations.
            return setGravityLeapLike(centerPoint, speed, speedVar, 0f, 0f, 0f, 0f);
        }

        /**
         * 设置粒子发射器为类似喷射的重力模式
         *
         * @param centerPoint 相对点的中心位置
         * @param speed       发射速度
         * @param speedVar    发射速度波动
         * @param radialAccel 径向加速度：即沿半径方向靠近或者远离中心的加速度
         * @param accelVar    径向加速度波动
         * @param tanAccel    切向加速度：即沿半径方向垂直的加速度
         * @param tanAccelVar 切向加速度波动
         * @see #setGravity
         */
        @SuppressWarnings("unused")
        public Config setGravityLeapLike(PointF centerPoint, float speed, float speedVar,
                                         float radialAccel, float accelVar,
                                         float tanAccel, float tanAccelVar) {
            // Unlike setGravity, the center is stored as given, and mRotationIsDir keeps whatever
            // value it had.
            mEmitterType = EMITTER_TYPE_GRAVITY_LEAP_LIKE;
            mGravityOrCenter.set(centerPoint.x, centerPoint.y);
            this.mSpeedOrDistance = speed;
            this.mSpeedOrDistanceVar = speedVar;
            this.mRadialAccel = radialAccel;
            this.mRadialAccelVar = accelVar;
            this.mTangentialAccel = tanAccel;
            this.mTangentialAccelVar = tanAccelVar;
            return this;
        }

    }
}
