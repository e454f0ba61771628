/*
 * Holds LiveData for the effect and sticker selection lists and helps build those lists from
 * stored history. addEffectHistory and addStickerHistory append into a list the caller owns.
 * postStickers publishes a sticker list and can be called from any thread.
 */
package com.pelvovik.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.database.HistoryEffectData;
import com.pelvovik.database.HistoryStickerData;
import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;
import java.util.List;

public class DataSelectionFragmentViewModel extends ViewModel {


    /** Search keyword for the list. */
    public MutableLiveData<String> effectLiveData = new MutableLiveData(null);

    public MutableLiveData<List> stickerLiveData = new MutableLiveData(null);

    public MutableLiveData<String> getEffectLiveData() {
        return effectLiveData;
    }

    public MutableLiveData<List> getStickerLiveData() {
        return stickerLiveData;
    }

    public  void addEffectHistory(ArrayList list){
        List history = HistoryEffectData.getInstance().getHistoryList();
        // Null or empty history leaves the caller's list unchanged.
        if(null != history && !history.isEmpty()){
            list.addAll(history);
        }
    }

    /**
     * 添加贴纸历史到列表
     */
    public  void addStickerHistory( ArrayList list){
        // A StyleInfo built with (true, false) and pid 100 is always appended first, ahead of any
        // history, even when history is empty.
        StyleInfo item = new StyleInfo(true, false);
        item.pid = 100;
        list.add(item);
        ArrayList histoty = HistoryStickerData.getInstance().getHistoryList();
        if(null != histoty && !histoty.isEmpty()){
            list.addAll(histoty);
        }
    }

    public void postStickers(List list){
        stickerLiveData.postValue(list);
    }
}
