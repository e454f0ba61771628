/*
 * Holds the settings of one particle emitter and hands them to the particle engine. Most fields
 * are plain getter and setter pairs. getConfig copies every field into one cached
 * ParticleEffect.Config and picks the motion settings by emitterType. writeToParcel and
 * readFromParcel use one fixed field order. copy() is a round trip through a Parcel, so any field
 * added to one of those two methods must be added to the other at the same position.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.ParticleEffect;

public class ParticleConfig implements Parcelable {

    /**
     * These values are only stored in blendFunc and passed on through getConfig; nothing in this
     * class checks that blendFunc is one of them. The field's initial 0 matches
     * BLEND_FUNC_DEFAULT.
     */
    public static final int BLEND_FUNC_NON_PREMULTIPLIED = 1;
    public static final int BLEND_FUNC_DISABLE = 2;
    public static final int BLEND_FUNC_ADDITIVE = 3;
    public static final int BLEND_FUNC_CLEAR = 4;
    public static final int BLEND_FUNC_SRC_IN = 5;
    public static final int BLEND_FUNC_PLUS = 6;
    public static final int BLEND_FUNC_SCREEN = 7;
    public static final int BLEND_FUNC_DEFAULT = 0;
    /**
     * framePath, maskPath and atlas go to ParticleEffect.Config together: framePath through
     * setFramePath, the other two as a pair through enableMask.
     */
    private String framePath;
    private String maskPath;
    private boolean atlas = false;
    private int blendFunc = 0;
    private int sourceRendingMode = 0;

    /*----------------------------------------------------*/
    //0:gravity,1:radius,2:gravity leap-like
    private int emitterType;
    private int startColor;
    private int startColorVar;
    private int endColor;
    private int endColorVar;

    /**
     * duration and endParticleSize start at -1 rather than 0. getConfig passes them on as they
     * are, and this class gives -1 no meaning of its own.
     */
    private float duration = -1f;
    private float life = 0.5f;
    private float lifeVar = 0f;

    /**
     * These are the defaults for a config built with the no-argument constructor; readFromParcel
     * overwrites every one of them.
     */
    private int maxParticles = 100;
    private float startParticleSize = 0.05f;
    private float startParticleSizeVar = 0f;
    private float endParticleSize = -1f;
    private float endParticleSizeVar = 0f;

    private float angle = 0f;
    private float angleVar = 0f;
    private float startSpain = 0f;
    private float startSpainVar = 0f;
    private float endSpain = 0f;
    private float endSpainVar = 0f;

    /**
     * Stays null unless set or read from a parcel that carries it; getConfig forwards it only when
     * it is non-null.
     */
    private PointF sourcePositionVar;

    //============================================>  gravity start
    private PointF center = new PointF(0.5f, 0.5f);
    /**
     * center, distance, the radial and tangential accelerations and their variances are used by
     * emitter types 0 and 2. rotationIsDir is used only by type 0.
     */
    private float distance = 0f;
    private float distanceVar = 0f;
    private float radialAccel = 0f;
    private float radialAccelVar = 0f;
    private float tangentialAccel = 0f;
    private float tangentialAccelVar = 0f;
    private boolean rotationIsDir;
    //============================================> gravity end

    //============================================>  radius start
    private float minRadius = 0f;
    /**
     * Used only when emitterType is 1; getConfig ignores these fields for every other type.
     */
    private float minRadiusVar = 0f;
    private float maxRadius = 0f;
    private float maxRadiusVar = 0f;
    private float rotatePerSecond = 0f;
    private float rotatePerSecondVar = 0f;
    //============================================>  radius end

    private boolean yCoordFlipped;

    /**
     * Leaves every field at its initial value, so it is the starting point for building a config
     * with setters.
     */
    public ParticleConfig() {
    }

    /**
     * 此ParticleConfig的深度拷贝
     *
     * @return 新的ParticleConfig实例
     */
    public ParticleConfig copy() {
        // The deep copy comes from writing this object to a pooled Parcel and reading it back into
        // a new instance. Fields that writeToParcel skips, such as the transient mConfig, are not
        // copied; the copy builds its own on its first getConfig call.
        ParticleConfig config = new ParticleConfig();
        Parcel p = Parcel.obtain();
        this.writeToParcel(p, 0);
        // writeToParcel leaves the position at the end of the data; without rewinding,
        // readFromParcel would read past the written fields.
        p.setDataPosition(0);
        config.readFromParcel(p);
        // The parcel goes back to the pool only after the read, since the new config has already
        // taken every value out of it.
        p.recycle();
        return config;
    }

    public float getAngle() {
        return angle;
    }

    public float getAngleVar() {
        return angleVar;
    }

    public int getBlendFunc() {
        return blendFunc;
    }

    /**
     * Returns the stored PointF itself, so changing it changes this config and what the next
     * getConfig call sends.
     */
    public PointF getCenter() {
        return center;
    }

    /**
     * Cached engine config, created once and reused. It is transient and not parcelled, and each
     * getConfig call writes every field into it again.
     */
    private transient ParticleEffect.Config mConfig;

    public ParticleEffect.Config getConfig() {
        if (mConfig == null)
            mConfig = new ParticleEffect.Config();

        // Each setter returns the Config, so one chain pushes all shared settings in one pass,
        // whatever the emitter type.
        mConfig.setFramePath(framePath)
                .enableMask(maskPath, atlas)
                .setStartColor(startColor)
                .setStartColorVar(startColorVar)
                .setEndColor(endColor)
                .setEndColorVar(endColorVar)
                .setDuration(duration)
                .setLife(life)
                .setLifeVar(lifeVar)
                .setMaxParticles(maxParticles)
                .setStartParticleSize(startParticleSize)
                .setStartParticleSizeVar(startParticleSizeVar)
                .setEndParticleSize(endParticleSize)
                .setEndParticleSizeVar(endParticleSizeVar)
                .setAngle(angle)
                .setAngleVar(angleVar)
                .setStartSpain(startSpain)
                .setStartSpainVar(startSpainVar)
                .setEndSpain(endSpain)
                .setEndSpainVar(endSpainVar)
                .setYCoordFlipped(yCoordFlipped)
                .setBlendFunc(blendFunc)
                .setSourceRendingMode(sourceRendingMode);

        // Because mConfig is reused, a null sourcePositionVar leaves untouched whatever value a
        // previous call gave the cached Config.
        if (sourcePositionVar != null)
            mConfig.setSourcePositionVar(sourcePositionVar);

        // Chooses the motion model. Type 2 calls setGravityLeapLike with center, distance and the
        // accelerations but not rotationIsDir. Type 1 calls setRadius with the six radius fields.
        // Type 0 calls setGravity with the same values as type 2 plus rotationIsDir. Any other
        // value, such as 3, calls none of them, and the cached Config keeps whatever motion
        // settings it already had.
        if (this.emitterType == 2)
            mConfig.setGravityLeapLike(center, distance, distanceVar,
                    radialAccel, radialAccelVar,
                    tangentialAccel, tangentialAccelVar);
        else if (this.emitterType == 1)
            mConfig.setRadius(minRadius, minRadiusVar, maxRadius, maxRadiusVar,
                    rotatePerSecond, rotatePerSecondVar);
        else if (this.emitterType == 0)
            mConfig.setGravity(center, distance, distanceVar,
                    radialAccel, radialAccelVar,
                    tangentialAccel, tangentialAccelVar,
                    rotationIsDir);
        return mConfig;
    }

    public float getDistance() {
        return distance;
    }

    public float getDistanceVar() {
        return distanceVar;
    }

    public float getDuration() {
        return duration;
    }

    public int getEmitterType() {
        return emitterType;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getEndColorVar() {
        return endColorVar;
    }

    public float getEndParticleSize() {
        return endParticleSize;
    }

    public float getEndParticleSizeVar() {
        return endParticleSizeVar;
    }

    public float getEndSpain() {
        return endSpain;
    }

    public float getEndSpainVar() {
        return endSpainVar;
    }

    public String getFramePath() {
        return framePath;
    }

    public float getLife() {
        return life;
    }

    public float getLifeVar() {
        return lifeVar;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public int getMaxParticles() {
        return maxParticles;
    }

    public float getMaxRadius() {
        return maxRadius;
    }

    public float getMaxRadiusVar() {
        return maxRadiusVar;
    }

    public float getMinRadius() {
        return minRadius;
    }

    public float getMinRadiusVar() {
        return minRadiusVar;
    }

    public float getRadialAccel() {
        return radialAccel;
    }

    public float getRadialAccelVar() {
        return radialAccelVar;
    }

    public float getRotatePerSecond() {
        return rotatePerSecond;
    }

    public float getRotatePerSecondVar() {
        return rotatePerSecondVar;
    }

    public PointF getSourcePositionVar() {
        return sourcePositionVar;
    }

    public int getSourceRendingMode() {
        return sourceRendingMode;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getStartColorVar() {
        return startColorVar;
    }

    public float getStartParticleSize() {
        return startParticleSize;
    }

    public float getStartParticleSizeVar() {
        return startParticleSizeVar;
    }

    public float getStartSpain() {
        return startSpain;
    }

    public float getStartSpainVar() {
        return startSpainVar;
    }

    public float getTangentialAccel() {
        return tangentialAccel;
    }

    public float getTangentialAccelVar() {
        return tangentialAccelVar;
    }

    public boolean isAtlas() {
        return atlas;
    }

    public boolean isRotationIsDir() {
        return rotationIsDir;
    }

    /**
     * The odd lower-case y after "is" in this method name, and after "set" in setyCoordFlipped, is
     * how callers must spell them.
     */
    public boolean isyCoordFlipped() {
        return yCoordFlipped;
    }

    /**
     * 开始角度
     *
     * @param angle 角度
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * 角度变量
     */
    public void setAngleVar(float angleVar) {
        this.angleVar = angleVar;
    }

    public void setAtlas(boolean atlas) {
        this.atlas = atlas;
    }

    /**
     * 设置混合方式
     */
    public void setBlendFunc(int blendFunc) {
        this.blendFunc = blendFunc;
    }

    /**
     * 中心
     */
    public void setCenter(PointF center) {
        // Stores the caller's PointF itself, so later changes to that object show up in this
        // config.
        this.center = center;
    }

    /**
     * @param distance 距离
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * 距离的变量
     */
    public void setDistanceVar(float distanceVar) {
        this.distanceVar = distanceVar;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * @param emitterType 0:重力,1:radius,2:gravity leap-like
     */
    public void setEmitterType(int emitterType) {
        this.emitterType = emitterType;
    }

    //终色
    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setEndColorVar(int endColorVar) {
        this.endColorVar = endColorVar;
    }

    /**
     * @param endParticleSize 消散结束时的大小
     */
    public void setEndParticleSize(float endParticleSize) {
        this.endParticleSize = endParticleSize;
    }

    public void setEndParticleSizeVar(float endParticleSizeVar) {
        this.endParticleSizeVar = endParticleSizeVar;
    }

    public void setEndSpain(float endSpain) {
        this.endSpain = endSpain;
    }

    public void setEndSpainVar(float endSpainVar) {
        this.endSpainVar = endSpainVar;
    }

    /**
     * setFramePath
     *
     * @param framePath 帧地址
     */
    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    /**
     * 消亡时间
     */
    public void setLife(float life) {
        this.life = life;
    }

    /**
     * 消亡时间变量
     */
    public void setLifeVar(float lifeVar) {
        this.lifeVar = lifeVar;
    }

    /**
     * setMaskPath
     *
     * @param maskPath 遮罩地址
     */
    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setMaxRadiusVar(float maxRadiusVar) {
        this.maxRadiusVar = maxRadiusVar;
    }

    public void setMinRadius(float minRadius) {
        this.minRadius = minRadius;
    }

    public void setMinRadiusVar(float minRadiusVar) {
        this.minRadiusVar = minRadiusVar;
    }

    /**
     * @param radialAccel 径向加速度
     */
    public void setRadialAccel(float radialAccel) {
        this.radialAccel = radialAccel;
    }

    /**
     * 径向加速度变量
     */
    public void setRadialAccelVar(float radialAccelVar) {
        this.radialAccelVar = radialAccelVar;
    }

    public void setRotatePerSecond(float rotatePerSecond) {
        this.rotatePerSecond = rotatePerSecond;
    }

    public void setRotatePerSecondVar(float rotatePerSecondVar) {
        this.rotatePerSecondVar = rotatePerSecondVar;
    }

    public void setRotationIsDir(boolean rotationIsDir) {
        this.rotationIsDir = rotationIsDir;
    }

    public void setSourcePositionVar(PointF sourcePositionVar) {
        this.sourcePositionVar = sourcePositionVar;
    }

    /**
     * 源rending模式。
     */
    public void setSourceRendingMode(int sourceRendingMode) {
        this.sourceRendingMode = sourceRendingMode;
    }

    /**
     * @param startColor 初始颜色
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setStartColorVar(int startColorVar) {
        this.startColorVar = startColorVar;
    }

    /**
     * 粒子初始大小。
     */
    public void setStartParticleSize(float startParticleSize) {
        this.startParticleSize = startParticleSize;
    }

    public void setStartParticleSizeVar(float startParticleSizeVar) {
        this.startParticleSizeVar = startParticleSizeVar;
    }

    public void setStartSpain(float startSpain) {
        this.startSpain = startSpain;
    }

    public void setStartSpainVar(float startSpainVar) {
        this.startSpainVar = startSpainVar;
    }

    /**
     * 切向加速度
     */
    public void setTangentialAccel(float tangentialAccel) {
        this.tangentialAccel = tangentialAccel;
    }

    /**
     * 切向加速度变量
     */
    public void setTangentialAccelVar(float tangentialAccelVar) {
        this.tangentialAccelVar = tangentialAccelVar;
    }

    public void setyCoordFlipped(boolean yCoordFlipped) {
        this.yCoordFlipped = yCoordFlipped;
    }

    @Override
    public String toString() {
        return "ParticleConfig{" +
                "framePath='" + framePath + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", atlas=" + atlas +
                ", blendFunc=" + blendFunc +
                ", sourceRendingMode=" + sourceRendingMode +
                ", emitterType=" + emitterType +
                ", startColor=" + startColor +
                ", startColorVar=" + startColorVar +
                ", endColor=" + endColor +
                ", endColorVar=" + endColorVar +
                ", duration=" + duration +
                ", life=" + life +
                ", lifeVar=" + lifeVar +
                ", maxParticles=" + maxParticles +
                ", startParticleSize=" + startParticleSize +
                ", startParticleSizeVar=" + startParticleSizeVar +
                ", endParticleSize=" + endParticleSize +
                ", endParticleSizeVar=" + endParticleSizeVar +
                ", angle=" + angle +
                ", angleVar=" + angleVar +
                ", startSpain=" + startSpain +
                ", startSpainVar=" + startSpainVar +
                ", endSpain=" + endSpain +
                ", endSpainVar=" + endSpainVar +
                ", center=" + center +
                ", distance=" + distance +
                ", distanceVar=" + distanceVar +
                ", radialAccel=" + radialAccel +
                ", radialAccelVar=" + radialAccelVar +
                ", tangentialAccel=" + tangentialAccel +
                ", tangentialAccelVar=" + tangentialAccelVar +
                ", minRadius=" + minRadius +
                ", minRadiusVar=" + minRadiusVar +
                ", maxRadius=" + maxRadius +
                ", maxRadiusVar=" + maxRadiusVar +
                ", rotatePerSecond=" + rotatePerSecond +
                ", rotatePerSecondVar=" + rotatePerSecondVar +
                ", rotationIsDir=" + rotationIsDir +
                ", yCoordFlipped=" + yCoordFlipped +
                ", mConfig=" + mConfig +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A signature string and a format number come before the fields. readFromParcel uses them
        // to tell this layout from data that starts directly with framePath.
        dest.writeString("220426particleConfig");
        //version
        dest.writeInt(1);
        // sourcePositionVar sits right after the header, before framePath, so a reader only
        // expects it when the signature is present and the format number is at least 1.
        dest.writeParcelable(sourcePositionVar, flags);
        dest.writeString(framePath);
        dest.writeString(maskPath);

        // Booleans are stored as a byte of 1 or 0, and readFromParcel turns any non-zero byte back
        // into true.
        dest.writeByte(atlas ? (byte) 1 : (byte) 0);
        dest.writeInt(blendFunc);
        dest.writeInt(sourceRendingMode);

        dest.writeInt(emitterType);
        dest.writeInt(startColor);
        dest.writeInt(startColorVar);
        dest.writeInt(endColor);
        dest.writeInt(endColorVar);
        dest.writeFloat(duration);
        dest.writeFloat(life);
        dest.writeFloat(lifeVar);
        dest.writeInt(maxParticles);
        dest.writeFloat(startParticleSize);
        dest.writeFloat(startParticleSizeVar);
        dest.writeFloat(endParticleSize);
        dest.writeFloat(endParticleSizeVar);
        dest.writeFloat(angle);
        dest.writeFloat(angleVar);
        dest.writeFloat(startSpain);
        dest.writeFloat(startSpainVar);
        dest.writeFloat(endSpain);
        dest.writeFloat(endSpainVar);
        // center is written as a Parcelable and is the only such field in the body. readFromParcel
        // reads it back with PointF's class loader at the same position.
        dest.writeParcelable(center, flags);
        dest.writeFloat(distance);
        dest.writeFloat(distanceVar);
        dest.writeFloat(radialAccel);
        dest.writeFloat(radialAccelVar);
        dest.writeFloat(tangentialAccel);
        dest.writeFloat(tangentialAccelVar);
        dest.writeFloat(minRadius);
        dest.writeFloat(minRadiusVar);
        dest.writeFloat(maxRadius);
        dest.writeFloat(maxRadiusVar);
        dest.writeFloat(rotatePerSecond);
        dest.writeFloat(rotatePerSecondVar);
        dest.writeByte(rotationIsDir ? (byte) 1 : (byte) 0);
        dest.writeByte(yCoordFlipped ? (byte) 1 : (byte) 0);

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them and overwrites each one. It does
     * not touch mConfig, which only picks up the new values on the next getConfig call.
     */
    public void readFromParcel(Parcel in) {

        // The start position is saved so the reader can step back if no signature is found.
        int position = in.dataPosition();
        String mSign = in.readString();
        if ("220426particleConfig".equals(mSign)) {
            int version = in.readInt();
            // A format number below 1 skips sourcePositionVar, leaving the field at its current
            // value.
            if (version >= 1) {
                this.sourcePositionVar = in.readParcelable(PointF.class.getClassLoader());
            }
        } else {
            // Without the signature, the string just read was really framePath. Rewinding lets the
            // body be read from the same point, and sourcePositionVar is cleared because such data
            // has none.
            this.sourcePositionVar = null;
            in.setDataPosition(position);
        }

        this.framePath = in.readString();
        this.maskPath = in.readString();

        this.atlas = in.readByte() != 0;
        this.blendFunc = in.readInt();
        this.sourceRendingMode = in.readInt();

        this.emitterType = in.readInt();
        this.startColor = in.readInt();
        this.startColorVar = in.readInt();
        this.endColor = in.readInt();
        this.endColorVar = in.readInt();
        this.duration = in.readFloat();
        this.life = in.readFloat();
        this.lifeVar = in.readFloat();
        this.maxParticles = in.readInt();
        this.startParticleSize = in.readFloat();
        this.startParticleSizeVar = in.readFloat();
        this.endParticleSize = in.readFloat();
        this.endParticleSizeVar = in.readFloat();
        this.angle = in.readFloat();
        this.angleVar = in.readFloat();
        this.startSpain = in.readFloat();
        this.startSpainVar = in.readFloat();
        this.endSpain = in.readFloat();
        this.endSpainVar = in.readFloat();
        // Reading through readParcelable creates a new PointF from the parcel, so the result never
        // shares center with the object that was written.
        this.center = in.readParcelable(PointF.class.getClassLoader());
        this.distance = in.readFloat();
        this.distanceVar = in.readFloat();
        this.radialAccel = in.readFloat();
        this.radialAccelVar = in.readFloat();
        this.tangentialAccel = in.readFloat();
        this.tangentialAccelVar = in.readFloat();
        this.minRadius = in.readFloat();
        this.minRadiusVar = in.readFloat();
        this.maxRadius = in.readFloat();
        this.maxRadiusVar = in.readFloat();
        this.rotatePerSecond = in.readFloat();
        this.rotatePerSecondVar = in.readFloat();
        this.rotationIsDir = in.readByte() != 0;
        this.yCoordFlipped = in.readByte() != 0;

    }

    /**
     * Field initializers run before readFromParcel, so a field the data does not cover keeps its
     * default. In practice only sourcePositionVar can be missing.
     */
    public ParticleConfig(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // The parcelled data holds no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Lets Android rebuild a ParticleConfig from a Parcel, for example when one is put into an
     * Intent or Bundle.
     */
    public static final Creator<ParticleConfig> CREATOR = new Creator<ParticleConfig>() {
        @Override
        public ParticleConfig createFromParcel(Parcel in) {
            return new ParticleConfig(in);
        }

        @Override
        public ParticleConfig[] newArray(int size) {
            return new ParticleConfig[size];
        }
    };
}
