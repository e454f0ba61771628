/*
 * Loads media for a selection view by showing loading, then calling the model with the first flag
 * false. The callback's list goes to the view unchanged, with no directory flattening. The view is
 * re-checked in the callback, since it may be gone by then.
 */
package com.dalrivio.publik.mvp.persenter;

import android.content.Context;

import com.dalrivio.publik.mvp.model.GalleryModel;
import com.dalrivio.publik.mvp.model.IGalleryModel;
import com.dalrivio.publik.mvp.view.ISelectMediaView;

import java.util.List;

public class SelectMediaPersenter<V extends ISelectMediaView> extends BasePresenter<V> {
    public IGalleryModel model;

    public SelectMediaPersenter(Context context) {
        model = new GalleryModel(context);
    }

    public void loadMedia(boolean returnCamera) {
        if (!isViewAttached()) {
            return;
        }
        ((ISelectMediaView) viewRef.get()).showLoading();
        model.queryMedia(false, returnCamera, new IGalleryModel.ICallBack() {
            @Override
            public void onSuccess(List dataList) {
                if (!isViewAttached()) {
                    return;
                }
                ((ISelectMediaView) viewRef.get()).showMediaList(dataList);
            }
        });
    }
}
