package com.dalrivio.publik.mvp.model;

import android.content.Context;

import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.mvp.model.SortModel;

import java.util.List;

/**
 * The pages of one sort of the online music (or sound) library for the lite cloud sound list
 * (lite CloudSoundFragment), written from its calls as the sources lack this class. The editor's
 * SortModel asks the resource server and parses the page (WebMusicInfo with its local path); the
 * result comes on the main thread.
 */
public class CloudFragmentModel {
    public final Context context;
    public final CallBack<WebMusicInfo> callBack;
    public SortModel sortModel;

    public CloudFragmentModel(Context context, CallBack<WebMusicInfo> callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * One page of the sort category of type from url: onListLoaded with the page numbers the
     * server reports, or onFailed. A page still on its way from an earlier call is dropped.
     */
    public void getData(String url, String type, String category, int page) {
        recycle();
        sortModel = new SortModel(context, null, url, type, new SortModel.PageCallBack<WebMusicInfo>() {
            @Override
            public void onPageLoaded(List<WebMusicInfo> data, String str, int nCurPage, int nMaxPage) {
                callBack.onListLoaded(data, nCurPage, nMaxPage);
            }

            @Override
            public void onFailed(String message) {
                callBack.onFailed();
            }
        });
        sortModel.getMusic(type, category, page);
    }

    public void recycle() {
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    public interface CallBack<T> {
        void onResult(List<T> result);

        void onListLoaded(List<T> result, int currentPage, int totalPage);

        void onFailed();
    }
}
