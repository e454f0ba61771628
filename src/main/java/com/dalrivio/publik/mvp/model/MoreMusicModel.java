package com.dalrivio.publik.mvp.model;

import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The sorts of the online music library for the lite music panel (lite MusicFragment), written
 * from its calls as the sources lack this class. The editor's SortModel asks the resource server
 * and parses the sorts; the result comes on the main thread.
 */
public class MoreMusicModel {
    public final IMusicCallBack callBack;

    public MoreMusicModel(IMusicCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The sorts of type from typeUrl: onSortAndIdsLoaded gets their ids and the sorts (ISortApi)
     * in the same order; no sorts or a failed request gives onFailed.
     */
    public void loadSorts(String typeUrl, String type) {
        new SortModel(CoreUtils.getContext(), typeUrl, null, type, new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList sortList) {
                ArrayList<String> ids = new ArrayList<>();
                for (Object sort : sortList) {
                    ids.add(((ISortApi) sort).getId());
                }
                callBack.onSortAndIdsLoaded(ids, sortList);
            }

            @Override
            public void onFailed(String message) {
                callBack.onFailed();
            }
        }).getApiSort();
    }

    public interface IMusicCallBack {
        void onSortLoaded(ArrayList sortList);

        /** ids: each sort's id, in the order of sortList. */
        void onSortAndIdsLoaded(ArrayList ids, ArrayList sortList);

        void onMusicLoaded(List musicList);

        void onFailed();
    }
}
