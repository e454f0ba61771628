/*
 * Stores the fields of a PAG caption template, including its playback length, repeat window and a
 * list of PagFontInfo entries, behind plain getters and setters.
 */
package com.pelvovik.model.subtitle;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 这里是解析对应模板json配置信息的
 * 如果需要新增别的配置表示，这里也要一并修改
 */
@Keep
public class SubPagTemplateInfo {

    private int pag;//是否是PAG字幕标识
    private float duration;
    private String type;//视频模板标识
    private String name;//模板名称
    private String localPath;//本地path
    private int ver;
    private float nRepeatStart;//循环起点
    private float nRepeatEnd;//循环终点

    /**
     * Starts as an empty list, but setFontList stores whatever it is given, including null.
     */
    private List<PagFontInfo> text = new ArrayList<>();


    public SubPagTemplateInfo copy() {
        SubPagTemplateInfo result = new SubPagTemplateInfo();
        result.setLocalPath(localPath);
        result.setName(name);
        result.setRepeatStart(nRepeatStart);
        result.setRepeatEnd(nRepeatEnd);
        result.setDuration(duration);
        // The copy gets its own list, so adding or removing entries does not affect this object,
        // but the PagFontInfo objects inside are shared. If the list was set to null, the
        // ArrayList constructor throws NullPointerException here.
        result.setFontList(new ArrayList<>(text));
        result.setVer(ver);
        result.setPag(pag);
        result.setType(type);
        return result;
    }

    public float getDuration() {
        return duration;
    }

    public List<PagFontInfo> getFontList() {
        return text;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getPag() {
        return pag;
    }

    public float getRepeatEnd() {
        return nRepeatEnd;
    }

    public float getRepeatStart() {
        return nRepeatStart;
    }

    public String getType() {
        return type;
    }

    public int getVer() {
        return ver;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFontList(List<PagFontInfo> text) {
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // it show up here.
        this.text = text;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPag(int pag) {
        this.pag = pag;
    }

    public void setRepeatEnd(float nRepeatEnd) {
        this.nRepeatEnd = nRepeatEnd;
    }

    public void setRepeatStart(float nRepeatStart) {
        this.nRepeatStart = nRepeatStart;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
