package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelTextStyle;

/** A caption colour stop (colour and its position factor), as the label style takes it. */
public class EffectColor extends LabelTextStyle.EffectColor {

    public EffectColor(int color) {
        super(color);
    }

    public EffectColor(int color, float factor) {
        super(color, factor);
    }
}
