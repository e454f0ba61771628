/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package captions;

import com.alvaza.BaseVirtual;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.ModelBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timeline.CalviRenHelper;

/**
 * Builds what a caption binds to in the editor: a CaptionSeo for an extended caption, the list
 * of image visuals of a lite caption, the map of visual lists of a caption object. The text
 * images themselves are the renderer's part and are not made here.
 */
public final class BlendVisualUtils {
    private BlendVisualUtils() {
    }

    public static Object build(ModelBase caption, BaseVirtual.Size previewSize, CalviRenHelper project,
                               boolean transMatrix, boolean rebuild) {
        if (caption instanceof CaptionExtObject) {
            CaptionExtObject ext = (CaptionExtObject) caption;
            CaptionSeo seo = ext.getBindInternalObject();
            return seo != null ? seo : new CaptionSeo(ext.getId());
        }
        if (caption instanceof CaptionLiteObject) {
            List list = ((CaptionLiteObject) caption).getBindInternalObject();
            return list != null ? list : new ArrayList<>();
        }
        if (caption instanceof CaptionObject) {
            HashMap map = ((CaptionObject) caption).getBindInternalObject();
            return map != null ? map : new HashMap<>();
        }
        return null;
    }

    public static List<Object> collectCaptions(List<ModelBase> captions, BaseVirtual.Size canvasSize,
                                               CalviRenHelper project, boolean enforce) {
        List<Object> out = new ArrayList<>();
        for (ModelBase caption : captions) {
            Object built = build(caption, canvasSize, project, false, enforce);
            if (built != null) {
                out.add(built);
            }
        }
        return out;
    }
}
