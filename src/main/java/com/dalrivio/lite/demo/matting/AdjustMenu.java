/*
 * Holds one adjustment entry: a mark, a display title and a float value. Only value has a setter,
 * and AdjustAdapter keeps it as a 0-to-1 slider fraction.
 */
package com.dalrivio.lite.demo.matting;

public class AdjustMenu {
    private String mark;
    private String title;
    private float value;

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AdjustMenu{" +
                "mark='" + mark + '\'' +
                ", title='" + title + '\'' +
                ", value=" + value +
                '}';
    }
}
