/*
 * Integer codes tagging each pip kind, from collage at 0 to mosaic at 14; no constant has 13, and
 * WordTemplate at 10 is deprecated.
 */
package com.pelvovik.model;

public class PipType {

    public static final int Collage = 0;

    public static final int Effect = 1;

    public static final int Tone = 2;

    public static final int Text = 3;

    public static final int Sticker = 4;

    public static final int Graffiti = 5;

    public static final int Doodle = 6;

    public static final int Filter = 7;

    public static final int Particle = 8;

    public static final int TEXT_SPEECH = 9;

    @Deprecated
    public static final int WordTemplate = 10;
    public static final int EFFECT_MAGNIFIER = 11;//放大镜
    public static final int CAPTION = 12;//pag字幕
    public static final int MOSAIC = 14;//马赛克

}
