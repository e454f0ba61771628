package com.pelvovik.fragment.subtitle;

/**
 * The caption editor's panels. The ordinals serve as menu indexes (TextBaseFragment.styleMenuIndex,
 * SubtitleNewFragment.bubbleMenuIndex, CaptionFragment.EFFECT_MENU_ID ...) and valueOf(int) maps them back.
 */
public enum MenuType {
    STYLE, FLOWER, TEXT_TEMPLATE, BUBBLE, ANIM, POSITION, FONT, MASK, Effect, LAYOUT;

    public static MenuType valueOf(int index) {
        return values()[index];
    }
}
