/*
 * Puts a LoadLayout in the target's place in its parent, with the same index and params, shows the
 * default state, and passes the other calls to that layout.
 */
package com.kingja.loadsir.core;

import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

/** Stand-in (LoadSir): switches a registered view between its content and the state pages. */
public class LoadService<T> {

    private final LoadLayout loadLayout;

    LoadService(View target, Callback.OnReloadListener listener, LoadSir loadSir) {
        loadLayout = new LoadLayout(target.getContext(), target, listener, loadSir.callbacks);
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams params = target.getLayoutParams();
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(target);
            parent.removeView(target);
        }
        loadLayout.addView(target, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (parent != null) {
            parent.addView(loadLayout, index, params);
        }
        loadLayout.showCallback(loadSir.defaultCallback);
    }

    public LoadLayout getLoadLayout() {
        return loadLayout;
    }

    public void showSuccess() {
        loadLayout.showCallback(SuccessCallback.class);
    }

    public void showCallback(Class<? extends Callback> callback) {
        loadLayout.showCallback(callback);
    }

    public Class<? extends Callback> getCurrentCallback() {
        return loadLayout.currentCallback;
    }

    public LoadService<T> setCallBack(Class<? extends Callback> callback, Transport transport) {
        transport.order(loadLayout.getContext(), loadLayout.getCallbackView(callback));
        return this;
    }
}
