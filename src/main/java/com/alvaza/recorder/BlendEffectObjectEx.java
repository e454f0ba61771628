/*
 * Adapts a blend effect model for the recorder. It copies the given object's path, type, clip type
 * and chroma colour, builds a blend frame from them, and plays the media through a
 * MediaRecordSource that it exposes as its controller. Visibility, time parameters and timeline
 * range are all forwarded to that source rather than kept here.
 */
package com.alvaza.recorder;

import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.modal.RecorderFrame;

import java.io.IOException;

class BlendEffectObjectEx extends BlendEffectObject implements RecorderBlendEffectCtrl, RecorderObjectCtrl.ControllerHolder {

    private final MediaRecordSource recorderCore;

    public BlendEffectObjectEx(RecorderPreviewUtil previewUtil, BlendEffectObject mediaObject) throws IOException {
        super(mediaObject.getMediaPath(), mediaObject.getEffectObjectType(), mediaObject.getMaskClipType());

        setChromaColor(mediaObject.getChromaColor());

        int maskType;
        int alphaMode;
        // Each effect type picks a fixed maskType and alphaMode pair for the blend frame; for MASK
        // the alpha mode is 2 when the clip type is MASK_CLIP_TB and 1 otherwise, and any other
        // type falls back to 0 and 0.
        switch (mediaObject.getEffectObjectType()) {
            case MASK:
                maskType = 4;
                alphaMode = getMaskClipType() == EffectMaskClipType.MASK_CLIP_TB ? 2 : 1;
                break;
            case CHROMA:
                maskType = 8;
                alphaMode = 0;
                break;
            case SCREEN:
                maskType = 2;
                alphaMode = 0;
                break;
            default:
                maskType = 0;
                alphaMode = 0;
                break;
        }
        RecorderFrame recorderFrame = RecorderFrame.createBlendFrame(maskType, alphaMode, getChromaColor(), previewUtil);

        recorderCore = new MediaRecordSource("RecorderCore(blend)", previewUtil, getMediaPath(), recorderFrame, 0, mediaObject.isForceSWDecoder());

        // Must run after recorderCore is assigned, since the override below forwards the range to
        // it.
        setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
    }

    @Override
    public RecorderObjectCtrl getController() {
        return recorderCore;
    }

    @Override
    public boolean isVisibility() {
        return recorderCore.isVisibility();
    }

    @Override
    public void setFlexibleParam(BelveZaInfo.FlexibleTimeParam param) {
        recorderCore.setTimeParam(param);
    }

    @Override
    public void setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);
        recorderCore.setRange(start, end);
        // The speed is taken from getDuration() after the base range update, so it follows the new
        // start and end.
        recorderCore.setSpeed(getDuration());
    }

    @Override
    public void setVisibility(boolean visible) {

        recorderCore.setVisibility(visible);

    }

    @Override
    public BlendEffectObject getBlendEffect() {
        return this;
    }
}
