package com.dalrivio.publik.model;

import com.pelvovik.listener.ITimeLine;

/**
 * A mosaic, blur or watermark cover of the lite watermark removal (OSDToolFragment): the editor's
 * item (com.pelvovik.model.MOInfo) on the timeline strips (ITimeLine), with the members the lite
 * tool's callers use. Written from its callers.
 */
public class MOInfo extends com.pelvovik.model.MOInfo implements ITimeLine {

    /**
     * Whether the item changed since it was last loaded (resetChanged).
     */
    private boolean changed;

    public MOInfo() {
        super();
    }

    public MOInfo(MOInfo info) {
        super(info);
        changed = info.changed;
    }

    @Override
    public MOInfo copy() {
        return new MOInfo(this);
    }

    /**
     * The strength, 0 to 1.
     */
    public float getValue() {
        return getObject().getValue();
    }

    /**
     * Takes the times, style and place of another item (a backup) into this one.
     */
    public void set(MOInfo info) {
        setId(info.getId());
        setStyleId(info.getStyleId());
        setTimelineRange(info.getStart(), info.getEnd(), false);
        setShowRectF(info.getShowRectF());
        setValue(info.getValue());
        changed = true;
    }

    /**
     * The end (ms); with apply the engine object shows it at once.
     */
    public void setEnd(int end, boolean apply) {
        setTimelineRange(getStart(), end, apply);
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void resetChanged() {
        changed = false;
    }
}
