package com.pelvovik.model;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A picture that can carry added texts ("add text" in templates and the splice screen): whether
 * it is replaced together with its texts, the original picture, its crop and the texts.
 */
public abstract class BasePictureText {
    protected boolean addTextReplaceType;
    protected String addTextOriginalImageUrl;
    protected RectF addTextCrop;
    protected ArrayList<WordInfoExt> addTextList = new ArrayList<>();

    public boolean isAddTextReplaceType() {
        return addTextReplaceType;
    }

    public void setAddTextReplaceType(boolean addTextReplaceType) {
        this.addTextReplaceType = addTextReplaceType;
    }

    public String getAddTextOriginalImageUrl() {
        return addTextOriginalImageUrl;
    }

    public void setAddTextOriginalImageUrl(String addTextOriginalImageUrl) {
        this.addTextOriginalImageUrl = addTextOriginalImageUrl;
    }

    public RectF getAddTextCrop() {
        return addTextCrop;
    }

    public void setAddTextCrop(RectF addTextCrop) {
        this.addTextCrop = addTextCrop;
    }

    public ArrayList<WordInfoExt> getAddTextList() {
        return addTextList;
    }

    public void setAddTextList(ArrayList<WordInfoExt> addTextList) {
        this.addTextList = addTextList;
    }
}
