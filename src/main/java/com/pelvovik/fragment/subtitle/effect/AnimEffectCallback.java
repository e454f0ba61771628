/*
 * Declares the hooks an effect panel calls on its host: reading the word base and the animation
 * switch, pushing text and picked colors, color-panel open and hide events, and applying animation
 * info and flags.
 */
package com.pelvovik.fragment.subtitle.effect;

import com.pelvovik.fragment.subtitle.effect.callback.Callback;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordBaseExt;

public interface AnimEffectCallback extends Callback {

    public WordBaseExt getWordBase();


    public boolean isAnimEnabled();

    public void setTextColor2(int i);


    public void setColorChoice(int color);


    public void onColorPanelOpen();

    public void applyColorWithAlpha(int color, float alpha);

    public void onPanelHidden();


    public void setAnimInfo(int plugType, AnimInfo animInfo);
    public void applyAnimFlags(boolean hasFlag, boolean isJump, int localIndex);
}
