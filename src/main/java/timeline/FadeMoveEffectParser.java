/*
 * Builds a repeating color-separation and zoom-in pattern across a time span. For each step of
 * stepDuration milliseconds it emits two effects that cover the first half of the step. The first
 * is a color-separation filter that fades in. The second is a decelerating move from the full
 * frame to a rectangle scaled to 0.666 about its centre. It uses
 * AnimationEffectRegistry.sharedMatrix as scratch state, so it resets that matrix before each use.
 */
package timeline;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class FadeMoveEffectParser implements AnimationEffectRegistry.EffectGenerator {

    /**
     * The step length is in milliseconds. Each effect lasts stepDuration / 2 under integer
     * division, so 500 gives 250 and an odd value drops the half millisecond.
     */
    public int stepDuration = 500;

    public FadeMoveEffectParser() {}

    @Override
    public List generate(float timeStart, float timeEnd, EffectResourceStore store) {
        List result = new ArrayList<>();
        // The times are multiplied by 1000 and truncated to whole milliseconds. For example,
        // timeStart 0 and timeEnd 1.2 give steps at 0, 500 and 1000, with windows 0–250, 500–750
        // and 1000–1200, because the last window is cut at end.
        int end = (int) (timeEnd * 1000);
        int start = (int) (timeStart * 1000);
        for (int i = start; i < end; ) {
            AnimationEffects aeInOut = new AnimationEffects(
                    VisualM.FILTER_TYPE_COLOR_SEPARATION, i,
                    Math.min(end, i + stepDuration / 2));
            aeInOut.setFadeInOut(stepDuration / 2, 0);
            result.add(aeInOut);
            AnimationEffects moveEffect = new AnimationEffects(stepDuration / 2, VisualM.AnimationType.MOVE, i,
                    Math.min(end, i + stepDuration / 2));
            moveEffect.setAnimationType(VisualM.AnimationType.MOVE, VisualM.AnimationInterpolation.DECELERATE);
            RectF fullRect = new RectF(0, 0, 1, 1);
            RectF scaledRect = new RectF(fullRect);
            // The matrix is shared, so it is reset before the scale is set. Otherwise any
            // transform left by earlier code would compose with this one.
            AnimationEffectRegistry.sharedMatrix.reset();
            AnimationEffectRegistry.sharedMatrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            // Scaling the unit rect by 0.666 about (0.5, 0.5) gives about (0.167, 0.167, 0.833,
            // 0.833). The move then goes from the full frame to that centred, smaller region.
            AnimationEffectRegistry.sharedMatrix.mapRect(scaledRect, fullRect);
            moveEffect.setClipRectangle(fullRect, scaledRect);
            result.add(moveEffect);
            i += stepDuration;
        }
        return result;
    }

}
