package timeline;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a single clip like SlowTimeEffectGenerator, but plays the source of the window twice at
 * normal speed: normal before from, the same delta/2 ms of source twice in the delta ms after from
 * (delta is to - from, at least maxGap), normal after. The clip keeps its length, as with the
 * slow effect.
 */
class RepeatTimeEffectGenerator implements TimeEffectUtils.EffectParser {
    public final int maxGap;
    public final int repeatCount;

    public RepeatTimeEffectGenerator() {
        this(1000, 2);
    }

    public RepeatTimeEffectGenerator(int maxGap, int repeatCount) {
        this.maxGap = maxGap;
        this.repeatCount = repeatCount;
    }

    @Override
    public List<VideoObject> parse(MediaObject mediaObject, float s, List<VideoObject> typeGroup, float from, float to, Object... objects) {
        if (typeGroup.size() > 1)
            return typeGroup;
        VideoObject videoObject = TimeEffectUtils.findVideoObject(typeGroup);
        if (videoObject == null)
            return typeGroup;
        int vDuration = videoObject.getDuration();
        int nFrom = (int) (from * 1000);
        int nTo = (int) (to * 1000);
        int delta = Math.max(maxGap, nTo - nFrom);
        typeGroup.clear();
        List<VideoObject> parts = new ArrayList<>();
        int tif = videoObject.getTimelineFrom();
        int tit = videoObject.getTimelineTo() == 0 ? vDuration : videoObject.getTimelineTo();
        int srcFrom = videoObject.getTimeStart();
        int tof = tif;
        if (nFrom > 0 && tif + nFrom < tit) {
            VideoObject v1 = TimeEffectUtils.cloneForPreview(videoObject);
            srcFrom = (int) (videoObject.getTimeStart() + nFrom * v1.getSpeed());
            v1.setTimeRange(videoObject.getTimeStart(), srcFrom);
            tof = Math.min(tif + nFrom, tit);
            v1.setTimelineRange(tif, tof);
            parts.add(v1);
        }
        // The window's source is delta / repeatCount ms, played repeatCount times one after the other.
        int piece = delta / repeatCount;
        int srcTo = srcFrom + (int) (piece * videoObject.getSpeed());
        int windowTo = Math.min(tit, tof + delta);
        for (int i = 0; i < repeatCount; i++) {
            int lineFrom = Math.min(tof + i * piece, windowTo);
            int lineTo = i == repeatCount - 1 ? windowTo : Math.min(lineFrom + piece, windowTo);
            if (lineTo <= lineFrom)
                break;
            VideoObject v2 = TimeEffectUtils.cloneForPreview(videoObject);
            v2.setTimeRange(srcFrom, srcTo);
            v2.setTimelineRange(lineFrom, lineTo);
            v2.setSpeed((v2.getTimeEnd() - v2.getTimeStart() + 0.0f) / (lineTo - lineFrom));
            parts.add(v2);
        }
        // The trailing part resumes after the source the window would have played once.
        if (nTo < vDuration && windowTo < tit) {
            VideoObject v3 = TimeEffectUtils.cloneForPreview(videoObject);
            v3.setTimeRange(srcFrom + (int) (delta * videoObject.getSpeed()), videoObject.getTimeEnd());
            v3.setTimelineRange(windowTo, tit);
            v3.setSpeed((v3.getTimeEnd() - v3.getTimeStart() + 0.0f) / (v3.getTimelineTo() - v3.getTimelineFrom()));
            parts.add(v3);
        }
        for (VideoObject part : parts) {
            if (null != mediaObject)
                mediaObject.addBindedImageObjectInternal(part, s);
            typeGroup.add(part);
        }
        return typeGroup;
    }
}
