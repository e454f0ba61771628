/*
 * Splits a filter's key frames into timeline segments, each interpolating from one key frame to
 * the next strictly later one. The filter's base config fills the gap before the first key frame
 * and after the last, and findNextKeyFrame supplies each segment's end frame.
 */
package belveza;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜关键帧
 */
public class KeyFrameFilters {
    /**
     * Returns the first frame from start whose time is strictly later, so frames sharing a time
     * are skipped; null when none follow.
     */
    public static VisualFilterConfigKeyFrame findNextKeyFrame(List<VisualFilterConfigKeyFrame> keyFrameList, int start, float time) {
        int size = keyFrameList.size();
        for (int i = start; i < size; i++) {
            VisualFilterConfigKeyFrame keyFrame = keyFrameList.get(i);
            if (keyFrame.getAtTime() > time) {
                return keyFrame;
            }
        }
        return null;
    }

    public static List<VisualM.FilterParameters> buildFilterParameters(List<VisualFilterConfigKeyFrame> keyFrameList, float duration, VisualFilterConfig config) {
        List<VisualM.FilterParameters> filterList = new ArrayList<>();
        int _timelineDuration = MiscUtils.s2ms(duration);
        int size = keyFrameList.size();
        for (int i = 0; i < size; i++) {
            VisualFilterConfigKeyFrame keyFrame = keyFrameList.get(i);
            int timeMs = MiscUtils.s2ms(keyFrame.getAtTime());
            // Only the first key frame adds this lead-in segment, interpolating from the config's
            // values.
            if (timeMs > 0) {
                if (i == 0) { // 首个关键帧不在0时刻，用配置参数补齐前面的区间
                    VisualFilterConfigKeyFrame first = new VisualFilterConfigKeyFrame(config.getId());
                    first.setParam(config);
                    VisualM.FilterParameters param = first.build(keyFrame);
                    param.setTimelineRange(0, timeMs);
                    filterList.add(param);
                }
            }
            // Example: if s2ms gives 1000 and 3000 for two key frames and 5000 for the duration,
            // segments are 0-1000, 1000-3000 and 3000-5000, the last ending at a config-valued
            // frame. An empty list returns an empty list.
            if (timeMs < _timelineDuration) {
                VisualFilterConfigKeyFrame next = null;
                if (i < (size - 1)) {
                    next = findNextKeyFrame(keyFrameList, i + 1, keyFrame.getAtTime());
                }
                if (next == null) { // 补上最后一个fill
                    next = new VisualFilterConfigKeyFrame(config.getId());
                    next.setParam(config);
                    next.setAtTime(duration);
                }
                // timeMs is reused to hold the segment's end.
                timeMs = MiscUtils.s2ms(next.getAtTime());
                VisualM.FilterParameters param = keyFrame.build(next);
                param.setTimelineRange(MiscUtils.s2ms(keyFrame.getAtTime()), timeMs);
                filterList.add(param);
            }
        }
        return filterList;
    }
}
