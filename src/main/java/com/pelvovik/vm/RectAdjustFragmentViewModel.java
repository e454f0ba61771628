package com.pelvovik.vm;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds rect, centre and scale for observers. Each has no value until something is set.
 */
public class RectAdjustFragmentViewModel extends ViewModel {

    public MutableLiveData<RectF> rectLiveData = new MutableLiveData<>();

    public MutableLiveData<PointF> centerLiveData = new MutableLiveData<>();
    public MutableLiveData<Float> scaleLiveData = new MutableLiveData<>();

    public MutableLiveData<RectF> getRectLiveData() {
        return rectLiveData;
    }




    public MutableLiveData<Float> getScaleLiveData() {
        return scaleLiveData;
    }

    public MutableLiveData<PointF> getCenterLiveData() {
        return centerLiveData;
    }

    /** Set to true when the media's rect is reset, so the panel shows the reset values. */
    public MutableLiveData<Boolean> resetData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getResetData() {
        return resetData;
    }

}
