/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package layering;

import com.alvaza.BaseVirtual;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.MosaicFilter;
import com.alvaza.models.internal.MusicFilterParams;

import java.util.List;

import timeline.CalviRenHelper;
import captions.CaptionScene;
import holder.EditorHolder;

/**
 * Places the pips' visuals in the holder's visual list (next to an anchor visual) and in its
 * editor.
 */
public class PipEditor {
    private final EditorHolder holder;
    private CalviRenHelper project;
    private BaseVirtual.Size previewSize;
    private MusicFilterParams params;

    public PipEditor(EditorHolder holder) {
        this.holder = holder;
    }

    public void prepare(CalviRenHelper project, BaseVirtual.Size previewSize, MusicFilterParams params) {
        this.project = project;
        this.previewSize = previewSize;
        this.params = params;
    }

    /**
     * Removing the visual before looking up the anchor turns a re-insert into a move, so a visual
     * sits in the list once and the anchor index is read after the removal shift. Example: list
     * [A,B,C], insert C after A: removal gives [A,B], anchor index 0, add at 1 gives [A,C,B]. A
     * null or absent anchor appends at the end.
     */
    public void insertVisual(VisualM visual, VisualM anchor, boolean after, boolean sync) {
        if (visual == null) {
            return;
        }
        // The list is fetched outside the lock, but every change to it here happens while holding
        // the holder's monitor. Other writers must lock the same object to keep list and editor in
        // step.
        List<VisualM> list = holder.getVisualList();
        synchronized (holder) {
            list.remove(visual);
            // If visual is also the anchor, it has just been removed, so indexOf gives -1 and the
            // visual is appended at the end.
            int at = anchor == null ? -1 : list.indexOf(anchor);
            if (at < 0) {
                list.add(visual);
            } else {
                list.add(after ? at + 1 : at, visual);
            }
            // The editor is optional: without one, only the holder's list changes, and sync is not
            // used.
            if (holder.getEditor() != null) {
                holder.getEditor().addVisual(visual, sync);
            }
        }
    }

    /**
     * Each inserted visual becomes the anchor of the next, and after is forced true, so the batch
     * keeps its own order. Example: [X,Y] inserted before A in [A,B] gives [X,A,B], then Y after X
     * gives [X,Y,A,B]. Entries that are not VisualM are skipped and do not move the anchor.
     */
    public void insertVisuals(List visuals, VisualM anchor, boolean after, boolean sync) {
        VisualM at = anchor;
        for (Object o : visuals) {
            if (o instanceof VisualM) {
                insertVisual((VisualM) o, at, after, sync);
                at = (VisualM) o;
                after = true;
            }
        }
    }

    /**
     * The list removal and the editor removal happen under the same holder lock as insertVisual,
     * so no insert can interleave between them.
     */
    public void removeVisual(VisualM visual, boolean refresh) {
        if (visual == null) {
            return;
        }
        synchronized (holder) {
            holder.getVisualList().remove(visual);
            if (holder.getEditor() != null) {
                holder.getEditor().removeVisual(visual, refresh);
            }
        }
    }

    /**
     * A null list is a no-op, and non-VisualM entries are skipped.
     */
    public void removeVisuals(List visuals, boolean refresh) {
        if (visuals == null) {
            return;
        }
        for (Object o : visuals) {
            if (o instanceof VisualM) {
                removeVisual((VisualM) o, refresh);
            }
        }
    }

    /**
     * Places the media's internal visual layer; sync is passed through to the editor.
     */
    public void applyMedia(MediaObject media, VisualM anchor, boolean after, int order, boolean sync) {
        insertVisual(media.getInternalObj().getVisualLayer(), anchor, after, sync);
    }

    /**
     * An image is placed through its internal media object, with the same anchor, side and sync.
     */
    public void applyImage(PEImageObject image, VisualM anchor, boolean after, int order, boolean sync) {
        applyMedia(image.getInternal(), anchor, after, order, sync);
    }

    public void applyParticle(Particle particle, VisualM anchor, boolean after) {
        insertVisual(particle.getEffect(), anchor, after, false);
    }

    public void applyDoodle(Doodle doodle, VisualM anchor, boolean after) {
        insertVisual(doodle.getDoodleObject(), anchor, after, false);
    }

    /**
     * The binding decides what is placed: for a mosaic filter, its blend visual; for an animation
     * effect, the effect itself. Any other binding, including null, inserts nothing.
     */
    public void applyWatermark(DewatermarkObject dewatermark, VisualM anchor, boolean after) {
        Object bind = dewatermark.getBindObject();
        if (bind instanceof MosaicFilter) {
            insertVisual(((MosaicFilter) bind).getBlendVisual(), anchor, after, false);
        } else if (bind instanceof AnimationEffects) {
            insertVisual((AnimationEffects) bind, anchor, after, false);
        }
    }

    public void applyEffect(EffectInfo effect, VisualM anchor, boolean after) {
        Object bind = effect.getBindObject();
        // Only one level of EffectResource wrapping is unwrapped before the AnimationEffects
        // check.
        if (bind instanceof EffectResource) {
            bind = ((EffectResource) bind).getBindObject();
        }
        if (bind instanceof AnimationEffects) {
            insertVisual((AnimationEffects) bind, anchor, after, false);
        }
    }

    public void applyEffectMultiple(EffectMultiple effects, VisualM anchor, boolean after) {
        Object bind = effects.getBindObject();
        if (bind instanceof List) {
            for (Object o : (List) bind) {
                Object inner = o instanceof EffectResource ? ((EffectResource) o).getBindObject() : o;
                if (inner instanceof AnimationEffects) {
                    // Every entry uses the same anchor and side, so with after true each later
                    // entry lands directly after the anchor, ahead of earlier ones. Example: [A,B]
                    // with E1 then E2 gives [A,E1,B], then [A,E2,E1,B].
                    insertVisual((AnimationEffects) inner, anchor, after, false);
                }
            }
        }
    }

    public void applyCaptionLite(CaptionLiteObject caption, VisualM anchor, boolean after) {
        List list = caption.getBindInternalObject();
        if (list != null) {
            // The whole bound list goes through insertVisuals, so the caption's parts keep their
            // list order next to the anchor.
            insertVisuals(list, anchor, after, false);
        }
    }

    public void applyCaptionPag(CaptionPagObject caption, VisualM anchor, boolean after) {
        insertVisual(caption.getInsertAtImp(), anchor, after, false);
    }

    public void applyCaptionExt(CaptionScene scene, CaptionExtObject caption, VisualM anchor, boolean after,
                                boolean refresh) {
        // Nothing is inserted for this caption kind; the scene is refreshed only when refresh is
        // set and a scene is given.
        if (refresh && scene != null) {
            scene.refresh();
        }
    }
}
