/*
 * Sets in, out and loop animations on every caption from three maps keyed by caption position.
 * refreshAnim resets a shared start/end window for each caption, then applies in, out and loop in
 * that order. The in and out steps narrow the window that the loop step uses, so the call order
 * matters. For example, with a 5-second duration and 1-second in and out animations, in covers
 * 0–1, out covers 4–5 and loop covers 1–4.
 */
package com.pelvovik.model.caption;

import com.pelvovik.model.AnimInfo;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimHelper {
    private int mDuration;
    /**
     * Window bounds shared by the three animInfo calls for one caption. They are valid only during
     * refreshAnim.
     */
    private transient float repeatStart, repeatEnd;

    /**
     * type: 1 = in, 2 = out, 3 = loop
     */
    private void animInfo(CaptionItem captionItem, AnimInfo info,
                          int type, boolean use) {
        if (null == captionItem)
            return;

        // With no animation for this type, the caption's animation is cleared and the window keeps
        // its full extent on that side.
        if (null == info) {
            if (type == 1)
                repeatStart = 0;
            else if (type == 2)
                repeatEnd = MiscUtils.ms2s(mDuration);
            captionItem.setAnimation(type, 0, 0, 0, false);
            return;
        }

        float duration = MiscUtils.ms2s(mDuration);
        // An animation longer than the whole duration is skipped. The caption's existing setting
        // for that type and the window both stay unchanged.
        if (duration < info.getAnimDuration()) return;

        // When a custom paint is present, its id is used, but timing and mIsKok still come from
        // the outer info.
        AnimInfo animInfo = info.getCustomPaint() != null ? info.getCustomPaint() : info;
        if (type == 1) {
            // With use set, the in animation spans the whole duration and the loop window starts
            // at its end.
            repeatStart = use ? duration : info.getAnimDuration();
            captionItem.setAnimation(type, animInfo.getAnimId(),
                    0, repeatStart, info.getCycleDuration(), info.mIsKok);
        } else if (type == 2) {
            repeatEnd = duration - info.getAnimDuration();
            captionItem.setAnimation(type, animInfo.getAnimId(),
                    repeatEnd, duration, info.getCycleDuration(), info.mIsKok);
        } else if (type == 3)
            captionItem.setAnimation(type, animInfo.getAnimId(),
                    repeatStart, repeatEnd, info.getCycleDuration(), info.mIsKok);
    }

    public void refreshAnim(int duration, ArrayList<CaptionItem> allCaption, HashMap<Integer, AnimInfo> hashIn, HashMap<Integer, AnimInfo> hashOut, HashMap<Integer, AnimInfo> hashLoop, boolean use) {
        mDuration = duration;

        for (int index = 0; index < allCaption.size(); index++) {
            CaptionItem captionNode = allCaption.get(index);
            repeatStart = 0;
            repeatEnd = MiscUtils.ms2s(mDuration);
            // The int index is autoboxed to an Integer key, so captions with no entry get null and
            // are cleared.
            animInfo(captionNode, hashIn.get(index), 1, use);
            animInfo(captionNode, hashOut.get(index), 2, use);
            animInfo(captionNode, hashLoop.get(index), 3, use);
        }
    }
}
