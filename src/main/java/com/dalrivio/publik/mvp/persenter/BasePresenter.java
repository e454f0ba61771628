/*
 * Holds the view only through a weak reference, so presenters check isViewAttached before each
 * view call.
 */
package com.dalrivio.publik.mvp.persenter;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {
    public WeakReference viewRef;

    public void attachView(Object mView) {
        viewRef = new WeakReference(mView);
    }

    public void detachView() {
        viewRef.clear();
    }

    public boolean isViewAttached() {
        return viewRef.get() != null;
    }
}
