package com.pelvovik.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the rect-adjusted, reset, scale-lock (centre) and rotate-lock (scale) flags for observers. Each has no value until something is set.
 */
public class RectAdjustFragmentViewModel extends ViewModel {

    public MutableLiveData<Boolean> rectLiveData = new MutableLiveData<>();
    /** Set to true when the media's rect is reset, so the panel shows the reset values. */
    public MutableLiveData<Boolean> resetData = new MutableLiveData<>();

    public MutableLiveData<Boolean> centerLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> scaleLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getRectLiveData() {
        return rectLiveData;
    }

    public MutableLiveData<Boolean> getResetData() {
        return resetData;
    }



    public MutableLiveData<Boolean> getScaleLiveData() {
        return scaleLiveData;
    }

    public MutableLiveData<Boolean> getCenterLiveData() {
        return centerLiveData;
    }

}
