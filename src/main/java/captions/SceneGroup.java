/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package captions;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * The caption scene of one scene: its visuals go into that scene's group.
 */
public class SceneGroup implements CaptionScene {
    private final MGroup group;

    public SceneGroup(MGroup group) {
        this.group = group;
    }

    public MGroup getGroup() {
        return group;
    }

    @Override
    public void refresh() {
        if (group != null) {
            group.rebuild(false);
        }
    }

    @Override
    public boolean addVisual(VisualM visual, boolean refresh) {
        if (group == null || visual == null) {
            return false;
        }
        boolean added = group.addChild(visual);
        if (refresh) {
            refresh();
        }
        return added;
    }

    @Override
    public boolean removeVisual(VisualM visual, boolean refresh) {
        if (group == null || visual == null) {
            return false;
        }
        boolean removed = group.removeChild(visual);
        if (refresh) {
            refresh();
        }
        return removed;
    }

    @Override
    public void addAudio(AudioObject audio) {
    }
}
