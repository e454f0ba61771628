/*
 * Loads media for a gallery view by showing loading, asking the model for media with the first
 * flag set, and flattening the result before handing it to the view. The callback treats each
 * entry as an IDirInfo and joins their media lists into one list. It re-checks the view because
 * the view may be gone by the time the callback runs.
 */
package com.dalrivio.publik.mvp.persenter;

import android.content.Context;

import com.dalrivio.publik.model.IDirInfo;
import com.dalrivio.publik.mvp.model.GalleryModel;
import com.dalrivio.publik.mvp.model.IGalleryModel;
import com.dalrivio.publik.mvp.view.IGalleryView;

import java.util.ArrayList;
import java.util.List;

public class GalleryPersenter<V extends IGalleryView> extends BasePresenter<V> {
    public IGalleryModel model;

    public GalleryPersenter(Context context) {
        model = new GalleryModel(context);
    }

    public void loadGallery(boolean returnCamera) {
        if (!isViewAttached()) {
            return;
        }
        ((IGalleryView) viewRef.get()).showLoading();
        model.queryMedia(true, returnCamera, new IGalleryModel.ICallBack() {
            @Override
            public void onSuccess(List dir) {
                List dataList = new ArrayList<>();
                // Order follows the directory order, so directories holding 3 and 5 items give one
                // list of 8. An empty directory list sends an empty list.
                for (int i = 0, size = dir.size(); i < size; i++) {
                    dataList.addAll(((IDirInfo) dir.get(i)).getMediaList());
                }
                if (!isViewAttached()) {
                    return;
                }
                ((IGalleryView) viewRef.get()).showMediaList(dataList);
            }
        });
    }
}
