/*
 * Fetches cover templates for one template id through SortModel and keeps them in coverLiveData.
 * setTemplateId should run before loadCovers, since the id is passed into the SortModel request.
 * Loaded covers are cached and reposted on later calls. A failed request posts null, so the next
 * call fetches again.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;

public class CoverTemplateViewModel extends AndroidViewModel {

    public MutableLiveData coverLiveData = new MutableLiveData();

    public MutableLiveData getCoverLiveData() {
        return coverLiveData;
    }

    public String templateId;

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public CoverTemplateViewModel(@NonNull Application application) {
        super(application);

    }

    public void loadCovers(){

        if(coverLiveData.getValue() != null){//如果已经加载则直接返回
            coverLiveData.postValue(coverLiveData.getValue());
            return;
        }

        //封面
        new SortModel(getApplication(), templateId, "", "templatecover", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList list) {
                getCoverData(CoverTemplateViewModel.this).postValue(list);

            }

            @Override
            public void onFailed(String error) {
                getCoverData(CoverTemplateViewModel.this).postValue(null);

            }
        }).getApiSort(146);
    }

    /**
     * Static accessor the anonymous callback uses to reach the captured view model's
     * coverLiveData.
     */
    public static MutableLiveData getCoverData(CoverTemplateViewModel vm) {
        return vm.coverLiveData;
    }

}
