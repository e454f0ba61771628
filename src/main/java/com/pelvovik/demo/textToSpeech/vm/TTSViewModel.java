/*
 * Loads the voice catalogue and picks an initial voice. loadVoiceList requests the category list,
 * chooses the category that matches the app language or else the first one, requests that
 * category's voices, then publishes the first voice through voices and stores a copy with
 * Util.setVoice.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.Util;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class TTSViewModel extends ViewModel {

    /**
     * Starts with whatever Util.getVoice returns, so observers have a value before loading
     * finishes.
     */
    public MutableLiveData<ItemVoice> voices = new MutableLiveData<>(Util.getVoice());

    public SortModel sortModel;

    public MutableLiveData<ItemVoice> getVoices() {
        return voices;
    }


    /**
     * 当前语言匹配对应音色
     */
    public final ISortApi matchDefaultSort(Context context, ArrayList<ISortApi> sortList) {
        boolean isZh = ChangeLanguageHelper.isZh(context);
        for (int i = 0, size = sortList.size(); i < size; i++) {
            ISortApi sortItem = sortList.get(i);
            if (isZh) {
                if ("中文".equals(sortItem.getName())) {
                    return sortItem;
                }
            } else {
                if ("English".equals(sortItem.getName())) {
                    return sortItem;
                }
            }
        }
        return null;
    }

    /**
     * 得到对应语言列表
     *
     * @param context 上下文
     */
    public void loadVoiceList(Context context ) {
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        // The field is assigned before getApiSort runs, which onSortLoaded relies on when it calls
        // sortModel.getAnchorList.
        sortModel = new SortModel(context, configuration.mResTypeUrl, configuration.filterUrl, "edge_tts_language", new SortModel.SortAndDataCallBack<ItemVoice>() {
            @Override
            public void onSortLoaded(ArrayList<ISortApi> sortList) {
                //初始音色，选择默认列表，如果有选默认的，否则选列表第一个
                if (sortList != null && !sortList.isEmpty()) {
                    ISortApi defaultSort = matchDefaultSort(context, sortList);
                    if (defaultSort == null) {
                        defaultSort = sortList.get(0);
                    }
                    sortModel.getAnchorList(defaultSort.getId(), defaultSort.getType());
                }

            }

            @Override
            public void onDataLoaded(List<ItemVoice> list, String tag) {
                if (list != null && list.size() > 0) {
                    //默认第一个就是选中的
                    ItemVoice select = list.get(0);
                    // postValue hands the value to the main thread, so observers are updated there
                    // whatever thread this callback runs on.
                    voices.postValue(select);
                    Util.setVoice(select.copy());
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
        sortModel.getApiSort();
    }

}
