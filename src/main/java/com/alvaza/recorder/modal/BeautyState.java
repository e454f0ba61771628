package com.alvaza.recorder.modal;

import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty settings of the camera layer: skin smoothing, face shaping and the filters a shot
 * is processed with. A shot takes a copy, so later changes do not reach it.
 */
public class BeautyState {
    private VisualFilterConfig.SkinBeauty skinBeauty;
    private boolean skinBeautyEnabled;
    private VisualFilterConfig.FaceAdjustment faceAdjustment;
    private VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra;
    private final List<VisualFilterConfig> filterList = new ArrayList<>();

    public BeautyState copy() {
        BeautyState state = new BeautyState();
        state.skinBeauty = skinBeauty;
        state.skinBeautyEnabled = skinBeautyEnabled;
        state.faceAdjustment = faceAdjustment;
        state.faceAdjustmentExtra = faceAdjustmentExtra;
        state.filterList.addAll(filterList);
        return state;
    }

    public VisualFilterConfig.SkinBeauty getSkinBeauty() {
        return skinBeauty;
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        this.skinBeauty = skinBeauty;
    }

    public boolean isSkinBeautyEnabled() {
        return skinBeautyEnabled;
    }

    public void setSkinBeautyEnabled(boolean enabled) {
        skinBeautyEnabled = enabled;
    }

    public VisualFilterConfig.FaceAdjustment getFaceAdjustment() {
        return faceAdjustment;
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        this.faceAdjustment = faceAdjustment;
    }

    public VisualFilterConfig.FaceAdjustmentExtra getFaceAdjustmentExtra() {
        return faceAdjustmentExtra;
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra) {
        this.faceAdjustmentExtra = faceAdjustmentExtra;
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    /**
     * Face shaping uses face points found in the picture; these are dropped.
     */
    public void clearFacePoints() {
        faceAdjustment = null;
        faceAdjustmentExtra = null;
    }
}
