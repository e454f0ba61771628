package com.dalrivio.publik.mvp.model;

import java.util.List;

/**
 * Reads the phone's gallery.
 */
public interface IGalleryModel {
    interface ICallBack {
        void onSuccess(List dataList);
    }

    /**
     * The folders (IDirInfo) holding videos (isVideo) or pictures; with addAll, a first folder
     * holds all of them. The answer comes on the main thread.
     */
    void queryMedia(boolean addAll, boolean isVideo, ICallBack callBack);
}
