package com.alvaza.recorder.modal;

import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one filter set: optional skin-beauty, face-adjustment and lookup configs plus a tone list.
 * Any of these fields may be null.
 */
public class FilterParam {
    VisualFilterConfig.SkinBeauty skinBeauty;
    VisualFilterConfig.FaceAdjustment faceAdjustment;
    VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra;
    VisualFilterConfig lookUpFilterConfig;
    List<VisualFilterConfig> toneList;

    /**
     * getAllConfigs builds its own list and never reads this field; only toString prints it.
     */
    List<VisualFilterConfig> visualFilterConfigs = new ArrayList<>();

    /**
     * A null toneList stays null in the copy. Each tone entry goes through
     * its own copy().
     */
    public FilterParam copy2() {
        final List<VisualFilterConfig> toneList = this.toneList != null ? new ArrayList<>() : null;
        final int size = this.toneList != null ? this.toneList.size() : 0;
        for (int i = 0; i < size; i++) {
            toneList.add(this.toneList.get(i).copy());
        }
        // skinBeauty is copied only when isValid() is true, so the copy can hold null where the
        // source did not. visualFilterConfigs is not carried over.
        return new FilterParam(
                skinBeauty != null && skinBeauty.isValid() ? skinBeauty.copy() : null,
                faceAdjustment != null ? faceAdjustment.copy() : null,
                faceAdjustmentExtra != null ? faceAdjustmentExtra.copy() : null,
                lookUpFilterConfig != null ? lookUpFilterConfig.copy() : null, toneList);
    }

    /**
     * Returns a new list each call, in the order skin beauty, face adjustment, extra, lookup, then
     * tones. Null fields are skipped. The entries are the instances held by this object.
     */
    public List<VisualFilterConfig> getAllConfigs() {

        List<VisualFilterConfig> visualFilterConfigs = new ArrayList<>();
        if (skinBeauty != null) {
            visualFilterConfigs.add(skinBeauty);
        }
        if (faceAdjustment != null) {
            visualFilterConfigs.add(faceAdjustment);
        }
        if (faceAdjustmentExtra != null) {
            visualFilterConfigs.add(faceAdjustmentExtra);
        }
        if (lookUpFilterConfig != null) {
            visualFilterConfigs.add(lookUpFilterConfig);
        }

        if (toneList != null) {
            visualFilterConfigs.addAll(toneList);
        }
        return visualFilterConfigs;
    }


    public FilterParam() {
    }

    @Override
    public String toString() {
        return "FilterParam{" +
                "mSkinBeauty=" + skinBeauty +
                ", mFaceAdjustment=" + faceAdjustment +
                ", mFaceAdjustmentExtra=" + faceAdjustmentExtra +
                ", mLookUpFilterConfig=" + lookUpFilterConfig +
                ", mToneList=" + toneList +
                ", mVisualFilterConfigs=" + visualFilterConfigs +
                '}';
    }

    public FilterParam(VisualFilterConfig.SkinBeauty skinBeauty, VisualFilterConfig.FaceAdjustment faceAdjustment, VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra, VisualFilterConfig lookUpFilterConfig, List<VisualFilterConfig> toneList) {
        this.skinBeauty = skinBeauty;
        this.faceAdjustment = faceAdjustment;
        this.faceAdjustmentExtra = faceAdjustmentExtra;
        this.lookUpFilterConfig = lookUpFilterConfig;
        this.toneList = toneList;
    }

    /**
     * Skin beauty, lookup and tones are left as they are.
     */
    public void clearFaceAdjustments() {

        faceAdjustment = null;
        faceAdjustmentExtra = null;
    }

    public VisualFilterConfig.FaceAdjustment getFaceAdjustment() {
        return faceAdjustment;
    }

    public VisualFilterConfig.FaceAdjustmentExtra getFaceAdjustmentExtra() {
        return faceAdjustmentExtra;
    }
}
