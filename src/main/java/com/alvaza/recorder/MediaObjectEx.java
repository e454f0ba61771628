/*
 * Adapts a media object for the recorder: an image frame sized to the media, with its clip rect
 * and angle, is played through a MediaRecordSource that serves as the controller. Timeline range
 * and visibility are forwarded to that source, and the background flag selects the source's mode,
 * 2 for background and 1 otherwise.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.RecorderFrame;

import java.io.IOException;

class MediaObjectEx extends MediaObject implements RecorderObjectCtrl.ControllerHolder, RecorderMediaObjectCtrl {


    private boolean background;

    private final MediaRecordSource recorderCore;

    public MediaObjectEx(RecorderPreviewUtil previewUtil, MediaObject mediaObject, boolean background) throws IOException {
        super(mediaObject);

        this.background = background;

        final RecorderFrame recorderFrame = RecorderFrame.createImageFrame(mediaObject.getWidth(), mediaObject.getHeight(), previewUtil);
        recorderFrame.setClipRect(getClipRect());
        recorderFrame.setAngle(getAngle());
        recorderCore = new MediaRecordSource("RecorderCore(mediaObject)", previewUtil, getMediaPath(), recorderFrame,
                background ? 2 : 1, mediaObject.isForceSWDecoder());

        // Called last because the override forwards the range, and the duration as speed, to
        // recorderCore.
        setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
    }

    @Override
    public RecorderObjectCtrl getController() {
        return recorderCore;
    }

    @Override
    public boolean isBackground() {
        return background;
    }

    @Override
    public boolean isVisibility() {
        return recorderCore.isVisibility();
    }

    @Override
    public MediaObject setTimelineRange(float start, float end) {
        // The base update comes first so getDuration() below reflects the new start and end.
        super.setTimelineRange(start, end);
        recorderCore.setRange(start, end);
        recorderCore.setSpeed(getDuration());
        return this;
    }


    @Override
    public void setVisibility(boolean visible) {

        recorderCore.setVisibility(visible);
    }

    @Override
    public MediaObject getMediaObject() {
        return this;
    }

}
