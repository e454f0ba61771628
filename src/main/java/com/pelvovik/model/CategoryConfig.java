package com.pelvovik.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * How one page of a resource picker lists the items of one sort: where they come from, the grid
 * shape, and which items it leaves out.
 */
public class CategoryConfig implements Parcelable {

    public ISortApi sortApi;
    /** Resource type of the request. */
    public String type;
    public String typeUrl;
    public String dataUrl;
    /** Index of the page in the pager. */
    public int currentIndex;
    /** A "none" item comes first. */
    public boolean isNone = true;
    public boolean isHorizontal;
    public int spanCount = 4;
    public int backgroundColor;
    /** Item layout; 0: the adapter's own. */
    public int layoutId;
    /** Size of an item's picture; null: the adapter's own. */
    public Point thumbSize;
    public boolean hideName;
    /** Names of items not listed. */
    public ArrayList hideNameList;
    /** Downloading starts as the item is tapped. */
    public boolean autoDown = true;
    /** Tapping the selected item again applies it again. */
    public boolean enableRepeat;

    public CategoryConfig() {
    }

    protected CategoryConfig(Parcel in) {
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        type = in.readString();
        typeUrl = in.readString();
        dataUrl = in.readString();
        currentIndex = in.readInt();
        isNone = in.readByte() != 0;
        isHorizontal = in.readByte() != 0;
        spanCount = in.readInt();
        backgroundColor = in.readInt();
        layoutId = in.readInt();
        thumbSize = in.readParcelable(Point.class.getClassLoader());
        hideName = in.readByte() != 0;
        hideNameList = in.readArrayList(getClass().getClassLoader());
        autoDown = in.readByte() != 0;
        enableRepeat = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sortApi, flags);
        dest.writeString(type);
        dest.writeString(typeUrl);
        dest.writeString(dataUrl);
        dest.writeInt(currentIndex);
        dest.writeByte((byte) (isNone ? 1 : 0));
        dest.writeByte((byte) (isHorizontal ? 1 : 0));
        dest.writeInt(spanCount);
        dest.writeInt(backgroundColor);
        dest.writeInt(layoutId);
        dest.writeParcelable(thumbSize, flags);
        dest.writeByte((byte) (hideName ? 1 : 0));
        dest.writeList(hideNameList);
        dest.writeByte((byte) (autoDown ? 1 : 0));
        dest.writeByte((byte) (enableRepeat ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryConfig> CREATOR = new Creator<CategoryConfig>() {
        @Override
        public CategoryConfig createFromParcel(Parcel in) {
            return new CategoryConfig(in);
        }

        @Override
        public CategoryConfig[] newArray(int size) {
            return new CategoryConfig[size];
        }
    };

    /**
     * True when items of this name are not listed.
     */
    public boolean hideName(String name) {
        return hideNameList != null && name != null && hideNameList.contains(name);
    }

    public CategoryConfig copy() {
        CategoryConfig config = new CategoryConfig();
        config.sortApi = sortApi;
        config.type = type;
        config.typeUrl = typeUrl;
        config.dataUrl = dataUrl;
        config.currentIndex = currentIndex;
        config.isNone = isNone;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        config.backgroundColor = backgroundColor;
        config.layoutId = layoutId;
        config.thumbSize = thumbSize == null ? null : new Point(thumbSize);
        config.hideName = hideName;
        config.hideNameList = hideNameList == null ? null : new ArrayList(hideNameList);
        config.autoDown = autoDown;
        config.enableRepeat = enableRepeat;
        return config;
    }
}
