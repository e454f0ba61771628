/*
 * State pages are built from the registered callbacks on first use and then kept by class.
 */
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in (LoadSir): holds the content view and shows one state page at a time over it. */
public class LoadLayout extends FrameLayout {

    private final View content;
    private final Callback.OnReloadListener listener;
    private final List<Callback> callbacks;
    private final Map<Class<? extends Callback>, View> views = new HashMap<>();
    Class<? extends Callback> currentCallback;

    LoadLayout(Context context, View content, Callback.OnReloadListener listener, List<Callback> callbacks) {
        super(context);
        this.content = content;
        this.listener = listener;
        this.callbacks = callbacks;
    }

    View getCallbackView(Class<? extends Callback> type) {
        if (type == SuccessCallback.class) {
            return content;
        }
        View view = views.get(type);
        if (view == null) {
            for (Callback callback : callbacks) {
                if (callback.getClass() == type) {
                    view = callback.getRootView(getContext(), this, listener);
                    view.setVisibility(GONE);
                    addView(view);
                    views.put(type, view);
                    break;
                }
            }
            if (view == null) {
                throw new IllegalArgumentException("callback not added to LoadSir: " + type.getName());
            }
        }
        return view;
    }

    /**
     * This runs on the calling thread, while the LoadSir library posts the switch to the main
     * thread when called from another thread.
     */
    public void showCallback(Class<? extends Callback> type) {
        View shown = getCallbackView(type);
        content.setVisibility(type == SuccessCallback.class ? VISIBLE : INVISIBLE);
        for (View view : views.values()) {
            view.setVisibility(view == shown ? VISIBLE : GONE);
        }
        currentCallback = type;
    }
}
