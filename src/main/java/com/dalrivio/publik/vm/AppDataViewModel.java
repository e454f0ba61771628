package com.dalrivio.publik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.model.AnimInfo;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one category from the resource server's caption address (the SDK's subUrl):
 * bubble styles for "sub_title", caption animations for "ani_subtitle". A failed load delivers an
 * empty list.
 */
public class AppDataViewModel extends AndroidViewModel {
    private final MutableLiveData<ArrayList> data = new MutableLiveData<>();
    private String dataType;
    private String selectedKey;
    private SortModel model;

    public AppDataViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ArrayList> getData() {
        return data;
    }

    /** The kind of items (dataType) and the key of the selected one. */
    public void loadSelection(String selectedKey, String dataType) {
        this.selectedKey = selectedKey;
        this.dataType = dataType;
    }

    public void loadData(String sortId) {
        if (model != null) {
            model.recycle();
        }
        String url = BaseSdkEntry.getSdkService().getUIConfig().subUrl;
        model = new SortModel(getApplication(), null, url, dataType, new SortModel.DataCallBack() {
            @Override
            public void onDataLoaded(List list, String category) {
                data.setValue(toItems(list));
            }

            @Override
            public void onFailed(String message) {
                data.setValue(new ArrayList());
            }
        });
        if ("ani_subtitle".equals(dataType)) {
            model.getWordAnim(dataType, sortId, null);
        } else {
            model.getSubtitle(sortId);
        }
    }

    /** Styles pass as they are; the server's animations become the panel's AnimInfo. */
    @SuppressWarnings("unchecked")
    private static ArrayList toItems(List list) {
        ArrayList items = new ArrayList();
        if (list == null) {
            return items;
        }
        for (Object item : list) {
            if (item instanceof com.pelvovik.model.AnimInfo) {
                items.add(AnimInfo.from((com.pelvovik.model.AnimInfo) item));
            } else {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onCleared() {
        if (model != null) {
            model.recycle();
        }
    }
}
