/*
 * Holds an untyped recordings LiveData for observers; nothing here assigns a value.
 */
package com.sr.uisdk.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RecordViewModel extends ViewModel {
    public MutableLiveData recordings = new MutableLiveData<>();

    public MutableLiveData getRecordings() {
        return recordings;
    }
}
