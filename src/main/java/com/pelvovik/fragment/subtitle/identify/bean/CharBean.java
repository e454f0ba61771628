/*
 * Mutable holder for one character of text, with its selected flag, position index and clear flag,
 * all printed by toString.
 */
package com.pelvovik.fragment.subtitle.identify.bean;

/**
 * 单个文字实体
 */
public class CharBean {


    public String text;
    public boolean selected;
    //索引值
    public int index;

    public boolean clear;

    @Override
    public String toString() {
        return "Bean" +
                "{" +
                ", text='" + text + '\'' +
                ", select=" + selected +
                ", index=" + index +
                ", isClear=" + clear +
                '}';
    }
}
