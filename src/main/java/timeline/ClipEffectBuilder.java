/*
 * Builds a clip animation for a span given in seconds: one static effect over the whole span plus,
 * every step milliseconds, a short move effect with a fade whose clip goes from the full unit
 * rectangle to one shrunk about its centre.
 */
package timeline;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class ClipEffectBuilder implements AnimationEffectRegistry.EffectGenerator {
    /**
     * The spacing in milliseconds between move effects, each of which lasts half of it.
     */
    public int step = 500;

    public ClipEffectBuilder() {}

    @Override
    public List generate(float start, float end,
                         EffectResourceStore effectStore) {
        List list = new ArrayList();
        // Seconds become whole milliseconds. Start 1.0 and end 2.2 give moves at 1000 to 1250,
        // 1500 to 1750 and 2000 to 2200, with the last clamped to the end.
        int startMs = (int) (start * 1000f);
        int endMs = (int) (end * 1000f);
        AnimationEffects effect = new AnimationEffects(
                VisualM.AnimationType.STATIC, startMs, endMs);
        list.add(effect);
        float ratio = 0.666f;// 动画变换的比例
        for (int i = startMs; i < endMs; i += step) {
            effect = new AnimationEffects(step / 2, VisualM.AnimationType.MOVE, i,
                    Math.min(endMs, i + step / 2));

            RectF scr = new RectF(0, 0, 1, 1);
            RectF dst = new RectF(scr);

            // The matrix is shared through AnimationEffectRegistry, so it is reset first; scaling
            // by 0.666 about (0.5,0.5) maps the unit rect to about (0.167,0.167,0.833,0.833).
            AnimationEffectRegistry.sharedMatrix.reset();
            AnimationEffectRegistry.sharedMatrix.setScale(ratio, ratio, 0.5f, 0.5f);
            AnimationEffectRegistry.sharedMatrix.mapRect(dst, scr);
            effect.setClipRectangle(scr, dst);

            effect.setFadeInOut(0, step / 2);
            effect.setFadeInOutMax(100, 100, 20);

            list.add(effect);

        }
        return list;
    }
}
