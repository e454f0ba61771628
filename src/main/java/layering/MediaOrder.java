/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package layering;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.MusicFilterParams;

import java.util.List;

import holder.EditorHolder;

/**
 * Keeps a media object's visual at its place in the holder's visual list: inserted next to a
 * target visual, moved, or removed.
 */
public final class MediaOrder {
    private MediaOrder() {
    }

    public static void insert(MediaObject media, EditorHolder holder, EnhanceVideoEditor.Size canvasSize,
                              MusicFilterParams params, VisualM target, boolean after, boolean isReset,
                              boolean loadAnimationEffects) {
        // Delegates straight to attach, so insert and attach place the visual the same way.
        attach(holder, media, canvasSize, target, after, isReset);
    }

    public static void attach(EditorHolder holder, MediaObject media, EnhanceVideoEditor.Size canvasSize,
                              VisualM target, boolean after, boolean isReset) {
        // A new PipEditor wraps the holder on each call, so MediaOrder keeps no state of its own;
        // the media's visual layer, target and the after flag are passed on to it.
        new PipEditor(holder).insertVisual(media.getInternalObj().getVisualLayer(), target, after, false);
    }

    public static void reattach(EditorHolder holder, MediaObject media, EnhanceVideoEditor.Size canvasSize,
                                MusicFilterParams params, VisualM target, boolean after, boolean isReset,
                                List effects, boolean loadAnimationEffects) {
        attach(holder, media, canvasSize, target, after, isReset);
        // Effects are reinserted only after the media's own visual is placed, because
        // restoreEffects anchors the first effect to that visual; a null list skips this step.
        if (effects != null) {
            restoreEffects(holder, effects, media, after, isReset);
        }
    }

    public static void detach(EditorHolder holder, MediaObject media, boolean refresh) {
        new PipEditor(holder).removeVisual(media.getInternalObj().getVisualLayer(), refresh);
    }

    public static void remove(EditorHolder holder, MediaObject media, boolean loadAnimationEffects) {
        // Removal never asks for a refresh.
        detach(holder, media, false);
    }

    public static void refresh(MediaObject media) {
        VisualM visual = media.getInternalObj().getVisualLayer();
        // A media object without a visual layer is left alone.
        if (visual != null) {
            visual.rebuild(false);
        }
    }

    public static void reorderEffects(EditorHolder holder, List effects, MediaObject media, boolean after,
                                      boolean isReset) {
        // Same as restoreEffects, so effects must not be null here.
        restoreEffects(holder, effects, media, after, isReset);
    }

    public static void restoreEffects(EditorHolder holder, List effects, MediaObject media, boolean after,
                                      boolean isReset) {
        PipEditor editor = new PipEditor(holder);
        VisualM anchor = media.getInternalObj().getVisualLayer();
        // Each VisualM is inserted after the previous one, chaining from the media's visual: for
        // visual M and effects [A, "x", B], A goes after M and B after A. Other elements are
        // skipped and do not move the anchor.
        for (Object o : effects) {
            if (o instanceof VisualM) {
                editor.insertVisual((VisualM) o, anchor, true, false);
                anchor = (VisualM) o;
            }
        }
    }
}
