package com.pelvovik.model;

import com.alvaza.models.UniformParam;

/**
 * One adjustable parameter of an effect in the adjust list: the mark of the uniform parameter
 * (with "1"/"2" appended for the two values of a two-value one), its shown name and its value.
 */
public class AdjustMenu {

    private final String mark;
    private final String title;
    private float value;

    public AdjustMenu(String mark, String title, float value) {
        this.mark = mark;
        this.title = title;
        this.value = value;
    }

    /**
     * A one-value parameter.
     */
    public AdjustMenu(UniformParam param, String title) {
        this(param.getMark(), title, param.getFrameArray().get(0).value);
    }

    public String getMark() {
        return mark;
    }

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * The values a discrete parameter may take (the adjust list then picks an index into them);
     * null for a continuous parameter.
     */
    public int[] paramRangList;

    public int[] getParamRangList() {
        return paramRangList;
    }
}
