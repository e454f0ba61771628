/*
 * Holds a single untyped LiveData that observers of this screen share; it has no value until one
 * is set.
 */
package com.pelvovik.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MediaSelectFragmentViewModel extends ViewModel {


    public MutableLiveData selectLiveData =new MutableLiveData<>();


    public MutableLiveData getSelectLiveData() {
        return selectLiveData;
    }

}
