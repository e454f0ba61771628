/*
 * A raw-typed RecorderObjectManager for MediaObject that builds MediaObjectEx controllers. The
 * flag passed to getOrCreateWithFlag is stored and handed to any controller created afterwards.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;

import java.io.IOException;

public class MediaObjectController extends RecorderObjectManager {
    private boolean enabled;

    public MediaObjectController(RecorderPreviewUtil recorderUtil) {
        super(recorderUtil);
    }

    @Override
    public void onStateChanged(boolean isPaused, boolean withTime) {
        super.onStateChanged(isPaused, withTime);
    }

    @Override
    public Object createController(Object param) throws IOException {
        return createMediaObjectCtrl((MediaObject) param);
    }

    @Override
    public void pauseAll() {
        super.pauseAll();
    }

    public boolean clearAllObjects() {
        return clearAll();
    }

    @Override
    public void onValueChanged(double speed) {
        super.onValueChanged(speed);
    }


    public boolean removeMediaObject(MediaObject object) {
        return removeObject(object);
    }

    public RecorderMediaObjectCtrl createMediaObjectCtrl(MediaObject param) throws IOException {
        return new MediaObjectEx(recorderUtil, param, enabled);
    }

    /**
     * The flag affects only a newly created controller. An existing controller for the same hash
     * code is returned unchanged, but the stored flag still changes for later creations.
     */
    public RecorderMediaObjectCtrl getOrCreateWithFlag(MediaObject mediaObject, boolean enable){
        enabled = enable;
        return (RecorderMediaObjectCtrl) getOrCreate(mediaObject);
    }

}
