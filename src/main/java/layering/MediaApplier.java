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

/**
 * Lays a media object's visual into a timeline's visual list.
 */
public final class MediaApplier {
    private MediaApplier() {
    }

    public static void apply(MediaObject media, List visuals, EnhanceVideoEditor.Size canvasSize,
                             MusicFilterParams params, boolean loadAnimationEffects) {
        VisualM visual = media.getInternalObj().getVisualLayer();
        if (visual != null && visuals != null && !visuals.contains(visual)) {
            visuals.add(visual);
        }
    }
}
