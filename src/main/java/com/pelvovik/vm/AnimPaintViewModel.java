/*
 * Loads the animated paint list from asset data once and answers later requests from the cached
 * LiveData value. When no value is held, a worker reads the "paint" entry under pathAsset, parses
 * it with SortModel.parsePaintList and posts the list.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.AnimPaint;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.List;

public class AnimPaintViewModel extends AndroidViewModel {

    public MutableLiveData paintLiveData = new MutableLiveData();

    public AnimPaintViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData getPaintLiveData() {
        return paintLiveData;
    }

    public void loadPaints(String pathAsset){
        // Reposting the held value makes observers fire again without re-reading assets; if
        // parsing posted null, the next call loads again.
        if(paintLiveData.getValue() != null){
            paintLiveData.postValue(paintLiveData.getValue());
            return;
        }

        ThreadPoolUtils.executeEx(()->{
            List<AnimPaint> list;
            String paint = ModeDataUtils.getAssetData(pathAsset, "paint");
            list = SortModel.parsePaintList(paint);
            paintLiveData.postValue(list);
        });

    }
}
