/*
 * Groups a whole text with a path, a Music object and the ordered ChildBean pieces it is split
 * into; addChildBean appends them in call order.
 */
package com.pelvovik.demo.textToSpeech.bean;

import com.alvaza.Music;

import java.util.ArrayList;
import java.util.List;

public class TextMusic {
    public String path;
    public String text;
    public Music music;
    public List<ChildBean> childBeanList = new ArrayList<>();

    public TextMusic(String text) {
        this.text = text;
    }

    public void addChildBean(ChildBean childBean) {
        childBeanList.add(childBean);
    }

    /**
     * Returns the list field itself, so changes the caller makes show up in this object.
     */
    public List<ChildBean> getChildBeanList() {
        return childBeanList;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TextMusic{" +
                "path='" + path + '\'' +
                ", Text='" + text + '\'' +
                ", mMusic=" + music +
                ", mChildBeanList=" + childBeanList +
                '}';
    }
}
