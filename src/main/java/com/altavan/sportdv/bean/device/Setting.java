/*
 * Describes one settings entry: a display name, a key, its chosen Params, a UI type, a group, an
 * icon, a description, and enabled, gray and select flags. Three sets of int constants give the
 * allowed source, UI and group types: 101 to 103, 201 to 204 and 301 to 304. The @IntDef
 * annotations over them let Android lint flag other values at compile time, but nothing here
 * checks them at run time.
 */
package com.altavan.sportdv.bean.device;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Setting {
    private String name;
    private String settingId;
    private Params params;
    /**
     * Only the five-argument constructor and setSourceType assign it; otherwise it stays 0.
     */
    @Deprecated
    private int sourceType;
    private int uiType;
    /**
     * New settings start enabled and not grayed.
     */
    private boolean enabled = true;
    private boolean whetherToGray = false;
    private boolean select;
    @Deprecated
    private int sequence;
    private int groupType;
    private int iconRes;
    private String settingDesc;

    /**
     * SOURCE retention means the annotation exists only for compile-time checks and is not kept in
     * the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {SOURCE_TYPE_WORK_MODE, SOURCE_TYPE_SYSTEM, SOURCE_TYPE_OTHER})
    public @interface SourceType {

    }


    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {UI_TYPE_LIST, UI_TYPE_SWITCH, UI_TYPE_ALERT_DIALOG, UI_TYPE_TEXT})
    public @interface UiType {

    }

    public static final int SOURCE_TYPE_WORK_MODE = 101;
    public static final int SOURCE_TYPE_SYSTEM = 102;
    public static final int SOURCE_TYPE_OTHER = 103;


    public static final int UI_TYPE_LIST = 201;
    public static final int UI_TYPE_SWITCH = 202;
    public static final int UI_TYPE_ALERT_DIALOG = 203;
    public static final int UI_TYPE_TEXT = 204;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {GROUP_COMMON, GROUP_FEATURES, GROUP_SPECIAL, GROUP_FRAME})
    public @interface GroupType {

    }

    public static final int GROUP_FRAME = 301;
    public static final int GROUP_SPECIAL = 302;
    public static final int GROUP_FEATURES = 303;
    public static final int GROUP_COMMON = 304;

    /**
     * Leaves every field at its default, so uiType and groupType are 0, which matches none of the
     * constants.
     */
    public Setting() {
    }

    public Setting(String settingId) {
        this.settingId = settingId;
    }

    public Setting(String name, String settingId, Params params, @Deprecated @SourceType int sourceType, @UiType int uiType) {
        this.name = name;
        this.settingId = settingId;
        this.params = params;
        this.sourceType = sourceType;
        this.uiType = uiType;
    }
    /**
     * Same as the five-argument form, but sourceType stays 0.
     */
    public Setting(String name, String settingId, Params params, @UiType int uiType) {
        this.name = name;
        this.settingId = settingId;
        this.params = params;
        this.uiType = uiType;
    }

    /**
     * Returns the name field, which setDisplayName also writes.
     */
    public String getDisplayName() {
        return name;
    }

    public boolean isWhetherToGray() {
        return whetherToGray;
    }

    public void setWhetherToGray(boolean whetherToGray) {
        this.whetherToGray = whetherToGray;
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(@UiType int uiType) {
        this.uiType = uiType;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }


    /**
     * Returns settingId; the getter and setter use the word key while the field is named
     * settingId.
     */
    public String getKey() {
        return settingId;
    }

    public Params getParams() {
        return params;
    }

    public void setKey(String key) {
        this.settingId = key;
    }


    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Backs a deprecated field that stays 0 unless setSequence is called; no constructor sets it.
     */
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getSettingDesc() {
        return settingDesc;
    }

    public void setSettingDesc(String settingDesc) {
        this.settingDesc = settingDesc;
    }
}
