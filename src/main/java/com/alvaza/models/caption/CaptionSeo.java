/*
 * Holds the rendered layers of one decorated caption, identified by id: image-sequence layers,
 * text label layers, image animation layers and an optional root group. getInsertAt and
 * getAfterInsertAt pick the layer that serves as the reference point at the front or back of this
 * caption, and the root group takes priority in both. recycle releases every layer and resets all
 * references.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * 装饰字出现的 图层信息
 */
public class CaptionSeo {
    /**
     * Fixed by the constructor; it is the only field recycle leaves in place.
     */
    private final String id;
    private List<? extends ImageObject> captionList;//文字图片序列列表
    private ArrayList<LabelObject> labelObjectList;//文字图层
    private List<? extends ImageObject> maskCaptions;//图片图层动画效果

    /**
     * Public, so it can be set directly as well as through setRootGroup; once set, it wins in both
     * anchor lookups.
     */
    public MGroup mRootGroup = null;

    /**
     * 装饰字出现的 图层信息
     *
     * @param id 装饰字 id
     */
    public CaptionSeo(String id) {
        this.id = id;
    }

    /**
     * 获取 对应组中的  mGroup
     *
     * @return mGroup
     */
    public MGroup getRootGroup() {
        return mRootGroup;
    }

    @Override
    public String toString() {
        return "CaptionSeo{" +
                "mId='" + id + '\'' +
                ", captionList=" + captionList +
                ", \nlabelObjectList=" + labelObjectList +
                ", \nmRootGroup=" + mRootGroup +
                '}';
    }

    /**
     * 装饰字 对应的 唯一 id
     *
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * 装饰字对应的图片的图层
     *
     * @return List
     */
    public List<? extends ImageObject> getCaptionList() {
        return captionList;
    }

    /**
     * 获取装饰字 文字图层
     *
     * @return ArrayList
     */
    public ArrayList<LabelObject> getLabelObjectList() {
        return labelObjectList;
    }

    /**
     * 获取装饰字 图片动画图层
     *
     * @return List
     */
    public List<? extends ImageObject> getMaskCaption() {
        return maskCaptions;
    }

    /**
     * Stores the caller's list without copying; recycle later releases its items.
     */
    public void setCaptionList(List<? extends ImageObject> captionList) {
        this.captionList = captionList;
    }

    public void setLabelObjectList(ArrayList<LabelObject> labelObjectList) {
        this.labelObjectList = labelObjectList;
    }

    public void setMaskCaption(List<? extends ImageObject> maskCaption) {
        this.maskCaptions = maskCaption;
    }

    public void setRootGroup(MGroup rootGroup) {
        this.mRootGroup = rootGroup;
    }

    /**
     * 获取当前需要插入的 VisualM
     *
     * @return VisualM
     */
    public VisualM getInsertAt() {
        // Priority is the root group, then the first mask layer, then the first caption image,
        // then the first label. It returns null when all are empty or after recycle.
        if (mRootGroup != null) {
            return mRootGroup;
        }
        if (maskCaptions != null && !maskCaptions.isEmpty()) {
            return maskCaptions.get(0);
        }
        if (captionList != null && !captionList.isEmpty()) {
            return captionList.get(0);
        }
        if (labelObjectList != null && !labelObjectList.isEmpty()) {
            return labelObjectList.get(0);
        }
        return null;
    }


    /**
     * After the root group the order is reversed against getInsertAt: last label, then last
     * caption image, then last mask layer.
     */
    public VisualM getAfterInsertAt() {
        if (mRootGroup != null) {
            return mRootGroup;
        }
        if (labelObjectList != null && !labelObjectList.isEmpty()) {
            return labelObjectList.get(labelObjectList.size() - 1);
        }
        if (captionList != null && !captionList.isEmpty()) {
            return captionList.get(captionList.size() - 1);
        }
        if (maskCaptions != null && !maskCaptions.isEmpty()) {
            return maskCaptions.get(maskCaptions.size() - 1);
        }
        return null;
    }

    /**
     * Releases each layer and then nulls every reference, so the getters and both anchor lookups
     * return null afterwards and a second call does nothing.
     */
    public void recycle() {
        if (captionList != null) {
            for (ImageObject imageObject : captionList) {
                imageObject.recycle();
            }
        }

        if (labelObjectList != null) {
            for (LabelObject label : labelObjectList) {
                label.recycle();
            }
        }
        if (maskCaptions != null) {
            for (ImageObject object : maskCaptions) {
                object.recycle();
            }
        }
        if (mRootGroup != null) {
            mRootGroup.recycle();
        }

        captionList = null;
        labelObjectList = null;
        maskCaptions = null;
        mRootGroup = null;
    }
}
