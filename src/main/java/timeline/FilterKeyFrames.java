/*
 * Converts a filter's key frames into consecutive time-ranged parameter sets, each interpolating
 * from one key frame to the next later one. The gap before the first key frame and the span after
 * the last are filled with synthetic key frames carrying the base filter configuration. Key frame
 * times are in seconds and the ranges are in milliseconds.
 */
package timeline;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterKeyFrames {
    
    /**
     * Returns the first entry from index onward whose time is strictly later than time, or null,
     * so entries that share a time are skipped over.
     */
    public static VisualFilterConfigKeyFrame findNextKeyFrame(List list, int index, float time) {
        int size = list.size();
        while (index < size) {
            VisualFilterConfigKeyFrame visualFilterConfigKeyFrame = (VisualFilterConfigKeyFrame) list.get(index);
            if (visualFilterConfigKeyFrame.getAtTime() > time) {
                return visualFilterConfigKeyFrame;
            }
            index++;
        }
        return null;
    }

    /**
     * Example: key frames at 1 and 2 s with duration 3 give 0–1000 from the base to the first
     * frame, then 1000–2000, then 2000–3000 back toward the base. Frames at or after duration
     * produce no segment.
     */
    public static List buildFilterParams(List list, float duration, VisualFilterConfig visualFilterConfig) {
        ArrayList arrayList = new ArrayList();
        int durationMs = MiscUtils.s2ms(duration);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            VisualFilterConfigKeyFrame visualFilterConfigKeyFrame = (VisualFilterConfigKeyFrame) list.get(i);
            int frameMs = MiscUtils.s2ms(visualFilterConfigKeyFrame.getAtTime());
            // The span before the first key frame uses the base config
            if (frameMs > 0 && i == 0) {
                VisualFilterConfigKeyFrame baseKeyFrame = new VisualFilterConfigKeyFrame(visualFilterConfig.getId());
                baseKeyFrame.setParam(visualFilterConfig);
                VisualM.FilterParameters leadParameters = baseKeyFrame.build(visualFilterConfigKeyFrame);
                leadParameters.setTimelineRange(0, frameMs);
                arrayList.add(leadParameters);
            }
            if (frameMs < durationMs) {
                VisualFilterConfigKeyFrame nextKeyFrame = i < size - 1 ? findNextKeyFrame(list, i + 1, visualFilterConfigKeyFrame.getAtTime()) : null;
                if (nextKeyFrame == null) {
                    nextKeyFrame = new VisualFilterConfigKeyFrame(visualFilterConfig.getId());
                    nextKeyFrame.setParam(visualFilterConfig);
                    nextKeyFrame.setAtTime(duration);
                }
                int nextMs = MiscUtils.s2ms(nextKeyFrame.getAtTime());
                VisualM.FilterParameters parameters = visualFilterConfigKeyFrame.build(nextKeyFrame);
                parameters.setTimelineRange(frameMs, nextMs);
                arrayList.add(parameters);
            }
        }
        return arrayList;
    }
}
