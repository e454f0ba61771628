/*
 * Plain data holder for one category entry: an id, Chinese and English names, an appkey, three
 * icon addresses, a type, an untyped data list, a colour string and an update time. Fields are
 * public and can also be set through setters, but only some have getters; nameEn, appkey and
 * updatetime are write-only through methods. The one piece of logic is getColor, which turns the
 * stored hex text into an Android colour int and falls back to black.
 */
package com.dalrivio.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.List;

public class ISortApi {
    public String id;
    public String name;//名称
    public String nameEn;//英文名称
    public String appkey;//appkey

    public String icon;//默认图标
    public String iconChecked;//选中图标
    public String iconUnchecked;//未选中图标

    public String type;//分类类型
    /**
     * Raw List with no element type, so callers must cast what they read out of it.
     */
    public List dataList;
    /**
     * Hex digits without a leading '#'; getColor adds the '#' before parsing.
     */
    public String color;
    public String updatetime;

    /**
     * Returns Color.BLACK for null or empty text; otherwise parses "#" + color, e.g. "FF0000"
     * becomes "#FF0000", which gives opaque red.
     */
    public int getColor() {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor("#" + color);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Color.BLACK;
            }
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Stores the text as given; it is not checked until getColor parses it.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    @Override
    public String toString() {
        // The list is printed under the label mDataList, not dataList.
        return "ISortApi{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", appkey='" + appkey + '\'' +
                ", icon='" + icon + '\'' +
                ", iconChecked='" + iconChecked + '\'' +
                ", iconUnchecked='" + iconUnchecked + '\'' +
                ", type='" + type + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", mDataList=" + dataList +
                '}';
    }

    public ISortApi() {
    }

    /**
     * Every field not passed in stays null.
     */
    public ISortApi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets only the id and the two state icons; name and the default icon stay null.
     */
    public ISortApi(String id, String iconChecked, String iconUnchecked) {
        this.id = id;
        this.iconChecked = iconChecked;
        this.iconUnchecked = iconUnchecked;
    }


}
