/*
 * Turns EffectKeyFrame lists into timed filter-parameter segments for one effect type.
 * buildFilterParameters uses findNextKeyFrame to pair each frame with the next later one.
 */
package timeline;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectKeyFrameUtils {

    /**
     * Returns the first frame from index on whose time is strictly later than time, so equal times
     * are skipped, or null if there is none.
     */
    public static EffectKeyFrame findNextKeyFrame(List frames,
                                                  int index, float time) {
        final int size = frames.size();
        for (int i = index; i < size; i++) {
            EffectKeyFrame info = (EffectKeyFrame) frames.get(i);
            if (info.getAtTime() > time) {
                return info;
            }
        }

        return null;
    }

    public static List buildFilterParameters(int type,List frames, float dur) {
        // Each frame before dur yields a segment to the next later frame, or, when none follows,
        // to a frame at dur reset from it. A first frame after zero also adds a lead-in from 0.
        // Example: dur 5 s with frames at 1 s and 3 s gives 0–1000, 1000–3000 and 3000–5000 ms.
        int time = MiscUtils.s2ms(dur);
        List effects = new ArrayList();
        int size = frames.size();
        for (int i = 0; i < size; i++) {
            EffectKeyFrame info = (EffectKeyFrame)frames.get(i);

            int frameTime = MiscUtils.s2ms(info.getAtTime());
            VisualM.FilterParameters param = null;
            if (frameTime > 0 && i == 0) {
                EffectKeyFrame initInfo = new EffectKeyFrame(0);
                initInfo.resetValue((EffectKeyFrame)frames.get(0));
                param = initInfo.build(info, type);
                param.setTimelineRange(0, frameTime);
                effects.add(param);
            }

            if (frameTime < time) {
                EffectKeyFrame next = null;
                if (i < size - 1) {
                    next = findNextKeyFrame(frames, i + 1, info.getAtTime());
                }
                if (next == null) {
                    next = new EffectKeyFrame(dur);
                    next.resetValue(info);
                }

                int nextFrameTime = MiscUtils.s2ms(next.getAtTime());
                param = info.build(next, type);
                param.setTimelineRange(frameTime, nextFrameTime);
                effects.add(param);
            }
        }
        return effects;
    }
}
