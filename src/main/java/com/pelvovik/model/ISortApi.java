/*
 * Describes one tab of a resource list with its names, type, colour and two kinds of icon:
 * downloaded paths and app drawable ids. getBgColorValue turns the stored colour text into a
 * colour int and falls back to black. Every field except the item list travels through a Parcel. A
 * sort rebuilt from a Parcel therefore has no list until setList is called again.
 */
package com.pelvovik.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One sort (tab) of a resource list: its id, names, icons (downloaded, or drawables of the app)
 * and type.
 */
public class ISortApi implements Parcelable {
    private String id;
    private String name;
    private String nameEn;
    private String type;
    private String icon;
    private String iconChecked;
    private String iconUnchecked;
    /** Drawables of the app used as icons when there are no downloaded ones. */
    private int iconCheckedId;
    private int iconUncheckedId;
    private String updatetime;
    /** Background colour of the sort's title, hex digits with or without '#'. */
    private String bgColor;
    /** The items of this sort once a panel has loaded them (not parcelled). */
    private transient java.util.List list;

    public ISortApi() {
    }

    /**
     * Raw List, so items of any type can be stored; the reference is kept, not copied.
     */
    public void setList(java.util.List list) {
        this.list = list;
    }

    public ISortApi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A sort shown by two drawables of the app, given as their ids in decimal.
     */
    public ISortApi(String id, String iconCheckedId, String iconUncheckedId) {
        this.id = id;
        // Integer.parseInt throws NumberFormatException for null, empty or non-decimal text, so
        // both ids must be plain decimal numbers.
        this.iconCheckedId = Integer.parseInt(iconCheckedId);
        this.iconUncheckedId = Integer.parseInt(iconUncheckedId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconChecked() {
        return iconChecked;
    }

    public void setIconChecked(String iconChecked) {
        this.iconChecked = iconChecked;
    }

    public String getIconUnchecked() {
        return iconUnchecked;
    }

    public void setIconUnchecked(String iconUnchecked) {
        this.iconUnchecked = iconUnchecked;
    }

    public int getIconCheckedId() {
        return iconCheckedId;
    }

    public int getIconUncheckedId() {
        return iconUncheckedId;
    }

    public void setIconCheckedId(int iconCheckedId) {
        this.iconCheckedId = iconCheckedId;
    }

    public void setIconUncheckedId(int iconUncheckedId) {
        this.iconUncheckedId = iconUncheckedId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * The title colour; black when none or unreadable.
     */
    public int getBgColorValue() {
        // Covers both null and empty text.
        if (TextUtils.isEmpty(bgColor)) {
            return Color.BLACK;
        }
        try {
            // Adds the missing '#', so "ff8800" becomes "#ff8800". Color.parseColor reads #RRGGBB,
            // #AARRGGBB and some colour names. A name gets a '#' here too, so "red" turns into
            // "#red" and falls to the catch below.
            return Color.parseColor(bgColor.startsWith("#") ? bgColor : "#" + bgColor);
        } catch (IllegalArgumentException e) {
            // Thrown by Color.parseColor for text it cannot read, such as "#12345".
            return Color.BLACK;
        }
    }

    protected ISortApi(Parcel in) {
        // Reads the eleven fields in the same order writeToParcel writes them; list is not in the
        // Parcel.
        id = in.readString();
        name = in.readString();
        nameEn = in.readString();
        type = in.readString();
        icon = in.readString();
        iconChecked = in.readString();
        iconUnchecked = in.readString();
        iconCheckedId = in.readInt();
        iconUncheckedId = in.readInt();
        updatetime = in.readString();
        bgColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the class must be written here and read in the constructor above at
        // the same position, or every later field is read shifted.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(type);
        dest.writeString(icon);
        dest.writeString(iconChecked);
        dest.writeString(iconUnchecked);
        dest.writeInt(iconCheckedId);
        dest.writeInt(iconUncheckedId);
        dest.writeString(updatetime);
        dest.writeString(bgColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISortApi> CREATOR = new Creator<ISortApi>() {
        @Override
        public ISortApi createFromParcel(Parcel in) {
            return new ISortApi(in);
        }

        @Override
        public ISortApi[] newArray(int size) {
            return new ISortApi[size];
        }
    };
}
