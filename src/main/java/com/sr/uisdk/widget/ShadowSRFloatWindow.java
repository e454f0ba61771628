/*
 * Full-size dimming layer made of a single plain View with the translucent-black colour resource,
 * stretched to fill this layout. A tap on it goes to callback.onClick() when a callback was given.
 * A null callback makes taps do nothing.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sr.uisdk.R;

/**
 * 投影
 */
public class ShadowSRFloatWindow extends LinearLayout {

    public ICallBack callback;

    public View shadowView;

    public ShadowSRFloatWindow(Context context, ICallBack callback){
        super(context);
        this.callback = callback;
        initView();
    }

    public final void initView() {
        shadowView = new View(getContext());
        shadowView.setBackgroundColor(getResources().getColor(R.color.transparent_black));
        // The view has a click listener, so taps on the dimmed area are consumed here whether or
        // not a callback exists.
        shadowView.setOnClickListener(v -> {
            if (callback != null){
                callback.onClick();
            }
        });
        addView(shadowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface ICallBack{
        void onClick();
    }
}
