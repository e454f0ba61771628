/*
 * Adds an AudioTipView to a container and later removes it, carrying the removed view's top and
 * height over to the next one. showTip creates and attaches the view, setText and getText pass
 * through to it, and removeTip saves its position, closes it and detaches it. setText has no null
 * check, so it must follow showTip.
 */
package com.pelvovik.fragment.helper;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.pelvovik.ui.AudioTipView;
import com.alvaza.base.lib.utils.CoreUtils;

public class AudioTipHelper {
    private ViewGroup container;

    private AudioTipView tipView;

    /**
     * These start from the constructor values and are overwritten by removeTip, so each new tip
     * opens where the previous one was.
     */
    private int tipTop;
    private int tipHeight;

    public AudioTipHelper(ViewGroup container) {
        this.container = container;
        tipTop = CoreUtils.dpToPixel(65f);
        tipHeight = CoreUtils.dpToPixel(150f);
    }

    public void removeTip(){
        if(tipView != null){
            // The geometry is read before close() and removal, so the next showTip can reuse it.
            tipTop = tipView.getViewTop();
            tipHeight = tipView.getViewHeight();
            tipView.close();
            ViewParent parent = tipView.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(tipView);
            }
            // Clearing the field makes getText return null and turns a repeated removeTip into a
            // no-op.
            tipView = null;
        }
    }

    public String getText(){
        return tipView != null ? tipView.getText() : null;
    }

    public void showTip(boolean isRTL, AudioTipView.Callback callback){
        tipView = new AudioTipView(container.getContext(),null,isRTL,tipTop,tipHeight);
        tipView.setCallback(callback);
        // The width is the container width minus dpToPixel(80), which leaves room for the two
        // margins of dpToPixel(40f) set below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(container.getWidth()- CoreUtils.dpToPixel(80),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = CoreUtils.dpToPixel(40f);
        layoutParams.rightMargin = CoreUtils.dpToPixel(40f);
        container.addView(tipView,layoutParams);
    }

    public void setText(String text) {
        tipView.setText(text);
    }
}
