/*
 * Holds one selectable option: a key, a value of any type and a display name, plus a select flag
 * and a gray-out flag that both default to false. The accessor names differ from the fields:
 * getKey and setKey use paramsId, and getValidValue and setValidValue use value.
 */
package com.altavan.sportdv.bean.device;

public class Params {
    private String paramsId;
    /**
     * Typed as Object, so callers must cast it back to whatever type they stored.
     */
    private Object value;
    private boolean select;
    private String displayName;
    private boolean whetherToGray = false;

    public Params(String key, Object validValue, String displayName) {
        this.paramsId = key;
        this.value = validValue;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return paramsId;
    }

    public Object getValidValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isWhetherToGray() {
        return this.whetherToGray;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setKey(String key) {
        this.paramsId = key;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setValidValue(Object validValue) {
        this.value = validValue;
    }

    public void setWhetherToGray(boolean whetherToGray) {
        this.whetherToGray = whetherToGray;
    }

    @Override
    public String toString() {
        return "Params{" +
                "key='" + paramsId + '\'' +
                ", validValue='" + value + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    /**
     * Leaves key and value null, so toString prints key='null' and validValue='null'.
     */
    public Params(String displayName) {
        this.displayName = displayName;
    }
}
