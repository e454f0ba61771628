/*
 * Adds template list data and the selected template string to the like handling in
 * BaseLikeViewModel, storing likes under type 1.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.camera.helper.RecordLikeData;


public class TemplateViewModel extends BaseLikeViewModel {

    /**
     * 模板列表数据
     */
    public MutableLiveData templateListData = new MutableLiveData<>();

    /**
     * 设置模板
     */
    public MutableLiveData<String> templateSelection;


    public TemplateViewModel(@NonNull Application application) {
        super(application);
        templateSelection = new MutableLiveData<>(null);
        likeType = 1;
        // The base constructor already calls init with the same application.
        RecordLikeData.getInstance().init(application);
    }

    public MutableLiveData<String> getTemplateSelection() {
        return templateSelection;
    }

}
