/*
 * Plain stand-in for a piece of the editing engine's native renderer, which is not in the tree:
 * the renderer applies a media object's HDR and fog settings to its effect group. Nothing is
 * rendered here, so there is nothing to copy.
 */
package timeline;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;

final class ImageStateCopier {
    private ImageStateCopier() {
    }

    static void syncHdrState(MGroup effectObject, MediaObject mediaObject) {
    }

    static void syncFogState(MGroup effectObject, MediaObject mediaObject) {
    }
}
