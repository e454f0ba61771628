package com.pelvovik.fragment.subtitle.style;

/**
 * The submenus of the caption style panel (SubtitleStyleFragment, SubtitleStyleFragmentPag).
 */
public enum MenuType {
    TEXT, STROKE, SHADOW, LABEL, GLOW, ALIGN, BOLD, CURVED
}
