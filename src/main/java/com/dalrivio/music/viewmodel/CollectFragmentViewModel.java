/*
 * Exposes the liked tracks of one mode as LiveData. Each keyword change re-runs a MusicLikeData
 * query for the numeric id derived from mode. The keyword value is not used by the query; setting
 * it only triggers a refresh, so setMode has to come before the first keyword.
 */
package com.dalrivio.music.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.dalrivio.bean.MusicData;
import com.dalrivio.music.database.MusicLikeData;

import java.util.List;

import kotlin.jvm.functions.Function1;

public class CollectFragmentViewModel extends ViewModel {

    public MutableLiveData<String> keyword = new MutableLiveData<>();
    public LiveData<List<MusicData>> results = new MutableLiveData<>();

    public String mode;

    public CollectFragmentViewModel() {
        // The mapped LiveData replaces the initial results instance; the query runs on the main
        // thread each time keyword changes while results is observed.
        results = Transformations.map(keyword, (Function1<String, List<MusicData>>) s -> MusicLikeData.getInstance().queryByType(getModeId()));
    }

    public LiveData<List<MusicData>> getResults() {
        return results;
    }

    /**
     * "music2" gives 1, "audio" gives 2, any other value including null gives 0.
     */
    public int getModeId() {
        if ("music2".equals(mode)) {
            return 1;
        } else if ("audio".equals(mode)) {
            return 2;
        }
        return 0;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setKeyword(String keyword) {
        this.keyword.setValue(keyword);
    }
}
