/*
 * Holds the saved state of a picture-in-picture particle effect and drives a lazily created engine
 * ParticleEffect from it. That state is the engine config, the timeline, the emitter points, the
 * size, speed, density, distance and tone values, and optional history blobs. getEffect creates
 * the engine object if needed and calls prepareEffect, which runs refreshConfig to scale the
 * stored config by the slider values and push points, timeline and history flags, then restores
 * particle history or emit-point history. Setters for size, speed, density, distance, points and
 * config only store values, which reach the engine on the next refreshConfig. The state moves
 * through a versioned Parcel layout, which copy() also uses to make deep copies.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画 粒子  存储、引擎对象操作类
 */
public class Particle implements Parcelable, Pip {
    //====================================================//
    // 存储类，用于存储，恢复数据，对应引擎的 VisualM
    //====================================================//
    // 使用 particleEffect 进行粒子即时操作
    public transient ParticleEffect mParticleEffect;
    // 粒子特效配置存储对象，根据存储的数据变化（或元素的变化），最后调用 refreshConfig 刷新特效配置。
    private ParticleConfig config;
    /**
     * The intended duration in seconds. It reaches the engine as milliseconds, through the
     * ParticleEffect constructor in prepareEffect or through setActualDuration, and has been
     * parcelled since version 3.
     */
    private float actualDuration;
    // 粒子历史记录数据
    private byte[] historyData;
    // 记录是否允许记录历史
    private boolean historyEnabled = false; // 是否需要录制历史
    /**
     * Like historyEnabled, this flag reaches an existing effect only when refreshConfig next runs.
     */
    private boolean pointsHistoryEnabled = false; // 是否需要录制 点的历史
    /**
     * The emit-point history blob comes from recordHistory or setHistoryPointsData and stays null
     * if neither has been called.
     */
    private byte[] historyPointsData;
    // 动效的时间，时间轴数据
    private float timelineStart;
    /**
     * Both timeline bounds are in seconds and are converted with toMillis before they reach the
     * engine.
     */
    private float timelineEnd;
    // Element 元素相关集合
    private final ArrayList<PointF> pointList =  new ArrayList<>();   //用于显示的粒子元素集合
    /**
     * Size, speed and density default to 0.5, which makes each refreshConfig factor equal 1 (2*0.5
     * for size and density, 2*(1-0.5) for speed), so the defaults leave the config's values
     * unchanged.
     */
    private float size = 0.5f;    //粒子大小
    private float speed = 0.5f;   //粒子速度
    private float density = 0.5f; //粒子密度
    /**
     * The setter fills this instance in place, so a reference from the getter sees later updates,
     * but readFromParcel replaces the object.
     */
    private PointF gravityOrCenterPoint = new PointF();//旋转中心点或掉落点

    // 圆形，直线，的的偏移量 相关。
    private float distance = 1f;
    /**
     * Tone is only stored, printed and parcelled here; refreshConfig does not use it.
     */
    private float tone = 0f; // 色调

    /**
     * Starting with an empty ParticleConfig gives refreshConfig and writeToParcel a config to work
     * on.
     */
    public Particle() {
        config = new ParticleConfig();
    }

    /**
     * Truncates toward zero, so 1.2345 s becomes 1234 ms.
     */
    private int toMillis(float duration) {
        return (int) (1000 * duration);
    }

    /**
     * Makes a deep copy by writing this object into a temporary Parcel, rewinding and reading it
     * back into a new Particle, so the copy gets new arrays, points and config. The engine effect
     * is not parcelled, so the copy has none until getEffect is called.
     */
    public Particle copy() {
        Particle p = new Particle();
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        p.readFromParcel(parcel);
        parcel.recycle();
        return p;
    }

    /**
     * 是否允许发射粒子
     *
     * @param enable 传入 true 时，允许发射
     */
    public void enableEmit(boolean enable) {
        // With no engine effect yet this does nothing, and the choice is not remembered for later.
        if (mParticleEffect != null) {
            mParticleEffect.enableEmit(enable);
        }
    }

    /**
     * 是否允许记录历史
     *
     * @param enabled 传入 true 时，粒子历史记录数据
     */
    public void enableHistory(boolean enabled) {
        // The flag is only stored here and takes effect when refreshConfig next runs.
        historyEnabled = enabled;
    }

    /**
     * 是否允许记录发射点的历史
     *
     * @param enabled 传入 true 时 记录发射点的历史
     */
    public void enablePointsHistory(boolean enabled) {
        pointsHistoryEnabled = enabled;
    }

    @Override
    public Object getBindObject() {
        return mParticleEffect;
    }

    /**
     * Returns the live object, so edits to it are picked up by the next refreshConfig.
     */
    public ParticleConfig getConfig() {
        return config;
    }

    public float getDensity() {
        return density;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * 获取粒子控件对象中粒子的播放持续时长
     *
     * @return 返回单位为毫秒的整型数据。
     */
    public int getDuration() {
        // Reads the engine's intrinsic duration rather than actualDuration, so the result is 0
        // before getEffect or after recycle.
        ParticleEffect effect = mParticleEffect;
        if (effect == null)
            return 0;
        return effect.getIntrinsicDuration();
    }

    /**
     * 获取粒子
     */
    public ParticleEffect getEffect() {
        // Calls the overload with true, so saved history is restored.
        return getEffect(true);
    }

    public ParticleEffect getEffect(boolean hasHistory) {
        // 如果当前还没有粒子效果类对象，先初始化，初次为空。
        prepareEffect(hasHistory);
        return mParticleEffect;
    }

    /**
     * 获取旋转或者掉落的动画中心点
     */
    public PointF getGravityOrCenterPoint() {
        return gravityOrCenterPoint;
    }

    /**
     * 获取粒子的历史记录数据
     *
     * @return byte[] ，当前所有粒子的活动数据 复制为二进制数据
     */
    public byte[] getHistoryData() {
        return historyData;
    }

    /**
     * 获取粒子发射点的历史数据
     *
     * @return byte[]
     */
    public byte[] getHistoryPointsData() {
        return historyPointsData;
    }

    @Override
    public VisualM getInsertAtImp() {
        // Like getBindObject, this returns null until getEffect has created the engine object.
        return mParticleEffect;
    }

    public ArrayList<PointF> getPointList() {
        return pointList;
    }

    public float getSize() {
        return size;
    }

    public float getSpeed() {
        return speed;
    }

    public float getTone() {
        return tone;
    }

    /**
     * 记录粒子的数据以及历史点的位置
     *
     * @see #getHistoryData()    获取粒子历史数据
     */
    public void recordHistory() {
        // With no engine effect, the previously stored blobs are kept unchanged.
        if (mParticleEffect != null) {
            // 保存粒子特效的历史数据
            historyData = mParticleEffect.getHistoryData();
            // 保存粒子 点即 位置的历史数据
            historyPointsData = mParticleEffect.getEmitPointsHistory();
        }
    }

    /**
     * 释放 Particle 资源。
     */
    public void recycle() {
        if (mParticleEffect != null) {
            mParticleEffect.recycle();
        }
        // The reference is cleared so the next getEffect builds a new effect from the stored
        // state; recycling does not save history, so call recordHistory first to keep it.
        mParticleEffect = null;
    }

    /**
     * 重建粒子特效
     */
    public void refresh() {
        if (mParticleEffect != null) {
            mParticleEffect.rebuild(true);
        }
    }

    /**
     * 粒子数据与粒子特效 同步
     */
    public void refreshConfig() {
        // 还未有粒子效果
        if (mParticleEffect == null) {
            // With no engine object nothing is applied, and the stored values wait for the next
            // getEffect.
            return;
        }
        // 还未有粒子Config
        if (config == null) {
            config = new ParticleConfig();
        }
        // 获取粒子特效的Config
        ParticleEffect.Config mEffectConfig = config.getConfig();
        //1.发生速度比
        float times = 2 * Math.max((1f - speed), 0.01f);

        // Speed maps inversely to lifetime through times = 2*max(1-speed, 0.01): speed 0.5 keeps
        // the life, 0 doubles it, and 1 or more gives 0.02, so the life is never scaled to zero or
        // below.
        mEffectConfig.setLife(mEffectConfig.getLife() * times);
        mEffectConfig.setLifeVar(mEffectConfig.getLifeVar() * times);
        //2.密度
        mEffectConfig.setMaxParticles((int) (mEffectConfig.getMaxParticles() * density * 2));

        //3.大小
        mEffectConfig.setStartParticleSize(mEffectConfig.getStartParticleSize() * 2 * size);
        // Particle sizes scale by 2*size, so 0.25 halves them and 1 doubles them; density scales
        // the particle cap the same way, with the result truncated to an int.
        mEffectConfig.setStartParticleSizeVar(mEffectConfig.getStartParticleSizeVar() * 2 * size);
        mEffectConfig.setEndParticleSize(mEffectConfig.getEndParticleSize() * 2 * size);
        mEffectConfig.setEndParticleSizeVar(mEffectConfig.getEndParticleSizeVar() * 2 * size);
        //4. 按发射器类型缩放偏移量
        int type = mEffectConfig.getEmitterType();
        // The emitter type decides which values distance scales. Type 2 scales speed or distance
        // and uses the stored gravityOrCenterPoint. Type 1 scales the four radius values. Type 0
        // scales speed or distance but keeps the config's own gravity point. Any other type gets
        // no distance scaling.
        if (type == 2) {
            mEffectConfig.setGravityLeapLike( // 下落
                    gravityOrCenterPoint,
                    distance * mEffectConfig.getSpeedOrDistance(),
                    distance * mEffectConfig.getSpeedOrDistanceVar(),
                    mEffectConfig.getRadialAccel(),
                    mEffectConfig.getRadialAccelVar(),
                    mEffectConfig.getTangentialAccel(),
                    mEffectConfig.getTangentialAccelVar());
        } else if (type == 1) {//圆
            mEffectConfig.setRadius(
                    distance * mEffectConfig.getMinRadius(),
                    distance * mEffectConfig.getMinRadiusVar(),
                    distance * mEffectConfig.getMaxRadius(),
                    distance * mEffectConfig.getMaxRadiusVar(),
                    mEffectConfig.getRotatePerSecond(),
                    mEffectConfig.getRotatePerSecondVar());

        } else if (type == 0) {// 散落
            mEffectConfig.setGravity(
                    mEffectConfig.getGravityOrCenter(),
                    distance * mEffectConfig.getSpeedOrDistance(),
                    distance * mEffectConfig.getSpeedOrDistanceVar(),
                    mEffectConfig.getRadialAccel(),
                    mEffectConfig.getRadialAccelVar(),
                    mEffectConfig.getTangentialAccel(),
                    mEffectConfig.getTangentialAccelVar(),
                    mEffectConfig.isRotationIsDir());
        }
        // * 重新设置 粒子元素 在屏幕中的位置
        if (pointList.size() > 0) {
            // A non-empty pointList wins; otherwise the config's single source-position variance
            // is used, and if that is null too the empty list is passed.
            mEffectConfig.setSourcePositionVarList(pointList);
        } else {
            if (config.getSourcePositionVar() != null)
                mEffectConfig.setSourcePositionVar(config.getSourcePositionVar());
            else
                mEffectConfig.setSourcePositionVarList(pointList);
        }
        // The config, timeline and history flags are all applied before emitImmediately, so the
        // new points take effect at once.
        mParticleEffect.setConfig(mEffectConfig);
        mParticleEffect.setTimelineRange(toMillis(timelineStart), toMillis(timelineEnd));
        // 重设是否开启粒子历史数据记录。
        mParticleEffect.enableHistory(historyEnabled);
        // 重设是否开启粒子中心点的历史数据记录。
        mParticleEffect.enableEmitPointsHistory(pointsHistoryEnabled);
        //设置完后需要调用一下，以使最新点生效
        mParticleEffect.emitImmediately();
    }

    /**
     * 设置实际时长
     *
     * @param duration 单位：秒
     */
    public void setActualDuration(float duration) {
        // The value is stored even without an effect, so prepareEffect can build the effect with
        // it and it survives parcelling.
        this.actualDuration = duration;
        if (mParticleEffect != null) {
            mParticleEffect.setIntrinsicDuration(toMillis(duration));
        }
    }

    /**
     * 设置粒子配置对象
     *
     * @param config 粒子配置数据对象
     * @see #getConfig() 获取粒子配置数据对象
     */
    public void setConfig(ParticleConfig config) {
        this.config = config;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * 重设粒子的发射源的点坐标
     *
     * @param emitPosition 设置的粒子发射中心点坐标
     */
    public void setEmitPosition(PointF emitPosition) {
        if (mParticleEffect != null) {
            mParticleEffect.setEmitPosition(emitPosition);
        }
    }

    /**
     * 设置动画中心点或者 掉落的初始点。
     *
     * @param mGravityOrCenterPoint 中心重点
     */
    public void setGravityOrCenterPoint(PointF mGravityOrCenterPoint) {
        if (mGravityOrCenterPoint != null) {
            // A null argument is ignored and the previous point is kept.
            this.gravityOrCenterPoint.set(mGravityOrCenterPoint);
        }
    }

    /**
     * 设置历史数据 复制视图数据。
     *
     * @param historyData 复制视图数据
     */
    public void setHistoryData(byte[] historyData) {
        this.historyData = historyData;
        // When no effect exists yet, prepareEffect applies the stored blob later.
        if (mParticleEffect != null) {
            // 刷新历史数据
            mParticleEffect.setHistoryData(historyData);
        }
    }

    /**
     * 设置发射点的历史数据
     *
     * @param historyPointsData 元素点的历史数据
     */
    public void setHistoryPointsData(byte[] historyPointsData) {
        this.historyPointsData = historyPointsData;
        if (mParticleEffect != null) {
            mParticleEffect.setEmitPointsHistory(historyPointsData);
        }
    }

    /**
     * 设置粒子元素点集合
     */
    public void setPointList(List<PointF> pointList) {
        // Entries are copied into the owned list; null or an empty list clears it, which makes
        // refreshConfig fall back to the config's source-position variance.
        this.pointList.clear();
        if (pointList != null && pointList.size() > 0) {
            this.pointList.addAll(pointList);
        }
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTimeline(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
        // Unlike most setters, this applies the new range to an existing effect at once and
        // rebuilds it.
        if (mParticleEffect != null) {
            mParticleEffect.setTimelineRange(toMillis(start), toMillis(timelineEnd));
            mParticleEffect.rebuild(false);
        }
    }

    public void setTone(float tone) {
        this.tone = tone;
    }

    @Override
    public String toString() {
        return "Particle{" +
                "mParticleEffect=" + mParticleEffect +
                ", mConfig=" + config +
                ", mTimelineStart=" + timelineStart +
                ", mTimelineEnd=" + timelineEnd +
                ", mPointList=" + pointList +
                ", mSize=" + size +
                ", mSpeed=" + speed +
                ", mDensity=" + density +
                ", mCenterPointF=" + gravityOrCenterPoint +
                ", mDistance=" + distance +
                ", mTone=" + tone +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel layout is the marker string, the version, the version-gated fields from newest to
     * oldest, then the base fields. readFromParcel checks the gated fields right after the
     * version, so a new field would be written there and read under a version check above 3.
     */
    private final static String headFlag = "220426particle";
    private final static int headVer = 3;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(headFlag);
        parcel.writeInt(headVer);
        // ver=3
        parcel.writeFloat(actualDuration);
        // ver=2
        parcel.writeByteArray(historyPointsData);
        parcel.writeByte((byte) (pointsHistoryEnabled ? 1 : 0));
        // ver=1
        parcel.writeByteArray(historyData);
        parcel.writeByte((byte) (historyEnabled ? 1 : 0));
        // ver=0
        parcel.writeParcelable(config, flags);
        parcel.writeFloat(timelineStart);
        parcel.writeFloat(timelineEnd);
        parcel.writeTypedList(pointList);
        parcel.writeFloat(size);
        parcel.writeFloat(speed);
        parcel.writeFloat(density);
        parcel.writeParcelable(gravityOrCenterPoint, flags);
        parcel.writeFloat(distance);
        parcel.writeFloat(tone);
    }

    /**
     * Three restore modes. With history requested and only point history saved, the effect records
     * particle history and replays the points. With history requested otherwise, emission stops
     * and the saved particle history is restored. Without history, recording is off and emission
     * is on. These calls override the history flags that refreshConfig has just pushed.
     */
    private void prepareEffect(boolean hasHistory) {
        if (mParticleEffect == null) {
            mParticleEffect = new ParticleEffect(toMillis(actualDuration));
        }
        // 重设Config
        refreshConfig();

        if (hasHistory) {
            // A saved point history with no particle history means the particles must be rebuilt
            // by replaying the emit points.
            if (historyData ==null && historyPointsData!=null) {//保存的是点，根据点去还原
                mParticleEffect.enableHistory(true);
                mParticleEffect.enableEmitPointsHistory(false);
                mParticleEffect.enableEmit(true);
                mParticleEffect.setEmitPointsHistory(historyPointsData);
            } else {
                // 只需还原
                mParticleEffect.enableEmit(false);
                mParticleEffect.setHistoryData(historyData);
            }
        } else {
            //不需记录，也不需还原历史
            mParticleEffect.enableHistory(false);
            mParticleEffect.enableEmitPointsHistory(false);
            mParticleEffect.enableEmit(true);
            mParticleEffect.setEmitPointsHistory(historyPointsData);
        }
    }

    public Particle(Parcel parcel) {
        readFromParcel(parcel);
    }

    public void readFromParcel(Parcel in) {
        int startPos = in.dataPosition();

        // Data that does not start with the marker is read as the version-0 layout.
        if (headFlag.equals(in.readString())) {
            int version = in.readInt();
            if (version >= 3) {
                actualDuration = in.readFloat();
            }
            if (version >= 2) {
                historyPointsData = in.createByteArray();
                pointsHistoryEnabled = in.readByte() != 0;
            }
            if (version >= 1) { // ver=1
                historyData = in.createByteArray(); // 记录数据
                historyEnabled = in.readByte() != 0; // 是否历史记录
            }
        } else {
            // Rewinding returns to where the string read began, so the config is read from the
            // start of the old layout.
            in.setDataPosition(startPos);
        }

        config = in.readParcelable(ParticleConfig.class.getClassLoader());
        // A null config is replaced with an empty one, so refreshConfig and writeToParcel always
        // have a config.
        if (config == null) {
            config = new ParticleConfig();
        }
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        ArrayList<PointF> list = in.createTypedArrayList(PointF.CREATOR);
        if (list != null) {
            // Read points are appended to the existing list rather than replacing it.
            pointList.addAll(list);
        }
        size = in.readFloat();
        speed = in.readFloat();
        density = in.readFloat();
        gravityOrCenterPoint = in.readParcelable(PointF.class.getClassLoader());
        distance = in.readFloat();
        tone = in.readFloat();
    }

    /**
     * The platform uses this factory to rebuild a Particle from a Parcel through readFromParcel.
     */
    public static final Creator<Particle> CREATOR = new Creator<Particle>() {
        @Override
        public Particle createFromParcel(Parcel in) {
            return new Particle(in);
        }

        @Override
        public Particle[] newArray(int size) {
            return new Particle[size];
        }
    };
}
