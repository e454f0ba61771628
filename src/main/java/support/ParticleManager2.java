/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package support;

import com.alvaza.models.Pip;

import timeline.PipTimeline;

/**
 * The pip list of a timeline as its owner edits it: add, add after another, move, update and
 * remove, each laid into the editor through the PipTimeline.
 */
public class ParticleManager2 {
    private final PipTimeline timeline;

    public ParticleManager2(PipTimeline timeline) {
        this.timeline = timeline;
    }

    public void addPip(Pip item) {
        timeline.insertPip(item, null, -1, false, 0, false, true);
    }

    public boolean addPipAfter(Pip item, Pip followAfter, boolean refresh) {
        int at = followAfter == null ? -1 : timeline.indexOfPip(followAfter);
        if (timeline.indexOfPip(item) >= 0) {
            return false;
        }
        timeline.insertPip(item, timeline.getVisual(followAfter), at < 0 ? -1 : at + 1, true, 0, false, refresh);
        return true;
    }

    public void removePip(Pip item, boolean isSupportUndo) {
        timeline.removePip(item, true);
    }

    public Pip getPip(int index) {
        return timeline.getPip(index);
    }

    public boolean updatePipInsert(Pip pip, Pip oldItem, boolean onGlThread) {
        int at = timeline.indexOfPip(oldItem);
        if (at < 0) {
            return false;
        }
        timeline.removePip(pip, false);
        at = timeline.indexOfPip(oldItem);
        timeline.insertPip(pip, timeline.getVisual(oldItem), at + 1, true, 0, false, true);
        return true;
    }

    public void updatePip(Pip item) {
        updatePip(item, true);
    }

    public void updatePip(Pip item, boolean refresh) {
        int at = timeline.indexOfPip(item);
        if (at >= 0) {
            timeline.removePip(item, false);
        }
        timeline.insertPip(item, null, at, false, 0, false, refresh);
    }
}
