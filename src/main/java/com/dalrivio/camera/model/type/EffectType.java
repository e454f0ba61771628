/*
 * Holds string constants for effect names, mostly Chinese labels with one English counterpart,
 * plus a source-only Effect marker annotation; @Keep marks both the class and the annotation to be
 * kept by code shrinking.
 */
package com.dalrivio.camera.model.type;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class EffectType {

    public static final String DINGGE = "定格";
    /**
     * English label paired with DINGGE; none of the other constants has an English form here.
     */
    public static final String DINGGE_EN = "Freeze-Frame";
    public static final String DONGGAN = "动感";
    public static final String FENPING = "分屏";
    public static final String TIME = "时间";
    public static final String ZHUANCHANG = "转场";

    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface Effect {
    }

}
