package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.ExtMediaObject;

/**
 * A picture-in-picture image laid over the timeline through a media object of its own. The
 * timeline builds, moves and releases it through that media object.
 */
public class PEImageObject implements Pip {

    private final MediaObject mInternal;

    public PEImageObject(MediaObject internal) {
        mInternal = internal;
    }

    public MediaObject getInternal() {
        return mInternal;
    }

    public ExtMediaObject getInternalObj() {
        return mInternal.getInternalObj();
    }

    @Override
    public Object getBindObject() {
        return mInternal.getBindObject();
    }

    @Override
    public VisualM getInsertAtImp() {
        return mInternal.getInsertAtImp();
    }
}
