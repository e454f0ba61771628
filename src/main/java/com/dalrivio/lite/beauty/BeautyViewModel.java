/*
 * Holds beauty state for a screen: three untyped LiveData channels for values, results and errors,
 * plus a list of BeautyValue entries read by position.
 */
package com.dalrivio.lite.beauty;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.models.BeautyValue;

import java.util.ArrayList;

public class BeautyViewModel extends ViewModel {
    public MutableLiveData valueLiveData = new MutableLiveData(), resultLiveData = new MutableLiveData(),
            errorLiveData = new MutableLiveData();
    public ArrayList beautyValues = new ArrayList();

    /**
     * Returns null for an index at or past the list's end; a negative index reaches ArrayList.get
     * and throws.
     */
    public BeautyValue getBeautyValue(int index) {
        if (index < beautyValues.size()) {
            return (BeautyValue) beautyValues.get(index);
        }
        return null;
    }

    public MutableLiveData getResultLiveData() {
        return resultLiveData;
    }


    public MutableLiveData getValueLiveData() {
        return valueLiveData;
    }

    public ArrayList getBeautyValues() {
        return beautyValues;
    }

    public MutableLiveData getErrorLiveData() {
        return errorLiveData;
    }
}
