/*
 * Holds one skin and shape beauty setting as LiveData, starting from a fresh BeautyValue so the
 * first observed value is not null.
 */
package com.dalrivio.camera.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.models.BeautyValue;

public class BeautyViewModel extends ViewModel {

    /**
     * 美肤美型效果
     */
    public MutableLiveData<BeautyValue> beautyValue = new MutableLiveData<>(new BeautyValue
            ());


    public MutableLiveData<BeautyValue> getBeautyValue() {
        return beautyValue;
    }
}
