package com.dalrivio.publik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;

/**
 * The categories (sorts) of one resource type from the resource server, for a panel's tabs. A
 * failed load delivers an empty list.
 */
public class ISortApiViewModel extends AndroidViewModel {
    private final MutableLiveData<ArrayList<ISortApi>> data = new MutableLiveData<>();
    private SortModel model;

    public ISortApiViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ArrayList<ISortApi>> getData() {
        return data;
    }

    /** Loads the categories of type from typeUrl; callbacks come on the main thread. */
    @SuppressWarnings("unchecked")
    public void loadData(String typeUrl, String type) {
        if (model != null) {
            model.recycle();
        }
        model = new SortModel(getApplication(), typeUrl, null, type, new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList sortList) {
                data.setValue((ArrayList<ISortApi>) sortList);
            }

            @Override
            public void onFailed(String message) {
                data.setValue(new ArrayList<>());
            }
        });
        model.getApiSort();
    }

    @Override
    protected void onCleared() {
        if (model != null) {
            model.recycle();
        }
    }
}
