/*
 * Edits the timeline range of a collage overlay. One method moves a copy to a new start while
 * keeping its length; the other cuts an overlay in two at an offset.
 */
package com.dalrivio.publik.fragment.helper;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.pelvovik.model.CollageInfo;

public class OverLayHandler {

    /**
     * Moves a copy of the overlay to startMS and keeps its duration, but the end is capped at max.
     * Example: range 2000–5000, startMS 10000, max 12000 gives 10000–12000. The source overlay is
     * not changed.
     */
    public CollageInfo setOverlayTimeRange(CollageInfo sourceOverlay, int startMS, int max) {
        int start = MiscUtils.s2ms(sourceOverlay.getMediaObject().getTimelineFrom());
        int end = MiscUtils.s2ms(sourceOverlay.getMediaObject().getTimelineTo());
        CollageInfo retOverlay = sourceOverlay.copy();

        retOverlay.updateLineTime(MiscUtils.ms2s(startMS), MiscUtils.ms2s(Math.min(max, end - start + startMS)));
        return retOverlay;
    }

    /**
     * timeMS is measured from the overlay's own start. Example: range 1000–4000 and timeMS 1500
     * shrink the source to 1000–2500 and return a copy spanning 2500–4000.
     */
    public CollageInfo splitOverlay(CollageInfo sourceOverlay, int timeMS) {
        int start = MiscUtils.s2ms(sourceOverlay.getMediaObject().getTimelineFrom());
        int end = MiscUtils.s2ms(sourceOverlay.getMediaObject().getTimelineTo());

        // The copy is taken before the source's range is narrowed, so it starts from the full
        // original state.
        CollageInfo retOverlay = sourceOverlay.copy();
        sourceOverlay.updateLineTime(MiscUtils.ms2s(start), MiscUtils.ms2s(start + timeMS));
        if (retOverlay.getMediaObject() != null
                && retOverlay.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            MediaObject MediaObject = retOverlay.getMediaObject();
            // For video, the copy's media trim start moves forward by the same offset, capped at
            // trimEnd. The range is set only when some media remains: trim 0.5–3.5 with offset 1.5
            // becomes 2.0–3.5.
            float mediaStart = Math.min(MediaObject.getTrimStart()
                    + MiscUtils.ms2s(timeMS), MediaObject.getTrimEnd());
            if (mediaStart < MediaObject.getTrimEnd())
                MediaObject.setTimeRange(mediaStart, MediaObject.getTrimEnd());
        }
        retOverlay.updateLineTime(MiscUtils.ms2s(start + timeMS), MiscUtils.ms2s(end));
        return retOverlay;
    }

}
