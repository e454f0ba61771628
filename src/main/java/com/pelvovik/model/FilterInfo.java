/*
 * Describes one filter span on the timeline: an optional lookup filter config plus adjustment
 * configs built from an IMediaParamImp, both applied over the same millisecond start and end.
 * getPip turns them into one EffectMultiple, built on first use and cached, and each later call
 * refreshes that object's time range. updateConfig rebuilds its effects after the config or the
 * adjustments change. Parceling writes a tag and version header so the reader can skip fields that
 * older data lacks. copy builds an independent instance with a fresh id.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.filter.ToningHelper;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜与调节信息，滤镜配置和调节生成的配置叠加应用
 */
@Keep
public class FilterInfo implements Parcelable, IPip {
    private int mThemeId;//模板Id
    /**
     * Gson accepts either key when reading JSON and writes the value under mToningName.
     */
    @SerializedName(alternate = "mToningNmae", value = "mToningName")
    private String mToningName;//调节名称

    private String mCategory;//分类
    private String mResourceId;//资源文件
    private String mName;//名称

    private VisualFilterConfig mLookupConfig;//对应的滤镜

    private int mLevel = -1;//渲染层级 -1代表无

    private int mId;//唯一id

    private IMediaParamImp mMediaParamImp;
    /**
     * Being transient, Gson leaves it out; it is not parceled or copied either, so every new or
     * restored instance rebuilds it in getPip.
     */
    private transient EffectMultiple mEffectMultiple = null;//滤镜与调节叠加后的效果
    private int mStartTime = 0;
    private int mEndTime = 0;

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }


    public FilterInfo(IMediaParamImp media) {
        this.mId = Utils.getMillisSuffix();
        mMediaParamImp = media;
    }


    public FilterInfo(IMediaParamImp media, int start, int end) {
        this.mId = Utils.getMillisSuffix();
        mMediaParamImp = media;
        mStartTime = start;
        mEndTime = end;
    }

    /**
     * The span comes from the config's float start and end through Utils.floatToMillis; a null
     * config leaves both at 0.
     */
    public FilterInfo(VisualFilterConfig config) {
        this.mId = Utils.getNanoSuffix();
        mLookupConfig = config;
        if (mLookupConfig != null) {
            mStartTime = Utils.floatToMillis(mLookupConfig.getStartTime());
            mEndTime = Utils.floatToMillis(mLookupConfig.getEndTime());
        }
    }


    /**
     * The lookup effect, when present, comes first, followed by one effect per adjustment config
     * from ToningHelper. All of them get the same range, turned back from milliseconds with
     * Utils.intMillisToSeconds, and apply range 0. With neither source set, the list is empty.
     */
    private ArrayList<EffectInfo> getEffectInfo() {
        ArrayList<EffectInfo> temp = new ArrayList<>();
        if (mLookupConfig != null) {
            EffectInfo effectInfo = new EffectInfo();
            effectInfo.setFilterConfig(mLookupConfig).setTimelineRange(Utils.intMillisToSeconds(mStartTime), Utils.intMillisToSeconds(mEndTime));
            effectInfo.setApplyRange(0);
            temp.add(effectInfo);
        }

        if (mMediaParamImp != null) {
            List<VisualFilterConfig> configs = ToningHelper.buildFilterConfigs(mMediaParamImp);
            for (int i = 0; i < configs.size(); i++) {
                EffectInfo effectInfo = new EffectInfo();
                effectInfo.setFilterConfig(configs.get(i)).setTimelineRange(Utils.intMillisToSeconds(mStartTime), Utils.intMillisToSeconds(mEndTime));
                effectInfo.setApplyRange(0);
                temp.add(effectInfo);
            }
        }

        return temp;
    }

    public VisualFilterConfig getLookupConfig() {
        return mLookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        mLookupConfig = lookupConfig;
    }

    public IMediaParamImp getMediaParamImp() {
        return mMediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        mMediaParamImp = mediaParamImp;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    /**
     * 网络效果信息
     */
    public void setNetworkId(String category, String resourceId) {
        mCategory = category;
        mResourceId = resourceId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }


    public int getStartTime() {
        return mStartTime;
    }


    public int getEndTime() {
        return mEndTime;
    }

    public EffectMultiple getEffectMultiple() {
        return mEffectMultiple;
    }

    @Override
    public int getStart() {
        return getStartTime();
    }

    @Override
    public int getEnd() {
        return getEndTime();
    }

    @Override
    public Pip getPip() {

        // Later calls only move the cached effects to the current span; their filter configs stay
        // as built, so changes to the lookup config or media parameters show up only after
        // updateConfig.
        if (mEffectMultiple == null) {
            mEffectMultiple = new EffectMultiple(getEffectInfo());
        } else {
            List<EffectInfo> mEffectInfoList = mEffectMultiple.getList();
            if (mEffectInfoList != null) {
                for (EffectInfo effectInfo : mEffectInfoList) {
                    effectInfo.setTimelineRange(Utils.intMillisToSeconds(mStartTime), Utils.intMillisToSeconds(mEndTime));
                }
            }
        }
        return mEffectMultiple;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * 调节合集
     */
    public ArrayList<VisualFilterConfig> getToning() {
        // Returns null when there are no media parameters, and an empty list when ToningHelper
        // builds no configs from them.
        if (mMediaParamImp != null) {
            ArrayList<VisualFilterConfig> arrayList = new ArrayList<>();
            List<VisualFilterConfig> configList = ToningHelper.buildFilterConfigs(mMediaParamImp);
            if (configList.size() > 0) {//当调节合成 默认叠加
                arrayList.addAll(configList);
            }
            return arrayList;
        }
        return null;
    }


    /**
     * 整体偏移，开始时间不小于0
     */
    public void offset(int offset) {
        // Only the start is clamped: start 500 and end 2000 moved by -1000 become 0 and 1000,
        // which shortens the span.
        mStartTime += offset;
        mEndTime += offset;
        mStartTime = Math.max(0, mStartTime);
    }

    public void setLineTime(int startTime, int endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }


    public float getDuration() {
        // Uses the same Utils.intMillisToSeconds conversion that getEffectInfo applies to the
        // timeline ranges.
        return Utils.intMillisToSeconds(mEndTime - mStartTime);
    }

    public String getToningName() {
        return mToningName;
    }

    public void setToningName(String toningName) {
        mToningName = toningName;
    }


    @Override
    public String toString() {
        return "FilterInfo{" +
                ", mId=" + mId +
                ", mMediaParamImp=" + mMediaParamImp +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mCategory='" + mCategory + '\'' +
                ", mResourceId='" + mResourceId + '\'' +
                ", mName='" + mName + '\'' +
                ", mToningName='" + mToningName + '\'' +
                ", mLookupConfig=" + mLookupConfig +
                '}';
    }

    public void updateConfig() {
        // getPip is called first so that mEffectMultiple exists before its list is replaced with
        // freshly built effects.
        this.getPip();
        this.mEffectMultiple.setValue(getEffectInfo());
    }

    public static final Parcelable.Creator<FilterInfo> CREATOR = new Parcelable.Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };

    private static final String VER_TAG = "210517_FilterInfo";
    private static final int VER = 4;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor: the header, then the version-gated fields
        // from newest to oldest, then the fields every layout shares.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeInt(mThemeId);
        dest.writeString(mToningName);
        dest.writeString(mName);
        dest.writeString(mCategory);
        dest.writeString(mResourceId);
        dest.writeParcelable(mLookupConfig, flags);

        // The -1 and the empty string fill two retired slots so that later fields keep their
        // positions; the reader reads and discards them.
        dest.writeInt(-1);
        dest.writeString("");//废弃字段占位

        dest.writeInt(mLevel);
        dest.writeInt(mId);
        dest.writeParcelable(mMediaParamImp, flags);

        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);

    }

    public FilterInfo(Parcel in) {
        // When the first string is not the tag, the reader rewinds to the saved position and reads
        // the data as a headerless layout starting at the lookup config.
        int start = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int version = in.readInt();

            // Each step reads only fields that existed in that version: a version 2 parcel yields
            // name, category and resource id, but leaves theme id 0 and toning name null.
            if (version >= 4) {
                mThemeId = in.readInt();
            }
            if (version >= 3) {
                mToningName = in.readString();
            }
            if (version >= 2) {
                mName = in.readString();
            }
            if (version >= 1) {
                mCategory = in.readString();
                mResourceId = in.readString();
            }
        } else {
            in.setDataPosition(start);
        }
        mLookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
        in.readInt();
        in.readString();
        mLevel = in.readInt();
        mId = in.readInt();
        mMediaParamImp = in.readParcelable(IMediaParamImp.class.getClassLoader());

        mStartTime = in.readInt();
        mEndTime = in.readInt();
    }

    @Override
    public FilterInfo copy() {
        // Config and media parameters are duplicated through their own copy methods rather than
        // shared. The id is not carried over, because the config constructor assigns a new one.
        // The span that constructor derives from the config is then overwritten by setLineTime.
        VisualFilterConfig config = null;
        if (mLookupConfig != null) {
            config = mLookupConfig.copy();
        }
        FilterInfo filterInfo = new FilterInfo(config);
        filterInfo.setNetworkId(mCategory, mResourceId);
        if (mMediaParamImp != null) {
            filterInfo.setMediaParamImp(mMediaParamImp.copy());
        }
        filterInfo.setLineTime(mStartTime, mEndTime);
        filterInfo.setLevel(mLevel);
        filterInfo.setName(mName);
        filterInfo.setToningName(mToningName);
        filterInfo.setThemeId(mThemeId);
        return filterInfo;
    }


}
