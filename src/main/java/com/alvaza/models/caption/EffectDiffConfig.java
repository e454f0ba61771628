/*
 * Exposes the editor's LabelTextStyle.EffectDiffConfig in the caption package, with constructors
 * that forward every argument to the parent and setFlag as a single-call alias for setFlags.
 */
package com.alvaza.models.caption;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.LabelTextStyle;

@Keep
public class EffectDiffConfig extends LabelTextStyle.EffectDiffConfig {
    /**
     * The two flag values documented on setFlag, also usable as the flags argument of the
     * constructors.
     */
    public static final int FLAG_ALL_LETTER = 1;
    public static final int FLAG_REPEAT_LETTER = 0;

    public EffectDiffConfig(String effectName, float size) {
        super(effectName, size);
    }

    public EffectDiffConfig(String effectName, float size, int flags) {
        super(effectName, size, flags);
    }

    public EffectDiffConfig(String effectName, float size, float influence, int flags, float start) {
        super(effectName, size, influence, flags, start);
    }

    /**
     * 特效模式。
     * FLAG_REPEAT_LETTER           为以自定义颜色样式重复该段文字.
     * FLAG_ALL_LETTER      表示为该效果中，自定义颜色对所有文字进行渲染。
     *
     * @param flag {@link #FLAG_REPEAT_LETTER}
     *             {@link #FLAG_ALL_LETTER}
     */
    public void setFlag(int flag) {
        setFlags(flag);
    }
}
