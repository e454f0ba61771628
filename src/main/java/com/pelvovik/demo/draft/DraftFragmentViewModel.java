/*
 * Loads all drafts from the SDK on a pool thread, keeps those whose extended type equals draftType
 * and posts them to draftLiveData, which DraftFragment observes. Call setDraftType before
 * loadDrafts. When the SDK returns null, nothing is posted.
 */
package com.pelvovik.demo.draft;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftFragmentViewModel extends AndroidViewModel {
    public MutableLiveData<List<IShortVideoInfo>> draftLiveData = new MutableLiveData<>();
    /**
     * Stays 0 until setDraftType is called.
     */
    public int draftType;

    public DraftFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<IShortVideoInfo>> getDraftLiveData() {
        return draftLiveData;
    }

    public void setDraftType(int type) {
        this.draftType = type;
    }

    public void loadDrafts() {
        ThreadPoolUtils.executeEx(() -> {
            List<IShortVideoInfo> draftList = SdkEntry.getDraftList(getApplication());
            // A null list posts nothing, so observers keep their last value.
            if (null == draftList)
                return;
            final List<IShortVideoInfo> resultDraftList = new ArrayList<>();
            int size = draftList.size();
            for (int index = 0; index < size; index++) {
                IShortVideoInfo draftData = draftList.get(index);
                if (draftData.getExtDraftType() == draftType) {
                    resultDraftList.add(draftData);
                }
            }
            // Uses postValue because this runs off the main thread; observers receive the list on
            // the main thread.
            draftLiveData.postValue(resultDraftList);
        });
    }
}
