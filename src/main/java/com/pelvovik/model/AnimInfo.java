/*
 * Holds one library animation's listing data, download state, engine registration and script
 * parameters, and carries it between the library, the engine and other components. The
 * constructors and setters fill it in as it is listed and downloaded. setAnimation then takes over
 * the engine's id and flags, and toAnimBean turns the entry into the AnimBean the engine plays.
 * copy duplicates every field, with the nested paint and each parameter copied through their own
 * copy methods. The Parcel constructor and writeToParcel carry every field in one fixed order, and
 * that order must match on both sides.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.models.AnimBean;
import com.alvaza.models.ScriptParam;
import com.alvaza.models.customfilter.IAnimation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in, out, group (loop) or caption animation from the library: its name and cover, where it
 * is downloaded from and to, the id the engine registered it under (-1 until then), its duration
 * in seconds and the script parameters that change it (KTV colours, enlarged characters...).
 */
public class AnimInfo implements Parcelable {

    public String name;
    public String cover;
    public String internetFile;
    public String localFilePath;
    public String category;
    public String resourceId;

    /**
     * Hash of internetFile, set by the url constructors; it stays 0 when there is no url. Equal
     * urls give equal codes, but two different urls can share a hash.
     */
    public int code;
    /**
     * Stays -1 until setAnimation or setAnimId gives it the engine's id. toAnimBean passes it on
     * unchecked.
     */
    public int animId = -1;
    /** The out half of an animation that registers as a pair; -1 for a single one. */
    public int animId2 = -1;
    public int animType;
    public boolean downloaded;
    /**
     * One second unless a constructor or setAnimDuration changes it; toAnimBean uses it as the
     * bean's duration.
     */
    public float mAnimDuration = 1;
    public float cycleDuration;
    public float beginTime;
    public boolean mIsKok;
    public boolean applyScreen;
    public boolean paintMode;
    public int writeMode;
    public int themeId;
    /** The paint animation drawn with this one, when the user made one. */
    public AnimInfo customPaint;

    /**
     * Insertion order is kept, so toAnimBean and writeToParcel emit parameters in the order they
     * were added. Putting an existing key replaces the value but keeps its original position.
     */
    public final LinkedHashMap<String, ScriptParam> params = new LinkedHashMap<>();

    public AnimInfo(String name, String internetFile, String cover) {
        this.name = name;
        this.internetFile = internetFile;
        this.cover = cover;
        // A null url leaves code at 0 instead of throwing.
        if (internetFile != null) {
            code = internetFile.hashCode();
        }
    }

    public AnimInfo(String name, String cover, int animType, String internetFile) {
        // The argument order differs from the three-argument constructor: cover comes before the
        // url here, and the call below swaps them back.
        this(name, internetFile, cover);
        this.animType = animType;
    }

    /**
     * A restored animation: its type and duration; the file comes with setLocalFilePath.
     */
    public AnimInfo(int animType, float duration) {
        // Name, cover, url and code stay null or 0 here.
        this.animType = animType;
        this.mAnimDuration = duration;
    }

    public AnimInfo copy() {
        AnimInfo info = new AnimInfo(name, internetFile, cover);
        // The constructor already hashed internetFile; copying code as well keeps a code that was
        // restored from a parcel or set differently.
        info.code = code;
        info.localFilePath = localFilePath;
        info.category = category;
        info.resourceId = resourceId;
        info.animId = animId;
        info.animId2 = animId2;
        info.animType = animType;
        info.downloaded = downloaded;
        info.mAnimDuration = mAnimDuration;
        info.cycleDuration = cycleDuration;
        info.beginTime = beginTime;
        info.mIsKok = mIsKok;
        info.applyScreen = applyScreen;
        info.paintMode = paintMode;
        info.writeMode = writeMode;
        info.themeId = themeId;
        // The paint is copied recursively, so editing the copy's paint cannot change this entry's
        // paint.
        info.customPaint = customPaint != null ? customPaint.copy() : null;
        // Each parameter goes through ScriptParam.copy into the copy's own map, so the two entries
        // share no map.
        for (Map.Entry<String, ScriptParam> entry : params.entrySet()) {
            info.params.put(entry.getKey(), entry.getValue().copy());
        }
        return info;
    }

    /**
     * Takes over what the engine reports for the registered animation file.
     */
    public void setAnimation(IAnimation animation) {
        // Call this after the engine has registered the file. animId2, the duration and the params
        // are left as they were.
        animId = animation.getId();
        applyScreen = animation.isApplyScreen();
        mIsKok = animation.isKok();
        paintMode = animation.isPaintMode();
        writeMode = animation.getWritingMode();
    }

    /**
     * The engine's animation for this entry, over its duration, with copies of its parameters.
     */
    public AnimBean toAnimBean() {
        AnimBean bean = new AnimBean(animId);
        bean.setDuration(mAnimDuration);
        ArrayList<ScriptParam> list = new ArrayList<>();
        for (ScriptParam param : params.values()) {
            // The bean gets copies, so the engine's changes to its parameters do not reach this
            // entry's map.
            list.add(param.copy());
        }
        bean.setParamList(list);
        // The tag is this entry itself, not a copy, so code holding the bean can get back to the
        // live AnimInfo.
        bean.setTag(this);
        return bean;
    }

    public void addParam(String key, ScriptParam param) {
        params.put(key, param);
    }

    public ScriptParam getParam(String key) {
        return params.get(key);
    }

    public void setNetworkId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public String getInternetFile() {
        return internetFile;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getCode() {
        return code;
    }

    public int getAnimId() {
        return animId;
    }

    public void setAnimId(int animId) {
        this.animId = animId;
    }

    public void setAnimId(int animId, boolean kok) {
        // Sets the id and the kok flag together and leaves paintMode, applyScreen and writeMode
        // untouched, unlike setAnimation.
        this.animId = animId;
        this.mIsKok = kok;
    }

    public void setPaintMode(boolean paintMode) {
        this.paintMode = paintMode;
    }

    public int getAnimId2() {
        return animId2;
    }

    public void setAnimId2(int animId2) {
        this.animId2 = animId2;
    }

    public int getAnimType() {
        return animType;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    /**
     * Downloaded and its file is still there.
     */
    public boolean isDownloaded() {
        // Example: if downloaded is true but the file was deleted, this returns false. A null or
        // empty path returns false before the file system is checked.
        return downloaded && !TextUtils.isEmpty(localFilePath) && new java.io.File(localFilePath).exists();
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public float getAnimDuration() {
        return mAnimDuration;
    }

    public void setAnimDuration(float animDuration) {
        this.mAnimDuration = animDuration;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    public void setCycleDuration(float cycleDuration) {
        this.cycleDuration = cycleDuration;
    }

    public float getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(float beginTime) {
        this.beginTime = beginTime;
    }

    public boolean isKok() {
        return mIsKok;
    }

    public boolean isApplyScreen() {
        return applyScreen;
    }

    public boolean isPaintMode() {
        return paintMode;
    }

    public int getWriteMode() {
        return writeMode;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public AnimInfo getCustomPaint() {
        return customPaint;
    }

    public void setCustomPaint(AnimInfo customPaint) {
        this.customPaint = customPaint;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both, or every later field is read wrongly. Booleans travel as bytes, and any
     * non-zero byte reads as true.
     */
    public AnimInfo(Parcel in) {
        name = in.readString();
        cover = in.readString();
        internetFile = in.readString();
        localFilePath = in.readString();
        category = in.readString();
        resourceId = in.readString();
        code = in.readInt();
        animId = in.readInt();
        animId2 = in.readInt();
        animType = in.readInt();
        downloaded = in.readByte() != 0;
        mAnimDuration = in.readFloat();
        cycleDuration = in.readFloat();
        beginTime = in.readFloat();
        mIsKok = in.readByte() != 0;
        applyScreen = in.readByte() != 0;
        paintMode = in.readByte() != 0;
        writeMode = in.readInt();
        themeId = in.readInt();
        // The nested paint is itself an AnimInfo parcel and may be null.
        customPaint = in.readParcelable(AnimInfo.class.getClassLoader());
        // A count comes first, then key and parameter pairs, which refill the map in their written
        // order.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            params.put(key, in.readParcelable(ScriptParam.class.getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(internetFile);
        dest.writeString(localFilePath);
        dest.writeString(category);
        dest.writeString(resourceId);
        dest.writeInt(code);
        dest.writeInt(animId);
        dest.writeInt(animId2);
        dest.writeInt(animType);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeFloat(mAnimDuration);
        dest.writeFloat(cycleDuration);
        dest.writeFloat(beginTime);
        dest.writeByte((byte) (mIsKok ? 1 : 0));
        dest.writeByte((byte) (applyScreen ? 1 : 0));
        dest.writeByte((byte) (paintMode ? 1 : 0));
        dest.writeInt(writeMode);
        dest.writeInt(themeId);
        dest.writeParcelable(customPaint, flags);
        // The size is written before the pairs so the reader knows how many to read.
        dest.writeInt(params.size());
        for (Map.Entry<String, ScriptParam> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnimInfo> CREATOR = new Creator<AnimInfo>() {
        @Override
        public AnimInfo createFromParcel(Parcel in) {
            return new AnimInfo(in);
        }

        @Override
        public AnimInfo[] newArray(int size) {
            return new AnimInfo[size];
        }
    };

    public void setWriteMode(int writeMode) {
        this.writeMode = writeMode;
    }
}
