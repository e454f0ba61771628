/*
 * Splits a single video clip into up to three back-to-back clones so that a window starting at
 * from plays slowed. The pieces are a lead-in up to from at the original rate, a middle piece that
 * stretches a shorter source range over the window, and a tail for the rest. typeGroup is edited
 * in place: it is returned unchanged when it holds more than one item or no video. Otherwise it is
 * cleared and refilled, and each clone is also bound to the media object at s.
 */
package timeline;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;

import java.util.List;

class SlowTimeEffectGenerator implements TimeEffectUtils.EffectParser {
    public final int maxGap;
    public final float speedRatio;
    public String name = "SlowTimeEffectGenerator";
    public SlowTimeEffectGenerator() {
        this(1000, 0.5f);
    }

    public SlowTimeEffectGenerator(int maxGap, float speedRatio) {
        this.maxGap = maxGap;
        this.speedRatio = speedRatio;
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
        // The slowed window lasts at least maxGap ms, so with the defaults, from 2.0 and to 2.4
        // give 400, which is raised to a delta of 1000.
        int delta = Math.max(maxGap, nTo - nFrom);
        typeGroup.clear();
        VideoObject v1;
        int tif = videoObject.getTimelineFrom();
        // A timelineTo of 0 stands for the clip's full duration.
        int tit = videoObject.getTimelineTo() == 0 ? vDuration : videoObject.getTimelineTo();
        int v2fs = 0;
        int tof = tif;
        {
            v1 = TimeEffectUtils.cloneForPreview(videoObject);

            // The lead-in exists only when the window starts after 0 and before the timeline end;
            // without it, the middle starts at source 0 and at timeline position tif.
            if (nFrom > 0 && tif + nFrom < tit) {
                int tis, tie;
                tis = videoObject.getTimeStart();
                // The source end is the start plus nFrom times speed, so start 0, nFrom 2000 and
                // speed 1 give source 0–2000, shown from tif to tif + 2000.
                tie = (int) (tis + nFrom * v1.getSpeed());
                v1.setTimeRange(tis, tie);
                tof = Math.min(tif + nFrom, tit);
                v1.setTimelineRange(tif, tof);
                typeGroup.add(v1);
                if (null != mediaObject)
                    mediaObject.addBindedImageObjectInternal(v1, s);
                v2fs = tie;
            }
        }

        VideoObject v2 = TimeEffectUtils.cloneForPreview(videoObject);
        // delta / 2 is integer division scaled by speed, so delta 1000 at speed 1 takes 500 ms of
        // source for the middle piece.
        int tie = v2fs + (int) (delta / 2 * videoObject.getSpeed());
        v2.setTimeRange(v2fs, tie);
        int v2to = Math.min(tit, tof + delta);
        v2.setTimelineRange(tof, v2to);
        // Speed becomes source length over timeline length, so 500 / 1000 gives 0.5 when the
        // timeline range is not clipped by tit.
        v2.setSpeed((v2.getTimeEnd() - v2.getTimeStart() + 0.0f) / (v2to - tof));
        v2.setAudioMute(false);
        if (null != mediaObject)
            mediaObject.addBindedImageObjectInternal(v2, s);

        typeGroup.add(v2);

        // The tail's source start lies another delta/2 times speed past the middle's end, so in
        // the example it begins 1000 ms after the middle's source start.
        tif = tie + (int) (delta / 2 * videoObject.getSpeed());
        VideoObject v3 = TimeEffectUtils.cloneForPreview(videoObject);
        // The tail is made only if the window ends before the clip duration and the middle stopped
        // short of tit; otherwise the spare clone is recycled and only the earlier pieces are
        // returned.
        if (nTo < vDuration && v2to < tit) {
            v3.setTimeRange(tif, videoObject.getTimeEnd());
            v3.setTimelineRange(v2to, tit);
            v3.setSpeed((v3.getTimeEnd() - v3.getTimeStart() + 0.0f) / (v3.getTimelineTo() - v3.getTimelineFrom()));
        } else {
            v3.recycle();
            return typeGroup;
        }
        if (null != mediaObject)
            mediaObject.addBindedImageObjectInternal(v3, s);
        typeGroup.add(v3);
        return typeGroup;
    }
}
