package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for LoadSir (com.kingja.loadsir, not served): one state page of a LoadService, made
 * from the layout onCreateView names.
 */
public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    public abstract int onCreateView();

    /** Return true to keep a tap on this page from reloading. */
    public boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /** Inflates this page; a tap on it reloads unless onReloadEvent takes it. */
    public View getRootView(Context context, ViewGroup parent, OnReloadListener listener) {
        View view = LayoutInflater.from(context).inflate(onCreateView(), parent, false);
        view.setOnClickListener(v -> {
            if (!onReloadEvent(context, v) && listener != null) {
                listener.onReload(v);
            }
        });
        return view;
    }
}
