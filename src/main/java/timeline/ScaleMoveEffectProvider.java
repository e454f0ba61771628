/*
 * Produces one MOVE animation effect whose keyframes shrink the unit frame to 70 percent about its
 * centre and restore it, twice, and then hold it full size. Start and end arrive in seconds and
 * are passed as whole milliseconds.
 */
package timeline;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class ScaleMoveEffectProvider implements AnimationEffectRegistry.EffectGenerator {
  public int duration = 500;

  public ScaleMoveEffectProvider() {}

  @Override
  public List generate(float start, float end, EffectResourceStore resourceStore) {
    List result = new ArrayList();
    AnimationEffects effects = new AnimationEffects(
        duration,
        VisualM.AnimationType.MOVE,
        (int) (start * 1000),
        (int) (end * 1000)
    );
    RectF initFrame = new RectF(0, 0, 1, 1);
    RectF targetFrame = new RectF(initFrame);
    // The matrix is shared static state, so it is reset before use. Scaling by 0.7 about (0.5,
    // 0.5) maps (0,0,1,1) to (0.15,0.15,0.85,0.85).
    AnimationEffectRegistry.sharedMatrix.reset();
    AnimationEffectRegistry.sharedMatrix.setScale(0.7F, 0.7F, 0.5F, 0.5F);
    AnimationEffectRegistry.sharedMatrix.mapRect(targetFrame, initFrame);
    // Times 100 and 200 each get the shrunk frame followed by the full one. The last full frame
    // sits at 500, the same as duration.
    effects.addClipTime(initFrame, 0);
    effects.addClipTime(targetFrame, 100);
    effects.addClipTime(initFrame, 100);
    effects.addClipTime(targetFrame, 200);
    effects.addClipTime(initFrame, 200);
    effects.addClipTime(initFrame, 500);
    result.add(effects);
    return result;
  }
}
